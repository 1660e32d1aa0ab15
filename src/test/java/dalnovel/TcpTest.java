package dalnovel;

import static org.junit.Assert.*;

import common.LowInfo;
import common.LowProto;

import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

// a device logging in (10010) over the TCP listener
public class TcpTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	// sends a login frame and returns the CID of the answer
	private static int login(Socket s, String mac) throws Exception {
		JSONObject pl = new JSONObject().put("UserId", TestServer.USER_KEY).put("LocalIp", "127.0.0.1")
				.put("LocalPort", s.getLocalPort()).put("ModuleType", "HF-LPB100").put("Version", "1.0.0");
		byte[] cmd = Peer.cmd(10010, 1).put("DevMac", mac).put("PL", pl).toString().getBytes(StandardCharsets.UTF_8);
		s.getOutputStream().write(LowProto.pack(0, 0, 0, LowProto.SID_NONE, cmd, null));
		InputStream in = s.getInputStream();
		byte[] b = new byte[4096];
		int n = in.read(b);
		assertTrue("answered, not closed", n > 0);
		LowInfo li = LowProto.parse(Arrays.copyOf(b, n));
		return new JSONObject(new String(li.data, StandardCharsets.UTF_8)).getInt("CID");
	}

	// a client that keeps sending is not closed by the idle timeout
	@Test
	public void sendingClientOutlivesTimeout() throws Exception {
		Prof prof = Prof.sharedInstance();
		long keep = prof.tcpTimeout;
		prof.tcpTimeout = 1500;
		try (Socket s = new Socket("127.0.0.1", TestServer.TCP_PORT)) {
			s.setSoTimeout(3000);
			for (int i = 0; i < 7; i++, Thread.sleep(500)) {
				assertEquals(10011, login(s, "AC0000000301"));
			}
		} finally {
			prof.tcpTimeout = keep;
		}
	}

	// an IPv6 client leaves the listener serving the next client
	@Test
	public void ipv6ClientKeepsListenerServing() throws Exception {
		try (Socket v6 = new Socket("::1", TestServer.TCP_PORT); Socket s = new Socket("127.0.0.1", TestServer.TCP_PORT)) {
			s.setSoTimeout(3000);
			assertEquals(10011, login(s, "AC0000000302"));
		}
	}
}
