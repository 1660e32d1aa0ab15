/*
 * Completion callback for an export command. It hides the waiting view, then shows an information
 * alert placed over the edit dialog with the localized export-OK or export-failed text.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

import util.Lang;

class DlgEditWifiClosure10x1 implements JcmdCB {
    final DlgEditWifiClosure10 owner;
    
    DlgEditWifiClosure10x1(DlgEditWifiClosure10 o) {
    	owner = o;
    }
    
	@Override
	public void cb(int status) {
		Waiting.hideView();
		DlgAlert alert;
    	// Only 0 counts as success; any other status, including unexpected codes, shows the
    	// failure text.
    	if (status == 0) {
        	alert = new DlgAlert(owner.wifi.getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTEXPORTOK[Lang.lang], null);
    	} else {
        	alert = new DlgAlert(owner.wifi.getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTEXPORTFAIL[Lang.lang], null);
    	}
       	alert.setVisible(true);
	}
}
