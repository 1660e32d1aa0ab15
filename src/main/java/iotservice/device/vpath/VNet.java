/*
 * Implements one virtual-network path to a device socket, tracked by a state number: remote paths
 * start at 0 and move through 1 (doConnect), 2 (didConfirmed), 3 (didConnected) and 4 (module
 * confirm), while local paths start at 3. checkTimeout is driven from outside and either advances,
 * retries, sends heartbeats or drops to didDisconnect based on lastTime. didRecv sorts incoming
 * packets into JSON handshake messages and module packets, and module data is passed to the VCom
 * driver after a sequence check when PLC is in use. Outgoing data goes through _doSend, which
 * picks between triple framed sends, the VComTcpServer client at peerPort + 1, or ItfManager.
 */
package iotservice.device.vpath;

import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;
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

public class VNet extends VPath {
	private static Logger logger = Logger.getLogger(VNet.class);
	public String plcIp = "";
	public String vnetIp = "";
	public String vnetMask = "";
	/**
	 * Set true only by checkPLCKey when _checkPLCKey accepts the received key; nothing here clears
	 * it.
	 */
	public boolean supportPLC = false;
	/**
	 * Sequence number for framed PLC sends; only its low 16 bits are written, and it advances once
	 * per framed packet, not per copy.
	 */
	private int vcomSN = 0;
	/**
	 * Set by a module confirm that reports VCOM-TCP mode, after which local data goes to the
	 * VComTcpServer client.
	 */
	private boolean localHFVCOM = false;
	/**
	 * Recently accepted inbound sequence numbers in arrival order, capped at VPSN.VPSN_MAX_NUM and
	 * reset after VPSN.VPSN_TIMEOUT of quiet.
	 */
	private ArrayList<VPSN> snList = new ArrayList();

	public VNet(String devMac, String sockName, String vpTag, String plcIp, String vnetIp, String vnetMask, String srcAddr, int srcPort,
			boolean isLocal, int vpIdx, boolean plcSupport) {
		type = 3;
		this.devMac = devMac;
		this.sockName = sockName;
		this.vpTag = vpTag;
		this.plcIp = plcIp;
		this.vnetIp = vnetIp;
		this.vnetMask = vnetMask;
		this.peerIp = srcAddr;
		this.peerPort = srcPort;
		this.isLocal = isLocal;
		this.vpIdx = vpIdx;

		// Local paths count as connected from the start; remote ones start idle so checkTimeout
		// will try to connect.
		if (isLocal == true) {
			this.state = 3;
		} else {
			this.state = 0;
		}
		this.plcSupport = plcSupport;
	}

	public void doVNetSetup() {
		// "add" is sent only with a non-blank vnetIp, while doVNetRemove sends "delete"
		// unconditionally.
		if (!EUtil.isBlank(vnetIp)) {
			VPathProto proto = VPathProto.dataVNetCfgDriver("add", vnetIp, vnetMask);
			if ((proto != null) && (proto.dataSend != null) && proto.dataSend.length > 0) {
				VComDriverService driver = VComDriverService.sharedInstance();
				driver.send(ByteBuffer.wrap(proto.dataSend));
			}
		}
	}

	public void doVNetRemove() {
		VPathProto proto = VPathProto.dataVNetCfgDriver("delete", vnetIp, vnetMask);
		if ((proto != null) && (proto.dataSend != null) && proto.dataSend.length > 0) {
			VComDriverService driver = VComDriverService.sharedInstance();
			driver.send(ByteBuffer.wrap(proto.dataSend));
		}
	}

	@Override
	public void setCallback(VPathCB cb) {
		callback = cb;

	}

	@Override
	public void doStop() {

	}

