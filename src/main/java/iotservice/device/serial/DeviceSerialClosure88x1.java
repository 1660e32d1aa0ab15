/*
 * Reply handler for a step whose reply must start with +ok. On success it sets inCmd on the
 * DeviceSerial and passes the callback to cmdEcho for the next exchange; anything else ends with a
 * failed callback.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;

import util.EUtil;

class DeviceSerialClosure88x1 implements SerialReadCB{
	private final Callback callback;
	final DeviceSerialClosure88 parent;

	DeviceSerialClosure88x1(DeviceSerialClosure88 paramParent, Callback callback) {
		parent = paramParent;
		this.callback = callback;
	}
	
	public void cb(int state, ByteBuffer buf) {
		// isBusy is reset before the reply is inspected, so every path, including failure, leaves
		// the port free.
		DeviceSerialClosure88.access$0(parent).isBusy = false;
		if (buf.remaining() == 0) {
			ELog.Log(0, "RPL:Failed!");
			DeviceSerialClosure88.access$0(parent).cmdCallback(callback, false);
		} else {
			String strRpl = EUtil.getString(buf);
			ELog.Log(1, "RECV:" + strRpl);
			// For example, +ok passes while +OK and ok fail, and a reply shorter than three
			// characters fails without calling substring.
			if (strRpl.length() >= 3 && strRpl.substring(0, 3).equals("+ok")) {
				DeviceSerialClosure88.access$0(parent).inCmd = true;
				DeviceSerialClosure88.access$0(parent).cmdEcho(callback);
			} else {
				DeviceSerialClosure88.access$0(parent).cmdCallback(callback, false);
			}
		}
	}
}
