/*
 * On a newly selected combo entry, asks the owning DlgStatusGprs to run combSockNameChanged for
 * its current device.
 */
package iotservice.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DlgStatusGprsClosure3 implements ItemListener
{
	final DlgStatusGprs gprs;
	
	DlgStatusGprsClosure3(DlgStatusGprs g)
	{
		this.gprs=g;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if(e.getStateChange() == ItemEvent.SELECTED)
		{
			gprs.combSockNameChanged(gprs.device);
		}
	}
}
