/*
 * Completion callback that copies a command's boolean outcome into the shared serial object's
 * sycCmdRet and then releases sycCmdSem through doUnlock.
 */
package iotservice.device.serial;

import common.Callback;

class DeviceSerialClosure102 implements Callback {
	final DeviceSerial serial;

	DeviceSerialClosure102(DeviceSerial deviceSerial) {
		this.serial = deviceSerial;
	}

	// Accessor used by the nested read callback.
	static DeviceSerial access$0(DeviceSerialClosure102 closure) {
		return closure.serial;
	}

	public void cb(boolean bResult) {
		// The result is stored before doUnlock so that anything released by the unlock finds
		// sycCmdRet already set.
		this.serial.sycCmdRet = bResult;
		this.serial.doUnlock(this.serial.sycCmdSem);
	}
}