	@Override
	public void doConnect() {
		// Only remote paths below state 3 whose device is known. The name gets a tag suffix only
		// for sockets A, B or C with a non-blank vpTag, for example "B" with tag "x" becomes
		// "B-x".
		if (state < 3 && isLocal == false) {
			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(devMac);
			if (dev != null) {
				String nameTag = sockName;
				if (!EUtil.isBlank(vpTag) && (sockName.equalsIgnoreCase("A") || sockName.equalsIgnoreCase("B") || sockName.equalsIgnoreCase("C"))) {
					nameTag += "-" + vpTag;

				}
				DalnoVelHelper.doVpathConnect(devMac, nameTag, null);
				state = 1;
				// Starts the clock that checkTimeout compares with the connect timeout while in
				// state 1.
				lastTime = EUtil.getNowMillis();
			}
		}
	}

	@Override
	public void didConfirmed() {
		logger.info("VNet SID:" + sid + ",Confirmed!");
		String nameTag = sockName;
		if (!EUtil.isBlank(vpTag) && (sockName.equalsIgnoreCase("A") || sockName.equalsIgnoreCase("B") || sockName.equalsIgnoreCase("C"))) {
			nameTag += "-" + vpTag;
		}
		// The hello is re-sent by checkTimeout while the path stays in state 2 for under 10000 ms.
		String cmd = BridgeProto.packVpathHello(nameTag);
		ItfManager itfMan = ItfManager.sharedInstance();
		itfMan.sendVPath(isLocal, EUtil.stringToByte(cmd, "utf-8"), this);
		state = 2;
		lastTime = EUtil.getNowMillis();
	}

	@Override
	public void didConnected() {
		logger.info("VNet SID:" + sid + ",connected!");
		state = 3;
		lastTime = EUtil.getNowMillis();
	}

	@Override
	public void didDisconnect() {
		logger.info("VNet SID:" + sid + ",disconnected!");
		// 3.断开连接,如果是本地连接，重置状态即可
		if (isLocal) {
			state = 3;
			if (callback != null) {
				callback.cb(0, null);
			}
		} else {
			// 远端连接，通知回调
			state = 0;
			if (callback != null) {
				callback.cb(0, null);
			}
		}
	}

	private void _doSend(byte[] data) {
		// 公网的VCOM数据包，支持PLC时一包复制3份发送
		ItfManager itfMan = ItfManager.sharedInstance();
		// Command packets always take the plain path, whatever the PLC or VCOM-TCP settings.
		boolean isCmd = VPathProto.cmdModuleIsCmd(data);
		if (!isLocal && supportPLC && !isCmd) {
			String str = "hfvcom";
			// Frame layout is the 6 ASCII bytes of str, a 2-byte big-endian sequence number, then
			// the payload; vcomSN 0x0102 yields bytes 0x01 0x02, and 10 bytes of data give an
			// 18-byte frame.
			byte[] b = new byte[data.length + 2 + str.length()];
			byte[] bstr = str.getBytes();
			int pos = 0;
			System.arraycopy(bstr, 0, b, pos, bstr.length);
			pos += bstr.length;
			b[pos++] = (byte) ((vcomSN & 0xff00) >> 8);
			b[pos++] = (byte) (vcomSN & 0xff);
			System.arraycopy(data, 0, b, pos, data.length);
			itfMan.sendVPath(isLocal, b, this);
			itfMan.sendVPath(isLocal, b, this);
			itfMan.sendVPath(isLocal, b, this);
			// Incremented after all three sends, so the copies share one number.
			vcomSN++;
		}
		// 局域网VCOM数据, 如果是VCOM-TCP模式，发送到VCOM-TCP Client
		else if (isLocal && localHFVCOM && !isCmd) {
			VComTcpServer vcomTcp = VComTcpServer.sharedInstance();
			// The VCOM-TCP client is looked up at peerPort + 1, the same address didRecv checks
			// before entering state 4.
			vcomTcp.send(data, peerIp, peerPort + 1);
		}

		else {
			itfMan.sendVPath(isLocal, data, this);
		}
	}

	@Override
	public void doSend(byte[] data) {
		_doSend(data);

		// Only non-command payloads count, and by their length before any framing.
		if (VPathProto.cmdModuleIsCmd(data) == false) {
			statisSend += data.length;
		}
	}

