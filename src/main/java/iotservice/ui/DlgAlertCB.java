package iotservice.ui;

//state 1: Confirm / OK pressed, 0: Cancel or closed
public interface DlgAlertCB {
	public void cb(int state);
}
