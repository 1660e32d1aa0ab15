/*
 * Command callback. On status 0 it refreshes the edit dialog with viewUpdate and then hides the
 * waiting view. On any other status it hides the waiting view, shows a connection-failed alert and
 * then hides the edit dialog.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

import util.Lang;

class DlgEditWifiClosure25x1 implements JcmdCB {
    final DlgEditWifiClosure25 owner;
    
    DlgEditWifiClosure25x1(DlgEditWifiClosure25 o) {
    	owner = o;
    }
    
	@Override
	public void cb(int status) {
    	if (status == 0) {
    		owner.wifi.viewUpdate();
        	Waiting.hideView();
    	} else {
        	DlgAlert alert = new DlgAlert(owner.wifi.getBounds(), 1, Lang.ALERTCONNFAILED[Lang.lang], Lang.ALERTDOAGAIN[Lang.lang], null);
        	// The waiting view is hidden on both branches, so it does not stay up after a failure.
        	Waiting.hideView();
        	alert.setVisible(true);
        	owner.wifi.setVisible(false);
    	}
	}
}
