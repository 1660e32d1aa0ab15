/*
 * Reply handler that watches the received text for an EPORT marker. When it finds one, it marks
 * the device check as failed and reports failure; otherwise it moves on by sending an echo command
 * through the parent's DeviceSerial.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;

import util.EUtil;

class DeviceSerialClosure156x2 implements SerialReadCB{
	private final Callback callback;
	final DeviceSerialClosure156 parent;

	DeviceSerialClosure156x2(DeviceSerialClosure156 paramParent, Callback callback) {
		parent = paramParent;
		this.callback = callback;
	}
	
	public void cb(int state, ByteBuffer buf) {
		// Busy is cleared before any branch, so the next command can be issued even when cmdEcho
		// follows.
		DeviceSerialClosure156.access$0(parent).isBusy = false;
		if (buf != null && buf.remaining() != 0) {
			String strRpl = EUtil.getString(buf);
			ELog.Log(1, "RECV:" + strRpl);
			if (strRpl.indexOf("EPORT") >= 0) {
				DeviceSerialClosure156.access$0(parent).checkDeviceOK = -1;
				DeviceSerialClosure156.access$0(parent).cmdCallback(callback, false);
			}
		}
		// checkDeviceOK is read from shared state, so a -1 set by an earlier reply also skips the
		// echo; a null or empty buffer alone does not stop it.
		if (DeviceSerialClosure156.access$0(parent).checkDeviceOK != -1) {
			DeviceSerialClosure156.access$0(parent).inCmd = true;
			DeviceSerialClosure156.access$0(parent).cmdEcho(callback);
		}
	}
}
