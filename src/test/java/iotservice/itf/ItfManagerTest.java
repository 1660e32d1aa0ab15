package iotservice.itf;

import static org.junit.Assert.*;

import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdBroadcast;
import iotservice.main.Prof;
import iotservice.main.Resource;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// two stand-in devices on 127.0.0.1 and 127.0.0.2, both on the device port of the settings
public class ItfManagerTest {
	private static DatagramSocket dev1;
	private static DatagramSocket dev2;

	@BeforeClass
	public static void setUp() throws Exception {
		Path home = Files.createTempDirectory("itf");
		Files.write(home.resolve("scanList.properties"), "SCAN_LIST=\n".getBytes());
		Resource.resFold = home + "/";
		dev1 = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		dev2 = new DatagramSocket(new InetSocketAddress("127.0.0.2", dev1.getLocalPort()));
		dev1.setSoTimeout(5000);
		dev2.setSoTimeout(5000);

		Prof prof = Prof.sharedInstance();
		prof.broadcastIp = "127.0.0.1";
		prof.udpLocalPort = dev1.getLocalPort();
		prof.vcomDataUdpPort = 0;
		prof.dalnoVelEnable = false;
		assertTrue(ItfManager.sharedInstance().init());
	}

	@AfterClass
	public static void tearDown() {
		dev1.close();
		dev2.close();
	}

	private static DatagramPacket recv(DatagramSocket s) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
		s.receive(p);
		return p;
	}

	private static void answer(DatagramSocket s, DatagramPacket to, String str) throws Exception {
		byte[] b = str.getBytes("utf-8");
		s.send(new DatagramPacket(b, b.length, to.getSocketAddress()));
	}

	@Test
	public void scanAnswerAddsLocalDevice() throws Exception {
		ItfManager.sharedInstance().sendJcmd(JcmdBroadcast.pack("Forbidden", "127.0.0.1", null), null);
		DatagramPacket scan = recv(dev1);
		assertTrue(new JSONObject(new String(scan.getData(), 0, scan.getLength(), "utf-8")).has("Agent"));
		answer(dev1, scan, "{\"Agent\":0,\"Type\":\"HF2111A\",\"MAC\":\"ACCF23000001\",\"Version\":\"1.0.0\","
				+ "\"Uptime\":\"0\",\"HostName\":\"dev1\"}");

		Device dev = null;
		for (int i = 0; i < 50 && dev == null; i++) {
			Thread.sleep(100);
			dev = DevManager.sharedInstance().findDeviceByMac("ACCF23000001");
		}
		assertNotNull(dev);
		assertTrue(dev.isLocal && dev.isOnline);
		assertEquals("127.0.0.1", dev.localIp);
		assertEquals("HF2111A", dev.status.productID);
	}

	@Test
	public void jcmdAnswerReachesWaitingCallback() throws Exception {
		Device dev = new Device();
		dev.status.mac = "ACCF23000002";
		dev.status.productID = "HF2111A";
		dev.isLocal = true;
		dev.localIp = "127.0.0.2";
		DevManager.sharedInstance().addDevice(dev);

		final ArrayBlockingQueue<Integer> states = new ArrayBlockingQueue<Integer>(1);
		dev.doReload(5000, state -> states.add(state));
		DatagramPacket req = recv(dev2);
		assertEquals(20001, new JSONObject(new String(req.getData(), 0, req.getLength(), "utf-8")).getInt("CID"));
		answer(dev2, req, "{\"CID\":20002,\"RC\":0}");

		assertEquals(Integer.valueOf(0), states.poll(5, TimeUnit.SECONDS));
	}
}
