/*
 * Reply handler that checks the received text for a leading +ok. On a match it sets inCmd and
 * sends an echo through cmdEcho; otherwise it fails the callback.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;

import util.EUtil;

class DeviceSerialClosure90x1 implements SerialReadCB{
	private final Callback callback;
	final DeviceSerialClosure90 parent;

	DeviceSerialClosure90x1(DeviceSerialClosure90 paramParent, Callback callback) {
		parent = paramParent;
		this.callback = callback;
	}
	
	public void cb(int state, ByteBuffer buf) {
		DeviceSerialClosure90.access$0(parent).isBusy = false;
		// A reply with no remaining bytes is logged as failed, and the callback is told false
		// without decoding the buffer.
		if (buf.remaining() == 0) {
			ELog.Log(0, "RPL:Failed!");
			DeviceSerialClosure90.access$0(parent).cmdCallback(callback, false);
		} else {
			String strRpl = EUtil.getString(buf);
			ELog.Log(1, "RECV:" + strRpl);
			// Text after the prefix is ignored, so +ok and +okay both pass.
			if (strRpl.length() >= 3 && strRpl.substring(0, 3).equals("+ok")) {
				DeviceSerialClosure90.access$0(parent).inCmd = true;
				DeviceSerialClosure90.access$0(parent).cmdEcho(callback);
			} else {
				DeviceSerialClosure90.access$0(parent).cmdCallback(callback, false);
			}
		}
	}
}
