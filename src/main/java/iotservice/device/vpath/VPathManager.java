package iotservice.device.vpath;

import iotservice.main.Resource;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;
import util.MFileReadLine;
import util.MFileWriter;

/**
 * The virtual paths (VCom, VNet, VThrough), kept in res/vpath.dat, one JSON object a line.
 */
public class VPathManager {
	private static Logger logger = Logger.getLogger(VPathManager.class);
	private static VPathManager instance = null;
	private static final String FILE_NAME = "vpath.dat";
	private static final int CHECK_INTERVAL = 3000;

	private ArrayList<VPath> vpList = new ArrayList<VPath>();

	private VPathManager() {
	}

	/**
	 * The first caller loads the file, runs each path's setup and starts the check timer, all
	 * under the class lock, so no other caller gets the instance before it is loaded.
	 */
	public static synchronized VPathManager sharedInstance() {
		if (instance == null) {
			instance = new VPathManager();
			instance.load();
			instance.startTimer();
		}
		return instance;
	}

	/**
	 * Each line is one JSON object as written by save(); the keys read here must match the keys
	 * written there.
	 */
	private void load() {
		MFileReadLine mfrl = new MFileReadLine();
		mfrl.open(Resource.resFold + FILE_NAME);
		String line = mfrl.readLine();
		// Reading stops at the first line isBlank rejects, so any lines after it are not loaded.
		while (!EUtil.isBlank(line)) {
			try {
				JSONObject json = new JSONObject(line);
				// type, devMac and sockName are required: getInt and getString throw JSONException
				// when they are missing, and the line is logged and skipped.
				int type = json.getInt("type");
				String mac = json.getString("devMac");
				String sockName = json.getString("sockName");
				// The other keys are optional and fall back to the org.json defaults: "" for
				// strings, 0 for numbers, false for booleans.
				String vpTag = json.optString("vpTag");
				String peerIp = json.optString("peerIp");
				int peerPort = json.optInt("peerPort");
				boolean isLocal = json.optBoolean("isLocal");
				String rout = json.optString("rout");
				int vpIdx = json.optInt("vpIdx");
				boolean plcSupport = json.optBoolean("plcSupport");
				if (type == VPath.TYPE_VCOM) {
					VCom vcom = new VCom(json.getInt("comNo"), mac, sockName, vpTag, peerIp, peerPort, isLocal, rout,
							vpIdx, plcSupport);
					// VCom and VNet paths run their setup as they load; a VThrough is only added.
					vcom.doVcomSetup(vcom.comNo);
					vpList.add(vcom);
				} else if (type == VPath.TYPE_VNET) {
					VNet vnet = new VNet(mac, sockName, vpTag, json.optString("plcIp"), json.optString("vnetIp"),
							json.optString("vnetMask"), peerIp, peerPort, isLocal, vpIdx, plcSupport);
					vnet.doVNetSetup();
					vpList.add(vnet);
				} else if (type == VPath.TYPE_VTH) {
					vpList.add(new VThrough(mac, sockName, vpTag, json.optInt("connType"), json.optString("servAddr"),
							json.optInt("servPort"), json.optInt("localPort"), peerIp, peerPort, isLocal, rout, vpIdx,
							plcSupport));
				}
			} catch (JSONException e) {
				// Only JSONException is caught here; any other exception from a constructor or
				// setup leaves load() and sharedInstance().
				logger.error("Bad vpath line:" + line);
			}
			line = mfrl.readLine();
		}
		mfrl.close();
		logger.info("VPath loaded:" + vpList.size());
	}

