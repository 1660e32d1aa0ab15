/*
 * Reply handler that, when the device's socket setup A uses MQTT, takes a checked reply of the
 * form user,password and stores the two parts as that setup's MQTT user and password.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.device.setup.SockSetup;
import iotservice.itf.serial.SerialReadCB;

import java.nio.ByteBuffer;

class DeviceSerialClosure87 implements SerialReadCB {
	private final Callback callback;
	final DeviceSerial serial;

	DeviceSerialClosure87(DeviceSerial paramSerial, Callback callback) {
		serial = paramSerial;
		this.callback = callback;
	}
	
	static DeviceSerial access$0(DeviceSerialClosure87 dev) {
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
			SockSetup ss = serial.device.findSockSetup("A");
			if (ss == null || !ss.protocol.equals("MQTT")) {
				serial.cmdCallback(callback, true);
			} else {
				String[] splits = strRpl.split(",");
				// Exactly two fields are required, so a reply such as u,p,x or one with no comma
				// leaves the stored credentials unchanged yet still succeeds.
				if (splits.length == 2) {
					ss.mqUser = splits[0];
					ss.mqPasswd = splits[1];
				}
				serial.cmdCallback(callback, true);
			}
		}
	}
}
