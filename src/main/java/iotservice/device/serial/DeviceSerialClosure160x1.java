/*
 * Reply handler for a command whose answer must begin with +ok. On that prefix it sets inCmd and
 * chains into cmdEcho; otherwise it reports failure to the callback.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;

import util.EUtil;

class DeviceSerialClosure160x1 implements SerialReadCB{
	private final Callback callback;
	final DeviceSerialClosure160 parent;

	DeviceSerialClosure160x1(DeviceSerialClosure160 paramParent, Callback callback) {
		parent = paramParent;
		this.callback = callback;
	}
	
	public void cb(int state, ByteBuffer buf) {
		DeviceSerialClosure160.access$0(parent).isBusy = false;
		// A null buffer and a buffer with nothing remaining are both treated as no reply and fail
		// at once.
		if (buf == null || buf.remaining() == 0) {
			ELog.Log(0, "RPL:Failed!");
			DeviceSerialClosure160.access$0(parent).cmdCallback(callback, false);
		} else {
			String strRpl = EUtil.getString(buf);
			ELog.Log(1, "RECV:" + strRpl);
			// The length test guards substring, since a two-character reply such as +o would
			// otherwise throw; the match is case-sensitive, so +OK fails.
			if (strRpl.length() >= 3 && strRpl.substring(0, 3).equals("+ok")) {
				DeviceSerialClosure160.access$0(parent).inCmd = true;
				DeviceSerialClosure160.access$0(parent).cmdEcho(callback);
			} else {
				DeviceSerialClosure160.access$0(parent).cmdCallback(callback, false);
			}
		}
	}
}
