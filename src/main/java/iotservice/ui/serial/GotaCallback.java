/*
 * Reports the outcome of the GOTA command that Upgrade.sendGota starts. It shows a success or
 * failure alert centred over the dialog, then re-enables the Upgrade button that sendGota disabled
 * before sending.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.DlgAlert;

import util.Lang;

class GotaCallback implements Callback{
	final Upgrade upgrade;
	GotaCallback(Upgrade upgrade){
		this.upgrade = upgrade;
	}

	/**
	 * Static accessor that gives UpgradeClosure5x1 the dialog this callback holds.
	 */
	static Upgrade access$0(GotaCallback callback){
		return callback.upgrade;
	}

	public void cb(boolean state){	
		if(state){
            DlgAlert dlg = new DlgAlert(upgrade.getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTREUPGRADEOK[Lang.lang], null);
            dlg.setVisible(true);              
		}else{
            DlgAlert dlg = new DlgAlert(upgrade.getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTREUPGRADENOK[Lang.lang], null);
            dlg.setVisible(true);            
		}
		upgrade.btnUpgrade.setEnabled(true);
	}
}
