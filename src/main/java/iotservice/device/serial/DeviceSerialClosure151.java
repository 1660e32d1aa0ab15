/*
 * Completion callback that stores a boolean command outcome in the serial object's sycCmdRet and
 * then releases sycCmdSem with doUnlock.
 */
package iotservice.device.serial;

import common.Callback;

class DeviceSerialClosure151 implements Callback {
	final DeviceSerial serial;

	DeviceSerialClosure151(DeviceSerial deviceSerial) {
		this.serial = deviceSerial;
	}

	// Accessor used by the nested read callbacks.
	static DeviceSerial access$0(DeviceSerialClosure151 closure) {
		return closure.serial;
	}

	public void cb(boolean bResult) {
		// Set before the unlock so whatever doUnlock releases sees this result in sycCmdRet.
		this.serial.sycCmdRet = bResult;
		this.serial.doUnlock(this.serial.sycCmdSem);
	}
}
