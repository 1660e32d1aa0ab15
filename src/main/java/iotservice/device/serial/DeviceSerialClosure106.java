/*
 * Completion callback that records a boolean command outcome in the serial object's sycCmdRet and
 * then releases sycCmdSem through doUnlock.
 */
package iotservice.device.serial;

import common.Callback;

class DeviceSerialClosure106 implements Callback {
	final DeviceSerial serial;

	DeviceSerialClosure106(DeviceSerial deviceSerial) {
		this.serial = deviceSerial;
	}

	// Accessor used by the nested read callback.
	static DeviceSerial access$0(DeviceSerialClosure106 closure) {
		return closure.serial;
	}

	public void cb(boolean bResult) {
		// Written before the unlock so that code released by doUnlock reads the new result, not a
		// stale one.
		this.serial.sycCmdRet = bResult;
		this.serial.doUnlock(this.serial.sycCmdSem);
	}
}
