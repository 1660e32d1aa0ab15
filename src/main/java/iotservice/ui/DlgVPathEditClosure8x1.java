/*
 * Hides the waiting indicator, then on state 0 appends the device MAC to the text from access$7,
 * but only while the device has a free socket.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;

import util.EUtil;

class DlgVPathEditClosure8x1 implements JcmdCB
{
	final DlgVPathEditClosure8 parent;
	private final Device dev;
	private final String devMac;
	
	DlgVPathEditClosure8x1(DlgVPathEditClosure8 o, Device devCmd, String devMac)
	{
		this.parent=o;
		this.dev=devCmd;
		this.devMac=devMac;
	}
	
	@Override
	public void cb(int state)
	{
		Waiting.hideView();
		if(state==0)
		{
			if(!dev.isSocketFull())
			{
				String str = DlgVPathEdit.access$7(parent.edit).getText();
				// The separator is added only after existing non-blank text, so with the MAC "BB",
				// a field holding "AA" becomes "AA;BB" and an empty field becomes "BB".
				if(!EUtil.isBlank(str))
					str+=";";
				str += devMac;
				DlgVPathEdit.access$7(parent.edit).setText(str);
			}
			else
			{
				System.out.println("Device Socket >=5");
			}
		}
	}
}
