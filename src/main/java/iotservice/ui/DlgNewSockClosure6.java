package iotservice.ui;

import iotservice.ui.serial.DlgRegistMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgNewSockClosure6 implements ActionListener {
	final DlgNewSock dlgNewSock;
	private final String devType;

	DlgNewSockClosure6(DlgNewSock sock, String s) {
		dlgNewSock = sock;
		devType = s;
	}

	/**
	 * Seeds the registration-mode dialog with the current heartbeat serial text and writes
	 * registCode back only when that dialog is confirmed.
	 */
	public void actionPerformed(ActionEvent e) {
		DlgRegistMode dlg = new DlgRegistMode(dlgNewSock.getBounds(), dlgNewSock.txtHeartBeatSerial.getText(), devType);
		dlg.setVisible(true);
		if (dlg.isConfirm) {
			dlgNewSock.txtHeartBeatSerial.setText(dlg.registCode);
		}
	}
}
