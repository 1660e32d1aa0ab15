package dalnovel;

import static org.junit.Assert.*;

import common.LowInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

// JCMD relay on channel 1, service -> device and the device's answer back
public class JcmdRelayTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void relayBothWays() throws Exception {
		try (Peer serv = new Peer(TestServer.UDP_PORT); Peer dev = new Peer(TestServer.UDP_PORT)) {
			serv.loginService(TestServer.SERV_ID);
			dev.loginDevice("AC0000000401", TestServer.USER_KEY);

			// The service addresses the device by MAC; the server forwards the frame with the
			// device's own SID.
			serv.sendJcmd("AC0000000401", Peer.cmd(10001, 5));
			LowInfo toDev = dev.recv(1, 3000);
			assertNotNull(toDev);
			assertEquals("AC0000000401", toDev.desMac);
			assertEquals(dev.sid, toDev.sid);
			assertEquals(10001, new JSONObject(new String(toDev.data, StandardCharsets.UTF_8)).getInt("CID"));

			// The answer keeps SN 5, the same as the request.
			dev.sendJcmd("AC0000000401", Peer.cmd(10002, 5).put("RC", 0));
			LowInfo toServ = serv.recv(1, 3000);
			assertNotNull(toServ);
			assertEquals("AC0000000401", toServ.desMac);
			assertEquals(10002, new JSONObject(new String(toServ.data, StandardCharsets.UTF_8)).getInt("CID"));
		}
	}
}
