package upgrade;

import static org.junit.Assert.*;

import iotservice.main.Prof;
import iotservice.main.Resource;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import util.EUtil;

// U2, U4: a device on 127.0.0.1:48899 answering the program's UDP scan and upgrade commands (needs a display)
public class UpDeviceTest {
	private static final String MAC = "ACCF23000009";
	private static DatagramSocket dev;
	private static MFUpgrade frame;
	private static ArrayBlockingQueue<String> found = new ArrayBlockingQueue<String>(1000);
	private static volatile String url;

	@BeforeClass
	public static void setUp() throws Exception {
		File dir = Files.createTempDirectory("upgrade").toFile();
		dir.deleteOnExit();
		Resource.resFold = dir.getPath() + "/";
		Files.write(new File(dir, "scanList.properties").toPath(), "SCAN_LIST=\n".getBytes());
		DBFirmware.createTable();
		DBResult.createTable();

		dev = new DatagramSocket(new InetSocketAddress("127.0.0.1", 48899));
		Thread th = new Thread(UpDeviceTest::answer);
		th.setDaemon(true);
		th.start();

		Prof.sharedInstance().broadcastIp = "127.0.0.1";
		frame = new MFUpgrade(new Rectangle(0, 0, 1024, 768));
		UpDeviceList.sharedInstance().setMainFrame(frame);
		assertTrue(UpgradeSock.sharedInstance().init((state, mac) -> found.offer(mac)));
	}

	@AfterClass
	public static void tearDown() {
		UpDeviceList.sharedInstance().setAutoStop(true);
		dev.close();
		frame.dispose();
	}

	// the device: the scan answer, and 20008 RC 0 for a job it was given by 20005
	private static void answer() {
		HashSet<String> jobs = new HashSet<String>();
		byte[] buf = new byte[2048];
		while (!dev.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				dev.receive(p);
				String str = new String(p.getData(), 0, p.getLength());
				if (!str.startsWith("{")) {
					continue;
				}
				JSONObject cmd = new JSONObject(str);
				JSONObject rsp = null;
				if (cmd.has("Agent")) {
					rsp = new JSONObject().put("Type", "EW10").put("CustomerID", "EW10").put("Version", "1.0.5")
							.put("Uptime", "0 Day 00:00:10").put("MAC", MAC);
				} else if (cmd.optInt("CID") == 20005) {
					url = cmd.getJSONObject("PL").getString("URL");
					jobs.add(cmd.getJSONObject("PL").getString("Type").toLowerCase());
				} else if (cmd.optInt("CID") == 20007 && jobs.contains(cmd.getString("Type"))) {
					rsp = new JSONObject().put("CID", 20008).put("Type", cmd.getString("Type")).put("RC", 0);
				}
				if (rsp != null) {
					byte[] b = rsp.toString().getBytes();
					dev.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				}
			} catch (Exception e) {
			}
		}
	}

	private static UpDevice waitDevice() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			String mac = found.poll(1, TimeUnit.SECONDS);
			UpDevice d = UpDeviceList.sharedInstance().findDeviceReachable(MAC);
			if (MAC.equals(mac) && d != null) {
				return d;
			}
		}
		fail("device not found");
		return null;
	}

	@Test
	public void scanAnswerAddsDevice() throws Exception {
		UpDevice d = waitDevice();
		assertEquals("EW10", d.devType);
		assertEquals("1.0.5", d.version);
		assertEquals("127.0.0.1", d.strIp);
		assertEquals("", d.CustID);
	}

	@Test
	public void autoWebUpgradeFinishesAndCounts() throws Exception {
		DBFirmware.addUpdate("EW10", "", "1.0.5", null, null, "web.bin", null, null, null);
		UpDeviceList list = UpDeviceList.sharedInstance();
		list.actWebUpgrade = true;
		list.destType = "EW10";
		list.destVersion = "1.0.5";
		list.setAutoStart();
		found.clear();
		UpDevice d = waitDevice();

		// what Upgrade's socket callback does for the web job
		d.doWebUpgrade();
		d.status = UpDevice.STATE_UPDATING_WEB;
		d.upgradeTime = EUtil.getNowMillis();

		long end = System.currentTimeMillis() + 10000;
		while (DBResult.getSuccessNum("EW10", "") == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals("http://127.0.0.1:8080/FWUpgrade/EW10/web.bin", url);
		assertEquals("Success", d.geStringtStatus());
		assertTrue(list.isInFinished(d));
		assertEquals(1, DBResult.getSuccessNum("EW10", ""));
	}

	@Test
	public void managementMenuStopsAndStartsScan() {
		JMenuBar bar = null;
		for (Component c : frame.getContentPane().getComponents()) {
			if (c instanceof JMenuBar) {
				bar = (JMenuBar) c;
			}
		}
		JMenu menu = bar.getMenu(0);
		JMenuItem start = menu.getItem(0);
		JMenuItem stop = menu.getItem(1);
		UpgradeSock sock = UpgradeSock.sharedInstance();

		stop.doClick();
		assertFalse(sock.autoScan);
		assertTrue(start.isEnabled());
		start.doClick();
		assertTrue(sock.autoScan);
		assertTrue(stop.isEnabled());
	}
}
