package upgrade;

import static org.junit.Assert.*;

import iotservice.ui.DlgAlert;
import iotservice.ui.Ui;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import util.Lang;

// Upgrade.main as it runs, with devices EW10 on 127.0.0.1:48899 and EW11 on 127.0.0.2:48899 (needs a display)
public class UpDeviceTest {
	private static Dev ew10, ew11;
	private static MFUpgrade frame;

	// a device: the scan answer, and 20008 RC 0 for a job it was given by 20005
	private static class Dev extends Thread {
		final DatagramSocket s;
		final String type, mac;
		final AtomicInteger scans = new AtomicInteger();
		final ConcurrentLinkedQueue<String> urls = new ConcurrentLinkedQueue<String>();

		Dev(String ip, String type, String mac) throws Exception {
			s = new DatagramSocket(new InetSocketAddress(ip, 48899));
			this.type = type;
			this.mac = mac;
			setDaemon(true);
			start();
		}

		public void run() {
			HashSet<String> jobs = new HashSet<String>();
			byte[] buf = new byte[2048];
			while (true) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					s.receive(p);
					String str = new String(p.getData(), 0, p.getLength());
					JSONObject cmd = str.startsWith("{") ? new JSONObject(str) : new JSONObject();
					JSONObject rsp = null;
					if (cmd.has("Agent")) {
						scans.incrementAndGet();
						rsp = new JSONObject().put("Type", type).put("CustomerID", type).put("Version", "1.0.5")
								.put("Uptime", "0 Day 00:00:10").put("MAC", mac);
					} else if (cmd.optInt("CID") == 20005) {
						urls.add(cmd.getJSONObject("PL").getString("URL"));
						jobs.add(cmd.getJSONObject("PL").getString("Type").toLowerCase());
					} else if (cmd.optInt("CID") == 20007 && jobs.contains(cmd.getString("Type"))) {
						rsp = new JSONObject().put("CID", 20008).put("Type", cmd.getString("Type")).put("RC", 0);
					}
					if (rsp != null) {
						byte[] b = rsp.toString().getBytes();
						s.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		File res = new File(Files.createTempDirectory("upgrade").toFile(), "res");
		res.mkdirs();
		Files.copy(Paths.get("res/ep_tool.properties"), res.toPath().resolve("ep_tool.properties"));
		Files.write(res.toPath().resolve("scanList.properties"), "SCAN_LIST=127.0.0.2\n".getBytes());
		ew10 = new Dev("127.0.0.1", "EW10", "ACCF23000009");
		ew11 = new Dev("127.0.0.2", "EW11", "ACCF2300000A");
		ProfProd.sharedInstance().compProdList.put("PIN", new String[] { "E20-PIN" }); // kept by ProfProd.init
		ProfProd.sharedInstance().compProdList.put("NoFW", new String[] { "EE10" });

		String cwd = System.getProperty("user.dir");
		System.setProperty("user.dir", res.getParent()); // Upgrade's settings, scan list and database
		Upgrade.main(new String[0]);
		System.setProperty("user.dir", cwd);
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MFUpgrade) {
				frame = (MFUpgrade) f;
			}
		}
		DBFirmware.addUpdate("EW10", "", "1.0.6", "EW10-1.0.6.bin", null, "web.bin", null, null, null);
		DBFirmware.addUpdate("E20-PIN", "", "1.0.6", "E20-PIN-1.0.6.bin", null, null, null, null, null);
		group("EPort");
	}

