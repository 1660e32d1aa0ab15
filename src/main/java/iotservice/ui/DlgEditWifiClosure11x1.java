/*
 * Alert callback that builds and sends a changed device configuration once the user confirms with
 * status 1. It clones the object from access$6 and merges two kinds of pending edit into the
 * clone. Per-protocol socket settings come from access$10, and framing fields come from access$15.
 * It then clears those pending values and, if access$18 accepts the clone, passes the clone to
 * access$19 and sends it with doSetConfig. Only a reply of 0 copies the clone into the live
 * device.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;

class DlgEditWifiClosure11x1 implements DlgAlertCB {
    final DlgEditWifiClosure11 owner;
    
    DlgEditWifiClosure11x1(DlgEditWifiClosure11 o) {
    	owner = o;
    }

    @Override
	public void cb(int status) {
		if (status == 1) {
			System.out.println("Alert Confirmed");
			// Edits go to a clone, so the live device object changes only after the device reports
			// success.
			Device newDev = Device.clone(DlgEditWifi.access$6(owner.wifi));
			if (DlgEditWifi.access$10(owner.wifi) != null) {
				SockSetup sock = newDev.findSockSetup(DlgEditWifi.access$10(owner.wifi).name);
				// The protocol is read from the pending setup, not from the clone's socket. For
				// any protocol other than the four listed, nothing is merged, but the pending
				// value is still cleared below.
				if (sock != null && DlgEditWifi.access$10(owner.wifi).protocol.equalsIgnoreCase("HTTP")) {
					sock.copyHttp(DlgEditWifi.access$10(owner.wifi));
				} else if (sock != null && DlgEditWifi.access$10(owner.wifi).protocol.equalsIgnoreCase("WEBSOCKET")) {
					sock.copyWebsocket(DlgEditWifi.access$10(owner.wifi));
				} else if (sock != null && DlgEditWifi.access$10(owner.wifi).protocol.equalsIgnoreCase("MQTT")) {
					sock.copyMqtt(DlgEditWifi.access$10(owner.wifi));
				} else if (sock != null && DlgEditWifi.access$10(owner.wifi).protocol.equalsIgnoreCase("ALI-IOT")) {
					sock.copyAliiot(DlgEditWifi.access$10(owner.wifi));
				}
				// This runs even when the clone has no socket with that name, so the pending edit
				// is dropped in that case too.
				DlgEditWifi.access$8(owner.wifi, null);
			}
			// Framing fields are matched to the clone's socket by name; the flag and the pending
			// setup are reset whether or not a match was found.
			if (DlgEditWifi.access$12(owner.wifi)) {
				SockSetup sock = newDev.findSockSetup(DlgEditWifi.access$15(owner.wifi).name);
				if (sock != null) {
					sock.prefixLen = DlgEditWifi.access$15(owner.wifi).prefixLen;
					sock.prefixCode = DlgEditWifi.access$15(owner.wifi).prefixCode;
					sock.suffixLen = DlgEditWifi.access$15(owner.wifi).suffixLen;
					sock.suffixCode = DlgEditWifi.access$15(owner.wifi).suffixCode;
				}
				DlgEditWifi.access$14(owner.wifi, false);
				DlgEditWifi.access$13(owner.wifi, null);
			}
			// When access$18 returns false nothing is sent, but the pending values above have
			// already been cleared.
			if (!DlgEditWifi.access$18(owner.wifi, newDev))
				return;
			DlgEditWifi.access$19(owner.wifi, newDev);
			DlgEditWifi.access$6(owner.wifi).doSetConfig(5000, new JcmdCB() {
				@Override
				public void cb(int status) {
			    	// Status 0 commits the clone, hides the dialog and refreshes the status view.
			    	// Status 8 leaves everything as it is. Any other status hides the dialog
			    	// without changing the device.
			    	if (status == 0) {
			    		DlgEditWifi.access$6(owner.wifi).copy(newDev);
			    		DlgEditWifi.access$7().setVisible(false);
			    		DlgHelper.udpateDlgStatus(DlgEditWifi.access$6(owner.wifi));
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
