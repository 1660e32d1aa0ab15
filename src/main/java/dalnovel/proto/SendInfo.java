/*
 * One queued outgoing message: payload bytes, target address and interface type, session id and
 * encryption flag. The second constructor also records a destination MAC.
 */
package dalnovel.proto;

class SendInfo {
	byte[] bSend;
	String strIp;
	int port;
	int itfType;
	String sid;
	String desMac;
	int encryFlag;
	
	SendInfo( byte[] bSend, String strIp, int port,
			int itfType, String sid, int encryFlag ){
		this.bSend = bSend;
		this.strIp = strIp;
		this.port = port;
		this.itfType = itfType;
		this.sid = sid;
		this.encryFlag = encryFlag;
	}
	
	SendInfo( byte[] bSend, String strIp, int port,
			int itfType, String sid, String desMac, int encryFlag ){
		this.bSend = bSend;
		this.strIp = strIp;
		this.port = port;
		this.itfType = itfType;
		this.sid = sid;
		this.desMac = desMac;
		this.encryFlag = encryFlag;
	}
}