	private void vpsnCheckTimeout() {
		long now = EUtil.getNowMillis();
		if (snList.size() <= 0) {
			return;
		}
		// Only the newest entry's age is checked; if it is 1000 ms or older the whole list is
		// dropped, so the next sn is accepted as a fresh start.
		if ((now - snList.get(snList.size() - 1).time) >= VPSN.VPSN_TIMEOUT) {
			snList = new ArrayList();
		}

	}

	/**
	 * Returns -1 for a duplicate, -2 when sn is accepted, or the last accepted sn when there is a
	 * gap. Example: last 5, sn 6 gives -2; sn 8 gives 5; last 255 with sn 0 wraps and is accepted.
	 * With an empty list any sn is accepted.
	 */
	private int finishedSN(int sn) {
		vpsnCheckTimeout();
		for (int i = 0; i < snList.size(); i++) {
			if (snList.get(i).sn == sn) {
				return -1;
			}
		}
		if (snList.size() > 0) {
			int lastsn = snList.get(snList.size() - 1).sn;
			System.out.println("finishedSN lastsn:" + lastsn);
			if (((lastsn + 1) == sn) || (lastsn == 0xff && sn == 0)) {
				System.out.println("finishedSN add:" + sn);
				snList.add(new VPSN(sn));
				// Dropping the oldest entry keeps at most 25 numbers.
				if (snList.size() > VPSN.VPSN_MAX_NUM) {
					System.out.println("finishedSN remove:");
					snList.remove(0);
				}
				return -2;
			} else {
				System.out.println("finishedSN lost:lastsn=" + lastsn);
				return lastsn;
			}
		} else {
			System.out.println("finishedSN add:" + sn);
			snList.add(new VPSN(sn));
			return -2;
		}

	}

	private void sendFrameCmf(int sn, boolean ack) {
		String hd = null;
		if (ack) {
			System.out.println("hfvack:" + sn);
			hd = "hfvack";
		} else {
			System.out.println("hfvnak:" + sn);
			hd = "hfvnak";
		}
		byte[] b = EUtil.stringToByte(hd, "utf-8");
		// Reply is 8 bytes: the 6-byte tag, then 0 and the low byte of sn; the fixed indices
		// depend on the tag encoding to exactly 6 bytes.
		byte[] data = new byte[b.length + 2];
		System.arraycopy(b, 0, data, 0, b.length);
		data[6] = 0;
		data[7] = (byte) (sn & 0xff);
		ItfManager itfMan = ItfManager.sharedInstance();
		itfMan.sendVPath(isLocal, data, this);
	}

