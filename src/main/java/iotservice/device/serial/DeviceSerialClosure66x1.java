/*
 * Reply handler that accepts a reply starting with +ok by setting inCmd on the DeviceSerial and
 * calling cmdEcho with the same callback. It reports failure for an empty reply or one with a
 * different prefix.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;

import util.EUtil;

class DeviceSerialClosure66x1 implements SerialReadCB{
	private final Callback callback;
	final DeviceSerialClosure66 parent;

	DeviceSerialClosure66x1(DeviceSerialClosure66 paramParent, Callback callback) {
		parent = paramParent;
		this.callback = callback;
	}
	
	public void cb(int state, ByteBuffer buf) {
		DeviceSerialClosure66.access$0(parent).isBusy = false;
		// remaining() counts unread bytes, so a buffer that has already been fully read also
		// counts as empty and fails.
		if (buf.remaining() == 0) {
			ELog.Log(0, "RPL:Failed!");
			DeviceSerialClosure66.access$0(parent).cmdCallback(callback, false);
		} else {
			String strRpl = EUtil.getString(buf);
			ELog.Log(1, "RECV:" + strRpl);
			// Only the first three characters are compared, so +ok followed by anything passes,
			// for example +ok=1.
			if (strRpl.length() >= 3 && strRpl.substring(0, 3).equals("+ok")) {
				DeviceSerialClosure66.access$0(parent).inCmd = true;
				DeviceSerialClosure66.access$0(parent).cmdEcho(callback);
			} else {
				DeviceSerialClosure66.access$0(parent).cmdCallback(callback, false);
			}
		}
	}
}
