/*
 * Alert callback for the dialog reached through DlgEditWifi$9.access$0. On confirmation with
 * status 1, it clones the object from access$6 and copies HTTP fields from the pending setup in
 * access$9 into the clone. It passes the clone to access$12, then sends it with doSetConfig. On
 * status 0 the clone replaces the live data, the dialog is hidden and the status view is
 * refreshed. Status 8 changes nothing, and any other status only hides the dialog.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;

class DlgEditWifiClosure9x1 implements DlgAlertCB {
    final DlgEditWifi$9 owner;
    
    DlgEditWifiClosure9x1(DlgEditWifi$9 o) {
    	owner = o;
    }

    @Override
	public void cb(int status) {
		if (status == 1) {
			System.out.println("Alert Confirmed");
			// The clone is edited and sent, so the live device object changes only after a
			// successful reply.
			Device newDev = Device.clone(DlgEditWifi.access$6(DlgEditWifi$9.access$0(owner)));
			if (DlgEditWifi.access$9(DlgEditWifi$9.access$0(owner)) != null) {
				SockSetup sock = newDev.findSockSetup(DlgEditWifi.access$9(DlgEditWifi$9.access$0(owner)).name);
				// The protocol is checked on the clone's own socket, and only the four HTTP fields
				// are merged. A missing or non-HTTP socket leaves the clone as it was.
				if (sock != null && sock.protocol.equalsIgnoreCase("HTTP")) {
					sock.httpType = DlgEditWifi.access$9(DlgEditWifi$9.access$0(owner)).httpType;
					sock.httpPath = DlgEditWifi.access$9(DlgEditWifi$9.access$0(owner)).httpPath;
					sock.httpVersion = DlgEditWifi.access$9(DlgEditWifi$9.access$0(owner)).httpVersion;
					sock.httpOther = DlgEditWifi.access$9(DlgEditWifi$9.access$0(owner)).httpOther;
				}

			}
			// The result of access$12 is not used here, so the clone is sent after this call in
			// every confirmed case.
			DlgEditWifi.access$12(DlgEditWifi$9.access$0(owner), newDev);
			DlgEditWifi.access$6(DlgEditWifi$9.access$0(owner)).doSetConfig(5000, new JcmdCB() {
				@Override
				public void cb(int status) {
			    	if (status == 0) {
			    		DlgEditWifi.access$6(DlgEditWifi$9.access$0(owner)).copy(newDev);
			    		DlgEditWifi.access$7().setVisible(false);
			    		DlgHelper.udpateDlgStatus(DlgEditWifi.access$6(DlgEditWifi$9.access$0(owner)));
			    	} else if (status == 8) {
			    		// nothing to do for state 8
			    	} else {
			    		System.out.println("Update Do nothing!");
			    		DlgEditWifi.access$7().setVisible(false);
			    	}
				}
			}, newDev);
		} else {
			System.out.println("Alert Canceled");
		}
	}
}
