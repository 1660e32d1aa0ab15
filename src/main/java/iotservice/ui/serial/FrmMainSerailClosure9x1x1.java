/*
 * Handles the result of entering command mode. On success it cleans the device, runs
 * sycCmdReadAll, relabels a control and hides the waiting view, and it calls access$15 only if the
 * read succeeded.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.Waiting;

import util.Lang;

class FrmMainSerailClosure9x1x1 implements Callback {
	final FrmMainSerail frame;

	FrmMainSerailClosure9x1x1(FrmMainSerail frame) {
		this.frame = frame;
	}

	public void cb(boolean ret) {
		if (ret) {
			System.out.println("GetinCmd OK!");
			frame.device.doClean(true);
			boolean sta = frame.device
					.sycCmdReadAll();
			// The label follows the device's actual isIncmd state, not ret, so it offers quit only
			// while still in command mode.
			if (frame.device.isIncmd()) {
				FrmMainSerail.access$14(frame)
						.setText(Lang.QUITCMD[Lang.lang]);
			} else {
				FrmMainSerail.access$14(frame)
						.setText(Lang.GETINCMD[Lang.lang]);
			}
			Waiting.hideView();
			if (sta) {
				System.out.println("ReadUart End!");
				FrmMainSerail.access$15(frame);
			} else {
				System.out.println("ReadUart Failed!");
			}
		} else {
			ELog.Log(0, "GetinCmd OK!");
			Waiting.hideView();
		}
		frame.updateButtons(
				frame.isConnected);
	}
}
