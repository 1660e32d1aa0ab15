/*
 * Command callback with an empty cb; the result state is not used.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

class DlgVPathEditClosure12x1 implements JcmdCB
{
	final DlgVPathEditClosure12 parent;
	
	DlgVPathEditClosure12x1(DlgVPathEditClosure12 o)
	{
		this.parent=o;
	}
	
	@Override
	public void cb(int state) {}
}
