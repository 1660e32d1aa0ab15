/*
 * Reply handler that stores the reported version text in device.status.gver when the reply checks
 * out and carries no +ERR.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;

import java.nio.ByteBuffer;

class DeviceSerialClosure160 implements SerialReadCB {
	private final Callback callback;
	final DeviceSerial serial;

	DeviceSerialClosure160(DeviceSerial paramSerial, Callback callback) {
		serial = paramSerial;
		this.callback = callback;
	}
	
	static DeviceSerial access$0(DeviceSerialClosure160 dev) {
		return dev.serial;
	}
	
	public void cb(int state, ByteBuffer buf) {
		serial.isBusy = false;
		String strRpl = serial.checkRpl(buf, true);
		if (strRpl == null) {
			serial.cmdCallback(callback, false);
		} else if (strRpl.indexOf("+ERR") >= 0) {
			serial.cmdCallback(callback, true);
		} else {
			serial.device.status.gver = strRpl;
			serial.cmdCallback(callback, true);
		}
	}
}
