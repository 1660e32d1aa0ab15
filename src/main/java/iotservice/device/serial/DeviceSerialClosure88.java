/*
 * Callback that carries an asynchronous result to a waiting caller by writing sycCmdRet first and
 * only then unlocking sycCmdSem, so the result is set before the waiter resumes.
 */
package iotservice.device.serial;

import common.Callback;

class DeviceSerialClosure88 implements Callback {
	final DeviceSerial serial;

	DeviceSerialClosure88(DeviceSerial paramSerial) {
		serial = paramSerial;
	}
	
	static DeviceSerial access$0(DeviceSerialClosure88 dev) {
		return dev.serial;
	}
	
	public void cb(boolean opOK) {
		serial.sycCmdRet = opOK;
		serial.doUnlock(serial.sycCmdSem);
	}
}
