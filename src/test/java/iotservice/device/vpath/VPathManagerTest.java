package iotservice.device.vpath;

import static org.junit.Assert.*;

import iotservice.device.DevHelper;
import iotservice.device.Device;
import iotservice.device.setup.SockSetup;
import iotservice.main.Resource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class VPathManagerTest {
	/**
	 * The saved form is one JSON object per line. The three lines hold types 0, 3 and 1, each with
	 * the fields of its own type.
	 */
	private static final List<String> SAVED = Arrays.asList(
			"{\"type\":0,\"devMac\":\"ACCF23000011\",\"sockName\":\"vcom1\",\"vpTag\":\"\",\"peerIp\":\"127.0.0.1\","
					+ "\"peerPort\":30001,\"isLocal\":true,\"rout\":\"uart\",\"vpIdx\":1,\"plcSupport\":false,\"comNo\":5}",
			"{\"type\":3,\"devMac\":\"ACCF23000011\",\"sockName\":\"vnet1\",\"vpTag\":\"\",\"peerIp\":\"127.0.0.1\","
					+ "\"peerPort\":30010,\"isLocal\":true,\"rout\":\"\",\"vpIdx\":2,\"plcSupport\":false,"
					+ "\"plcIp\":\"10.1.1.20\",\"vnetIp\":\"10.1.1.1\",\"vnetMask\":\"255.255.255.0\"}",
			"{\"type\":1,\"devMac\":\"ACCF23000012\",\"sockName\":\"vth1\",\"vpTag\":\"\",\"peerIp\":\"127.0.0.3\","
					+ "\"peerPort\":30003,\"isLocal\":false,\"rout\":\"uart\",\"vpIdx\":1,\"plcSupport\":false,"
					+ "\"connType\":0,\"servAddr\":\"\",\"servPort\":0,\"localPort\":30100}");

	// the paths a restart loads are saved back the same
	@Test
	public void loadSave() throws Exception {
		Path home = Files.createTempDirectory("vpath");
		Files.write(home.resolve("vpath.dat"), SAVED);
		// resFold must point here before the path manager reads vpath.dat.
		Resource.resFold = home + "/";
		assertTrue("driver port 28988 in use", VComDriverService.sharedInstance().init());

		VPathManager vpMan = VPathManager.sharedInstance();
		vpMan.save();
		List<String> lines = Files.readAllLines(home.resolve("vpath.dat"));
		assertEquals(SAVED.size(), lines.size());
		for (int i = 0; i < lines.size(); i++) {
			// similar() ignores key order, so only the saved values must match.
			assertTrue(lines.get(i), new JSONObject(SAVED.get(i)).similar(new JSONObject(lines.get(i))));
		}
	}

	// the route list of the path dialogs holds the sockets that are on, and no empty entry for one that is OFF
	@Test
	public void routesLeaveOutSocketOff() {
		Device dev = new Device();
		dev.status.productID = "HF2211";
		SockSetup off = new SockSetup("B", "HF2211");
		off.protocol = "OFF";
		dev.sockSetupList.add(off);
		dev.sockSetupList.add(new SockSetup("netp", "HF2211"));
		// Socket "B" is OFF, so it is left out of the list.
		assertArrayEquals(new String[] { "uart", "netp" }, DevHelper.getStrRoutNoLog(dev));
	}
}