	private void startTimer() {
		// new Timer() starts a non-daemon thread, which keeps the JVM running.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// find(null) returns a copy taken under the lock, so checkTimeout runs without
				// holding it, and add or del during the loop cannot break the iteration.
				for (VPath vp : find(null)) {
					vp.checkTimeout();
				}
			}
		}, CHECK_INTERVAL, CHECK_INTERVAL);
	}

	/**
	 * This rewrites the whole file from the list. add and del do not call it, so their changes
	 * reach the file only on the next save().
	 */
	public synchronized void save() {
		MFileWriter mfw = new MFileWriter();
		mfw.open(Resource.resFold + FILE_NAME);
		for (VPath vp : vpList) {
			JSONObject json = new JSONObject();
			json.put("type", vp.type);
			json.put("devMac", vp.devMac);
			json.put("sockName", vp.sockName);
			json.put("vpTag", vp.vpTag);
			json.put("peerIp", vp.peerIp);
			json.put("peerPort", vp.peerPort);
			json.put("isLocal", vp.isLocal);
			json.put("rout", vp.rout);
			json.put("vpIdx", vp.vpIdx);
			json.put("plcSupport", vp.plcSupport);
			if (vp instanceof VCom) {
				json.put("comNo", ((VCom) vp).comNo);
			} else if (vp instanceof VNet) {
				VNet vnet = (VNet) vp;
				json.put("plcIp", vnet.plcIp);
				json.put("vnetIp", vnet.vnetIp);
				json.put("vnetMask", vnet.vnetMask);
			} else if (vp instanceof VThrough) {
				VThrough vth = (VThrough) vp;
				json.put("connType", vth.connType);
				json.put("servAddr", vth.servAddr);
				json.put("servPort", vth.servPort);
				json.put("localPort", vth.localPort);
			}
			// The newline ends the record, which keeps one object per line for load().
			mfw.write(json.toString() + "\n");
		}
		mfw.close();
	}

	// a path of the same device and socket is replaced
	public synchronized void add(VPath vp) {
		// Only one path per device and socket is kept. The old path is stopped before it is
		// dropped.
		VPath old = find(vp.devMac, vp.sockName);
		if (old != null) {
			old.doStop();
			vpList.remove(old);
		}
		vpList.add(vp);
	}

	public synchronized void del(VPath vp) {
		vpList.remove(vp);
	}

	public synchronized void removeAll() {
		// The file is rewritten with no lines at once.
		vpList = new ArrayList<VPath>();
		save();
	}

	// mac null: all paths
	public synchronized ArrayList<VPath> find(String mac) {
		ArrayList<VPath> list = new ArrayList<VPath>();
		for (VPath vp : vpList) {
			// devMac is dereferenced, so every stored path must have a non-null devMac.
			if (mac == null || vp.devMac.equals(mac)) {
				list.add(vp);
			}
		}
		return list;
	}

	public synchronized VPath find(String mac, String sockName) {
		for (VPath vp : vpList) {
			if (vp.devMac.equals(mac) && vp.sockName.equals(sockName)) {
				return vp;
			}
		}
		return null;
	}

	public synchronized VPath find(int comNo) {
		for (VPath vp : vpList) {
			if (vp instanceof VCom && ((VCom) vp).comNo == comNo) {
				return vp;
			}
		}
		return null;
	}

	// the same socket name on another device
	public synchronized VPath findOtherDevice(String mac, String sockName) {
		for (VPath vp : vpList) {
			if (!vp.devMac.equals(mac) && vp.sockName.equals(sockName)) {
				return vp;
			}
		}
		return null;
	}

	public synchronized ArrayList<VPath> findByPlcIp(String plcIp) {
		ArrayList<VPath> list = new ArrayList<VPath>();
		for (VPath vp : vpList) {
			if (vp instanceof VNet && ((VNet) vp).plcIp.equals(plcIp)) {
				list.add(vp);
			}
		}
		return list;
	}

	// a local path whose module sends from ip:port (port + 1 for VCOM-TCP)
	public synchronized VPath findLocalVPath(String ip, int port) {
		for (VPath vp : vpList) {
			// A peer port one below the sender's port also matches. For example, peerPort 8000
			// matches packets from port 8000 and from port 8001.
			if (vp.isLocal && vp.peerIp.equals(ip) && (vp.peerPort == port || vp.peerPort + 1 == port)) {
				return vp;
			}
		}
		return null;
	}

	// true when no VThrough uses the local port
	public synchronized boolean checkLocalPort(int port) {
		for (VPath vp : vpList) {
			if (vp instanceof VThrough && ((VThrough) vp).localPort == port) {
				return false;
			}
		}
		return true;
	}

	public synchronized ArrayList<VcomEnum> getVComEnum() {
		ArrayList<VcomEnum> list = new ArrayList<VcomEnum>();
		for (VPath vp : vpList) {
			if (vp instanceof VCom) {
				list.add(new VcomEnum(((VCom) vp).comNo, VcomEnum.TYPE_VIR));
			}
		}
		return list;
	}

	// the MAC (12 hex digits) of the virtual NIC: the interface holding the address of a VNet, "" when none
	public String getVNetMac() {
		for (VPath vp : find(null)) {
			if (!(vp instanceof VNet) || !EUtil.isIpAddress(((VNet) vp).vnetIp)) {
				continue;
			}
			try {
				NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(((VNet) vp).vnetIp));
				byte[] hw = (ni == null) ? null : ni.getHardwareAddress();
				if (hw != null && hw.length == 6) {
					return String.format("%02X%02X%02X%02X%02X%02X", hw[0], hw[1], hw[2], hw[3], hw[4], hw[5]);
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	// the server's 22011: the path of that device and socket takes its session and peer
	public void didConfirm(JSONObject json) {
		String sockName = json.optString("sockName");
		for (VPath vp : find(json.optString("mac"))) {
			if (vp.sockName.equals(sockName) || (vp.sockName + "-" + vp.vpTag).equals(sockName)) {
				// When isLocal is 1, the path uses the peer's local address and port instead of
				// its public ones.
				boolean peerLocal = json.optInt("isLocal") == 1;
				vp.sid = json.optString("vpSid");
				vp.peerIp = json.optString(peerLocal ? "peerLocalIp" : "peerIp");
				vp.peerPort = json.optInt(peerLocal ? "peerLocalPort" : "peerPort");
				vp.didConfirmed();
			}
		}
	}
}
