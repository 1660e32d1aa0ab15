/*
 * Serial read callback that applies a reply byte to the shared fields of the Xmodem it holds, as
 * readRpl does.
 */
package iotservice.device.serial;

import iotservice.itf.serial.SerialReadCB;

import java.nio.ByteBuffer;

class XmodemClosure implements SerialReadCB {

	final Xmodem xmodem;
	
	XmodemClosure(Xmodem xmb) {
		xmodem = xmb;
	}
	
	@Override
	public void cb(int len, ByteBuffer bbuff) {
		byte []buff;
		if(bbuff.remaining() > 0) {
			// The len argument is replaced by the buffer's remaining count, and only the last byte
			// is inspected.
			len = bbuff.remaining();
			buff = new byte[len];
			bbuff.get(buff);
			switch (buff[len-1]) {
			case 0x06:			// ACK
				System.out.println("XMODEM_ACK");
				xmodem.packetnum ++;
				break;
			case 0x15:			// NAK
				System.out.println("XMODEM_NAK");
				xmodem.pos -= 128;
				break;
			case 0x18:			// CAN
				System.out.println("XMODEM_CAN");
				xmodem.valid = -1;
			case 0x43:			// CRC
				System.out.println("XMODEM_CRC");
				xmodem.packetnum = 1;
				break;
			default:
				xmodem.valid = 0;
				break;
			}
		} else {
			xmodem.valid = 0;
		}
		Xmodem.access$0(xmodem);
	}

}
