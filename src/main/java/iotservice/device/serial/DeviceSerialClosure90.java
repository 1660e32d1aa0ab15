/*
 * Callback that records the pass or fail value in sycCmdRet and then calls doUnlock on sycCmdSem,
 * so a caller blocked on it can proceed.
 */
package iotservice.device.serial;

import common.Callback;

class DeviceSerialClosure90 implements Callback {
	final DeviceSerial serial;

	DeviceSerialClosure90(DeviceSerial paramSerial) {
		serial = paramSerial;
	}
	
	static DeviceSerial access$0(DeviceSerialClosure90 dev) {
		return dev.serial;
	}
	
	public void cb(boolean opOK) {
		serial.sycCmdRet = opOK;
		serial.doUnlock(serial.sycCmdSem);
	}
}
