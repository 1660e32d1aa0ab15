/*
 * Holds an outgoing frame and its destination, stamped with its creation time so old frames can
 * expire.
 */
package dalnovel.thread.vpath;

import util.EUtil;

public class VPathSendDelayFrame {
	public byte[] b;
	public int itfType;
	public String strIp;
	public int port;
	public int sn;
	public long time;
	
	public VPathSendDelayFrame(byte[] b, int itfType, String strIp, int port, int sn) {
		this.b = b;
		this.itfType = itfType;
		this.strIp = strIp;
		this.port = port;
		// Kept to 0-255, one byte.
		this.sn = sn&0xFF;
		this.time = EUtil.getNowMillis();
	}
}
