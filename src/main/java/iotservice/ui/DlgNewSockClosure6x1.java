package iotservice.ui;

class DlgNewSockClosure6x1 implements DlgAlertCB {
	final DlgNewSockClosure6 outer;

	DlgNewSockClosure6x1(DlgNewSockClosure6 o) {
		outer = o;
	}

	/**
	 * Only state 1 acts. Any other state changes nothing.
	 */
	public void cb(int state) {
		if (state == 1) {
			DlgNewSock.access$11(outer.dlgNewSock);
			outer.dlgNewSock.confirmed = true;

			DlgNewSock.access$6(outer.dlgNewSock).setVisible(false);
		}
	}
}
