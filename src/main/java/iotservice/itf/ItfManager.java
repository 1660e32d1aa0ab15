package iotservice.itf;

import common.LowInfo;
import common.LowProto;

import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.device.vpath.VPath;
import iotservice.device.vpath.VPathManager;
import iotservice.main.Prof;
import iotservice.main.ScanListProf;
import iotservice.protocol.BridgeProto;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

/**
 * The tool's three UDP sockets: the LAN socket (scan and JCMD to the devices' UDP_LOCAL_PORT), the vpath
 * data socket on VPATH_UDP_PORT (local virtual paths) and, when DALNOVEL_ENABLE, the bridge socket to the
 * cloud server (common.LowProto frames: channel 0 commands, 1 JCMD, 2 / 3 virtual path data).
 */
public class ItfManager
{
	private static Logger logger = Logger.getLogger(ItfManager.class);
	private static ItfManager instance = null;
	public static boolean logScan = false;

	private Itf lanItf;
	private Itf vpathItf;
	private Itf bridgeItf;

	private volatile String sid = "";
	private volatile boolean loggedIn = false;
	private volatile long lastBridgeRecv = 0;
	volatile int remoteDevTotal = 0;
	volatile int remoteDevNow = 0;

	private ItfManager()
	{
	}

	public static synchronized ItfManager sharedInstance()
	{
		if (instance == null)
		{
			instance = new ItfManager();
		}
		return instance;
	}

	public boolean init()
	{
		Prof prof = Prof.sharedInstance();

		lanItf = new ItfUdp(lanCB);
		// init stops at the first socket that fails to open, and any later sockets stay null.
		if (!lanItf.init(null, prof.udpLocalPort, 0, false))
		{
			return false;
		}
		logger.info("LAN socket bound on UDP port " + lanItf.getLocalPort());

		vpathItf = new ItfUdp(vpathCB);
		if (!vpathItf.init(null, 0, prof.vcomDataUdpPort, false))
		{
			return false;
		}
		logger.info("VPath socket bound on UDP port " + vpathItf.getLocalPort());

		if (prof.dalnoVelEnable)
		{
			bridgeItf = new ItfUdp(bridgeCB);
			if (!bridgeItf.init(prof.dalnoVelAddress, prof.bridgePort, 0, false))
			{
				return false;
			}
			logger.info("Bridge socket bound on UDP port " + bridgeItf.getLocalPort() + " for "
					+ prof.dalnoVelAddress + ":" + prof.bridgePort);
			// The interval is configured in seconds: 30 becomes 30000 ms, and the bridge counts as
			// lost after 90000 ms without a frame.
			startHeartbeat(prof.iotServHearBeatInterval * 1000);
		}
		return true;
	}

