/*
 * Alert callback that deletes the selected socket after the user confirms with status 1. It reads
 * the socket name from the control returned by access$5. It removes the matching setup and status
 * entries from the device's local lists, then calls doDelSock with that name. On status 0 the edit
 * view and status dialog are refreshed; otherwise a set-failed alert is shown.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;

import util.Lang;

class DlgEditWifiClosure6x1 implements DlgAlertCB {
    final DlgEditWifiClosure6 owner;
    
    DlgEditWifiClosure6x1(DlgEditWifiClosure6 o) {
    	owner = o;
    }

    @Override
    public void cb(final int status) {
		// Any status other than 1 leaves both the lists and the device untouched.
		if (status == 1) {
			String sockName = (String)DlgEditWifi.access$5(owner.wifi).getSelectedItem();
			SockSetup sockSet = DlgEditWifi.access$6(owner.wifi).findSockSetup(sockName);
			// The local entries are removed before doDelSock is called, so the refresh on success
			// already shows the socket gone.
			DlgEditWifi.access$6(owner.wifi).sockSetupList.remove(sockSet);
			SockStatus sockSta = DlgEditWifi.access$6(owner.wifi).findSockStatus(sockName);
			DlgEditWifi.access$6(owner.wifi).status.sockStatusList.remove(sockSta);
			DlgEditWifi.access$6(owner.wifi).doDelSock(5000, new JcmdCB() {
				@Override
				public void cb(int status) {
					// The inner status is the doDelSock reply and shadows the alert status of the
					// outer method.
					if (status == 0) {
						owner.wifi.viewUpdate();
						DlgHelper.udpateDlgStatus(DlgEditWifi.access$6(owner.wifi));
					} else {
			         	DlgAlert alert = new DlgAlert(DlgEditWifi.access$7().getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTSETFAILED[Lang.lang], null);
			        	alert.setVisible(true);
					}
				}
			}, sockName);
		}
	}
}
