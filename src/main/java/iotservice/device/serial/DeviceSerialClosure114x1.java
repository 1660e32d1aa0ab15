/*
 * Read callback that evaluates a command reply for the serial object reached through
 * DeviceSerialClosure114.access$0. It always clears isBusy first, then reports false through
 * cmdCallback on a null, empty or non-"+ok" reply, and on a "+ok" prefix sets inCmd and continues
 * the exchange with cmdEcho using the same callback.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;

import util.EUtil;

class DeviceSerialClosure114x1 implements SerialReadCB {
	final DeviceSerialClosure114 outer;
	private final Callback callback;

	DeviceSerialClosure114x1(DeviceSerialClosure114 serialCommandHandler, Callback callback2) {
		this.outer = serialCommandHandler;
		this.callback = callback2;
	}

	public void cb(int result, ByteBuffer content) {
		DeviceSerialClosure114.access$0(this.outer).isBusy = false;
		if (content == null || content.remaining() == 0) {
			ELog.Log(0, "RPL:Failed!");
			DeviceSerialClosure114.access$0(this.outer).cmdCallback(this.callback, false);
		} else {
			String strRpl = EUtil.getString(content);
			ELog.Log(1, "RECV:" + strRpl);
			// The length test stops substring(0, 3) from throwing on a reply of one or two
			// characters; "+OK" in capitals counts as failure.
			if (strRpl.length() < 3 || !strRpl.substring(0, 3).equals("+ok")) {
				DeviceSerialClosure114.access$0(this.outer).cmdCallback(this.callback, false);
			} else {
				DeviceSerialClosure114.access$0(this.outer).inCmd = true;
				DeviceSerialClosure114.access$0(this.outer).cmdEcho(this.callback);
			}
		}
	}
}
