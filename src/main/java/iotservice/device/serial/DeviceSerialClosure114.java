/*
 * Read callback that parses a UART settings reply into device.uartSetup[uartId - 1], so uartId is
 * 1-based: 1 selects index 0, and a value of 0 or above the array length would throw. A null from
 * checkRpl reports false, and a reply containing "+ERR" reports true with nothing changed. Any
 * other reply must split on commas into exactly six fields to be applied and report true; any
 * other field count reports false.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.itf.serial.SerialReadCB;

import java.nio.ByteBuffer;

import util.EUtil;

class DeviceSerialClosure114 implements SerialReadCB {
	final DeviceSerial serial;
	private final Callback callback;
	private final int uartId;

	DeviceSerialClosure114(DeviceSerial deviceSerial, Callback callback, int uartId) {
		this.serial = deviceSerial;
		this.callback = callback;
		this.uartId = uartId;
	}

	// Accessor used by the nested read callback.
	static DeviceSerial access$0(DeviceSerialClosure114 closure) {
		return closure.serial;
	}

	public void cb(int result, ByteBuffer content) {
		this.serial.isBusy = false;
		String strRpl = this.serial.checkRpl(content, true);
		if (strRpl == null) {
			this.serial.cmdCallback(this.callback, false);
		} else if (strRpl.indexOf("+ERR") >= 0) {
			this.serial.cmdCallback(this.callback, true);
		} else {
			// Example: "x,9600,8,1,N,HD" sets baudrate 9600, databits 8, stopbits 1, parity "N"
			// and flowCtrl "Half-Duplex"; field 0 is never read.
			String[] paras = strRpl.split(",");
			if (paras.length == 6) {
				this.serial.device.uartSetup[this.uartId - 1].baudrate = EUtil.strToi(paras[1]);
				this.serial.device.uartSetup[this.uartId - 1].databits = EUtil.strToi(paras[2]);
				this.serial.device.uartSetup[this.uartId - 1].stopbits = EUtil.strToi(paras[3]);
				this.serial.device.uartSetup[this.uartId - 1].parity = paras[4];
				// "FC" and "HD" match in any letter case; any other sixth field, including an
				// empty one, becomes "Disable".
				if (paras[5].equalsIgnoreCase("FC")) {
					this.serial.device.uartSetup[this.uartId - 1].flowCtrl = "FlowCtrl";
				} else if (paras[5].equalsIgnoreCase("HD")) {
					this.serial.device.uartSetup[this.uartId - 1].flowCtrl = "Half-Duplex";
				} else {
					this.serial.device.uartSetup[this.uartId - 1].flowCtrl = "Disable";
				}
				this.serial.cmdCallback(this.callback, true);
				return;
			}
			this.serial.cmdCallback(this.callback, false);
		}
	}
}
