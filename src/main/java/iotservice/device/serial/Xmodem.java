/*
 * Sends a byte array over the shared serial interface in XMODEM-style 1024-byte blocks. Each block
 * is framed by a start byte, a packet number and its complement, and a CRC16 trailer. send drives
 * the transfer: before each block it calls readRpl, which blocks on serial reads and turns the
 * receiver's reply into updates of the shared fields valid, packetnum and pos. The stop flag also
 * acts as a busy guard: send starts only while it is true and clears it for the run, and it is
 * true again whenever a run ends.
 */
package iotservice.device.serial;

import iotservice.itf.serial.SerialItf;

import java.nio.ByteBuffer;

import javax.swing.JProgressBar;

public class Xmodem {
	
	private static final int XMODEM_SOH = 0x01;			// 128Byte data
	private static final int XMODEM_STX = 0x02;			// 1024Byte data
	private static final int XMODEM_EOT = 0x04;			// 结束符
	private static final int XMODEM_ACK = 0x06;			// 接收到正确数据
	private static final int XMODEM_NAK = 0x15;			// 接收到错误数据
	private static final int XMODEM_CAN = 0x18;			// 取消数据传输
	private static final int XMODEM_CRC = 0x43;			// 请求CRC校验方式

	private static Xmodem instance = new Xmodem();
	
	/**
	 * True while no transfer runs. send refuses to start while it is false, and setting it to true
	 * through setStop ends a running transfer after the current read.
	 */
	private boolean stop;
	private Xmodem() {
		stop = true;
	}
	
	public static Xmodem sharedInstance() {
		return instance;
	}
	
	// CRC16校验码计算表
	private static final int CTC16TAB[] = {                                         
        0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7,             
        0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef,             
        0x1231, 0x0210, 0x3273, 0x2252, 0x52b5, 0x4294, 0x72f7, 0x62d6,             
        0x9339, 0x8318, 0xb37b, 0xa35a, 0xd3bd, 0xc39c, 0xf3ff, 0xe3de,             
        0x2462, 0x3443, 0x0420, 0x1401, 0x64e6, 0x74c7, 0x44a4, 0x5485,             
        0xa56a, 0xb54b, 0x8528, 0x9509, 0xe5ee, 0xf5cf, 0xc5ac, 0xd58d,             
        0x3653, 0x2672, 0x1611, 0x0630, 0x76d7, 0x66f6, 0x5695, 0x46b4,             
        0xb75b, 0xa77a, 0x9719, 0x8738, 0xf7df, 0xe7fe, 0xd79d, 0xc7bc,             
        0x48c4, 0x58e5, 0x6886, 0x78a7, 0x0840, 0x1861, 0x2802, 0x3823,             
        0xc9cc, 0xd9ed, 0xe98e, 0xf9af, 0x8948, 0x9969, 0xa90a, 0xb92b,             
        0x5af5, 0x4ad4, 0x7ab7, 0x6a96, 0x1a71, 0x0a50, 0x3a33, 0x2a12,             
        0xdbfd, 0xcbdc, 0xfbbf, 0xeb9e, 0x9b79, 0x8b58, 0xbb3b, 0xab1a,             
        0x6ca6, 0x7c87, 0x4ce4, 0x5cc5, 0x2c22, 0x3c03, 0x0c60, 0x1c41,             
        0xedae, 0xfd8f, 0xcdec, 0xddcd, 0xad2a, 0xbd0b, 0x8d68, 0x9d49,             
        0x7e97, 0x6eb6, 0x5ed5, 0x4ef4, 0x3e13, 0x2e32, 0x1e51, 0x0e70,             
        0xff9f, 0xefbe, 0xdfdd, 0xcffc, 0xbf1b, 0xaf3a, 0x9f59, 0x8f78,             
        0x9188, 0x81a9, 0xb1ca, 0xa1eb, 0xd10c, 0xc12d, 0xf14e, 0xe16f,             
        0x1080, 0x00a1, 0x30c2, 0x20e3, 0x5004, 0x4025, 0x7046, 0x6067,             
        0x83b9, 0x9398, 0xa3fb, 0xb3da, 0xc33d, 0xd31c, 0xe37f, 0xf35e,             
        0x02b1, 0x1290, 0x22f3, 0x32d2, 0x4235, 0x5214, 0x6277, 0x7256,             
        0xb5ea, 0xa5cb, 0x95a8, 0x8589, 0xf56e, 0xe54f, 0xd52c, 0xc50d,             
        0x34e2, 0x24c3, 0x14a0, 0x0481, 0x7466, 0x6447, 0x5424, 0x4405,             
        0xa7db, 0xb7fa, 0x8799, 0x97b8, 0xe75f, 0xf77e, 0xc71d, 0xd73c,             
        0x26d3, 0x36f2, 0x0691, 0x16b0, 0x6657, 0x7676, 0x4615, 0x5634,             
        0xd94c, 0xc96d, 0xf90e, 0xe92f, 0x99c8, 0x89e9, 0xb98a, 0xa9ab,             
        0x5844, 0x4865, 0x7806, 0x6827, 0x18c0, 0x08e1, 0x3882, 0x28a3,             
        0xcb7d, 0xdb5c, 0xeb3f, 0xfb1e, 0x8bf9, 0x9bd8, 0xabbb, 0xbb9a,             
        0x4a75, 0x5a54, 0x6a37, 0x7a16, 0x0af1, 0x1ad0, 0x2ab3, 0x3a92,             
        0xfd2e, 0xed0f, 0xdd6c, 0xcd4d, 0xbdaa, 0xad8b, 0x9de8, 0x8dc9,             
        0x7c26, 0x6c07, 0x5c64, 0x4c45, 0x3ca2, 0x2c83, 0x1ce0, 0x0cc1,             
        0xef1f, 0xff3e, 0xcf5d, 0xdf7c, 0xaf9b, 0xbfba, 0x8fd9, 0x9ff8,             
        0x6e17, 0x7e36, 0x4e55, 0x5e74, 0x2e93, 0x3eb2, 0x0ed1, 0x1ef0,
    };