	// login until answered, then an empty frame every interval; login again when the answers stop
	private void startHeartbeat(final int interval)
	{
		Timer timer = new Timer();
		// Delay 0 sends the first login at once rather than after one interval.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// A login is dropped after three silent intervals, and the next tick sends a new
				// login.
				if (loggedIn && (EUtil.getNowMillis() - lastBridgeRecv) > 3 * interval)
				{
					logger.info("Bridge does not answer, login again");
					loggedIn = false;
				}
				if (loggedIn)
				{
					// A frame with the SID and no data is the heartbeat; the answer, also without
					// data, only updates lastBridgeRecv.
					bridgeSend(LowProto.pack(LowProto.TYPE_DATA_STRING, LowProto.TYPE_CHANNEL_SERV, 0, sid, (byte[]) null, null));
				}
				else
				{
					// The login goes out with SID_NONE and tells the server the bridge socket's
					// local port.
					byte[] b = EUtil.stringToByte(BridgeProto.packLogin(bridgeItf.getLocalPort()), "utf-8");
					bridgeSend(LowProto.pack(LowProto.TYPE_DATA_STRING, LowProto.TYPE_CHANNEL_SERV, 0, LowProto.SID_NONE, b, null));
				}
			}
		}, 0, interval);
	}

	private void bridgeSend(byte[] b)
	{
		// bridgeItf is null when the bridge is disabled, so bridge sends are dropped without
		// notice.
		if (bridgeItf != null && b != null)
		{
			bridgeItf.send(b, bridgeItf.getServIp(), bridgeItf.getServPort());
		}
	}

	public void sendJcmd(String cmd, Device dev)
	{
		sendJcmd(EUtil.stringToByte(cmd, "utf-8"), dev);
	}

	// dev null: the scan, to the broadcast address and each address of the scan list
	public void sendJcmd(byte[] b, Device dev)
	{
		Prof prof = Prof.sharedInstance();
		if (dev == null)
		{
			ArrayList<String> ipList = new ArrayList<String>();
			ipList.add(prof.broadcastIp);
			ipList.addAll(ScanListProf.sharedInstance().scanList);
			for (String ip : ipList)
			{
				if (logScan)
				{
					logger.info("Scan to " + ip + "/" + prof.udpLocalPort);
				}
				lanItf.send(b, ip, prof.udpLocalPort);
			}
		}
		else if (dev.isLocal)
		{
			lanItf.send(b, dev.localIp, prof.udpLocalPort);
		}
		else
		{
			// A remote device is reached through the server on the JCMD channel, addressed by its
			// MAC.
			bridgeSend(LowProto.pack(LowProto.TYPE_DATA_STRING, LowProto.TYPE_CHANNEL_JCMD, 0, sid, dev.status.mac, b));
		}
	}

	public void sendServ(String cmd)
	{
		if (!EUtil.isBlank(cmd))
		{
			bridgeSend(LowProto.pack(LowProto.TYPE_DATA_STRING, LowProto.TYPE_CHANNEL_SERV, 0, sid,
					EUtil.stringToByte(cmd, "utf-8"), null));
		}
	}

	public void sendVPath(boolean isLocal, byte[] data, VPath vp)
	{
		// A local path goes straight to the module over the vpath socket. A remote path is wrapped
		// in a hex frame with the path's SID and sent to the peer address set by didConfirm.
		if (isLocal)
		{
			vpathItf.send(data, vp.peerIp, vp.peerPort);
		}
		else if (bridgeItf != null)
		{
			bridgeItf.send(LowProto.pack(LowProto.TYPE_DATA_HEX, LowProto.TYPE_CHANNEL_VPATHM, 0, vp.sid, data, null),
					vp.peerIp, vp.peerPort);
		}
	}

	public boolean isBridgeConnected()
	{
		return loggedIn;
	}

	public void setRemoteDevNumbers(int total, int now)
	{
		remoteDevTotal = total;
		remoteDevNow = now;
	}

	void didLogin(String sid)
	{
		this.sid = sid;
		loggedIn = true;
		logger.info("Bridge login OK, SID:" + sid);
	}

	int getBridgeLocalPort()
	{
		return (bridgeItf == null) ? 0 : bridgeItf.getLocalPort();
	}

	private static JSONObject toJson(String str)
	{
		try
		{
			return new JSONObject(str);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	// JSON is a JCMD answer, anything else a chunk of a file transfer
	private static void devRecv(Device dev, byte[] b)
	{
		String str = EUtil.byteToString(b, "utf-8");
		if (toJson(str) != null)
		{
			dev.didRecvJcmd(str);
		}
		else
		{
			dev.didRecvJcmd(b);
		}
	}

	private ItfCB lanCB = new ItfCB()
	{
		@Override
		public void recvCb(byte[] b, String fromIp, int fromPort)
		{
			DevManager devMan = DevManager.sharedInstance();
			String str = EUtil.byteToString(b, "utf-8");
			JSONObject json = toJson(str);
			// Scan answers are recognised by their Agent and MAC keys. localIp is set before the
			// answer is applied, and a new device is added only after it holds the answer's data.
			if (json != null && json.has("Agent") && json.has("MAC"))
			{
				if (logScan)
				{
					logger.info("Scan answer from " + fromIp + "/" + fromPort + ":" + str);
				}
				Device dev = devMan.findDeviceByMac(json.optString("MAC"));
				boolean isNew = (dev == null);
				if (isNew)
				{
					dev = new Device();
				}
				dev.localIp = fromIp;
				dev.didRecvJcmd(str);
				if (isNew)
				{
					devMan.addDevice(dev);
				}
			}
			else
			{
				// Other LAN packets are matched to a device by source address only.
				Device dev = devMan.findDeviceByLocalIp(fromIp);
				if (dev != null)
				{
					devRecv(dev, b);
				}
			}
		}
	};

	private ItfCB vpathCB = new ItfCB()
	{
		@Override
		public void recvCb(byte[] b, String fromIp, int fromPort)
		{
			// Packets are matched first by the sender's address, and then by the vpath index in a
			// confirm.
			VPath vp = VPathManager.sharedInstance().findLocalVPath(fromIp, fromPort);
			if (vp == null)
			{
				vp = findByConfirm(b, fromIp, fromPort);
			}
			if (vp != null)
			{
				vp.didRecv(b, 0);
			}
		}
	};

	// a module confirm from an address no path knows (the device got another address or port):
	// the local path of the device at that address with the confirm's vpath index takes the new address
	private static VPath findByConfirm(byte[] b, String fromIp, int fromPort)
	{
		int vpIdx = VPath.tryParse(b);
		Device dev = DevManager.sharedInstance().findDeviceByLocalIp(fromIp);
		// A vpath index of 0 is treated as "no confirm".
		if (vpIdx == 0 || dev == null)
		{
			return null;
		}
		for (VPath vp : VPathManager.sharedInstance().find(dev.status.mac))
		{
			if (vp.isLocal && vp.vpIdx == vpIdx)
			{
				// The path takes the new address so later packets match findLocalVPath; the change
				// is not saved to the file.
				vp.peerIp = fromIp;
				vp.peerPort = fromPort;
				return vp;
			}
		}
		return null;
	}

	private ItfCB bridgeCB = new ItfCB()
	{
		@Override
		public void recvCb(byte[] b, String fromIp, int fromPort)
		{
			LowInfo info = LowProto.parse(b);
			if (info == null)
			{
				return;
			}
			// Any frame that parses counts as a sign of life, including data frames.
			lastBridgeRecv = EUtil.getNowMillis();
			if (info.data == null)
			{
				return; // heartbeat answer
			}

			if (info.channelType == LowProto.TYPE_CHANNEL_SERV)
			{
				DalnoVelHelper.didRecv(EUtil.byteToString(info.data, "utf-8"));
			}
			else if (info.channelType == LowProto.TYPE_CHANNEL_JCMD)
			{
				Device dev = DevManager.sharedInstance().findDeviceByMac(info.desMac);
				if (dev != null)
				{
					devRecv(dev, info.data);
				}
			}
			else if (info.channelType == LowProto.TYPE_CHANNEL_VPATHS)
			{
				for (VPath vp : VPathManager.sharedInstance().find(null))
				{
					// Every path with this SID receives the data, together with the frame's SN.
					if (vp.sid.equals(info.sid))
					{
						vp.didRecv(info.data, info.sn);
					}
				}
			}
		}
	};
}
