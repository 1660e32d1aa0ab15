/*
 * A timer task that parses a device's nlog files and reports the outcome in an alert over the main
 * frame, reached through owner.main.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.nlog.NLog_Parse;

import java.util.TimerTask;

import util.EUtil;
import util.Lang;

class FrameMainClosure34x1 extends TimerTask {
	final FrameMainClosure34 owner;
	private final Device dev;
	private final String parseFile;
	private final String rawFile;
	private final String logFile;
	
	FrameMainClosure34x1(FrameMainClosure34 o, Device device, String s, String s1, String s2) {
		owner = o;
		dev = device;
		parseFile = s;
		rawFile = s1;
		logFile = s2;
	}
	
	@Override
	public void run() {
		// The existence check uses dev.nlogFileName, while the parse reads the three paths given
		// to the constructor. The caller decides whether they refer to the same file.
		if(EUtil.fileExist(dev.nlogFileName)) {
			NLog_Parse.doNLogParse(parseFile, rawFile, logFile);
			DlgAlert dlg = new DlgAlert(owner.main.getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTNLOGLOAD[Lang.lang], null);
			dlg.setVisible(true);
		}
		else {
			// When the file is missing, no parsing is done and only the failure message is shown.
			DlgAlert dlg = new DlgAlert(owner.main.getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTNLOGLOADFAILED[Lang.lang], null);
			dlg.setVisible(true);
		}
	}
}
