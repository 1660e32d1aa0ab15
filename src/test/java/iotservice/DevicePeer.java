package iotservice;

import static org.junit.Assert.*;

import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;
import iotservice.main.Resource;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONObject;

/**
 * The device side of the desktop tests, shared by all of them: an HF module on a loopback address, UDP on the
 * device port of the settings. It answers the program's scan with its type and MAC, keeps every JCMD it gets and
 * answers each with what the test's handler makes of it (by default RC 0 under CID + 1, no PL).
 * start() brings up the program's core as IOTService.main does (settings of res/ in a temporary work home,
 * ItfManager, DevManager's scan) and waits until that scan has found the device.
 */
public class DevicePeer {
	public final DatagramSocket sock;
	public final String type;
	public final String mac;
	public final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
	/**
	 * The default answer is RC 0 under CID + 1, with no PL.
	 */
	public volatile Function<JSONObject, JSONObject> handler = cmd -> reply(cmd, null);
	public Device device;
	/** Frames the test answers itself (their sender is in from), before the rest: true when done. */
	public volatile Predicate<DatagramPacket> first = p -> false;
	/** The sender of the last frame (the program's LAN socket) and the raw (non-JSON) frames it sent: file chunks. */
	public volatile java.net.SocketAddress from;
	public final LinkedBlockingQueue<byte[]> raw = new LinkedBlockingQueue<byte[]>();

	public DevicePeer(String ip, int port, String type, String mac) throws Exception {
		// Port 0 binds a free port; start passes 0.
		this.sock = new DatagramSocket(new InetSocketAddress(ip, port));
		this.type = type;
		this.mac = mac;
		// The thread is a daemon so it never keeps the JVM alive.
		Thread th = new Thread(this::serve);
		th.setDaemon(true);
		th.start();
	}

	/** The settings' work home in a temporary folder, the core started, and a device of this type found by the scan. */
	public static DevicePeer start(String type, String mac) throws Exception {
		Path home = Files.createTempDirectory("iot");
		Files.copy(Path.of("res/ep_tool.properties"), home.resolve("ep_tool.properties"));
		Files.write(home.resolve("scanList.properties"), "SCAN_LIST=\n".getBytes());
		Resource.resFold = home + "/";
		Prof prof = Prof.sharedInstance();
		prof.init();
		DevicePeer peer = new DevicePeer("127.0.0.1", 0, type, mac);
		// This is set after init so the override wins: the program's scan and JCMDs go to this
		// peer.
		prof.udpLocalPort = peer.sock.getLocalPort();
		prof.vcomDataUdpPort = 0;
		assertTrue(ItfManager.sharedInstance().init());
		// The scan may take up to 100 × 100 ms = 10 s to find the device.
		for (int i = 0; i < 100 && peer.device == null; i++) {
			Thread.sleep(100);
			peer.device = DevManager.sharedInstance().findDeviceByMac(mac);
		}
		assertNotNull("the scan found no device", peer.device);
		return peer;
	}

	public static JSONObject reply(JSONObject cmd, JSONObject pl) {
		JSONObject rsp = new JSONObject().put("CID", cmd.getInt("CID") + 1).put("RC", 0);
		return pl == null ? rsp : rsp.put("PL", pl);
	}

	/** The next JCMD with this CID that the device got, within 5 s. */
	public JSONObject take(int cid) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Frames with other CIDs are taken off the queue and dropped. Once the time is used up,
		// poll returns null at once.
		for (JSONObject cmd; (cmd = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (cmd.optInt("CID") == cid) {
				return cmd;
			}
		}
		fail("no JCMD " + cid);
		// This line is never reached; it is only there because the method must return a value.
		return null;
	}

	private void serve() {
		// One buffer is reused for every frame, so raw frames are copied out. Frames over 8192
		// bytes are cut short.
		byte[] buf = new byte[8192];
		while (!sock.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				sock.receive(p);
				// from is set before first runs, so every answer goes to the sender of the latest
				// frame.
				from = p.getSocketAddress();
				if (first.test(p)) continue;
				// Any frame not starting with '{' counts as a raw file chunk.
				if (p.getLength() > 0 && p.getData()[0] != '{') {
					raw.add(java.util.Arrays.copyOf(p.getData(), p.getLength()));
					continue;
				}
				JSONObject cmd = new JSONObject(new String(p.getData(), 0, p.getLength(), "utf-8"));
				JSONObject rsp;
				// A frame with "Agent" is the scan query. It is answered here and never queued for
				// take().
				if (cmd.has("Agent")) {
					rsp = new JSONObject().put("Agent", 0).put("Type", type).put("MAC", mac).put("Version", "1.0.0")
							.put("Uptime", "0").put("HostName", "peer").put("CustomerID", type);
				} else {
					received.add(cmd);
					rsp = handler.apply(cmd);
				}
				// A handler that returns null sends no JSON; the dialog tests send the chunks
				// themselves.
				if (rsp != null) {
					send(rsp.toString().getBytes("utf-8"));
				}
			} catch (Exception e) {
				// not a JSON frame, or closed
			}
		}
	}

	/** Raw bytes (file chunks) from the device to the program. */
	public void send(byte[] b) {
		try {
			// This works only after a frame has come in, because from is still null before that.
			sock.send(new DatagramPacket(b, b.length, from));
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
