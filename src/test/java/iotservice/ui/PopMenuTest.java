package iotservice.ui;

import static org.junit.Assert.*;

import iotservice.DevicePeer;
import iotservice.device.DevManager;
import iotservice.main.Prof;
import iotservice.ui.firmware.DlgAddFirmware;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import util.Lang;

// the device table of FrameMain and its right-click menu (PopMenu), with the device found by the scan
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PopMenuTest {
	/**
	 * The methods share one peer and frame. Name order runs tableFilterAndDelete, which removes
	 * the device, last.
	 */
	private static final String MAC = "ACCF23000D13";
	private static DevicePeer peer;
	private static FrameMain frame;

	@BeforeClass
	public static void setUp() throws Exception {
		peer = DevicePeer.start("HF2211", MAC);
		SwingUtilities.invokeAndWait(() -> frame = new FrameMain(new Rectangle(0, 0, 1024, 768)));
	}

	private static void select() throws Exception {
		for (int i = 0; i < 100 && frame.isInTable(MAC) < 0; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			// isInTable gives a model index; the view may be sorted or filtered.
			int row = frame.mainTable.convertRowIndexToView(frame.isInTable(MAC));
			frame.mainTable.setRowSelectionInterval(row, row);
			for (MouseListener l : frame.mainTable.getMouseListeners()) {
				l.mouseClicked(new MouseEvent(frame.mainTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			}
		});
		assertEquals(MAC, frame.selectMac);
		Thread.sleep(400); // past FrameMain's double-click window (300 ms), so the next select is a single click
	}

	private static PopMenu menu() {
		// The menu acts on the current selection. The invoker gives it a parent.
		PopMenu pm = new PopMenu(frame.selectMac);
		pm.setInvoker(frame);
		return pm;
	}

	// the network log fetched (10023 and its bytes) through DlgNLog, parsed with parsefile.jsn into the text log
	@Test(timeout = 60000)
	public void networkLogFetchedAndParsed() throws Exception {
		byte[] nlog = Files.readAllBytes(Path.of("data/nlog/1.nlog"));
		peer.first = p -> {
			// A 10023 request gets a 10024 reply with the length, then the raw log bytes.
			if (!new String(p.getData(), 0, p.getLength()).contains("10023")) return false;
			peer.send(("{\"CID\":10024,\"RC\":0,\"PL\":{\"Length\":" + nlog.length + "}}").getBytes());
			peer.send(nlog);
			return true;
		};
		File log = File.createTempFile("nlog", ".txt");
		select();
		SwingUtilities.invokeLater(() -> new DlgNLog(frame.getBounds(), frame).setVisible(true));
		DlgNLog dlg = Ui.window(DlgNLog.class);
		Ui.find(dlg.getContentPane(), JTextField.class, t -> t.getText().endsWith(".txt")).setText(log.getPath());
		Ui.click(Ui.button(dlg.getContentPane(), Lang.CONFIRM[0]));

		DlgAlert alert = Ui.window(DlgAlert.class);
		Files.deleteIfExists(Path.of("data/nlog/tmp/tmp.nlog"));
		// The text log uses CRLF line ends; the sample gives 11 lines.
		String[] lines = Files.readString(log.toPath()).split("\r\n");
		assertEquals(11, lines.length);
		assertTrue(lines[0], lines[0].endsWith("]:BOOTUP,1,0"));
		assertEquals("Note:1,A,A#socket A OFF", lines[1]);
		assertTrue(lines[10], lines[10].endsWith("]:Configuration set: 19 items"));
		// This alert's button reads the literal "OK", not Lang.CONFIRM.
		Ui.click(Ui.button(alert.getContentPane(), "OK"));
	}

	// upgrade selected sends 20005 with the URL of res/firmwareList.dat; that firmware's information is read
	// through the FIRMWARE_INFO_URL setting (DlgAddFirmware)
	@Test(timeout = 60000)
	public void selectedUpgradeAndFirmwareInfo() throws Exception {
		// The sixth comma-separated field of the first line.
		String url = Files.readAllLines(Path.of("res/firmwareList.dat")).get(0).split(",")[5];
		select();
		Ui.click(Ui.button(menu(), Lang.UPGRADESELECTED[0]));
		Ui.click(Ui.button(Ui.window(DlgAlert.class).getContentPane(), Lang.CONFIRM[0]));
		assertEquals(url, peer.take(20005).getJSONObject("PL").getString("URL"));

		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/iotbs/api/v1/firmwares/", ex -> {
			// substring(4) drops "url=" from the query.
			String asked = ex.getRequestURI().getQuery().substring(4);
			byte[] b = new JSONObject().put("result", 0).put("data", new JSONObject().put("fileName", "HF2211-1.46.bin")
					.put("uploaderUserName", "admin").put("moduleType", "HF2211").put("description", "app").put("time", 0L)
					.put("type", "APP").put("version", "V1.46").put("url", asked).put("md5", "0f")).toString().getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		web.start();
		Prof.sharedInstance().firmwareInfoUrl = "http://127.0.0.1:" + web.getAddress().getPort() + "/iotbs/api/v1/firmwares/?url=";
		SwingUtilities.invokeLater(() -> new DlgAddFirmware(frame.getBounds(), url).setVisible(true));
		DlgAddFirmware dlg = Ui.window(DlgAddFirmware.class);
		// Stopped only once the dialog shows, by which time the information has been fetched.
		web.stop(0);
		assertNotNull(Ui.find(dlg.getContentPane(), JTextField.class, t -> t.getText().equals("1.46")));
		assertNotNull(Ui.find(dlg.getContentPane(), JTextField.class, t -> t.getText().equals(url) && !t.isEditable()));
		dlg.dispose();
	}

	// the table filter (DlgMTFilter) and deleting the selected device
	@Test(timeout = 60000)
	public void tableFilterAndDelete() throws Exception {
		select();
		Ui.click(Ui.button(menu(), Lang.DEVTABLEFILTER[0]));
		DlgMTFilter filter = Ui.window(DlgMTFilter.class);
		JTextField txt = Ui.find(filter.getContentPane(), JTextField.class, t -> true);
		SwingUtilities.invokeAndWait(() -> {
			txt.setText("HF9999");
			Ui.button(filter.getContentPane(), Lang.FILTER[0]).doClick();
			// An assert failing here reaches the test wrapped by invokeAndWait and still fails it.
			assertEquals(0, frame.mainTable.getRowCount());
			// MAC.substring(6) = "000D13", a part of the MAC that must still match.
			txt.setText(MAC.substring(6));
			Ui.button(filter.getContentPane(), Lang.FILTER[0]).doClick();
			assertEquals(1, frame.mainTable.getRowCount());
			Ui.button(filter.getContentPane(), Lang.CLOSE[0]).doClick();
		});

		SwingUtilities.invokeAndWait(() -> {
			Ui.button(menu(), Lang.DELETESELECTDEV[0]).doClick();
			assertTrue(frame.isInTable(MAC) < 0);
			assertNull(DevManager.sharedInstance().findDeviceByMac(MAC));
		});
	}
}
