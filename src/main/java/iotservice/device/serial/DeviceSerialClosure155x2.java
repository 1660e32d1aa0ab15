/*
 * Read callback for a device check: a non-empty reply containing "EPORT" sets checkDeviceOK to -1
 * and reports false through cmdCallback. Every other case, including a null or empty buffer,
 * continues the exchange by setting inCmd and calling cmdEcho with the same callback.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;

import util.EUtil;

class DeviceSerialClosure155x2 implements SerialReadCB {
	final DeviceSerialClosure155 outer;
	private final Callback callback;

	DeviceSerialClosure155x2(DeviceSerialClosure155 serialCommandHandler, Callback callback2) {
		this.outer = serialCommandHandler;
		this.callback = callback2;
	}

	public void cb(int result, ByteBuffer content) {
		DeviceSerialClosure155.access$0(outer).isBusy = false;
		if (content != null && content.remaining() != 0) {
			String strRpl = EUtil.getString(content);
			ELog.Log(1, "RECV:" + strRpl);
			if (strRpl.indexOf("EPORT") >= 0) {
				DeviceSerialClosure155.access$0(outer).checkDeviceOK = -1;
				DeviceSerialClosure155.access$0(outer).cmdCallback(callback, false);
			}
		}
		// Reads checkDeviceOK from the serial object, so a -1 stored before this reply also
		// prevents cmdEcho.
		if (DeviceSerialClosure155.access$0(outer).checkDeviceOK != -1) {
			DeviceSerialClosure155.access$0(outer).inCmd = true;
			DeviceSerialClosure155.access$0(outer).cmdEcho(callback);
		}
	}
}
