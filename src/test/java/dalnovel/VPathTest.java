package dalnovel;

import static org.junit.Assert.*;

import common.LowInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

// S5: virtual path 22020 -> 22022 -> 22010 -> 22011, hfvcom data both ways in order, 22024 delete
public class VPathTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	private static String text(LowInfo li) {
		return new String(li.data, StandardCharsets.UTF_8);
	}

	@Test
	public void pathSetUpDataAndDelete() throws Exception {
		try (Peer serv = new Peer(TestServer.UDP_PORT); Peer dev = new Peer(TestServer.UDP_PORT)) {
			JSONObject login = serv.loginService(TestServer.SERV_ID);
			String servId = login.getString("ServId"), serialId = login.getString("SerialId");
			dev.loginDevice("AC0000000501", TestServer.USER_KEY);

			serv.sendJson(Peer.cmd(22020, 3).put("ServId", servId).put("SerialId", serialId)
					.put("PL", new JSONObject().put("DesMac", "AC0000000501").put("Type", "vcom")));
			assertEquals("vcom", dev.recvCid(22022, 3000).getJSONObject("PL").getString("Type"));

			dev.sendJson(Peer.cmd(22010, 3).put("DevMac", "AC0000000501").put("PL", new JSONObject()
					.put("LocalIp", "127.0.0.1").put("LocalPort", dev.sock.getLocalPort()).put("Type", "vcom").put("NatSupport", 0)));
			JSONObject confirmServ = serv.recvCid(22011, 3000).getJSONObject("PL");
			JSONObject confirmDev = dev.recvCid(22011, 3000).getJSONObject("PL");
			String vpSid = confirmServ.getString("SID");
			assertEquals(vpSid, confirmDev.getString("SID"));
			assertEquals(TestServer.UDP_PORT, confirmServ.getInt("PeerPort"));

			// client -> device, sent out of order: relayed in SN order
			serv.sendVPath(2, vpSid, 1, "one");
			assertEquals("one", text(dev.recv(2, 3000)));
			serv.sendVPath(2, vpSid, 3, "three");
			Thread.sleep(100);
			serv.sendVPath(2, vpSid, 2, "two");
			assertEquals("two", text(dev.recv(2, 3000)));
			assertEquals("three", text(dev.recv(2, 3000)));
			dev.sendVPathAck(3, vpSid, 3);

			// device -> client
			dev.sendVPath(3, vpSid, 1, "back");
			LowInfo back = serv.recv(3, 3000);
			assertEquals("back", text(back));
			assertEquals(vpSid, back.sid);

			serv.sendJson(Peer.cmd(22024, 4).put("ServId", servId).put("SerialId", serialId)
					.put("PL", new JSONObject().put("DesMac", "AC0000000501").put("SockName", "vcom")));
			assertEquals(0, serv.recvCid(22025, 3000).getInt("RC"));
			assertNull(dalnovel.database.DBLite_SID.getBySid(vpSid));
		}
	}
}
