/*
 * Encodes and decodes a framed binary message. pack writes a 24-byte header and then the payload:
 * a 0xAA 0x55 marker, a flag byte holding data type, encryption flag, pad count and channel, a
 * sequence number, a 16-byte source ID and a little-endian length. parse turns such a frame back
 * into a LowInfo. Encrypted payloads pass through AESCrypt in both directions, and the pad count
 * lets parse trim the decrypted data. The second pack overload puts a destination tag ahead of the
 * payload, and parse strips that tag only for channel 1.
 */
package common;

import java.sql.Date;

import org.apache.log4j.Logger;

import util.AESCrypt;
import util.EUtil;

public class LowProto {
	private static Logger logger = Logger.getLogger(LowProto.class);
	public final static String SID_NONE = "0000000000000000"; //16个字符,非0
	
	//data_type
	public final static int TYPE_DATA_STRING = 0;
	public final static int TYPE_DATA_HEX = 1;
	
	//channel_type
	public final static int TYPE_CHANNEL_SERV = 0;
	public final static int TYPE_CHANNEL_JCMD = 1;
	public final static int TYPE_CHANNEL_VPATHM = 2; //VPath类型的主控设备
	public final static int TYPE_CHANNEL_VPATHS = 3; //VPath类型的从设备或手机
	
	//数据定义如下:
	//header[2B] = 0xAA,0x55
	//DataType:1bit
	//Encryflag:1bit
	//PAD:4bit 加密数据块的尾部填充标识
	//ChannelType:2bit
	//SN:1B,0-255循环,与SID组成唯一标识消息
	//SID:16B身源ID
	//Length:4B
	//Data:加密或未加密的字节数组
	
	private final static int FLAG_IDX = 2;
	private final static int SN_IDX = FLAG_IDX+1;
	private final static int SID_IDX = SN_IDX+1;
	private final static int LENGTH_IDX = SID_IDX + LowProto.SID_NONE.length();
	private final static int DATA_IDX = LENGTH_IDX + 4;
	private final static int MAC_LEN = 12;

	private static int lowProtoSN = 0;
	
	public static byte[] pack(int dataType, int channelType, int encryFlag, String srcSid, 
			byte[] bSend, Integer sn) {
		if(EUtil.isBlank(srcSid) || (srcSid.length() != SID_NONE.length()))
			return null;
		
		
		int dLen = 0;
		if(bSend != null)
			dLen = bSend.length;
		
		int padNum = 0;
		if(encryFlag != 0) {
			// The pad count tops the payload up to a 16-byte multiple: 20 bytes give padNum 12 and
			// dLen 32, while 32 bytes give 16, which is reset to 0. Later, dLen bytes are copied
			// from the encrypted array, so that array must be at least that long.
			padNum = 16 - (dLen % 16);
			if(padNum == 16)
				padNum = 0;
			dLen += padNum;
			bSend = AESCrypt.HFEncrypt(bSend);
		}
		int pLen = 0;
		if(dLen > 0)
			pLen = DATA_IDX + dLen;
		else
			pLen = DATA_IDX + 4;
		byte[] proto = new byte[pLen];
		int pos = 0;
		
		//header[2B] = 0xAA,0x55
		//DataType:1bit
		//Encryflag:1bit
		//PAD:4bit 加密数据块的尾部填充标识
		//ChannelType:2bit
		//SN:1B,0-255循环,与SID组成唯一标识消息
		//SID:16B身源ID
		//Length:4B
		//Data:加密或未加密的字节数组
		
		proto[pos++] = (byte) 0xAA;
		proto[pos++] = (byte) 0x55;
		// Each field is masked into its own bits, e.g. dataType 1, encryFlag 1, padNum 12 and
		// channelType 2 give 0x80|0x40|0x30|0x02 = 0xF2.
		proto[pos++] = (byte)((((dataType<<7)&0x80)|((encryFlag<<6)&0x40)
				|((padNum&0x0F)<<2)|((channelType)&0x03)));
		if(sn == null) {
			proto[pos++] = (byte)(lowProtoSN++ & 0xFF); //SN
			// Wraps the shared counter: after 255 is written it becomes 256 and is masked back to
			// 0.
			lowProtoSN &= 0xFF;
		}
		else
			proto[pos++] = (byte)(sn & 0xFF); //SN
		
		byte[] bsid = EUtil.stringToByte(srcSid, "utf-8");
		System.arraycopy(bsid, 0, proto, pos, SID_NONE.length());
		pos += SID_NONE.length();
		
		// Little-endian, low byte first: a length of 300 is written as 0x2C 0x01 0x00 0x00.
		proto[pos++] = (byte)(dLen & 0xFF);
		proto[pos++] = (byte)((dLen>>8) & 0xFF);
		proto[pos++] = (byte)((dLen>>16) & 0xFF);
		proto[pos++] = (byte)((dLen>>24) & 0xFF);
		
		if (dLen > 0) {
			System.arraycopy(bSend, 0, proto, pos, dLen);
			pos += dLen;
		} else {
			// With no payload, the 4 reserved bytes carry the current time in seconds,
			// little-endian, so an empty frame is 28 bytes long.
			int now = (int)(EUtil.getNowMillis()/1000);
			System.out.println("Pack Now:"+now);
			proto[pos++] = (byte)(now & 0xFF);
			proto[pos++] = (byte)((now>>8) & 0xFF);
			proto[pos++] = (byte)((now>>16) & 0xFF);
			proto[pos++] = (byte)((now>>24) & 0xFF);
		}
		
		return proto;
	}
	
