/*
 * A callback that opens DlgAutoUpgrade over the main frame only when the upgrade file type is
 * "zip", in any case, and checkVersion returns false for IOTService.version. The state argument is
 * ignored.
 */
package iotservice.ui;

import common.Callback;

import iotservice.IOTService;
import iotservice.main.AutoUpgrade;

class FrameMainClosure32 implements Callback {
	
	final FrameMain main;
	private final AutoUpgrade upgrade;
	
	FrameMainClosure32(FrameMain m, AutoUpgrade up) {
		main = m;
		upgrade = up;
	}

	@Override
	public void cb(boolean state) {
		if(upgrade.getFileType().equalsIgnoreCase("zip") && !upgrade.checkVersion(IOTService.version)) {
			DlgAutoUpgrade dlg = new DlgAutoUpgrade(main.getBounds());
			dlg.setVisible(true);
		}
	}
}
