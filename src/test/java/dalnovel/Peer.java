package dalnovel;

import common.LowInfo;
import common.LowProto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A device or a desktop client of the cloud server: common.LowProto frames over UDP on loopback.
 */
public class Peer implements AutoCloseable {
	public final DatagramSocket sock;
	private final InetSocketAddress server;
	private final ArrayList<LowInfo> kept = new ArrayList<LowInfo>();
	public String sid = LowProto.SID_NONE;

	public Peer(int serverPort) throws Exception {
		// Port 0 lets the system choose a free port on loopback.
		sock = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		server = new InetSocketAddress(InetAddress.getLoopbackAddress(), serverPort);
	}

	public void send(int channel, String sid, byte[] data, Integer sn) throws Exception {
		byte[] b = LowProto.pack(0, channel, 0, sid, data, sn);
		sock.send(new DatagramPacket(b, b.length, server));
	}

	public void sendJson(JSONObject json) throws Exception {
		send(0, sid, json.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	public void sendJcmd(String mac, JSONObject json) throws Exception {
		byte[] b = LowProto.pack(0, 1, 0, sid, mac, json.toString().getBytes(StandardCharsets.UTF_8));
		sock.send(new DatagramPacket(b, b.length, server));
	}

	/** The vpath data frame: "hfvcom" + 2-byte SN + data, on channel 2 (client side) or 3 (device side). */
	public void sendVPath(int channel, String vpSid, int sn, String data) throws Exception {
		byte[] d = data.getBytes(StandardCharsets.UTF_8);
		byte[] b = new byte[8 + d.length];
		System.arraycopy("hfvcom".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
		// The SN is written big-endian in two bytes: 258 becomes 0x01, 0x02. Values above 65535
		// keep only their low 16 bits.
		b[6] = (byte) (sn >> 8);
		b[7] = (byte) sn;
		System.arraycopy(d, 0, b, 8, d.length);
		send(channel, vpSid, b, sn);
	}

	public void sendVPathAck(int channel, String vpSid, int sn) throws Exception {
		byte[] b = new byte[8];
		System.arraycopy("hfvack".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
		b[6] = (byte) (sn >> 8);
		b[7] = (byte) sn;
		send(channel, vpSid, b, sn);
	}

	/** Next frame on a channel (kept frames first), or null after timeout ms. */
	public LowInfo recv(int channel, int timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		// Frames kept earlier for this channel are returned first, in order of arrival.
		for (int i = 0; i < kept.size(); i++) {
			if (kept.get(i).channelType == channel) {
				return kept.remove(i);
			}
		}
		// 65536 bytes holds any UDP payload.
		byte[] buf = new byte[65536];
		while (true) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			// The wait is recomputed on each pass, so the whole call never waits longer than
			// timeout.
			sock.setSoTimeout((int) left);
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				sock.receive(p);
			} catch (SocketTimeoutException e) {
				return null;
			}
			byte[] b = new byte[p.getLength()];
			System.arraycopy(buf, 0, b, 0, b.length);
			LowInfo li = LowProto.parse(b);
			// Datagrams LowProto cannot parse are dropped.
			if (li == null) {
				continue;
			}
			if (li.channelType == channel) {
				return li;
			}
			// A frame for another channel is kept for a later recv on that channel.
			kept.add(li);
		}
	}

	/** Next channel-0 JSON with this CID (others are dropped), or null. */
	public JSONObject recvCid(int cid, int timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			// At least 1 ms is passed, and kept frames are checked before any wait.
			LowInfo li = recv(0, (int) Math.max(1, end - System.currentTimeMillis()));
			if (li == null) {
				return null;
			}
			// Heartbeat answers carry no data and are skipped.
			if (li.data == null) {
				continue;
			}
			// Channel-0 data that is not JSON throws here.
			JSONObject json = new JSONObject(new String(li.data, StandardCharsets.UTF_8));
			if (json.optInt("CID") == cid) {
				return json;
			}
		}
	}

	public static JSONObject cmd(int cid, int sn) {
		JSONObject json = new JSONObject();
		json.put("CID", cid);
		json.put("SN", sn);
		return json;
	}

	/** Device login 10010; keeps the SID of the answer. */
	public JSONObject loginDevice(String mac, String userKey) throws Exception {
		JSONObject pl = new JSONObject();
		pl.put("UserId", userKey);
		pl.put("LocalIp", "127.0.0.1");
		pl.put("LocalPort", sock.getLocalPort());
		pl.put("ModuleType", "HF-LPB100");
		pl.put("Version", "1.0.0");
		pl.put("HostName", "dev-" + mac);
		sendJson(cmd(10010, 1).put("DevMac", mac).put("PL", pl));
		JSONObject rpl = recvCid(10011, 3000);
		// If no answer comes within 3 s, rpl is null and this line throws.
		sid = rpl.getJSONObject("PL").getString("SID");
		return rpl;
	}

	/** Service login 20010; keeps the SID of the answer. */
	public JSONObject loginService(String servId) throws Exception {
		JSONObject pl = new JSONObject();
		pl.put("LocalIp", "127.0.0.1");
		pl.put("LocalPort", sock.getLocalPort());
		pl.put("ServName", "test");
		sendJson(cmd(20010, 1).put("ServId", servId).put("SerialId", "").put("PL", pl));
		JSONObject rpl = recvCid(20011, 3000);
		sid = rpl.getJSONObject("PL").getString("SID");
		return rpl;
	}

	@Override
	public void close() {
		sock.close();
	}
}
