/*
 * Read callback that only checks whether the reply passes checkRpl. After clearing isBusy it
 * reports false through cmdCallback when checkRpl returns null and true for any other text,
 * including text containing "+ERR", because the reply content itself is never inspected.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;

import java.nio.ByteBuffer;

class DeviceSerialClosure142 implements SerialReadCB {
	final DeviceSerial serial;
	private final Callback callback;

	DeviceSerialClosure142(DeviceSerial deviceSerial, Callback callback) {
		this.serial = deviceSerial;
		this.callback = callback;
	}

	// Accessor used by the nested read callback.
	static DeviceSerial access$0(DeviceSerialClosure142 closure) {
		return closure.serial;
	}

	public void cb(int result, ByteBuffer content) {
		this.serial.isBusy = false;
		String strRpl = this.serial.checkRpl(content, true);
		if (strRpl == null) {
			this.serial.cmdCallback(this.callback, false);
		} else {
			this.serial.cmdCallback(this.callback, true);
		}
	}
}
