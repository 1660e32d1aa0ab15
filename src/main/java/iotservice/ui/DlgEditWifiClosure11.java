/*
 * Button handler for editing the prefix and suffix framing of the selected socket. On first use it
 * clones the socket setup named in comboSockName into wifi.sockUpdate and sets sockGpioUpdated, so
 * later clicks keep editing that same copy rather than the device's own setup. DlgDIOSet is then
 * shown, and its confirmed flag is read as soon as setVisible returns.
 */
package iotservice.ui;

import iotservice.device.setup.SockSetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgEditWifiClosure11 implements ActionListener {
    final DlgEditWifi wifi;
    
    DlgEditWifiClosure11(DlgEditWifi wifi) {
    	this.wifi = wifi;
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!wifi.sockGpioUpdated) {
			String sockName = (String)wifi.comboSockName.getSelectedItem();
			SockSetup sock = wifi.device.findSockSetup(sockName);
			// If no socket matches, sockUpdate keeps its previous value and the flag stays false,
			// so the next click tries the lookup again.
			if(sock!=null){
				wifi.sockUpdate = SockSetup.clone(sock, wifi.device.status.productID);
				wifi.sockGpioUpdated = true;
			}
		}
		DlgDIOSet dlg = new DlgDIOSet(wifi.getBounds(), wifi.sockUpdate);	
		dlg.setVisible(true);			
		// Only the four framing fields are copied back into the copy; nothing is sent to the
		// device here.
		if(dlg.confirmed){
			wifi.sockUpdate.prefixLen = dlg.prefixLen;
			wifi.sockUpdate.prefixCode = dlg.prefixCode;
			wifi.sockUpdate.suffixLen = dlg.suffixLen;
			wifi.sockUpdate.suffixCode = dlg.suffixCode;
		}
	}
}
