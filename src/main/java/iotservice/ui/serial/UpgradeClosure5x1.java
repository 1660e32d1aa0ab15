/*
 * Callback that hides the waiting view, then calls sendGota on its GotaCallback's dialog on
 * success, or logs on failure.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.Waiting;

class UpgradeClosure5x1 implements Callback{
	final GotaCallback owner;
	UpgradeClosure5x1(GotaCallback o){
		owner = o;
	}
	public void cb(boolean state){
		Waiting.hideView();
		if(state){
			System.out.println("start to Upgrade!");
			GotaCallback.access$0(owner).sendGota();					
		}else{
			ELog.Log(0, "cmdUpgrade failed!");
		}
	}
}
