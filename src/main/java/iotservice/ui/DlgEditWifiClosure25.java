/*
 * Checkbox action handler that keeps btnPortForwardSetup enabled exactly while chckPortForwardEn
 * is selected.
 */
package iotservice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgEditWifiClosure25 implements ActionListener {
    final DlgEditWifi wifi;
    
    DlgEditWifiClosure25(DlgEditWifi wifi) {
    	this.wifi = wifi;
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// The handler runs on every click and reads the current state, so the button follows the
		// box in both directions.
		if (wifi.chckPortForwardEn.isSelected()) {
			wifi.btnPortForwardSetup.setEnabled(true);
		} else {
			wifi.btnPortForwardSetup.setEnabled(false);
		}
	}
}