	private String checkPLCKey(String str) {
		try {
			JSONObject json = new JSONObject(str);
			// A missing "PL" object throws JSONException, which is caught and also leads to null.
			JSONObject jsonPL = json.getJSONObject("PL");
			if (jsonPL.has("PLCKey") == true) {
				String plcKey = jsonPL.getString("PLCKey");
				if (_checkPLCKey(plcKey, devMac)) {
					supportPLC = true;
					System.out.println("Check PLCKey ok:" + plcKey);
					return plcKey;
				} else {
					System.out.println("_checkPLCKey NOT OK!");
				}
			} else {
				System.out.println("Check Has no PLCKey!");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		System.out.println("Check PLCKey failed!");
		return null;
	}

	@Override
	public void didRecv(byte[] data, int sn) {
		String str = EUtil.byteToString(data, "utf-8");
		// Messages are classified by plain substring search on the UTF-8 text, and the first match
		// wins; anything else is parsed as a module packet.
		if (str != null && (str.indexOf("\"CID\"") >= 0) && (str.indexOf("22026") >= 0) && (str.indexOf("\"SN\"") >= 0)) // 建立VCOM对话,返回确认
		{
			System.out.println("VNet didRecv str:" + str);
			String nameTag = sockName;
			if (!EUtil.isBlank(vpTag) && (sockName.equalsIgnoreCase("A") || sockName.equalsIgnoreCase("B") || sockName.equalsIgnoreCase("C"))) {
				nameTag += "-" + vpTag;
			}
			String plcKey = null;
			// In this branch the reply is sent even when plcKey is null; the next branch replies
			// only with a non-blank key.
			plcKey = checkPLCKey(str);

			String cmd = BridgeProto.packVpathHelloOk(nameTag, plcKey);
			ItfManager itfMan = ItfManager.sharedInstance();
			itfMan.sendVPath(isLocal, EUtil.stringToByte(cmd, "utf-8"), this);
		}

		else if (str != null && (str.indexOf("\"CID\"") >= 0) && (str.indexOf("22028") >= 0) && (str.indexOf("\"SN\"") >= 0)) // 模块连接服务器成功
		{

			System.out.println("VNet didRecv str:" + str);
			String nameTag = sockName;
			if (!EUtil.isBlank(vpTag) && (sockName.equalsIgnoreCase("A") || sockName.equalsIgnoreCase("B") || sockName.equalsIgnoreCase("C"))) {
				nameTag += "-" + vpTag;
			}

			// 回复PLCKEY
			String plcKey = null;
			plcKey = checkPLCKey(str);
			if (!EUtil.isBlank(plcKey)) {
				String cmd = BridgeProto.packVpathHelloOk(nameTag, plcKey);
				ItfManager itfMan = ItfManager.sharedInstance();
				itfMan.sendVPath(isLocal, EUtil.stringToByte(cmd, "utf-8"), this);
			}

			// Moves to state 3 whether or not a PLC key was accepted.
			didConnected();

		}

		else {

			VPathProto proto = VPathProto.dataVNetFromModule(ByteBuffer.wrap(data), 0);
			if (proto != null) {
				// 发送到局域网
				System.out.println("VNet Recv");
				if (proto != null && proto.dataSend != null && proto.dataSend.length > 0) {
					if (isLocal == false && supportPLC) {
						// Sequence checks apply only to remote PLC paths. A duplicate is dropped
						// without an ack. A gap sends a nak for the number after the last accepted
						// one, with 255 wrapping to 0 (last 7, received 10, nak for 8), and the
						// packet is not forwarded.
						int state = finishedSN(sn);
						if (state == -1) {
							// 已包含，忽略该包
							return;
						} else if (state >= 0) {
							// 找到断包，发送nak请求丢失的包
							int lostsn = state + 1;
							if (lostsn > 255) {
								lostsn = 0;
							}
							sendFrameCmf(lostsn, false);
							return;
						} else {
							// 正确
							sendFrameCmf(sn, true);
						}
					}

					System.out.println("VNet Recv::data:" + proto.dataSend.length + " SN:" + sn);
					VComDriverService driver = VComDriverService.sharedInstance();
					driver.send(ByteBuffer.wrap(proto.dataSend));
					statisRecv += proto.dataSend.length - 7;
				}
				// 分析模块包头,特殊处理模块确认包
				else {
					// Among packets without payload, only a module confirm has an effect; in state
					// 4 it acts as a heartbeat refreshing lastTime.
					if (proto.method.equals("moduleConfirm")) {
						if (this.state == 4) {
							logger.info("VNet SID:" + sid + ",Recv HeartBeat!");
							lastTime = EUtil.getNowMillis();
						} else {
							logger.info("VNet SID:" + sid + ",connected_2!");
							// 本地VCOM-TCP模式，需等待VCOM-TCP Client已连接
							if (proto.localHFVCOM) {
								this.localHFVCOM = true;
								VComTcpServer vcomTcp = VComTcpServer.sharedInstance();
								if (vcomTcp.isClientConnected(peerIp, peerPort + 1)) {
									this.state = 4;
									lastTime = EUtil.getNowMillis();
									if (callback != null) {
										callback.cb(4, null);
									}
								}
							} else {
								this.state = 4;
								lastTime = EUtil.getNowMillis();
								if (callback != null) {
									callback.cb(4, null);
								}
							}
						}

					}
				}
			}
		}
	}

	@Override
	public void checkTimeout() {
		// Exactly one branch runs per call, tested in order. Remote state 1 uses the connect
		// timeout, remote state 2 uses 10000 ms, and state 3 (remote only) and state 4 (any) use
		// the heartbeat timeout. Local state 3 never times out here.
		long now = EUtil.getNowMillis();
		// 如果是远程连接超时,回调报告连接失败，并且自行断开
		if (state == 1 && (now - lastTime) > VPath.getConnectTimeout(devMac) && isLocal == false) {

			didDisconnect();
		}
		// 如果是远程确认超时,直接断开,等待服务器的重新连接包
		else if (state == 2 && (now - lastTime) > 10000 && isLocal == false) {
			didDisconnect();
		}
		// 如果是远程OK后无心跳,回调报告连接断开
		else if (state == 3 && (now - lastTime) > VPath.getHeatBeatTimeout(devMac) && isLocal == false) {
			didDisconnect();
		}
		// 如果是OK后无心跳,回调报告连接断开
		else if (state == 4 && (now - lastTime) > VPath.getHeatBeatTimeout(devMac)) {
			didDisconnect();
		}
		// 如果是VCOM连接确认状态且未超时，重发确认包
		else if (state == 2 && (now - lastTime) < 10000) {
			String nameTag = sockName;
			if (!EUtil.isBlank(vpTag) && (sockName.equalsIgnoreCase("A") || sockName.equalsIgnoreCase("B") || sockName.equalsIgnoreCase("C"))) {
				nameTag += "-" + vpTag;
			}
			String cmd = BridgeProto.packVpathHello(nameTag);
			ItfManager itfMan = ItfManager.sharedInstance();
			itfMan.sendVPath(isLocal, EUtil.stringToByte(cmd, "utf-8"), this);
		}

		// 3.已连接状态,定时发送心跳
		else if (state == 3 || state == 4) {
			// 已连接状态,发送心跳，远程（心跳为模块包）
			if (state == 3 || (state == 4 && (now - lastTime) > 30000)) {
				VPathProto proto = VPathProto.dataForHeartBeat(false, vpIdx);
				ItfManager itfMan = ItfManager.sharedInstance();
				itfMan.sendVPath(isLocal, proto.dataSend, this);
			}

		}
		// 4.待命状态，定期尝试连接
		else if (state == 0) {
			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(devMac);
			// Reconnect attempts happen only while the device is known and online.
			if (dev != null && dev.isOnline) {
				doConnect();
			}

		}
	}

	@Override
	public void doVPathAdd(Device dev, String sockName, JcmdCB cb) {
		Prof prof = Prof.sharedInstance();
		SockSetup sock = dev.findSockSetup(sockName);
		if (sock == null) {
			sock = new SockSetup(sockName, dev.status.productID);
		}
		String servIp = dev.localIp != null && !(dev.localIp.equals("")) ? dev.localIp : dev.status.ipAddress;
		servIp = EUtil.getServerIp(servIp);
		if (servIp == null || dev.isLocal == false) {
			servIp = "0.0.0.0";
		}

		sock.vpTag = vpTag;
		sock.protocol = "UDP-CLIENT";
		sock.servAddress = servIp;
		sock.servPort = prof.vcomDataUdpPort;
		if (DevType.getBufferSize(dev.status.productID) <= 1400) {
			sock.bufSize = 1400;
		} else {
			sock.bufSize = 2500;
		}

		sock.vcomEn = 1;
		sock.vcomTcp = true;
		sock.localPort = peerPort;
		sock.rout = rout;

		VPathManager vpMan = VPathManager.sharedInstance();
		sock.vnetMac = (vpMan.getVNetMac());
		dev.doAddSock(5000, cb, sock);
	}

}
