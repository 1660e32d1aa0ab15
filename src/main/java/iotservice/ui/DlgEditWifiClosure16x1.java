/*
 * Command callback that reports the outcome to the user. Any nonzero status shows a set-failed
 * alert of type 1, and zero shows a success information alert of type 2; both are placed using the
 * bounds of the dialog from access$7.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

import util.Lang;

class DlgEditWifiClosure16x1 implements JcmdCB {
    final DlgEditWifi$16 owner;
    
    DlgEditWifiClosure16x1(DlgEditWifi$16 o) {
    	owner = o;
    }

	@Override
	public void cb(int status) {
    	// Only 0 is treated as success, so every other code, including unexpected ones, reports
    	// failure.
    	if (status != 0) {
        	DlgAlert alert = new DlgAlert(DlgEditWifi.access$7().getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTSETFAILED[Lang.lang], null);
        	alert.setVisible(true);
    	} else {
        	DlgAlert alert = new DlgAlert(DlgEditWifi.access$7().getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.SETSUCCESS[Lang.lang], null);
        	alert.setVisible(true);
    	}
	}
}
