/*
 * Completion callback for an import command. On status 0 it shows an import-finished alert, then
 * hides the dialog from access$7 and the shared DlgStatusWifi if that one is visible. Any other
 * status does nothing.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

import util.Lang;

class DlgEditWifiClosure14x1x1 implements JcmdCB {
    final DlgEditWifiClosure14 owner;
    
    DlgEditWifiClosure14x1x1(DlgEditWifiClosure14 o) {
    	owner = o;
    }
    
	@Override
	public void cb(int status) {
    	if (status == 0) {
        	DlgAlert alert1 = new DlgAlert(owner.wifi.getBounds(), 2, Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTIMPORTFINISHED[Lang.lang], null);
        	alert1.setVisible(true);
        	DlgEditWifi.access$7().setVisible(false);
        	DlgStatusWifi statusWifi = DlgStatusWifi.sharedInstance();
        	// sharedInstance can return null here, so it is checked before isVisible is called.
        	if(statusWifi!=null && statusWifi.isVisible()) {
        		statusWifi.setVisible(false);
        	}
    	}
	}
}
