package iotservice.itf;

import static org.junit.Assert.*;

import common.LowInfo;
import dalnovel.Peer;
import dalnovel.TestServer;
import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.main.Prof;
import iotservice.main.Resource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

// the desktop program logs into the project's cloud server and a JCMD to a cloud device goes through it
public class BridgeTest {

	@Test
	public void loginAndRemoteJcmd() throws Exception {
		// The cloud server runs in this same JVM.
		TestServer.start();
		try (Peer dev = new Peer(TestServer.UDP_PORT)) {
			dev.loginDevice("AC0000001901", TestServer.USER_KEY);

			Path home = Files.createTempDirectory("iot");
			// These replacements need the exact default lines of res/ep_tool.properties. If a line
			// differs, the setting stays unchanged.
			Files.writeString(home.resolve("ep_tool.properties"), Files.readString(Path.of("res/ep_tool.properties"))
					.replace("DALNOVEL_ENABLE=FALSE", "DALNOVEL_ENABLE=TRUE")
					.replace("UDP_BRIDGE_PORT=49899", "UDP_BRIDGE_PORT=" + TestServer.UDP_PORT)
					.replace("IOTSERVICE_ID=SERV00000001", "IOTSERVICE_ID=" + TestServer.SERV_ID));
			Files.writeString(home.resolve("scanList.properties"), "SCAN_LIST=\n");
			Resource.resFold = home + "/";
			Prof.sharedInstance().init();
			// This is set after init so the override wins, as in DevicePeer.
			Prof.sharedInstance().vcomDataUdpPort = 0;
			assertTrue(ItfManager.sharedInstance().init());
			Device remote = null;
			// Waits up to 10 s for the cloud device list to bring the device in.
			for (int i = 0; i < 100 && remote == null; i++) {
				Thread.sleep(100);
				remote = DevManager.sharedInstance().findDeviceByMac("AC0000001901");
			}
			assertNotNull("the cloud device list", remote);
			assertTrue(ItfManager.sharedInstance().isBridgeConnected());
			assertFalse(remote.isLocal);

			CompletableFuture<Integer> state = new CompletableFuture<Integer>();
			remote.doGetStatus(5000, state::complete);
			// The status request reaches the cloud device as a type 1 frame holding the JCMD
			// 10001.
			LowInfo jcmd = dev.recv(1, 5000);
			assertEquals(10001, new JSONObject(new String(jcmd.data, StandardCharsets.UTF_8)).getInt("CID"));
			dev.sendJcmd("AC0000001901", new JSONObject().put("CID", 10002).put("RC", 0)
					.put("PL", new JSONObject().put("SYS", new JSONObject().put("RunTime", "4242"))));
			assertEquals(0, (int) state.get(5, TimeUnit.SECONDS));
			// The status's upTime is taken from the answer's SYS RunTime.
			assertEquals("4242", remote.status.upTime);
		}
	}
}
