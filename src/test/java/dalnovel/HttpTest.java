package dalnovel;

import static org.junit.Assert.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

// HTTP login 28010 and an HTTP request (HttpClientInfo) through the HTTP listener
public class HttpTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	private static JSONObject post(String sid, JSONObject data) throws Exception {
		// The command travels as a string in Data, inside an outer body that carries the SID and
		// SN.
		JSONObject body = new JSONObject().put("SID", sid).put("SN", data.getInt("SN")).put("Encrypt", 0)
				.put("Type", "serv").put("Data", data.toString());
		HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.HTTP_PORT + "/"))
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		// a new client each time: every request comes from a new port
		String rpl = HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body();
		return new JSONObject(rpl);
	}

	@Test
	public void loginAndRequest() throws Exception {
		// The device logs in once so the list for the user key contains it; its socket is closed
		// before the HTTP calls.
		try (Peer dev = new Peer(TestServer.UDP_PORT)) {
			dev.loginDevice("AC0000000601", TestServer.USER_KEY);
		}
		JSONObject login = post("0000000000000000", Peer.cmd(28010, 1).put("UserKey", TestServer.USER_KEY));
		assertEquals(0, login.getInt("RC"));
		String sid = login.getString("SID");
		// The SID must be the same in the outer body and in the inner PL.
		assertEquals(sid, new JSONObject(login.getString("Data")).getJSONObject("PL").getString("SID"));

		JSONObject list = post(sid, Peer.cmd(20012, 2).put("UserKey", TestServer.USER_KEY));
		assertEquals(0, list.getInt("RC"));
		JSONObject data = new JSONObject(list.getString("Data"));
		assertEquals(20013, data.getInt("CID"));
		assertTrue(data.getJSONObject("PL").getJSONArray("DeviceList").toString().contains("AC0000000601"));
	}
}
