/*
 * Read callback that loads an APN reply into device.sysSetup. A null from checkRpl still reports
 * true, after setting apn to an empty string, and a reply containing "+ERR" also reports true with
 * the settings unchanged, so every path in this callback reports true.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;

import java.nio.ByteBuffer;

class DeviceSerialClosure150 implements SerialReadCB {
	final DeviceSerial serial;
	private final Callback callback;

	DeviceSerialClosure150(DeviceSerial deviceSerial, Callback callback) {
		this.serial = deviceSerial;
		this.callback = callback;
	}

	// Accessor used by the nested read callback.
	static DeviceSerial access$0(DeviceSerialClosure150 closure) {
		return closure.serial;
	}

	public void cb(int result, ByteBuffer content) {
		this.serial.isBusy = false;
		String strRpl = this.serial.checkRpl(content, true);
		if (strRpl == null) {
			this.serial.device.sysSetup.apn = "";
			this.serial.cmdCallback(this.callback, true);
		} else if (strRpl.indexOf("+ERR") >= 0) {
			this.serial.cmdCallback(this.callback, true);
		} else {
			String[] splits = strRpl.split(",");
			// One field sets only apn; three fields, as in "net,user,pw", set apn, apnUser and
			// apnPasswrod; any other count, such as two, changes nothing yet still reports true.
			if (splits.length == 1) {
				this.serial.device.sysSetup.apn = splits[0];
			} else if (splits.length == 3) {
				this.serial.device.sysSetup.apn = splits[0];
				this.serial.device.sysSetup.apnUser = splits[1];
				this.serial.device.sysSetup.apnPasswrod = splits[2];
			}
			this.serial.cmdCallback(this.callback, true);
		}
	}
}
