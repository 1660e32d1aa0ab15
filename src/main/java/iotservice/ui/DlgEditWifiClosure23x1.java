/*
 * Command callback holding the Device that was sent. On status 0 it copies that Device into the
 * object from access$6. On any other status it logs a message and shows a set-failed alert placed
 * over the dialog from access$7, leaving the local object unchanged.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;

import util.Lang;

class DlgEditWifiClosure23x1 implements JcmdCB {
    final DlgEditWifiClosure23 owner;
	private final Device newDev;
    
    DlgEditWifiClosure23x1(DlgEditWifiClosure23 o, Device d) {
    	owner = o;
    	newDev = d;
    }
    
	@Override
	public void cb(int status) {
    	// Status 0 is the only value that updates local data.
    	if (status == 0) {
    		DlgEditWifi.access$6(owner.wifi).copy(newDev);
    	} else {
    		System.out.println("Update PortForward failed!");
        	DlgAlert alert = new DlgAlert(DlgEditWifi.access$7().getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTSETFAILED[Lang.lang], null);
        	alert.setVisible(true);
    	}
	}
}
