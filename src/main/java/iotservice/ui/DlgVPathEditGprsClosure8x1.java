/*
 * Hides the waiting indicator and, on state 0, appends the device MAC to the access$7 text if a
 * socket is free; when the sockets are full it shows an alert instead.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;

import util.EUtil;
import util.Lang;

class DlgVPathEditGprsClosure8x1 implements JcmdCB
{
	final DlgVPathEditGprsClosure8 parent;
	private final Device dev;
	private final String devMac;
	
	DlgVPathEditGprsClosure8x1(DlgVPathEditGprsClosure8 o, Device devCmd, String devMac)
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
				String str = DlgVPathEditGprs.access$7(parent.gprs).getText();
				// Existing text "AA" with the MAC "BB" becomes "AA;BB"; blank text becomes "BB".
				if(!EUtil.isBlank(str))
					str+=";";
				str += devMac;
				DlgVPathEditGprs.access$7(parent.gprs).setText(str);
			}
			else
			{
				System.out.println("Device Socket >=5");
				// The alert is placed from the GPRS edit dialog's bounds and uses the current
				// language's alert and socket-full strings.
				DlgAlert dlg=new DlgAlert(parent.gprs.getBounds(),1,Lang.ALERT[Lang.lang],Lang.SOCKFULL[Lang.lang],null);
				dlg.setVisible(true);
			}
		}
	}
}
