/*
 * Command callback whose cb does nothing, so every result state is discarded.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

class DlgVPathEditClosure11x1 implements JcmdCB
{
	final DlgVPathEditClosure11 parent;
	
	DlgVPathEditClosure11x1(DlgVPathEditClosure11 o)
	{
		this.parent=o;
	}
	
	@Override
	public void cb(int state) {}
}
