/*
 * A callback, run after the version lookup started by FrameMainClosure31x1, that opens
 * DlgAutoUpgrade over the main frame through task.owner.main. It does so only when the file type
 * is "zip", in any case, and checkVersion returns false for IOTService.version. The state argument
 * is ignored.
 */
package iotservice.ui;

import common.Callback;

import iotservice.IOTService;
import iotservice.main.AutoUpgrade;

class VersionCheckCallback implements Callback {
	
	final FrameMainClosure31x1 task;
	private final AutoUpgrade upgrade;
	
	VersionCheckCallback(FrameMainClosure31x1 t, AutoUpgrade up) {
		task = t;
		upgrade = up;
	}

	@Override
	public void cb(boolean state) {
		if(upgrade.getFileType().equalsIgnoreCase("zip") && !upgrade.checkVersion(IOTService.version)) {
			DlgAutoUpgrade dlg = new DlgAutoUpgrade(task.owner.main.getBounds());
			dlg.setVisible(true);
		}
	}

}
