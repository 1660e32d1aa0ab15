/*
 * Serial read handler that clears the shared DeviceSerial busy flag and turns the reply check into
 * a pass or fail result for one callback supplied by the caller.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;

import java.nio.ByteBuffer;

class DeviceSerialClosure156 implements SerialReadCB {
	private final Callback callback;
	final DeviceSerial serial;

	DeviceSerialClosure156(DeviceSerial paramSerial, Callback callback) {
		serial = paramSerial;
		this.callback = callback;
	}
	
	static DeviceSerial access$0(DeviceSerialClosure156 dev) {
		return dev.serial;
	}
	
	public void cb(int state, ByteBuffer buf) {
		serial.isBusy = false;
		String strRpl = serial.checkRpl(buf, true);
		// A null result from checkRpl counts as failure; any non-null string counts as success,
		// whatever its content.
		if (strRpl == null) {
			serial.cmdCallback(callback, false);
		} else {
			serial.cmdCallback(callback, true);
		}
	}
}
