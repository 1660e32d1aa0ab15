package dalnovel;

import static org.junit.Assert.*;

import dalnovel.database.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

// service login 20010, device list 20012, add 20014, delete 20016, version list 20020, upgrade 20022 -> 20024
public class ServiceTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Every service command carries the ServId and SerialId from the login answer.
	 */
	private static JSONObject req(int cid, JSONObject login) {
		return Peer.cmd(cid, 7).put("ServId", login.getString("ServId")).put("SerialId", login.getString("SerialId"));
	}

	@Test
	public void serviceCommands() throws Exception {
		try (Peer serv = new Peer(TestServer.UDP_PORT);
				Peer dev = new Peer(TestServer.UDP_PORT);
				Peer other = new Peer(TestServer.UDP_PORT);
				Peer newPort = new Peer(TestServer.UDP_PORT)) {
			JSONObject login = serv.loginService(TestServer.SERV_ID);
			assertEquals(0, login.getInt("RC"));
			dev.loginDevice("AC0000000301", TestServer.USER_KEY);
			other.loginDevice("AC0000000302", "");

			// the answer goes to the address the request came from
			newPort.sid = serv.sid;
			newPort.sendJson(req(20012, login));
			JSONArray list = newPort.recvCid(20013, 3000).getJSONObject("PL").getJSONArray("DeviceList");
			assertTrue(list.toString().contains("AC0000000301"));
			// 302 logged in with another user key, so it is not in this service's list.
			assertFalse(list.toString().contains("AC0000000302"));

			serv.sendJson(req(20014, login).put("PL", new JSONObject().put("MacList", new JSONArray().put("AC0000000302"))));
			JSONObject added = serv.recvCid(20015, 3000);
			assertEquals("AC0000000302", added.getJSONObject("PL").getJSONArray("DeviceList").getJSONObject(0).getString("DevMac"));
			// Adding a device binds it to the service's user key.
			assertEquals(TestServer.USER_KEY, TestServer.sql("select userKey from iot_device where mac='AC0000000302'"));

			serv.sendJson(req(20016, login).put("PL", new JSONObject().put("MacList", new JSONArray().put("AC0000000302"))));
			assertEquals("AC0000000302", serv.recvCid(20017, 3000).getJSONObject("PL").getJSONArray("MacList").getString(0));
			// Deleting clears the device's user key to an empty string.
			assertEquals("", TestServer.sql("select userKey from iot_device where mac='AC0000000302'"));

			serv.sendJson(req(20020, login).put("PL", new JSONObject().put("ModuleTypeList", new JSONArray().put("HF-LPB100"))));
			JSONObject ver = serv.recvCid(20021, 3000).getJSONObject("PL").getJSONArray("MacList").getJSONObject(0);
			// The list reports the type 0 firmware row of HF-LPB100 (2.0.0), not the type 1 row
			// (1.1).
			assertEquals("2.0.0", ver.getString("Version"));

			serv.sendJson(req(20022, login).put("PL", new JSONObject().put("MacList", new JSONArray().put("AC0000000301"))));
			// The upgrade goes to the device as 20024 with the URL of that same type 0 row.
			JSONObject up = dev.recvCid(20024, 3000);
			assertEquals("http://127.0.0.1/fw/lpb100-2.0.0.bin", up.getJSONObject("PL").getString("URL"));
			assertEquals("AC0000000301", serv.recvCid(20023, 3000).getJSONObject("PL").getJSONArray("MacList").getString(0));
		}
	}

	@Test
	public void deleteKeepsOtherUsersDevice() throws Exception {
		try (Peer serv = new Peer(TestServer.UDP_PORT); Peer dev = new Peer(TestServer.UDP_PORT)) {
			JSONObject login = serv.loginService(TestServer.SERV_ID);
			dev.loginDevice("AC0000000304", "OTHERUSERKEY0001");
			serv.sendJson(req(20016, login).put("PL", new JSONObject().put("MacList", new JSONArray().put("AC0000000304"))));
			// A device of another user key is not deleted: the answer's MacList is empty and the
			// key stays.
			assertEquals(0, serv.recvCid(20017, 3000).getJSONObject("PL").getJSONArray("MacList").length());
			assertEquals("OTHERUSERKEY0001", TestServer.sql("select userKey from iot_device where mac='AC0000000304'"));
		}
	}

	@Test
	public void guartUpgradeUrlBySubType() throws Exception {
		try (Peer serv = new Peer(TestServer.UDP_PORT); Peer dev = new Peer(TestServer.UDP_PORT)) {
			JSONObject login = serv.loginService(TestServer.SERV_ID);
			dev.loginDevice("AC0000000305", TestServer.USER_KEY);
			DBHelper.sharedInstance().update("update iot_device set moduleType='HF-GUART-T' where mac='AC0000000305'");
			DBHelper.sharedInstance().update("INSERT INTO iot_firmware(moduleType, type, version, url) VALUES"
					+ "('HF-GUART-T', 2, 'V1.0', 'http://127.0.0.1/fw/guart-hz.bin'), ('HF-GUART-T', 2, '2.0', 'http://127.0.0.1/fw/guart-2.0.bin')");
			JSONObject pl = new JSONObject().put("MacList", new JSONArray().put("AC0000000305")).put("Type", "Guart");
			serv.sendJson(req(20022, login).put("PL", pl));
			// Without SubType, the '2.0' row of HF-GUART-T is chosen over 'V1.0'.
			assertEquals("http://127.0.0.1/fw/guart-2.0.bin", dev.recvCid(20024, 3000).getJSONObject("PL").getString("URL"));
			// put changes pl itself, so this request carries the MacList and Type of the first one
			// plus SubType.
			serv.sendJson(req(20022, login).put("PL", pl.put("SubType", "HZ")));
			assertEquals("http://127.0.0.1/fw/guart-hz.bin", dev.recvCid(20024, 3000).getJSONObject("PL").getString("URL"));
		}
	}
}
