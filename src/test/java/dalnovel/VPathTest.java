package dalnovel;

import static org.junit.Assert.*;

import common.LowInfo;
import common.LowProto;
import dalnovel.database.DBLite_SID;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

// virtual path 22020 -> 22022 -> 22010 -> 22011, hfvcom data both ways in order, 22024 delete
public class VPathTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Decodes a relayed payload as UTF-8.
	 */
	private static String text(LowInfo li) {
		return new String(li.data, StandardCharsets.UTF_8);
	}

	/** 22020 from serv -> 22022 to dev, dev's 22010 -> 22011 to both; the path's SID. */
	private static String connect(Peer serv, JSONObject login, Peer dev, String mac) throws Exception {
		// The service asks the server to open a vcom path to DesMac; the device gets it as 22022.
		serv.sendJson(Peer.cmd(22020, 3).put("ServId", login.getString("ServId")).put("SerialId", login.getString("SerialId"))
				.put("PL", new JSONObject().put("DesMac", mac).put("Type", "vcom")));
		assertEquals("vcom", dev.recvCid(22022, 3000).getJSONObject("PL").getString("Type"));

		// The device answers with its local address and no NAT support. Both ends then get 22011
		// with the path's SID.
		dev.sendJson(Peer.cmd(22010, 3).put("DevMac", mac).put("PL", new JSONObject()
				.put("LocalIp", "127.0.0.1").put("LocalPort", dev.sock.getLocalPort()).put("Type", "vcom").put("NatSupport", 0)));
		JSONObject confirmServ = serv.recvCid(22011, 3000).getJSONObject("PL");
		String vpSid = confirmServ.getString("SID");
		assertEquals(vpSid, dev.recvCid(22011, 3000).getJSONObject("PL").getString("SID"));
		// The client's peer is the server's UDP port, so path data is relayed through the server.
		assertEquals(TestServer.UDP_PORT, confirmServ.getInt("PeerPort"));
		return vpSid;
	}

	@Test
	public void pathSetUpDataAndDelete() throws Exception {
		try (Peer serv = new Peer(TestServer.UDP_PORT); Peer dev = new Peer(TestServer.UDP_PORT)) {
			JSONObject login = serv.loginService(TestServer.SERV_ID);
			dev.loginDevice("AC0000000501", TestServer.USER_KEY);
			String vpSid = connect(serv, login, dev, "AC0000000501");

			// client -> device, sent out of order: relayed in SN order
			serv.sendVPath(2, vpSid, 1, "one");
			assertEquals("one", text(dev.recv(2, 3000)));
			serv.sendVPath(2, vpSid, 3, "three");
			// The pause lets SN 3 reach the server before SN 2, so the order check sees the frames
			// out of order.
			Thread.sleep(100);
			serv.sendVPath(2, vpSid, 2, "two");
			assertEquals("two", text(dev.recv(2, 3000)));
			assertEquals("three", text(dev.recv(2, 3000)));
			dev.sendVPathAck(3, vpSid, 3);

			// device -> client
			dev.sendVPath(3, vpSid, 1, "back");
			LowInfo back = serv.recv(3, 3000);
			assertEquals("back", text(back));
			// Data from the device reaches the client under the path's SID, not the service's
			// login SID.
			assertEquals(vpSid, back.sid);

			serv.sendJson(Peer.cmd(22024, 4).put("ServId", login.getString("ServId")).put("SerialId", login.getString("SerialId"))
					.put("PL", new JSONObject().put("DesMac", "AC0000000501").put("SockName", "vcom")));
			assertEquals(0, serv.recvCid(22025, 3000).getInt("RC"));
			// Deleting the path removes its SID record.
			assertNull(DBLite_SID.getBySid(vpSid));
		}
	}

	// the service's session removed (clientRemoveTimeout) while its path stays (vpconnRemoveTimeout): its next
	// login from a new port gets a service session of its own, not the path's, and the path's 22011 and data go there
	@Test
	public void reLoginWithPath() throws Exception {
		try (Peer serv = new Peer(TestServer.UDP_PORT); Peer dev = new Peer(TestServer.UDP_PORT);
				Peer newPort = new Peer(TestServer.UDP_PORT)) {
			JSONObject login = serv.loginService(TestServer.SERV_ID);
			dev.loginDevice("AC0000000502", TestServer.USER_KEY);
			String vpSid = connect(serv, login, dev, "AC0000000502");
			Prof prof = Prof.sharedInstance();
			long keep = prof.clientRemoveTimeout;
			// A negative timeout makes the service session just made count as timed out. The
			// finally block restores the value so other tests keep the normal timeout.
			prof.clientRemoveTimeout = -1000;
			try {
				DBLite_SID.checkTimeout();
			} finally {
				prof.clientRemoveTimeout = keep;
			}
			dev.sid = LowProto.SID_NONE;
			dev.loginDevice("AC0000000502", TestServer.USER_KEY);

			newPort.sendJson(Peer.cmd(20010, 2).put("ServId", login.getString("ServId")).put("SerialId", login.getString("SerialId"))
					.put("PL", new JSONObject().put("LocalIp", "127.0.0.1").put("LocalPort", newPort.sock.getLocalPort())));
			newPort.sid = newPort.recvCid(20011, 3000).getJSONObject("PL").getString("SID");
			// The new login gets a SID of its own, not the path's.
			assertNotEquals(vpSid, newPort.sid);
			// The path outlived the session: connecting again confirms the same SID.
			assertEquals(vpSid, connect(newPort, login, dev, "AC0000000502"));
			dev.sendVPath(3, vpSid, 1, "back");
			assertEquals("back", text(newPort.recv(3, 3000)));
		}
	}
}
