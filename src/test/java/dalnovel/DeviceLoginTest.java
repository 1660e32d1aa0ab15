package dalnovel;

import static org.junit.Assert.*;

import common.LowInfo;
import dalnovel.database.DBLite_SID;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

// device login 10010, heartbeat, online / offline tracking
public class DeviceLoginTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void loginHeartbeatAndOffline() throws Exception {
		try (Peer dev = new Peer(TestServer.UDP_PORT)) {
			JSONObject rpl = dev.loginDevice("AC0000000201", TestServer.USER_KEY);
			assertEquals(0, rpl.getInt("RC"));
			// The server gives out 16-character SIDs.
			assertEquals(16, dev.sid.length());
			assertEquals("1", TestServer.sql("select online from iot_device where mac='AC0000000201'"));

			// On channel 0, a frame with no data is the heartbeat; the answer repeats the SID and
			// also has no data.
			dev.send(0, dev.sid, null, null);
			LowInfo beat = dev.recv(0, 3000);
			assertNotNull("heartbeat answered", beat);
			assertEquals(dev.sid, beat.sid);
			assertNull(beat.data);

			Prof prof = Prof.sharedInstance();
			long keep = prof.clientTimeout;
			// A negative timeout makes every session count as expired, so checkTimeout marks the
			// device offline now. The finally block restores the timeout for the other tests.
			prof.clientTimeout = -1000;
			try {
				DBLite_SID.checkTimeout();
			} finally {
				prof.clientTimeout = keep;
			}
			assertEquals("0", TestServer.sql("select online from iot_device where mac='AC0000000201'"));
		}
	}

	@Test
	public void hostNameWithBothQuotes() throws Exception {
		try (Peer dev = new Peer(TestServer.UDP_PORT)) {
			dev.loginDevice("AC0000000202", TestServer.USER_KEY);
			// A second login with SN 2 updates the host name; both quote kinds must be stored
			// unchanged.
			JSONObject pl = new JSONObject().put("UserId", TestServer.USER_KEY).put("HostName", "Bob's \"lab\"");
			dev.sendJson(Peer.cmd(10010, 2).put("DevMac", "AC0000000202").put("PL", pl));
			assertEquals(0, dev.recvCid(10011, 3000).getInt("RC"));
			assertEquals("Bob's \"lab\"", TestServer.sql("select hostName from iot_device where mac='AC0000000202'"));
		}
	}
}
