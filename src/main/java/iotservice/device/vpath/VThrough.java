/*
 * Runs one passthrough path between a device socket and a local VThSock endpoint, tracked by an
 * integer state that moves from 0 to 4. The state advances as follows: doConnect asks the device
 * to open the path (1), didConfirmed sends a hello (2), a hello_ok reply calls didConnected (3),
 * and a moduleConfirm frame connects vthSock (4). checkTimeout is polled to resend hellos, send
 * heartbeats, reconnect idle remote paths and tear down stalled ones through didDisconnect.
 * Outbound bytes go through _doSend to ItfManager or VComTcpServer, and inbound passthrough frames
 * from the device are forwarded to vthSock. Once a valid PLC key enables supportPLC on a remote
 * path, outgoing frames carry a two-byte sequence number, and incoming sequence numbers are
 * checked so that duplicates are dropped and gaps are answered with hfvnak.
 */
package iotservice.device.vpath;

import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;
import iotservice.device.vpath.vthsock.VThSock;
import iotservice.itf.DalnoVelHelper;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;
import iotservice.protocol.BridgeProto;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class VThrough extends VPath {
	private static Logger logger = Logger.getLogger(VThrough.class);

	/**
	 * Codes for connType; the constructor passes this value to VThSock.create together with the
	 * server address and ports.
	 */
	public static final int CONNTYPE_TCP_SERVER = 0;
	public static final int CONNTYPE_TCP_CLIENT = 1;
	public static final int CONNTYPE_UDP = 2;

	public String servAddr;
	public int servPort;
	public int localPort;
	public int connType;
	public boolean supportPLC = false;

	private VThSock vthSock = null;
	/**
	 * Sequence number written big-endian into the two bytes after the hfvcom header; only its low
	 * 16 bits reach the wire.
	 */
	private int vcomSN = 0;
	/**
	 * Set when a moduleConfirm frame reports local hfvcom; from then on local data bypasses
	 * ItfManager and goes to VComTcpServer.
	 */
	private boolean localHFVCOM = false;

	/**
	 * Local paths start in state 3, so doConnect and the remote timeout branches skip them, while
	 * remote paths start at 0 and are connected from checkTimeout once the device is online; vpTag
	 * is left empty here.
	 */
	public VThrough(String DevMac, String SockName, int ConnType, String ServAddr, int ServPort, int LocalPort, String PeerIp, int peerPort, boolean fIsLocal, String rout, int vpIdx, boolean plcSupport) {
		this.type = 1;

		this.devMac = DevMac;
		this.sockName = SockName;
		this.vpTag = "";
		this.connType = ConnType;
		this.servAddr = ServAddr;
		this.servPort = ServPort;
		this.localPort = LocalPort;
		this.peerIp = PeerIp;
		this.peerPort = peerPort;
		this.isLocal = fIsLocal;
		this.rout = rout;
		this.vpIdx = vpIdx;

		if(this.isLocal) {
			this.state = 3;
		}
		else {
			this.state = 0;
		}

		this.plcSupport = plcSupport;
		this.vthSock = VThSock.create(ConnType, servAddr, servPort, localPort, this);
	}

	/**
	 * Same as the other constructor but keeps the given vpTag, which later suffixes the socket tag
	 * for sockets A, B and C.
	 */
	public VThrough(String DevMac, String SockName, String vpTag, int ConnType, String ServAddr, int ServPort, int LocalPort, String PeerIp, int peerPort, boolean fIsLocal, String rout, int vpIdx, boolean plcSupport) {
		this.type = 1;

		this.devMac = DevMac;
		this.sockName = SockName;
		this.vpTag = vpTag;
		this.connType = ConnType;
		this.servAddr = ServAddr;
		this.servPort = ServPort;
		this.localPort = LocalPort;
		this.peerIp = PeerIp;
		this.peerPort = peerPort;
		this.isLocal = fIsLocal;
		this.rout = rout;
		this.vpIdx = vpIdx;

		if(this.isLocal) {
			this.state = 3;
		}
		else {
			this.state = 0;
		}

		this.plcSupport = plcSupport;
		this.vthSock = VThSock.create(ConnType, servAddr, servPort, localPort, this);
	}

	public boolean isVthSockOK() {
		return this.vthSock.sockConned();
	}

	/**
	 * Reuses the device's existing setup for sockName when there is one, then turns it into a
	 * UDP-CLIENT socket aimed at this server's vcom data UDP port with local port peerPort, and
	 * asks the device to add it with a 5000 timeout.
	 */
	@Override
	public void doVPathAdd(Device dev, String sockName, JcmdCB cb) {
		Prof prof = Prof.sharedInstance();

		SockSetup sock = dev.findSockSetup(sockName);
		if(sock == null) {
			sock = new SockSetup(sockName, dev.status.productID);
		}
		//根据这个判断服务器IP，如果不是本地则等于0.0.0.0
		String devIp = (dev.localIp == null || dev.localIp.equals("")) ? dev.status.ipAddress : dev.localIp;
		String servIp = EUtil.getServerIp(devIp);
		if(servIp == null || dev.isLocal == false) {
			servIp = "0.0.0.0";
		}

		sock.vpTag = this.vpTag;
		sock.protocol = "UDP-CLIENT";
		sock.servAddress = servIp;
		sock.servPort = prof.vcomDataUdpPort;
		sock.bufSize = 1400;
		sock.vcomEn = 1;
		sock.vcomTcp = true;
		sock.localPort = this.peerPort;
		sock.rout = this.rout;
		dev.doAddSock(5000, cb, sock);
	}

	@Override
	public void setCallback(VPathCB callback) {
		this.callback = callback;
	}

	/**
	 * Does nothing for local paths or once state 3 is reached; otherwise requests the path, enters
	 * state 1 and stamps lastTime so that checkTimeout can expire the request.
	 */
	@Override
	public void doConnect() {
		if(this.state >= 3 || this.isLocal) {
			return;
		}
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(this.devMac);
		if(dev == null) {
			return;
		}

		String sockTag = this.sockName;
		//最多3个平台，如果有vpTag则加上vpTag标识
		if(!EUtil.isBlank(this.vpTag) &&
				(this.sockName.equalsIgnoreCase("A") || this.sockName.equalsIgnoreCase("B") || this.sockName.equalsIgnoreCase("C"))) {
			sockTag += "-" + this.vpTag;
		}
		DalnoVelHelper.doVpathConnect(this.devMac, sockTag, null);
		this.state = 1;
		this.lastTime = EUtil.getNowMillis();
	}

	/**
	 * Sends the hello and enters state 2; checkTimeout keeps resending it while the state is 2 and
	 * under 10 s old.
	 */
	@Override
	public void didConfirmed() {
		logger.info("VTh SID:" + this.sid + ",Confirmed!");
		String sockTag = this.sockName;
		//最多3个平台，如果有vpTag则加上vpTag标识
		if(!EUtil.isBlank(this.vpTag) &&
				(this.sockName.equalsIgnoreCase("A") || this.sockName.equalsIgnoreCase("B") || this.sockName.equalsIgnoreCase("C"))) {
			sockTag += "-" + this.vpTag;
		}
		String hello = BridgeProto.packVpathHello(sockTag);
		ItfManager itfMan = ItfManager.sharedInstance();
		itfMan.sendVPath(this.isLocal, EUtil.stringToByte(hello, "utf-8"), this);
		this.state = 2;
		this.lastTime = EUtil.getNowMillis();
	}

	@Override
	public void didConnected() {
		logger.info("VTh SID:" + this.sid + ",connected!");
		this.state = 3;
		this.lastTime = EUtil.getNowMillis();
	}

	/**
	 * Closes vthSock and reports code 0 to the callback; local paths fall back to 3 and remote
	 * ones to 0, where checkTimeout reconnects them.
	 */
	@Override
	public void didDisconnect() {
		if(this.vthSock != null) {
			this.vthSock.doDisconnect();
		}
		logger.info("VTh SID:" + this.sid + ",disconnected!");
		if(this.isLocal) {
			this.state = 3;
			if(this.callback != null) {
				this.callback.cb(0, null);
			}
		}
		else {
			this.state = 0;
			if(this.callback != null) {
				this.callback.cb(0, null);
			}
		}
	}

	/**
	 * For a remote PLC path, each non-module-command payload is framed as "hfvcom" plus two SN
	 * bytes. For example, 4 bytes at vcomSN 0x0102 become a 12-byte frame
	 * 'hfvcom',0x01,0x02,payload. That frame is sent three times with the same SN, so a receiver
	 * that deduplicates by SN, as finishedSN does, keeps one copy.
	 */
	private void _doSend(byte[] data) {
		ItfManager itfMan = ItfManager.sharedInstance();
		boolean isModuleCmd = VPathProto.cmdModuleIsCmd(data);
		if(this.isLocal == false && this.supportPLC == true && isModuleCmd == false) {
			String hfvcom = "hfvcom";
			byte[] wifiData = new byte[hfvcom.length() + 2 + data.length];
			byte[] HeadBytes = hfvcom.getBytes();

			int pos = 0;
			System.arraycopy(HeadBytes, 0, wifiData, pos, HeadBytes.length);
			pos += HeadBytes.length;
			wifiData[pos++] = (byte) ((this.vcomSN & 0xff00) >> 8); //SN
			wifiData[pos++] = (byte) (this.vcomSN & 0xff); //SN
			System.arraycopy(data, 0, wifiData, pos, data.length);
			itfMan.sendVPath(this.isLocal, wifiData, this);
			itfMan.sendVPath(this.isLocal, wifiData, this);
			itfMan.sendVPath(this.isLocal, wifiData, this);
			this.vcomSN++;
		//本地用hfvcom传wifi数据
		}
		else if(this.isLocal == true && this.localHFVCOM == true && isModuleCmd == false) {
			// Local hfvcom traffic goes to the VComTcpServer client at peerPort+1, the same
			// address that moduleConfirm checks before entering state 4.
			VComTcpServer vcomTcp = VComTcpServer.sharedInstance();
			vcomTcp.send(data, this.peerIp, this.peerPort+1);
		}
		else {
			itfMan.sendVPath(this.isLocal, data, this);
		}
	}

	/**
	 * statisSend counts the caller's payload length without any hfvcom framing and never counts
	 * module commands.
	 */
	@Override
	public void doSend(byte[] data) {
		this._doSend(data);
		//不是查看官方包以外，都统计一下
		if(!VPathProto.cmdModuleIsCmd(data)) {
			this.statisSend += data.length;
		}
	}

	/**
	 * Returns PL.PLCKey only when _checkPLCKey accepts it, setting supportPLC as a side effect. A
	 * missing PL object or bad JSON throws JSONException, which is caught and yields null; a
	 * rejected key does not clear supportPLC.
	 */
	private String checkPLCKey(String jsoncmd) {

		try {
			JSONObject json = new JSONObject(jsoncmd);
			JSONObject jsonPL = json.getJSONObject("PL");
			if(jsonPL.has("PLCKey")) {
				String plckey = jsonPL.getString("PLCKey");
				if(this._checkPLCKey(plckey, this.devMac)) {
					this.supportPLC = true;
					System.out.println("Check PLCKey ok:" + plckey);
					return plckey;
				}
				else {
					System.out.println("_checkPLCKey NOT OK!");
				}
			}
			else {
				System.out.println("Check Has no PLCKey!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("Check PLCKey failed!");
		return null;
	}

	/**
	 * Recently accepted incoming sequence numbers in arrival order, at most 25, discarded after 1
	 * s without a new one.
	 */
	private ArrayList<VPSN> snList = new ArrayList<VPSN>();

	/**
	 * Only the newest entry's time is checked; if it is 1000 ms old or more, the whole list is
	 * dropped and the next SN is accepted as a fresh start.
	 */
	private void vpsnCheckTimeout() {
		long now = EUtil.getNowMillis();
		if(this.snList.size() > 0) {
			int lasti = this.snList.size() - 1;
			if(now - this.snList.get(lasti).time >= 1000) {
				this.snList = new ArrayList<VPSN>();
			}
		}
	}

	/**
	 * Returns -1 for a duplicate, -2 when sn is accepted, or the last SN when there is a gap. For
	 * example, if the list ends at 5, sn 6 gives -2, sn 5 gives -1 and sn 8 gives 5. Only 255
	 * followed by 0 counts as a wrap.
	 */
	private int finishedSN(int sn) {
		vpsnCheckTimeout();
		for(int i=0;i<this.snList.size();i++) {
			VPSN vpsn = this.snList.get(i);
			if(vpsn.sn == sn) {
				return -1;
			}
		}
		if(this.snList.size() > 0) {
			int lastsn = this.snList.get(this.snList.size()-1).sn;
			System.out.println("finishedSN lastsn:"+lastsn);
			if(lastsn+1 == sn || (lastsn == 255 && sn == 0)) {
				System.out.println("finishedSN add:"+sn);
				this.snList.add(new VPSN(sn));
				// Keeps the window at 25 by dropping the oldest entry.
				if(this.snList.size() > 25) {
					System.out.println("finishedSN remove:");
					this.snList.remove(0);
				}
				return -2;
			}
			System.out.println("finishedSN lost:lastsn="+lastsn);
			return lastsn;
		}
		else {
			System.out.println("finishedSN add:"+sn);
			this.snList.add(new VPSN(sn));
			return -2;
		}
	}

	/**
	 * Builds an 8-byte reply of a 6-character header, a zero byte and the low byte of sn; the
	 * fixed indices 6 and 7 depend on both headers being 6 bytes long.
	 */
	private void sendFrameCmf(int sn, boolean fack) {
		String hd = null;
		if(fack) {
			System.out.println("hfvack:"+sn);
			hd = "hfvack";
		}
		else {
			System.out.println("hfvnak:"+sn);
			hd = "hfvnak";
		}
		byte[] bHd = EUtil.stringToByte(hd, "utf-8");
		byte[] bResp = new byte[bHd.length + 2];
		System.arraycopy(bHd, 0, bResp, 0, bHd.length);
		bResp[6] = 0;
		bResp[7] = (byte) (sn & 0xff);
		ItfManager itfMan = ItfManager.sharedInstance();
		itfMan.sendVPath(this.isLocal, bResp, this);
	}

	//做为WIFI链接
	@Override
	public void didRecv(byte[] data, int sn) {
		// Matches hello (22026) and hello_ok (22028) by plain substring search rather than JSON
		// parsing. A hello is answered with helloOk carrying the key, or null if the key is
		// rejected. A hello_ok echoes helloOk only when the key checks out, and then always calls
		// didConnected.
		String text = EUtil.byteToString(data, "utf-8");
		//云端收到hello
		if(text != null && text.indexOf("\"CID\"") >= 0 && text.indexOf("22026") >= 0 && text.indexOf("\"SN\"") >= 0) {
			String sockTag = this.sockName;
			//最多3个平台，如果有vpTag则加上vpTag标识
			if(!EUtil.isBlank(this.vpTag) &&
					(this.sockName.equalsIgnoreCase("A") || this.sockName.equalsIgnoreCase("B") || this.sockName.equalsIgnoreCase("C"))) {
				sockTag += "-" + this.vpTag;
			}
			String plckey = this.checkPLCKey(text);
			String hello = BridgeProto.packVpathHelloOk(sockTag, plckey);
			ItfManager itfMan = ItfManager.sharedInstance();
			itfMan.sendVPath(this.isLocal, EUtil.stringToByte(hello, "utf-8"), this);
		}
		//收到hello_ok发确身包
		else if(text != null && text.indexOf("\"CID\"") >= 0 && text.indexOf("22028") >= 0 && text.indexOf("\"SN\"") >= 0) {
			System.out.println("didRecv str:"+text);
			String sockTag = this.sockName;
			//最多3个平台，如果有vpTag则加上vpTag标识
			if(!EUtil.isBlank(this.vpTag) &&
					(this.sockName.equalsIgnoreCase("A") || this.sockName.equalsIgnoreCase("B") || this.sockName.equalsIgnoreCase("C"))) {
				sockTag += "-" + this.vpTag;
			}
			String plckey = this.checkPLCKey(text);
			if(!EUtil.isBlank(plckey)) {
				String hello = BridgeProto.packVpathHelloOk(sockTag, plckey);
				ItfManager itfMan = ItfManager.sharedInstance();
				itfMan.sendVPath(this.isLocal, EUtil.stringToByte(hello, "utf-8"), this);
			}
			this.didConnected();
		}
		else {
			// Anything else is parsed as a module frame, and unparseable data is ignored.
			VPathProto proto = VPathProto.dataFromModule(ByteBuffer.wrap(data), 0);
			if(proto != null) {
				//系统透传
				if(proto.dataSend != null && proto.dataSend.length > 0) {
					if(this.vthSock != null) {
						if(this.isLocal == false && this.supportPLC) {
							// A duplicate is dropped silently. On a gap, a nak is sent for the SN
							// after the last one and the frame is dropped; for example, last 255
							// and sn 3 gives nak 0. An in-order frame is acked and then forwarded.
							int state = this.finishedSN(sn);
							if(state == -1) {
								return;
							}
							else if(state >= 0) {
								int lostsn = state + 1;
								if(lostsn > 255) {
									lostsn = 0;
								}
								this.sendFrameCmf(lostsn, false);
								return;
							}
							else {
								this.sendFrameCmf(sn, true);
							}
						}
						this.vthSock.doSend(data);
						this.statisRecv += data.length;
					}
				}
				//headBeat
				else if(proto.method.equals("moduleConfirm")) {
					if(this.state == 4) {
						logger.info("VTh SID:" + this.sid + ",Recv HeartBeat!");
						this.lastTime = EUtil.getNowMillis();
					}
					else {
						logger.info("VTh SID:" + this.sid + ",connected_2!");

						if(proto.localHFVCOM) {
							this.localHFVCOM = true;
							VComTcpServer vcomTcp = VComTcpServer.sharedInstance();
							if(vcomTcp.isClientConnected(this.peerIp, this.peerPort+1)) {
								this.state = 4;
								if(this.vthSock != null) {
									this.vthSock.doConnect();
								}
								this.lastTime = EUtil.getNowMillis();
								if(this.callback != null) {
									this.callback.cb(4, null);
								}
							}
						}
						else {
							this.state = 4;
							if(this.vthSock != null) {
								this.vthSock.doConnect();
							}
							this.lastTime = EUtil.getNowMillis();
							if(this.callback != null) {
								this.callback.cb(4, null);
							}
						}

					}
				}
			}
		}
	}

	/**
	 * The timeout branches are tested first, so the state 2 hello resend runs only while under 10
	 * s. States 1 to 3 time out only for remote paths, but state 4 times out for both.
	 */
	@Override
	public void checkTimeout() {
		long now = EUtil.getNowMillis();

		if(this.state == 1 && now - this.lastTime > VPath.getConnectTimeout(this.devMac) && this.isLocal == false) {
			this.didDisconnect();
		}
		else if(this.state == 2 && now-this.lastTime > 10000L && this.isLocal == false) {
			this.didDisconnect();
		}
		else if(this.state == 3 && now - this.lastTime > VPath.getHeatBeatTimeout(this.devMac) && this.isLocal == false) {
			this.didDisconnect();
		}
		else if(this.state == 4 && now - this.lastTime > VPath.getHeatBeatTimeout(this.devMac)) {
			this.didDisconnect();
		}
		else if(this.state == 2 && now-this.lastTime < 10000L) {
			String sockTag = this.sockName;
			//最多3个平台，如果有vpTag则加上vpTag标识
			if(!EUtil.isBlank(this.vpTag) &&
					(this.sockName.equalsIgnoreCase("A") || this.sockName.equalsIgnoreCase("B") || this.sockName.equalsIgnoreCase("C"))) {
				sockTag += "-" + this.vpTag;
			}
			String hello = BridgeProto.packVpathHello(sockTag);
			ItfManager itfMan = ItfManager.sharedInstance();
			itfMan.sendVPath(this.isLocal, EUtil.stringToByte(hello, "utf-8"), this);
		}
		else if(this.state == 3 || this.state == 4) {
			//Wifi连接用moduleconfirm做心跳
			if(this.state == 3 || (this.state == 4 && now - this.lastTime > 30000L)) {
				VPathProto proto = VPathProto.dataForHeartBeat(false, this.vpIdx);
				ItfManager itfMan = ItfManager.sharedInstance();
				itfMan.sendVPath(this.isLocal, proto.dataSend, this);
			}
		}
		else if(this.state == 0) {
			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(this.devMac);
			if(dev == null) {
				return;
			}
			if(dev.isOnline) {
				this.doConnect();
			}
		}

	}

	/**
	 * Stops the socket endpoint without changing state.
	 */
	@Override
	public void doStop() {
		this.vthSock.doStop();
	}
}
