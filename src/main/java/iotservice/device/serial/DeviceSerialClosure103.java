/*
 * Read callback that stores an accepted reply as the productKey of socket setup "A" when that
 * setup's protocol is "ALI-IOT". A null from checkRpl reports false through cmdCallback. A reply
 * containing "+ERR", a missing setup "A" or any other protocol all report true without storing
 * anything, so true alone does not mean productKey changed.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.device.setup.SockSetup;
import iotservice.itf.serial.SerialReadCB;

import java.nio.ByteBuffer;

class DeviceSerialClosure103 implements SerialReadCB {
	final DeviceSerial serial;
	private final Callback callback;

	DeviceSerialClosure103(DeviceSerial deviceSerial, Callback callback) {
		this.serial = deviceSerial;
		this.callback = callback;
	}

	// Accessor used by the nested read callback.
	static DeviceSerial access$0(DeviceSerialClosure103 closure) {
		return closure.serial;
	}

	public void cb(int result, ByteBuffer content) {
		this.serial.isBusy = false;
		String strRpl = this.serial.checkRpl(content, true);
		if (strRpl == null) {
			this.serial.cmdCallback(this.callback, false);
		} else if (strRpl.indexOf("+ERR") >= 0) {
			this.serial.cmdCallback(this.callback, true);
		} else {
			SockSetup ss = this.serial.device.findSockSetup("A");
			if (ss == null || !ss.protocol.equals("ALI-IOT")) {
				this.serial.cmdCallback(this.callback, true);
				return;
			}
			ss.productKey = strRpl;
			this.serial.cmdCallback(this.callback, true);
		}
	}
}
