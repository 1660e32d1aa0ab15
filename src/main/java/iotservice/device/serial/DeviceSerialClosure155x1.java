/*
 * Read callback that checks a command reply on the serial object reached through
 * DeviceSerialClosure155.access$0. isBusy is cleared first; a null or empty buffer or a reply
 * without a "+ok" prefix reports false, and a "+ok" reply sets inCmd and forwards the callback to
 * cmdEcho.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;

import util.EUtil;

class DeviceSerialClosure155x1 implements SerialReadCB {
	final DeviceSerialClosure155 outer;
	private final Callback callback;

	DeviceSerialClosure155x1(DeviceSerialClosure155 serialCommandHandler, Callback callback2) {
		this.outer = serialCommandHandler;
		this.callback = callback2;
	}

	public void cb(int result, ByteBuffer content) {
		DeviceSerialClosure155.access$0(outer).isBusy = false;
		if (content == null || content.remaining() == 0) {
			ELog.Log(0, "RPL:Failed!");
			DeviceSerialClosure155.access$0(outer).cmdCallback(callback, false);
		} else {
			String strRpl = EUtil.getString(content);
			ELog.Log(1, "RECV:" + strRpl);
			// The length guard keeps substring(0, 3) from throwing on a reply of fewer than three
			// characters; the comparison is case-sensitive.
			if (strRpl.length() < 3 || !strRpl.substring(0, 3).equals("+ok")) {
				DeviceSerialClosure155.access$0(outer).cmdCallback(callback, false);
			} else {
				DeviceSerialClosure155.access$0(outer).inCmd = true;
				DeviceSerialClosure155.access$0(outer).cmdEcho(callback);
			}
		}
	}
}