	public static byte[] pack(int dataType, int channelType, int encryFlag, String srcSid, 
			String desMac, byte[] bSend) {

		// The tag must encode to 12 bytes for parse to split it back off on channel 1; the SN
		// comes from the shared counter.
		byte[] bmac = EUtil.stringToByte(desMac, "utf-8");
		byte[] bData = new byte[bSend.length + bmac.length];
		System.arraycopy(bmac, 0, bData, 0, bmac.length);
		System.arraycopy(bSend, 0, bData, bmac.length, bSend.length);
		
		return pack(dataType, channelType, encryFlag, srcSid, bData, null);
	}
	
	public static LowInfo parse(byte[] bRecv) {
		if(bRecv.length < DATA_IDX) { //协议头不完整
			logger.info("LowInfo parse ERR:1");
			return null;
		}
		
		if(bRecv[0] != (byte)0xAA || bRecv[1] != (byte)0x55) {
			logger.info("LowInfo parse ERR:3");
			return null;
		}
		
		int dataType = (bRecv[FLAG_IDX] & 0x80) >> 7;
		int encryFlag = (bRecv[FLAG_IDX] & 0x40) >> 6;
		int padNum = (bRecv[FLAG_IDX] & 0x3C) >> 2;
		int channelType = (bRecv[FLAG_IDX] & 0x03);
		
		int sn = bRecv[SN_IDX] & 0xFF;
		
		byte[] bsid = new byte[SID_NONE.length()];
		System.arraycopy(bRecv, SID_IDX, bsid, 0, SID_NONE.length());
		
		// Every SID byte must be in 1 to 127, so a zero byte or any byte of a multibyte character
		// rejects the frame.
		for(int i=0; i<bsid.length;i++) {
			if(bsid[i] <= 0) {
				logger.info("LowInfo parse ERR:2");
				return null;
			}
		}
		
		String sid = new String(bsid);
		
		int len = (bRecv[LENGTH_IDX] & 0xFF);
		len += (bRecv[LENGTH_IDX+1] << 8 & 0xFF00);
		len += (bRecv[LENGTH_IDX+2] << 16 & 0xFF0000);
		len += (bRecv[LENGTH_IDX+3] << 24 & 0xFF000000);
		
		String desMac = null;
		int pos = DATA_IDX;
		byte[] bData = null;
		if(len > 0) {
			// A stated length beyond the bytes actually received is cut to what is there rather
			// than rejected.
			if(len > (bRecv.length - pos))
				len = bRecv.length - pos;
			
			bData = new byte[len];
			System.arraycopy(bRecv, pos, bData, 0, len);
			if(encryFlag != 0) {
				bData = AESCrypt.HFDecrypt(bData);
				// Drops padNum trailing bytes, so 32 decrypted bytes with padNum 12 leave 20; if
				// none would remain, the payload becomes null and len becomes 0.
				bData = removePad(bData, padNum);
				if(bData != null)
					len = bData.length;
				else
					len = 0;
			}

		} else if(len == 0 && bRecv.length >= (pos+4)) {
			long time = (bRecv[pos]&0xFF);
			time += (bRecv[pos+1]<<8 & 0xFF00);
			time += (bRecv[pos+2]<<16 & 0xFF0000);
			time += (bRecv[pos+3]<<24 & 0xFF000000);
			Date date = new Date(time*1000);
			System.out.println("Now Time(" + time + "):"
					+ EUtil.getTimeString(date));
		}
		
		pos = 0;
		// The first 12 payload bytes become desMac and are left out of the returned data, which is
		// null when nothing follows them.
		if(bData != null && channelType == 1) {//只有通道为1时才有desMac
			byte[] bMac = new byte[MAC_LEN];
			System.arraycopy(bData, pos, bMac, 0, MAC_LEN);
			desMac = new String(bMac);
			pos += MAC_LEN;
			len -= MAC_LEN;
		}
		
		if(len > 0) {
			byte[] b = new byte[len];
			System.arraycopy(bData, pos, b, 0, len);
			return new LowInfo(dataType, channelType, sn, (encryFlag == 0 ? 0:1),
					sid, desMac, b); 
		} else {
			return new LowInfo(dataType, channelType, sn, (encryFlag == 0 ? 0:1),
				sid, desMac, null); 
		}
	}
	
	private static byte[] removePad(byte[] bData, int padNum) {
		if(bData == null)
			return null;
		
		int len = bData.length - padNum;
		if(len <= 0)
			return null;
		
		byte[] bRet = new byte[len];
		System.arraycopy(bData, 0, bRet, 0, len);
		
		return bRet;
	}
}
