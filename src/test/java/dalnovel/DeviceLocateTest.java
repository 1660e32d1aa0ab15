package dalnovel;

import static org.junit.Assert.*;

import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// device locating (delayTask, by IP and by GPS) into the device list's Address, with the stand-in locate service
public class DeviceLocateTest {
	private static Process stub;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		String java = ProcessHandle.current().info().command().get();
		stub = new ProcessBuilder(java, "stubs/LocateStub.java", "" + TestServer.LOCATE_PORT).inheritIO().start();
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", TestServer.LOCATE_PORT)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		fail("locate stand-in did not start");
	}

	@AfterClass
	public static void stop() {
		stub.destroy();
	}

	private static JSONObject devListed(Peer serv, JSONObject login, String mac) throws Exception {
		serv.sendJson(Peer.cmd(20012, 9).put("ServId", login.getString("ServId")).put("SerialId", login.getString("SerialId"))
				.put("PL", new JSONObject().put("MacList", new JSONArray().put(mac))));
		JSONObject rpl;
		do {	// skip the online indications (SN 1) the logins send
			rpl = serv.recvCid(20013, 3000);
		} while (rpl.getInt("SN") != 9);
		return rpl.getJSONObject("PL").getJSONArray("DeviceList").getJSONObject(0);
	}

	private static String address(JSONObject dev) throws Exception {
		return dev.has("Address") ? dev.getJSONArray("Address").toString() : "";
	}

	@Test
	public void locateByIpAndByGps() throws Exception {
		try (Peer serv = new Peer(TestServer.UDP_PORT); Peer byIp = new Peer(TestServer.UDP_PORT);
				Peer byGps = new Peer(TestServer.UDP_PORT)) {
			JSONObject login = serv.loginService(TestServer.SERV_ID);
			byIp.loginDevice("AC0000000701", TestServer.USER_KEY);

			// This login carries coordinates, so the device is located by GPS; the first device
			// has none and is located by IP.
			JSONObject gpsLogin = Peer.cmd(10010, 1).put("DevMac", "AC0000000702").put("PL", new JSONObject()
					.put("UserId", TestServer.USER_KEY).put("ModuleType", "HF-LPB100").put("Version", "1.0.0")
					.put("LocalIp", "127.0.0.1").put("LocalPort", byGps.sock.getLocalPort()).put("Longitude", 13.37).put("Latitude", 52.51));
			byGps.sendJson(gpsLogin);
			assertNotNull(byGps.recvCid(10011, 3000));

			String ipAddr = "", gpsAddr = "";
			// Locating runs as a delayed task, so the list is polled for up to 50 × 200 ms = 10 s
			// until both addresses appear.
			for (int i = 0; i < 50 && (ipAddr.isEmpty() || gpsAddr.isEmpty()); i++) {
				Thread.sleep(200);
				ipAddr = address(devListed(serv, login, "AC0000000701"));
				gpsAddr = address(devListed(serv, login, "AC0000000702"));
			}
			// 127.0.0.x is in the stand-in's Shanghai range; 13.37/52.51 is nearest to Berlin
			assertTrue(ipAddr, ipAddr.contains("\"City\":\"Shanghai\"") && ipAddr.contains("\"City\":\"上海\""));
			assertTrue(gpsAddr, gpsAddr.contains("\"Country\":\"Germany\"") && gpsAddr.contains("\"Language\":\"zh-CN\""));
			// The IP lookup also stores the latitude in the device row.
			assertEquals("31.2304", TestServer.sql("select geoLatitude from iot_device where mac='AC0000000701'"));
		}
	}
}
