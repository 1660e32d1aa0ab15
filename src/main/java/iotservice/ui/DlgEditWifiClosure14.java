/*
 * Button handler that opens DlgDetail for the current device, placed over the shared dialog
 * instance. If the user confirms, it sends the detail dialog's newDev with doSetConfig, and the
 * device object is overwritten with newDev only when the command reports status 0.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgEditWifiClosure14 implements ActionListener {
    final DlgEditWifi wifi;
    
    DlgEditWifiClosure14(DlgEditWifi wifi) {
    	this.wifi = wifi;
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		DlgDetail detail = new DlgDetail(DlgEditWifi.instance.getBounds(), wifi.device);
		detail.setVisible(true);
		// A cancelled detail dialog sends nothing. A nonzero reply is ignored without any alert.
		if (detail.confirmed) {
			Device newDev = detail.newDev;
			wifi.device.doSetConfig(5000, new JcmdCB() {
				@Override
				public void cb(int status) {
			    	if (status == 0) {
			    		wifi.device.copy(newDev);
			    	}
				}
			}, newDev);
		}
	}
}
