/*
 * Button handler that checks the serial device first. When the check returns 1, it asks for a txt
 * file under data/HisPara, shows the waiting view and passes the file to the frame's doUpdate. Any
 * other state shows an alert instead.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.DlgAlert;
import iotservice.ui.Waiting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import util.EUtil;
import util.Lang;

class FrmMainSerailClosure9 implements ActionListener {
	final FrmMainSerail outer;

	FrmMainSerailClosure9(FrmMainSerail serail) {
		outer = serail;
	}

	public void actionPerformed(ActionEvent e) {
		int state = outer.device.checkDevice();
		if (state == 1) {
			String fileName = EUtil.fileChoose("data/HisPara", "txt");
			if (!EUtil.isBlank(fileName)) {
				Waiting.showView(outer.getBounds(), 30000, null, "");
				if (fileName != null && !fileName.equals("")) {
					// The callback hides the waiting view whatever ret is.
					outer.doUpdate(fileName, new Callback() {
						public void cb(boolean ret) {
							Waiting.hideView();
						}
					});
				}
			}
		} else if (state == -1) {
			// State -1 gets the ALERTONLYFORAT text, and every other value gets ALERTGETINCMDFAIL.
			new DlgAlert(
					outer.getBounds(),
					1,
					Lang.ALERT[Lang.lang],
					Lang.ALERTONLYFORAT[Lang.lang],
					null).setVisible(true);
		} else {
			new DlgAlert(
					outer.getBounds(),
					1,
					Lang.ALERT[Lang.lang],
					Lang.ALERTGETINCMDFAIL[Lang.lang],
					null).setVisible(true);
		}
	}
}
