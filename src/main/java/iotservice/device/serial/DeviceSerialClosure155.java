/*
 * Completion callback that records a boolean command outcome in the serial object's sycCmdRet and
 * then releases sycCmdSem via doUnlock.
 */
package iotservice.device.serial;

import common.Callback;

class DeviceSerialClosure155 implements Callback {
	final DeviceSerial serial;

	DeviceSerialClosure155(DeviceSerial deviceSerial) {
		this.serial = deviceSerial;
	}

	// Accessor used by the nested read callbacks.
	static DeviceSerial access$0(DeviceSerialClosure155 closure) {
		return closure.serial;
	}

	public void cb(boolean bResult) {
		// Assigned before the unlock so that code released by doUnlock reads this outcome rather
		// than an older one.
		this.serial.sycCmdRet = bResult;
		this.serial.doUnlock(this.serial.sycCmdSem);
	}
}
