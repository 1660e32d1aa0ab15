/*
 * Abstract base for virtual paths that carry data between this service and devices. It keeps each
 * path's type, connection state, peer address, device MAC, route, socket name, tag, index and
 * send/receive counters, while subclasses supply the connection lifecycle through the abstract
 * methods. Static helpers pick connect and heartbeat timeouts by looking up the device by MAC,
 * with longer values for GPort products. The PLC whitelist check asks a configured HTTP service
 * whether a MAC still has quota, and only when the bridge is connected.
 */
package iotservice.device.vpath;

import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import util.HttpRead;

public abstract class VPath {
	/**
	 * Path kinds stored in type; each subclass sets its own in the constructor, as VPathD2D does
	 * with TYPE_VPD2D.
	 */
	public static final int TYPE_VCOM = 0;
	public static final int TYPE_VTH = 1;
	public static final int TYPE_VPD2D = 2;
	public static final int TYPE_VNET = 3;
	
	/**
	 * Values for state, which starts at STATE_DISCONNECT.
	 */
	public static final int STATE_DISCONNECT = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_TRYHELLO = 2;  //try to exchange hello with device
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_CONNECTED2 = 4;
	
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int CONNECT_TIMEOUT_SLOW = 15000;
	public static final int HELLO_TIMEOUT = 10000;
	
	public static final int HEARTBEAT_TIMEOUT = 65000;
	public static final int HEARTBEAT_TIMEOUT_SLOW = 100000;
	public static final int HEARTBEAT_INTERVAL = 30000;
	
	public int type;
	public int state = STATE_DISCONNECT;
	
	public boolean isNatting = false;
	public String sid = "";
	
	public boolean isLocal = false;  //if this is a device local vpath
	public String peerIp = "";  //vpath server ip
	public int peerPort = 0;  //vpath server port
	public String devMac = "";
	public String rout = "";  //destination uart
	public String sockName;
	public String vpTag = "";
	public int vpIdx;
	
	public boolean plcSupport = false;
	
	protected long lastTime = 0;
	protected VPathCB callback;
	
	protected int statisRecv = 0;
	protected int statisSend = 0;
	
	public int getStatisRecv() {
		return statisRecv;
	}
	public int getStatisSend() {
		return statisSend;
	}
	
	public abstract void setCallback(VPathCB cb);
	public abstract void doConnect();
	public abstract void didConfirmed();
	public abstract void didConnected();
	public abstract void didDisconnect();
	public abstract void doSend(byte[] data);
	public abstract void didRecv(byte[] data, int sn);
	public abstract void checkTimeout();
	public abstract void doVPathAdd(Device dev, String sockName, JcmdCB cb);
	public abstract void doStop();
	
	//////////////////////////////////
	public static int tryParse(byte[] data) {
		// Parses the buffer from offset 0 as a module frame; only a moduleConfirm reply yields its
		// vpIdx, and a null parse or any other method gives 0.
		VPathProto proto = VPathProto.dataFromModule(ByteBuffer.wrap(data), 0);
		if(proto != null && proto.method == "moduleConfirm")
			return proto.vpIdx;
		else
			return 0;
	}
	
	/**
	 * An unknown MAC falls back to the normal value, so a GPort device gets 15000 and anything
	 * else 5000.
	 */
	protected static int getConnectTimeout(String mac) {
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(mac);
		
		if(dev != null && DevType.isGPort(dev.status.productID))
			return CONNECT_TIMEOUT_SLOW;
		else
			return CONNECT_TIMEOUT;
	}
	
	/**
	 * Same lookup as the connect timeout: 100000 for GPort devices, 65000 otherwise, including
	 * unknown MACs.
	 */
	protected static int getHeatBeatTimeout(String mac) {
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(mac);
		
		if(dev != null && DevType.isGPort(dev.status.productID))
			return HEARTBEAT_TIMEOUT_SLOW;
		else
			return HEARTBEAT_TIMEOUT;
	}
	
	public static final int ITEM_DRIVER = 0;
	public static final int ITEM_MODULE = 1;
	//item 0==DRIVER, 1==MODULE
	public static boolean plcWhiteList(String mac) {
		ItfManager itfMan = ItfManager.sharedInstance();
		// Returns false before any HTTP request when the bridge is down.
		if(!itfMan.isBridgeConnected())
			return false;
		
		Prof prof = Prof.sharedInstance();
		
		String url = prof.plcWhiteListUrl;
		// The configured URL template has its {mac} and {serviceKey} placeholders filled from the
		// argument and the service id.
		url = url.replace("{mac}", mac).replace("{serviceKey}", prof.iotServId);
		
		System.out.println("plcWhiteList::url="+url);
		
		// Blocking request; the caller's thread waits for the reply.
		String rpl = HttpRead.readSync(url);
		
		System.out.println("plcWhiteList::rpl="+rpl);
		
		try {
			JSONObject json = new JSONObject(rpl);
			
			// Any non-zero result rejects the MAC; a missing key throws and ends in the catch.
			int result = json.getInt("result");
			if(result != 0)
				return false;
			
			JSONObject jsonData = json.getJSONObject("data");
			
			Long remain = jsonData.getLong("remain");
			if(remain == null)
				return false;
			
			// Example: remain 3 or -1 returns true, while 0 or -2 returns false.
			if(remain == -1 || remain > 0)  //-1 means unlimited
				return true;
			else
				return false;
		} catch (JSONException e) {
			// Parse errors are printed and fall through to false.
			e.printStackTrace();
		}
		
		return false;
	}
	
	protected boolean _checkPLCKey(String plcKey, String mac) {
		// plcSupport is checked first, so an unsupported path never triggers the HTTP whitelist
		// call.
		if(plcSupport == false) {
			System.out.println("_checkPLCKey::plcSupport=false!");
			return false;
		}
		
		if(plcWhiteList(mac))
			return true;
		
		System.out.println("_checkPLCKey::plcWhiteList=false!");
		return false;
	}
}
