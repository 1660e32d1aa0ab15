/*
 * Read callback that judges a command reply for the serial object from
 * DeviceSerialClosure151.access$0. It clears isBusy, reports false through cmdCallback for a null,
 * empty or non-"+ok" reply, and on "+ok" sets inCmd and continues with cmdEcho using the same
 * callback.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;

import util.EUtil;

class DeviceSerialClosure151x1 implements SerialReadCB {
	final DeviceSerialClosure151 outer;
	private final Callback callback;

	DeviceSerialClosure151x1(DeviceSerialClosure151 serialCommandHandler, Callback callback2) {
		this.outer = serialCommandHandler;
		this.callback = callback2;
	}

	public void cb(int result, ByteBuffer content) {
		DeviceSerialClosure151.access$0(outer).isBusy = false;
		if (content == null || content.remaining() == 0) {
			ELog.Log(0, "RPL:Failed!");
			DeviceSerialClosure151.access$0(outer).cmdCallback(callback, false);
		} else {
			String strRpl = EUtil.getString(content);
			ELog.Log(1, "RECV:" + strRpl);
			// Checking length first keeps substring(0, 3) from throwing on a reply such as "ok";
			// "+OK" in capitals fails.
			if (strRpl.length() < 3 || !strRpl.substring(0, 3).equals("+ok")) {
				DeviceSerialClosure151.access$0(outer).cmdCallback(callback, false);
			} else {
				DeviceSerialClosure151.access$0(outer).inCmd = true;
				DeviceSerialClosure151.access$0(outer).cmdEcho(callback);
			}
		}
	}
}
