/*
 * Callback that stores the outcome in sycCmdRet and then releases sycCmdSem, so a caller waiting
 * on that semaphore finds the result already set.
 */
package iotservice.device.serial;

import common.Callback;

class DeviceSerialClosure66 implements Callback {
	final DeviceSerial serial;

	DeviceSerialClosure66(DeviceSerial paramSerial) {
		serial = paramSerial;
	}
	
	static DeviceSerial access$0(DeviceSerialClosure66 dev) {
		return dev.serial;
	}
	
	public void cb(boolean opOK) {
		serial.sycCmdRet = opOK;
		serial.doUnlock(serial.sycCmdSem);
	}
}