	/**
	 * Computes a table-driven CRC16 over len bytes starting at index 3, so the 3-byte header is
	 * skipped and only the payload is covered. Each step indexes the table with the CRC's high
	 * byte XOR the data byte, then XORs that entry into the CRC shifted left by 8 and masked to 16
	 * bits. For example, starting from 0 with a first byte 0x01, the index is 1 and CRC becomes
	 * 0x1021.
	 */
	private int get_CRC16(byte[] xbuff, int len) {            
        int CRC = 0;             
        int upByte, lowByte;
  
        for(int i=3; i<len+3; i++) {
            upByte = (CRC >> 8) & 0xff;              
            lowByte = (CRC << 8) & 0xffff;                
            CRC = lowByte ^ CTC16TAB[ (upByte ^ xbuff[i]) & 0xff ];
        }
        return CRC;               
    }
	
	public void setStop(boolean toStop) {
		this.stop = toStop;
	}
	
	public boolean isStopped() {
		if(stop)
			return true;
		return false;
	}
		
	// 用到的临时变量
	int valid = 1;
	/**
	 * Transfer state shared with readRpl and XmodemClosure: packetnum is the number of the next
	 * block, pos is the index in data of the next byte to send, and progress is the last
	 * percentage shown. These fields are package-private so XmodemClosure can update them.
	 */
	int packetnum = 0;
	int pos = 0;
	int progress = 0;
	
	
	/**
	 * Returns true once EOT follows the last block. Returns false if a transfer is already
	 * running, if the receiver cancels, or if readRpl gets no usable reply. data must hold at
	 * least datalen bytes, and with datalen 0 the first reply leads straight to EOT. progressBar
	 * may be null.
	 */
	public boolean send(byte[] data, int datalen, JProgressBar progressBar, boolean is485) {
		// 只能在设备非提升状态下进行升级
		if(!stop) {
			System.out.println("xmodem send::ret false 1");
			return false;
		}
		stop = false;
		
		SerialItf itf = SerialItf.sharedInstance();
		int blockLen = 1024;				// set to 1024 also set to xmodem_stx
		// 3 header bytes, then blockLen payload bytes, then 2 CRC bytes.
		byte []buff = new byte[blockLen+5];
		
		
		// valid is 1 after a usable reply, 0 when none came and -1 after a cancel. All four fields
		// are reset so a run does not inherit the previous one's state.
		valid = 1;
		packetnum = 0;
		pos = 0;
		progress = 0;
		if(progressBar != null)
			progressBar.setValue(progress);
		
		while(true) {
			// Send Pkg
			// 该函数中有读数据的动作属于阻塞读
			readRpl(blockLen);
			// readRpl leaves its loop as soon as stop is set, so this is where an outside stop
			// ends the transfer; the run then returns true.
			if(stop) {
				System.out.println("stoped");
				break;
			}
			
			// Percentage of bytes already placed in blocks: pos 512 of datalen 1000 gives 51. The
			// next line keeps the bar below 100 until pos reaches datalen.
			int progressTmp = (pos >= datalen) ? 100 : ((pos*100)/datalen);
			progressTmp = (pos < datalen && progressTmp >= 100) ? 99 : progressTmp;
			if(progress != progressTmp) {
				progress = progressTmp;
				if(progressBar != null)
					progressBar.setValue(progress);
			}
			System.out.println("Set Progress " + progress);
			
			// Reached after a cancel (-1), or after readRpl gave up with no usable reply (0).
			if(valid <= 0) {
				System.out.println("xmodem send::ret false 2");
				stop = true;
				return false;
			}
			// pos reaches datalen only after the reply to the final block has been read, so EOT
			// goes out then; no reply to EOT is awaited.
			if(pos >= datalen) {
				byte []tbuf = new byte[1];
				tbuf[0] = XMODEM_EOT;
				itf.uartSendSlow(tbuf, 1, is485);
				System.out.println("xmodem send::ret true 2");
				stop = true;
				return true;
			}
				
			// With blockLen fixed at 1024, the start byte is always STX here.
			if(blockLen < 1024)
				buff[0] = XMODEM_SOH;
			else
				buff[0] = XMODEM_STX;
			// The packet number and its complement are both truncated to a byte, so packet 1 gives
			// 0x01 and 0xFE.
			buff[1] = (byte)packetnum;
			buff[2] = (byte)(255-packetnum);
			
			// Copies the next block from data and pads with zeros past datalen, so the last block
			// is always full length; pos advances only for real bytes.
			for(int i=3; i<blockLen+3; i++) {
				if(pos < datalen) {
					buff[i] = data[pos];
					pos ++;
				} else {
					buff[i] = 0;
				}
			}
			int CRC = get_CRC16(buff, blockLen);
			// The CRC is stored high byte first.
			buff[blockLen+3] = (byte)(CRC >> 8);
			buff[blockLen+4] = (byte)(CRC & 0xFF);

			itf.uartSendSlow(buff, blockLen + 5, is485);
			System.out.println("send packet "+packetnum + ",pos="+pos);
		}
		
		System.out.println("xmodem send::ret true");
		return true;
	}
	
	
	// 阻塞读
	private boolean readRpl(int blockLen) {
		SerialItf itf = SerialItf.sharedInstance();
		valid = 0;
		int failTimes = 0;
		
		while ( valid == 0 && !stop ) {
			valid = 1;
			// Each attempt calls uartReadFast with 2000. A null or empty buffer counts as a failed
			// attempt.
			ByteBuffer bbuff = itf.uartReadFast(2000);
			int len = 0;
			byte []buff;
			if(bbuff != null && bbuff.remaining() > 0) {
				len = bbuff.remaining();
				buff = new byte[len];
				bbuff.get(buff);
				System.out.println("len="+len);
				for(int i=0; i<len; i++) {
					System.out.print(String.format("0x%02X ", buff[i]));
				}
				System.out.println();
				
				// Only the last received byte decides the reply; any bytes before it are ignored.
				switch (buff[len-1]) {
				case XMODEM_ACK:
					System.out.println("XMODEM_ACK");
					failTimes = 0;
					// pos already points past the accepted block, so only the number advances.
					packetnum ++;
					break;
				case XMODEM_NAK:
					System.out.println("XMODEM_NAK");
					failTimes = 0;
					// Rewinds pos to the start of the block just sent, so that block is resent
					// with the same number. For example, pos 2048 gives (2047/1024)*1024 = 1024,
					// and a short last block ending at 2500 rewinds to 2048.
					pos = (pos > 0) ? ((pos - 1) / blockLen) * blockLen : 0;
					break;
				case XMODEM_CAN:
					System.out.println("XMODEM_CAN");
					failTimes = 0;
					valid = -1;
				case XMODEM_CRC:
					System.out.println("XMODEM_CRC");
					failTimes = 0;
					// A CRC request sets numbering to 1 for the block about to be sent.
					packetnum = 1;
					break;
				default:
					System.out.println("valid= 0");
					valid = 0;
					break;
				}
				
			} else {
				valid = 0;
			}
			if(valid == 0) {			// give up after too many invalid replies
				failTimes ++;
				System.out.println("FailTimes:"+failTimes);
				if(failTimes > 10) {
					return false;
				}
			}
		}
		
		return true;
	}
}
