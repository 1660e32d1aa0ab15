/*
 * Opens the device edit dialog for the device given at construction, placed using the
 * DlgStatusGprs bounds, then logs the MAC of the status dialog's device.
 */
package iotservice.ui;

import iotservice.device.Device;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgStatusGprsClosure6 implements ActionListener
{
	final DlgStatusGprs gprs;
	private final Device dev;
	
	DlgStatusGprsClosure6(DlgStatusGprs g, Device dev)
	{
		this.gprs=g;
		this.dev=dev;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		DlgHelper.showDlgEdit(dev,gprs.getBounds());
		DlgStatusGprs.logger.info("To Edit Device "+gprs.device.status.mac);
    }
}
