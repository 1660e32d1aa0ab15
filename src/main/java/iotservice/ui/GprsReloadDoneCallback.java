/*
 * Reload completion: state 0 logs the MAC through access$3 and hides the access$2 component;
 * deleteSocket then runs on the device whatever the state.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

class GprsReloadDoneCallback implements JcmdCB
{
	final DlgStatusGprsClosure3x1 parent;
	
	GprsReloadDoneCallback(DlgStatusGprsClosure3x1 o)
	{
		this.parent=o;
	}
	@Override
	public void cb(int state)
	{
		if(state==0)
		{
			DlgStatusGprs.access$3().info("Reload Device "+parent.parent.gprs.device.status.mac);
			DlgStatusGprs.access$2().setVisible(false);
		}
		parent.parent.gprs.device.deleteSocket();
	}
}
