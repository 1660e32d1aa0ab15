/*
 * A timer task that asks AutoUpgrade for a new version. It passes in itself, so the
 * VersionCheckCallback can reach the main frame through owner.
 */
package iotservice.ui;

import iotservice.main.AutoUpgrade;

import java.util.TimerTask;

class FrameMainClosure31x1 extends TimerTask {
	
	final FrameMainClosure31 owner;
	private final AutoUpgrade upgrade;
	
	FrameMainClosure31x1(FrameMainClosure31 o, AutoUpgrade up) {
		owner = o;
		upgrade = up;
	}
	
	@Override
	public void run() {
		upgrade.getNewVersion(new VersionCheckCallback(this, upgrade));
	}
}
