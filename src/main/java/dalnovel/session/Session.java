/*
 * Holds one session's identity, peer address, local address, interface type, last activity time
 * and encryption flag as public mutable fields. Each of the four constructors fills a different
 * subset of these fields, so any field a constructor does not take stays null or 0. Other code
 * reads the fields directly and overwrites the peer address in place.
 */
package dalnovel.session;

import util.EUtil;

public class Session {
	public String sid;
	public int sidType;
	public String userId;
	public String devMac;
	public String servId;
	public String serialId;
	public String strIp;
	public int port;
	
	public String localIp;
	public int localPort;
	
	public String desMac;
	public String sockName;
	public int itfType;
	
	public long lastTime;
	public int encryFlag;
	
	public Session(String _sid, int _sidType, String _userId, String _devMac, String _servId, String _serialId, 
			String _strIp, int _port, 
			String _localIp, int _localPort, 
			String _desMac, int _itfType, long _lastTime, int _encryFlag) {
		sid = _sid;
		sidType = _sidType;
		userId = _userId;
		devMac = _devMac;
		servId = _servId;
		serialId = _serialId;
		strIp = _strIp;
		port = _port;
		
		localIp = _localIp;
		localPort = _localPort;
		
		desMac = _desMac;
		itfType = _itfType;
		
		lastTime = _lastTime;
		encryFlag = _encryFlag;
	}
	
	/**
	 * Sets only the SID, peer address, interface type, time and encryption flag. ProcThread and
	 * HttpClientInfo build one this way when an all-zero SID has no stored session, so replies go
	 * back to the sender.
	 */
	public Session(String _sid, String _strIp, int _port, int _itfType, long _lastTime, int _encryFlag) {
		sid = _sid;
		strIp = _strIp;
		port = _port;
		itfType = _itfType;
		
		lastTime = _lastTime;
		encryFlag = _encryFlag;
	}
	
	public Session(String _sid, int _sidType, String _userId, String _devMac, String _desMac, String _sockName, int _itfType, long _lastTime, int _encryFlag) {
		sid = _sid;
		sidType = _sidType;
		userId = _userId;
		devMac = _devMac;
		desMac = _desMac;
		sockName = _sockName;
		itfType = _itfType;
		
		lastTime = _lastTime;
		encryFlag = _encryFlag;
	}
	
	public Session(String _sid, int _sidType, String _userId, String _servId, String _serialId, 
			String _desMac, String _sockName, int _itfType, long _lastTime, int _encryFlag) {
		sid = _sid;
		sidType = _sidType;
		userId = _userId;
		servId = _servId;
		serialId = _serialId;
		desMac = _desMac;
		sockName = _sockName;
		itfType = _itfType;
		
		lastTime = _lastTime;
		encryFlag = _encryFlag;
	}
	
	/**
	 * Stamps the current time in milliseconds, replacing whatever time the constructor was given.
	 */
	public void updateTime() {
		lastTime = EUtil.getNowMillis();
	}
	
	
}