	private static void group(String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> Ui.find(frame, JComboBox.class, b -> true).setSelectedItem(name));
	}

	// the firmware choice, the right-hand combo box
	private static JComboBox<?> firmware() {
		return Ui.find(frame, JComboBox.class, b -> b.getX() > 500);
	}

	private static void click(Container c, String text) throws Exception {
		SwingUtilities.invokeAndWait(Ui.button(c, text)::doClick);
	}

	// Auto Upgrade for EW10 only, with only the given job ticked
	private static void startAuto(String job) throws Exception {
		for (String t : new String[] { "EW11", "EE10", "EE11", Lang.UPGRADEAPP[Lang.lang], Lang.UPGRADEWEB[Lang.lang] }) {
			if (Ui.button(frame, t).isSelected() != t.equals(job)) {
				click(frame, t);
			}
		}
		assertFalse(Ui.button(frame, Lang.AUTOUPGRADE[Lang.lang]).isSelected());
		click(frame, Lang.AUTOUPGRADE[Lang.lang]);
		assertTrue(UpDeviceList.sharedInstance().autoUpgrade);
	}

	// unticks Auto Upgrade; the confirm dialog is modal: returns it open
	private static DlgAlert stopAuto() throws Exception {
		Ui.click(Ui.button(frame, Lang.AUTOUPGRADE[Lang.lang]));
		return Ui.window(DlgAlert.class);
	}

	@Test
	public void scanAnswerAddsDevice() throws Exception {
		UpDeviceList list = UpDeviceList.sharedInstance();
		Ui.waitFor(() -> list.findDeviceReachable("ACCF23000009") != null);
		UpDevice d = list.findDeviceReachable("ACCF23000009");
		assertEquals("EW10", d.devType);
		assertEquals("1.0.5", d.version);
		assertEquals("127.0.0.1", d.strIp);
		assertEquals("", d.CustID);
	}

	// the device table is filled on the event thread
	@Test
	public void tableFilledOnEventThread() throws Exception {
		AtomicBoolean on = new AtomicBoolean(), off = new AtomicBoolean();
		Ui.find(frame, JTable.class, t -> true).getModel()
				.addTableModelListener(e -> (SwingUtilities.isEventDispatchThread() ? on : off).set(true));
		Ui.waitFor(() -> on.get() || off.get());
		assertFalse(off.get());
	}

	@Test
	public void autoWebUpgradeFinishesAndCounts() throws Exception {
		startAuto(Lang.UPGRADEWEB[Lang.lang]);
		UpDeviceList list = UpDeviceList.sharedInstance();
		try {
			Ui.waitFor(() -> list.findDeviceFinished("ACCF23000009") != null);
			assertTrue(ew10.urls.contains("http://127.0.0.1:8080/FWUpgrade/EW10/web.bin"));
			assertEquals("Success", list.findDeviceFinished("ACCF23000009").geStringtStatus());
			Ui.waitFor(() -> DBResult.getSuccessNum("EW10", "") == 1); // addFinished lists the device before it writes the row
		} finally {
			click(stopAuto(), Lang.CONFIRM[Lang.lang]);
			Ui.waitFor(() -> !list.autoUpgrade);
		}
	}

	// clearing one product's counts leaves the rows of another product as they were
	@Test
	public void clearKeepsOtherProducts() {
		DBResult.addUpdate("ACCF2300000B", "EE10", "", 1, 0, 0, 0, null);
		DBResult.addUpdate("ACCF2300000C", "EE11", "", 1, 0, 0, 0, null);
		DBResult.clear("EE10", "");
		assertEquals(0, DBResult.getSuccessNum("EE10", ""));
		assertEquals(1, DBResult.getSuccessNum("EE11", ""));
	}

	// while the Stop confirm dialog is open, a device of another product is not upgraded
	@Test
	public void stopKeepsProductFilterWhileConfirming() throws Exception {
		startAuto(Lang.UPGRADEAPP[Lang.lang]);
		DlgAlert dlg = stopAuto();
		try {
			int scans = ew11.scans.get();
			Ui.waitFor(() -> ew11.scans.get() >= scans + 2);
			assertTrue(ew11.urls.isEmpty());
		} finally {
			click(dlg, Lang.CONFIRM[Lang.lang]);
		}
		UpDeviceList list = UpDeviceList.sharedInstance();
		Ui.waitFor(() -> list.upgradeType.isEmpty() && !list.autoUpgrade);
	}

	// a product named with '-' starts Auto Upgrade with its own firmware
	@Test
	public void dashedProductStartsWithItsFirmware() throws Exception {
		UpDeviceList list = UpDeviceList.sharedInstance();
		try {
			group("PIN");
			assertEquals("E20-PIN-1.0.6", firmware().getSelectedItem());
			Ui.click(Ui.button(frame, Lang.AUTOUPGRADE[Lang.lang]));
			Ui.waitFor(() -> list.autoUpgrade);
			assertEquals("E20-PIN 1.0.6", list.destType + " " + list.destVersion);
			click(stopAuto(), Lang.CONFIRM[Lang.lang]);
			Ui.waitFor(() -> !list.autoUpgrade);
		} finally {
			group("EPort");
		}
	}

	// a group without firmware offers none, and Auto Upgrade then sets no job going
	@Test
	public void groupWithoutFirmwareStartsNothing() throws Exception {
		UpDeviceList list = UpDeviceList.sharedInstance();
		try {
			group("NoFW");
			assertEquals(0, firmware().getItemCount());
			if (!Ui.button(frame, Lang.UPGRADEAPP[Lang.lang]).isSelected()) {
				click(frame, Lang.UPGRADEAPP[Lang.lang]);
			}
			Ui.click(Ui.button(frame, Lang.AUTOUPGRADE[Lang.lang]));
			DlgAlert noFirmware = Ui.window(DlgAlert.class);
			assertFalse(list.autoUpgrade || list.actAppUpgrade); // no scan answer is acted on meanwhile
			click(noFirmware, Lang.CONFIRM[Lang.lang]);
			click(stopAuto(), Lang.CONFIRM[Lang.lang]);
		} finally {
			group("EPort");
		}
	}

	@Test
	public void managementMenuStopsAndStartsScan() {
		JMenu menu = Ui.find(frame, JMenuBar.class, b -> true).getMenu(0);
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
