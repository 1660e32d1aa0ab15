/*
 * Alert callback: state 1 reloads the GPRS device with a 10 000 ms timeout, finishing in
 * GprsReloadDoneCallback; other states only print.
 */
package iotservice.ui;

class DlgStatusGprsClosure3x1 implements DlgAlertCB
{
	final DlgStatusGprsClosure3 parent;
	
	DlgStatusGprsClosure3x1(DlgStatusGprsClosure3 o)
	{
		this.parent=o;
	}
	
	@Override
	public void cb(int state)
	{
		if(state==1)
		{
			//Reload Gprs Callback
			parent.gprs.device.doReload(10*1000,new GprsReloadDoneCallback(this));
		}
		else
			System.out.println("Alert Canceled");
	}
}
