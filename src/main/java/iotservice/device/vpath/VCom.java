/*
 * Keeps one virtual serial port path to a device socket, using a numeric state that the other
 * methods move between 0, 1, 2, 3 and 4, and that checkTimeout either advances or sends back to
 * the start. Outgoing data from the local driver enters through doSend, may be merged by a delay
 * timer, and then leaves through ItfManager. Incoming device data enters through didRecv, which
 * answers hello commands, checks sequence numbers when PLC mode is on, and passes the payload to
 * VComDriverService. doVcomSetup and doVcomRemove add or remove the port number at the driver.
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class VCom extends VPath {
	private static Logger logger = Logger.getLogger(VCom.class);
	public int comNo = 0;
	private ArrayList<VPSN> snList = new ArrayList<VPSN>();
	public boolean supportPLC = false;
	private int vcomSN = 0;
	private boolean localHFVCOM = false; 
	/**
	 * Local paths start in state 3, so checkTimeout never sends them through doConnect and only
	 * heartbeats them. Remote paths start in state 0, which checkTimeout turns into doConnect once
	 * the device is online.
	 */
	public VCom(int comno,String mac,String sockname,String peerip,int peerport,boolean islocal,String routstr,int idx,boolean plcsupport) {
		type=0;
		comNo = comno;
		devMac = mac;
		sockName = sockname;
		vpTag = "";
		peerIp = peerip;
		peerPort = peerport;
		isLocal = islocal;
		rout = routstr;
		vpIdx = idx;
		if (isLocal) 
			state = 3;
		else
			state = 0;
		this.plcSupport = plcsupport;
	}
	
	/**
	 * Same as the other constructor, except that vpTag is set, which gives sockets A, B and C a
	 * tagged name in the hello and connect messages.
	 */
	public VCom(int comno,String mac,String sockname,String vptag,String peerip,int peerport,boolean islocal,String routstr,int idx,boolean plcsupport) {
		type=0;
		comNo = comno;
		devMac = mac;
		sockName = sockname;
		vpTag = vptag;
		peerIp = peerip;
		peerPort = peerport;
		isLocal = islocal;
		rout = routstr;
		vpIdx = idx;
		if (isLocal) 
			state = 3;
		else
			state = 0;
		this.plcSupport = plcsupport;
	}
	
	/**
	 * Only a positive comno is stored and registered. If the proto is null or has no bytes,
	 * nothing is sent to the driver.
	 */
	public void doVcomSetup(int comno) {
		if (comno > 0) {
			comNo = comno;
			VPathProto proto = VPathProto.dataCfgDriver("add", comno);
			if (proto != null && proto.dataSend!=null && proto.dataSend.length>0) {
				VComDriverService driver = VComDriverService.sharedInstance();
				driver.send(ByteBuffer.wrap(proto.dataSend));
			}
		}
	}
	
	/**
	 * Uses the stored comNo and does not clear it, so a later call sends the delete again.
	 */
	public void doVcomRemove() {
		if (comNo > 0) {
			VPathProto proto = VPathProto.dataCfgDriver("delete", comNo);
			if (proto != null && proto.dataSend!=null && proto.dataSend.length>0) {
				VComDriverService driver = VComDriverService.sharedInstance();
				driver.send(ByteBuffer.wrap(proto.dataSend));
			}
		}
	}
	
	/**
	 * Reuses the device's existing socket setup with this name, or creates one, and then sends it
	 * with a 5000 timeout.
	 */
	public void doVPathAdd(Device dev,String sockname,JcmdCB cb) {
		Prof prof = Prof.sharedInstance();
		SockSetup sock = dev.findSockSetup(sockname);
		if (sock == null)
			sock = new SockSetup(sockname,dev.status.productID);
		
		// The device's local IP is preferred when it is non-empty; otherwise its status IP is
		// used. Remote devices, or a failed lookup, get 0.0.0.0.
		String servip = EUtil.getServerIp((dev.localIp!=null&&!dev.localIp.equals(""))?dev.localIp:dev.status.ipAddress);
		if (servip == null || dev.isLocal==false) 
			servip = "0.0.0.0";
				
		sock.vpTag = vpTag;
		sock.protocol = "UDP-CLIENT";
		sock.servAddress = servip;
		sock.servPort = prof.vcomDataUdpPort;
		// For example, a product buffer size of 1024 gives 1400, and 2048 gives 2500.
		if (DevType.getBufferSize(dev.status.productID)<=1400) 
			sock.bufSize = 1400;
		else
			sock.bufSize = 2500;
		sock.vcomEn   = 1;
		sock.vcomTcp = true;
		sock.localPort = peerPort;
		sock.rout = rout;
		dev.doAddSock(5000, cb, sock);
	}
	
	public void setCallback(VPathCB cb) {
		callback = cb;
	}
	
	@Override
	public void doStop() {
	}
	
	/**
	 * Acts only on remote paths below state 3. If the device is not found, the state stays
	 * unchanged, so a state-0 path is tried again on the next checkTimeout. Sockets A, B and C
	 * with a non-blank vpTag are named with a suffix, e.g. "A" with tag "x" becomes "A-x". The
	 * same rule is used in didConfirmed, didRecv and checkTimeout.
	 */
	public void doConnect() {
		if (state < 3 && isLocal==false) {
			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(devMac);
			if (dev != null) {
				String namet = sockName;
				if (EUtil.isBlank(vpTag)==false && (sockName.equalsIgnoreCase("A") || 
						sockName.equalsIgnoreCase("B") || 
						sockName.equalsIgnoreCase("C") )) {
					namet = namet+"-"+vpTag;
				}
				DalnoVelHelper.doVpathConnect(devMac, namet, null);
				state = 1;
				lastTime = EUtil.getNowMillis();
			}
		}
	}

	/**
	 * Moves to state 2. checkTimeout resends this hello while less than 10 s have passed, and
	 * disconnects after more than 10 s.
	 */
	public void didConfirmed() {
		logger.info("VCom "+"SID:"+sid+",Confirmed!");
		String socknamet = sockName;
		if (EUtil.isBlank(vpTag)==false && (sockName.equalsIgnoreCase("A") || 
				sockName.equalsIgnoreCase("B") || 
				sockName.equalsIgnoreCase("C") )) {
			socknamet = socknamet+"-"+vpTag;
		}
		String cmd = BridgeProto.packVpathHello(socknamet);
		ItfManager itfMan = ItfManager.sharedInstance();
		itfMan.sendVPath(isLocal, EUtil.stringToByte(cmd, "utf-8"), this);
		state = 2;
		lastTime = EUtil.getNowMillis();
	}

	public void didConnected() {
		logger.info("VCom "+"SID:"+sid+",connected!");
		state = 3;
		lastTime = EUtil.getNowMillis();
	}

	/**
	 * Local paths return to state 3 instead of 0, so they never reconnect. The callback gets 0 in
	 * both cases.
	 */
	public void didDisconnect() {
		logger.info("VCom "+"SID:"+sid+",disconnected!");
		if (isLocal) {
			state = 3;
			if (callback != null) 
				callback.cb(0, null);
		}
		else {
			state = 0;
			if (callback != null) 
				callback.cb(0, null);
		}
	}
	
	/**
	 * Both fields are read and written only while holding this object's monitor, by sendDelay and
	 * by its timer tasks.
	 */
	byte [] sendDelaybuf  = null;
	Timer sendDelayTimer  = null;
	/**
	 * Each call cancels any pending timer, appends data to the buffer and starts a new timer, so
	 * the flush happens vcomSendDelay ms after the last call. For example, 10 bytes followed by 5
	 * bytes inside the delay go out as one 15-byte send.
	 */
	private synchronized void sendDelay(byte[]data) {
		Prof prof = Prof.sharedInstance();
		if (sendDelayTimer == null) {
			sendDelaybuf = data;
			final Timer timer = new Timer();
			sendDelayTimer = timer;
			sendDelayTimer.schedule(new TimerTask() {
				public void run() {
					synchronized (VCom.this) {
						// A task whose timer has been replaced does nothing, so only the newest
						// timer flushes the buffer.
						if (sendDelayTimer != timer) return;
						_doSend(sendDelaybuf);
						sendDelaybuf = null;
						sendDelayTimer = null;
					}
				}
			}, prof.vcomSendDelay);
		}
		else {
			sendDelayTimer.cancel();
			sendDelayTimer.purge();
			if (sendDelaybuf==null) {
				sendDelaybuf = data;
			}
			else {
				byte dataTmp[] = new byte[sendDelaybuf.length+data.length];
				System.arraycopy(sendDelaybuf, 0, dataTmp, 0, sendDelaybuf.length);
				System.arraycopy(data, 0, dataTmp, sendDelaybuf.length, data.length);
				sendDelaybuf = dataTmp;
			}
			final Timer timer = new Timer();
			sendDelayTimer = timer;
			sendDelayTimer.schedule(new TimerTask() {
				public void run() {
					synchronized (VCom.this) {
						if (sendDelayTimer != timer) return;
						_doSend(sendDelaybuf);
						sendDelaybuf = null;
						sendDelayTimer = null;
					}
				}
			}, prof.vcomSendDelay);
		}
	}
	
	/**
	 * For a remote PLC path, non-command data gets a 6-byte "hfvcom" header and a 2-byte
	 * big-endian sequence number. It is sent three times and the counter goes up once. For
	 * example, vcomSN 258 is written as 0x01 0x02. Only the low 16 bits are used.
	 */
	private void _doSend(byte[]data) {
		ItfManager itfMan = ItfManager.sharedInstance();
		boolean isCmd = VPathProto.cmdModuleIsCmd(data);
		if (!isLocal && supportPLC && isCmd==false) {
			String str = "hfvcom";
			byte b[] = new byte[data.length+2+str.length()];
			byte bstr[] = str.getBytes();
			int pos = 0;
			System.arraycopy(bstr, 0, b, pos, bstr.length);
			pos += bstr.length;
			b[pos++] = (byte)(((int)vcomSN&(int)0xFF00)>>8);
			b[pos++] = (byte)(((int)vcomSN&(int)0x00FF));
			System.arraycopy(data, 0, b, pos, data.length);
			itfMan.sendVPath(isLocal, b, this);
			itfMan.sendVPath(isLocal, b, this);
			itfMan.sendVPath(isLocal, b, this);
			vcomSN++;
		}
		else if (isLocal && localHFVCOM && isCmd==false) {
			VComTcpServer vcomTcp = VComTcpServer.sharedInstance();
			// The TCP side of a local path is addressed at peerPort+1, the same port that didRecv
			// checks with isClientConnected.
			vcomTcp.send(data, peerIp, peerPort+1 ); //peerPort+1
		}
		else
			itfMan.sendVPath(isLocal, data, this);
	}
	
	/**
	 * Commands skip the delay and are not counted in statisSend. Delayed data is counted when it
	 * is queued, not when it is sent.
	 */
	public void doSend(byte[]data) {
		Prof prof = Prof.sharedInstance();
		boolean isCmd = VPathProto.cmdModuleIsCmd(data);
		if (prof.vcomSendDelay>0 && !isCmd) {
			sendDelay(data);
			statisSend += data.length;
		}
		else {
			_doSend(data);
			if (!isCmd)statisSend += data.length;
		}
	}
	
	/**
	 * If the newest entry is at least 1000 ms old, tracking starts again, so the next sequence
	 * number is accepted as the first one.
	 */
	private void vpsnCheckTimeout() {
		long now = EUtil.getNowMillis();
		if (snList.size() > 0 && (now-snList.get(snList.size()-1).time)>=1000) {
			snList = new ArrayList<VPSN>();
		}
	}
	// returns -1 for a duplicate, the last sequence number if one was lost, -2 otherwise
	private int finishedSN(int sn) {
		vpsnCheckTimeout();
		for (int i=0;i<snList.size();i++) {
			if (snList.get(i).sn == sn) {
				return -1;
			}
		}
		if (snList.size()>0) {
			int lastsn = snList.get(snList.size()-1).sn;
			System.out.println("finishedSN lastsn:"+lastsn);
			// The only wrap accepted is 255 followed by 0. For example, with [5,6] stored, 7 is
			// added and gives -2, while 9 gives 6, and the caller then naks 7.
			if ((lastsn+1) != sn &&
				(lastsn != 255 || sn != 0)) {
				System.out.println("finishedSN lost:lastsn="+lastsn);
				return lastsn;
			}
			else {
				System.out.println("finishedSN add:"+sn);
				snList.add(new VPSN(sn));
				// Keeps at most 25 recent numbers for duplicate checks by dropping the oldest one.
				if (snList.size()>25) {
					System.out.println("finishedSN remove:");
					snList.remove(0);
				}
				return -2;
			}
		}
		else {
			System.out.println("finishedSN add:"+sn);
			snList.add(new VPSN(sn));
			return -2;
		}
	}
	/**
	 * Builds the tag bytes and then 2 more bytes. Index 6 is the high byte and is always 0, and
	 * index 7 is the low byte of sn, which relies on each tag encoding to 6 bytes.
	 */
	private void sendFrameCmf(int sn,boolean ack) {
		String hd = null;
		if (ack) {
			System.out.println("hfvack:"+sn);
			hd = "hfvack";
		}
		else {
			System.out.println("hfvnak:"+sn);
			hd = "hfvnak";
		}
		byte b[] = EUtil.stringToByte(hd, "utf-8");
		byte data[] = new byte[b.length+2];
		
		System.arraycopy(b,0,data,0,b.length);
		data[6] = 0;
		data[7] = (byte)((int)sn&(int)0xFF);
		ItfManager itfMan = ItfManager.sharedInstance();
		itfMan.sendVPath(isLocal, data, this);
	}
	
	/**
	 * Sets supportPLC only when the key check passes and never clears it here. It returns null if
	 * the PL key is missing, the check fails or the JSON cannot be parsed.
	 */
	private String checkPLCKey(String str) {
		try {
			JSONObject json = new JSONObject(str);
			JSONObject jsonPL = json.getJSONObject("PL");
			if (jsonPL.has("PLCKey")) {
				String plcKey = jsonPL.getString("PLCKey");
				if (_checkPLCKey(plcKey, devMac)) {
					supportPLC = true;
					System.out.println("Check PLCKey ok:"+plcKey);
					return plcKey;
				}
				System.out.println("_checkPLCKey NOT OK!");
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
	 * Text holding "CID", 22026 and "SN" is always answered with hello-ok, even when plcKey is
	 * null. Text with 22028 is answered only when a key is valid, and then the path is marked
	 * connected. Anything else is parsed as a module frame.
	 */
	public void didRecv(byte [] data,int sn) {
		//如果是重复包，则不处理
		String str = EUtil.byteToString(data,"utf-8");
		if (str!=null && str.indexOf("\"CID\"")>=0 && str.indexOf("22026")>=0 && str.indexOf("\"SN\"")>=0) {
			System.out.println("didRecv str:"+str);
			String socknamet = sockName;
			if (EUtil.isBlank(vpTag)==false && (sockName.equalsIgnoreCase("A") || 
					sockName.equalsIgnoreCase("B") || 
					sockName.equalsIgnoreCase("C") )) {
				socknamet = socknamet+"-"+vpTag;
			}
			//add PLCKey
			String plcKey = checkPLCKey(str);
			String cmd = BridgeProto.packVpathHelloOk(socknamet,plcKey);
			ItfManager itfMan = ItfManager.sharedInstance();
			itfMan.sendVPath(isLocal, EUtil.stringToByte(cmd, "utf-8"), this);
		}
		else if (str!=null && str.indexOf("\"CID\"")>=0 && str.indexOf("22028")>=0 && str.indexOf("\"SN\"")>=0) {
			System.out.println("didRecv str:"+str);
			String socknamet = sockName;
			if (EUtil.isBlank(vpTag)==false && (sockName.equalsIgnoreCase("A") || 
					sockName.equalsIgnoreCase("B") || 
					sockName.equalsIgnoreCase("C") )) {
				socknamet = socknamet+"-"+vpTag;
			}
			//add PLCKey
			String plcKey = checkPLCKey(str);
			if (EUtil.isBlank(plcKey) == false) {
				String cmd = BridgeProto.packVpathHelloOk(socknamet,plcKey);
				ItfManager itfMan = ItfManager.sharedInstance();
				itfMan.sendVPath(isLocal, EUtil.stringToByte(cmd, "utf-8"), this);
			}
			didConnected();
		}
		else {
			VPathProto proto = VPathProto.dataFromModule(ByteBuffer.wrap(data), comNo);
			if (proto != null) {
				System.out.println("VCom Recv");
				if (proto.dataSend != null && proto.dataSend.length>0 ) {
					if (!isLocal && supportPLC) {
						// This local state holds the result of finishedSN and hides the field, so
						// the path state is not changed here.
						int state = finishedSN(sn);
						if (state==-1) {
							return;
						}
						else if (state >=0) {
							// For example, if the last accepted number is 255, the nak asks for 0.
							int lostsn = state+1;
							if (lostsn > 255) lostsn = 0;
							sendFrameCmf(lostsn,false);
							return;
						}
						else //finished
							sendFrameCmf(sn,true);
					}
					System.out.println("VCom Recv::data:"+proto.dataSend.length+"SN:"+sn);
					VComDriverService driver = VComDriverService.sharedInstance();
					driver.send(ByteBuffer.wrap(proto.dataSend));
					statisRecv += (proto.dataSend.length-7);
				}
				else if (proto.method.equals("moduleConfirm")) {
					if (state==4) {
						logger.info("VCom "+"SID:"+sid+",Recv HeartBeat!");
						lastTime = EUtil.getNowMillis();
					}
					else {
						logger.info("VCom "+"SID:"+sid+",connected_2!");
						
						if (proto.localHFVCOM) {
							localHFVCOM = true;
							//check Exist
							VComTcpServer vcomTcp = VComTcpServer.sharedInstance();
							if (vcomTcp.isClientConnected(peerIp, peerPort+1)) {
								state = 4;
								lastTime = EUtil.getNowMillis();
								if (callback != null) 
									callback.cb(4, null);
							}
						}
						else {
							state = 4;
							lastTime = EUtil.getNowMillis();
							if (callback != null) 
								callback.cb(4, null);
						}
					}
				}
			}
			else {
				System.out.println("VCom Proto=NULL");
			}
		}
	}

	/**
	 * The first branch that matches wins. Timeouts in states 1 to 3 apply only to remote paths,
	 * but the state-4 timeout also applies to local paths. For example, in state 2 after 12 s the
	 * path disconnects, and after 5 s the hello is resent. At exactly 10000 ms neither branch runs
	 * and nothing is sent.
	 */
	public void checkTimeout() {
		long now = EUtil.getNowMillis();
		if (state == 1 &&
				(now-lastTime)>VPath.getConnectTimeout(devMac) && isLocal==false) {
			didDisconnect();
		}
		else if (state == 2 &&
				(now-lastTime)>10000 && isLocal==false) {
			didDisconnect();
		}
		else if (state == 3 &&
				(now-lastTime)>VPath.getHeatBeatTimeout(devMac) && isLocal==false) {
			didDisconnect();
		}
		else if (state == 4 &&
				(now-lastTime)>VPath.getHeatBeatTimeout(devMac)) {
			didDisconnect();
		}
		else if (state == 2 &&
				(now-lastTime)<10000) {
			String socknamet = sockName;
			if (EUtil.isBlank(vpTag)==false && (sockName.equalsIgnoreCase("A") || 
					sockName.equalsIgnoreCase("B") || 
					sockName.equalsIgnoreCase("C") )) {
				socknamet = socknamet+"-"+vpTag;
			}
			String cmd = BridgeProto.packVpathHello(socknamet);
			ItfManager itfMan = ItfManager.sharedInstance();
			itfMan.sendVPath(isLocal, EUtil.stringToByte(cmd, "utf-8"), this);
		}
		else if (state == 3 || 
			(state==4&&(now-lastTime)>30000)) {
			VPathProto proto = VPathProto.dataForHeartBeat(false,vpIdx);
			ItfManager itfMan = ItfManager.sharedInstance();
			itfMan.sendVPath(isLocal, proto.dataSend, this);
		}
		else if (state == 0) {
			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(devMac);
			if (dev!=null && dev.isOnline) 
				doConnect();
		}
	}
}
