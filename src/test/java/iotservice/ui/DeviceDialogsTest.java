package iotservice.ui;

import static org.junit.Assert.*;

import iotservice.DevicePeer;
import iotservice.device.DevHelper;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import util.EUtil;

// the device dialogs of a WiFi module (HF2211) found by the scan, the module played by DevicePeer
public class DeviceDialogsTest {
	private static final Rectangle BOUNDS = new Rectangle(0, 0, 1024, 768);
	private static final String STATUS = "{SYS:{RunTime:'0 Day 00:01:00',SystemTime:'2026-12-11 01:02:03',ProductID:HF2211,"
			+ "CustomerID:HF2211,SoftwareVer:'1.0.0',TotalFreeMem:40000,MaxBlockSize:16384,MAC:ACCF23000002,IpAddress:'127.0.0.1',"
			+ "GateWay:'127.0.0.254',Mask:'255.0.0.0',HostName:peer,DhcpEn:1,DNS:'127.0.0.254',CfgProtected:0,WiFiState:Connected,"
			+ "WiFiRssi:77},UART:{UartID:0,Config:'115200,8,1,NONE,NFC',RecvBytes:5,RecvFrames:1,SendBytes:5,SentFrames:1},"
			+ "SOCK:[{SockName:netp,Protocol:'TCP-SERVER',State:Listening,ClientIP:'0.0.0.0',RecvBytes:3}]}";
	private static final String CONFIG = "{SYS:{User:admin,Password:admin,HostName:host1,DhcpEn:1,IpAddr:'127.0.0.1',"
			+ "Mask:'255.0.0.0',GateWay:'127.0.0.254',Dns:'127.0.0.254',TelnetEn:0,TelnetPort:23,TelnetEcho:0,WebEn:1,WebPort:80,"
			+ "ntpEn:0,ntpServer:'',ntpPort:123,ntpGmt:8,WiFiMode:STA,NetworkMode:Router,WiFiAPSSID:peer,WiFiAPKey:'',WiFiAPCH:6,"
			+ "WiFiSTASSID:home,WiFiSTAKey:'',LanIpAddress:'10.10.100.254',LanMarsk:'255.255.255.0',LanDhcpEn:1,EthernetMode:WAN},"
			+ "UART:{UartID:0,Baudrate:115200,Databits:8,Stopbits:1,Parity:NONE,BufSize:512,FlowCtrl:0,SoftwareFlowCtrl:0,Xon:'11',"
			+ "Xoff:'13',UartProto:NONE,GapTime:50,FrameLen:1024,FrameTime:100,TagEnable:0,TagHead:'00',TagTail:'00'},"
			+ "SOCK:[{Name:netp,Protocol:'TCP-SERVER',Server:'0.0.0.0',ServerPort:0,LocalPort:8899,BufSize:512,KeepAlive:60,"
			+ "Timeout:0,Security:Disable,SecuKey:'',ConnectMode:Always,Rout:uart,VcomEn:0}]}";
	/**
	 * The CRLF bytes are compared exactly after export and import.
	 */
	private static final byte[] XML = "<?xml version=\"1.0\"?>\r\n<config><SYS><HostName>peer</HostName></SYS></config>\r\n".getBytes();
	private static final byte[] SCRIPT = "POLLTIME,1,30\r\n".getBytes();
	private static final String PARAS = "[{Key:DEVNAME,Type:1,Value:'meter-01'},{Key:POLLTIME,Type:0,Value:'60'}]";
	/**
	 * volatile because the peer's thread reads it while a test swaps it. Tests that change it
	 * restore it in finally.
	 */
	private static volatile String config = CONFIG;
	private static DevicePeer peer;
	private static Path home;
	/**
	 * This is resolved when the class loads, before start() changes user.dir.
	 */
	private static Path hisPara = Path.of("data/HisPara/script.txt").toAbsolutePath();

	@BeforeClass
	public static void start() throws Exception {
		home = Files.createTempDirectory("wh");
		System.setProperty("user.dir", home.toString()); // data/hisTmp of the work home
		peer = DevicePeer.start("HF2211", "ACCF23000002");
		peer.handler = cmd -> {
			switch (cmd.getInt("CID")) {
			case 10001: return DevicePeer.reply(cmd, new JSONObject(STATUS));
			case 10003: return DevicePeer.reply(cmd, new JSONObject(config));
			case 10007: return DevicePeer.reply(cmd, null).put("Remain", 1);
			// 10008 is answered only with raw chunks: a start mark, the file, and an end mark.
			// send returns null, so no JSON follows.
			case 10008: return send("xml start\r\n".getBytes(), XML, "xml end".getBytes());
			// Announces the script's length and 32-bit checksum, so they match the chunks sent for
			// 10014.
			case 10013: return DevicePeer.reply(cmd, new JSONObject().put("Length", SCRIPT.length)
					.put("CheckSum", EUtil.checkSum32(SCRIPT, SCRIPT.length, 0))).put("Remain", 1);
			case 10014: return send(SCRIPT);
			case 10021: return DevicePeer.reply(cmd, new JSONObject().put("ParaList", new JSONArray(PARAS)));
			default: return DevicePeer.reply(cmd, null);
			}
		};
	}

	// the rest of an answer: file chunks, no JSON
	private static JSONObject send(byte[]... chunks) {
		for (byte[] b : chunks) {
			peer.send(b);
		}
		return null;
	}

	private static void click(Class<? extends Window> w, String cmd) throws Exception {
		AbstractButton b = Ui.find(w, AbstractButton.class, x -> cmd.equals(x.getActionCommand()));
		// invokeLater keeps the test thread free when the click opens a modal dialog.
		SwingUtilities.invokeLater(b::doClick);
		if (w == DlgAlert.class) {
			// After an alert button, waits up to 5 s for the alert to close, so the next find
			// cannot hit the same alert.
			for (int i = 0; i < 100 && b.isShowing(); i++) {
				Thread.sleep(50);
			}
		}
	}

	private static void choose(File f) throws Exception {
		JFileChooser fc = Ui.find(Window.class, JFileChooser.class, x -> true);
		SwingUtilities.invokeLater(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	private static void type(Class<? extends Window> w, String old, String text) throws Exception {
		JTextField f = Ui.find(w, JTextField.class, x -> old.equals(x.getText()));
		// invokeAndWait makes sure the text is in the field before the next click.
		SwingUtilities.invokeAndWait(() -> f.setText(text));
	}

	// the file chunks the device got, without the "xml start" / "xml end" marks
	private static byte[] rawFile(int len) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Stops at len bytes, or when no chunk comes for 5 s.
		for (byte[] b; o.size() < len && (b = peer.raw.poll(5, TimeUnit.SECONDS)) != null;) {
			// The "xml start" and "xml end" marks are dropped, so only the file bytes remain.
			o.write(new String(b).startsWith("xml ") ? new byte[0] : b);
		}
		return o.toByteArray();
	}

	@After
	public void closeWindows() throws Exception {
		// Every window is disposed so the next test's finds cannot match a window left open.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void statusDialogShowsAnswer() throws Exception {
		SwingUtilities.invokeLater(() -> DlgHelper.showDlgStatus(peer.device, BOUNDS));
		// The status request names all three sections in its PL.
		assertTrue(peer.take(10001).getJSONArray("PL").toList().containsAll(List.of("SYS", "UART", "SOCK")));
		for (String w : new String[] { "127.0.0.254", "Connected", "77", "TCP-SERVER", "Listening", "Config: 115200,8,1,NONE,NFC" }) {
			assertNotNull(Ui.find(DlgStatusWifi.class, JLabel.class, l -> w.equals(l.getText())));
		}
	}

	// Reload from the status dialog, confirmed, sends 20001; its answer closes the dialog
	@Test
	public void reloadFromStatus() throws Exception {
		SwingUtilities.invokeLater(() -> DlgHelper.showDlgStatus(peer.device, BOUNDS));
		DlgStatusWifi dlg = Ui.window(DlgStatusWifi.class);
		click(DlgStatusWifi.class, "Reload");
		click(DlgAlert.class, "OK");
		peer.take(20001);
		Ui.waitFor(() -> !dlg.isShowing());
	}

	@Test
	public void editConfirmSendsChange() throws Exception {
		SwingUtilities.invokeLater(() -> DlgHelper.showDlgEdit(peer.device, BOUNDS));
		peer.take(10003);
		type(DlgEditWifi.class, "host1", "line-7");
		click(DlgEditWifi.class, "Confirm");
		click(DlgAlert.class, "OK");
		assertEquals("line-7", peer.take(10005).getJSONObject("PL").getJSONObject("SYS").getString("HostName"));
		// Waits up to 5 s for the answer to close the dialog.
		for (int i = 0; i < 100 && DlgEditWifi.sharedInstance().isShowing(); i++) {
			Thread.sleep(50);
		}
		assertFalse(DlgEditWifi.sharedInstance().isShowing());
	}

	// a baud rate that the type's list lacks shows in the edit dialogs as that list's 115200
	@Test
	public void unlistedBaudrateShowsDefault() {
		for (String type : new String[] { "EG46", "HF9999" }) {
			// 1000000 is in neither type's list.
			assertEquals(type, 115200, DevHelper.cnvToBaudrate(DevHelper.cnvFromBaudrate(1000000, type), type));
		}
	}

	// a module on the AUTO AP channel: the fixed channel picked is sent
	@Test
	public void editApChannelFromAuto() throws Exception {
		config = CONFIG.replace("WiFiAPCH:6", "WiFiAPCH:0");
		try {
			SwingUtilities.invokeLater(() -> DlgHelper.showDlgEdit(peer.device, BOUNDS));
			peer.take(10003);
			// The AP channel box is the one with 14 items; channel 0 shows as AUTO.
			JComboBox<?> ch = Ui.find(DlgEditWifi.class, JComboBox.class, x -> x.getItemCount() == 14 && "AUTO".equals(x.getSelectedItem()));
			SwingUtilities.invokeAndWait(() -> ch.setSelectedItem("CH6"));
			click(DlgEditWifi.class, "Confirm");
			click(DlgAlert.class, "OK");
			assertEquals(6, peer.take(10005).getJSONObject("PL").getJSONObject("SYS").getInt("WiFiAPCH"));
		} finally {
			config = CONFIG;
		}
	}

	// Detail of a module on GMT+13 with NTP on: confirming another change keeps its time zone
	@Test
	public void detailKeepsGmtPlus13() throws Exception {
		config = CONFIG.replace("ntpEn:0,ntpServer:''", "ntpEn:1,ntpServer:ntp1").replace("ntpGmt:8", "ntpGmt:13");
		try {
			SwingUtilities.invokeLater(() -> DlgHelper.showDlgEdit(peer.device, BOUNDS));
			peer.take(10003);
			// The dialog must show the loaded config (host1) before Detail is clicked.
			Ui.find(DlgEditWifi.class, JTextField.class, x -> "host1".equals(x.getText()));
			click(DlgEditWifi.class, "Detail");
			type(DlgDetail.class, "123", "124");
			click(DlgDetail.class, "Confirm");
			JSONObject sys = peer.take(10005).getJSONObject("PL").getJSONObject("SYS");
			assertEquals(124, sys.getInt("ntpPort"));
			// With the default 13, a change that leaves ntpGmt out also passes; only a different
			// zone fails.
			assertEquals(13, sys.optInt("ntpGmt", 13));
		} finally {
			config = CONFIG;
		}
	}

	// a new TCP-SERVER socket has no register mode: it goes to the module with RegistMode Disable
	@Test
	public void newServerSockWithoutRegistMode() throws Exception {
		SwingUtilities.invokeLater(() -> DlgHelper.showDlgEdit(peer.device, BOUNDS));
		peer.take(10003);
		Ui.find(DlgEditWifi.class, JTextField.class, x -> "host1".equals(x.getText()));
		click(DlgEditWifi.class, "New SOCKET");
		// The new socket's name field is the one that starts empty.
		type(DlgNewSock.class, "", "sock2");
		click(DlgNewSock.class, "Confirm");
		click(DlgAlert.class, "OK");
		JSONObject sock = peer.take(10005).getJSONObject("PL").getJSONObject("SOCK");
		assertEquals("sock2 TCP-SERVER Disable", sock.getString("Name") + " " + sock.getString("Protocol") + " " + sock.getString("RegistMode"));
	}

	@Test
	public void xmlExportImport() throws Exception {
		File xml = home.resolve("cfg.xml").toFile();
		SwingUtilities.invokeLater(() -> DlgHelper.showDlgEdit(peer.device, BOUNDS));
		Ui.find(DlgEditWifi.class, JTextField.class, x -> "host1".equals(x.getText()));
		click(DlgEditWifi.class, "Export");
		choose(xml);
		peer.take(10007);
		click(DlgAlert.class, "OK");
		// The exported file holds exactly the file bytes, without the marks.
		assertArrayEquals(XML, Files.readAllBytes(xml.toPath()));

		click(DlgEditWifi.class, "Import");
		choose(xml);
		click(DlgAlert.class, "OK");
		assertEquals(XML.length, peer.take(10009).getJSONObject("PL").getInt("Length"));
		// Import sends the file to the module as raw chunks after 10009.
		assertArrayEquals(XML, rawFile(XML.length));
		click(DlgAlert.class, "OK");
	}

	// script get / set with a script file of data/HisPara, from DlgHisPara as DlgDetail opens it
	@Test
	public void scriptSetGet() throws Exception {
		SwingUtilities.invokeLater(() -> new DlgHisPara(BOUNDS, peer.device).setVisible(true));
		// This reads data/HisPara from the working directory the JVM started in.
		byte[] file = Files.readAllBytes(hisPara);
		click(DlgHisPara.class, "Update Script");
		choose(hisPara.toFile());
		assertEquals(file.length, peer.take(10015).getJSONObject("PL").getInt("Length"));
		assertArrayEquals(file, rawFile(file.length));
		click(DlgAlert.class, "Cancel");

		File got = home.resolve("got.txt").toFile();
		click(DlgHisPara.class, "Load Script");
		choose(got);
		peer.take(10013);
		click(DlgAlert.class, "OK");
		assertArrayEquals(SCRIPT, Files.readAllBytes(got.toPath()));
	}

	@Test
	public void flashParaReadEditConfirm() throws Exception {
		SwingUtilities.invokeLater(() -> new DlgHisPara(BOUNDS, peer.device).setVisible(true));
		click(DlgHisPara.class, "Read Script Para");
		peer.take(10021);
		type(DlgHisPara.class, "60", "30");
		click(DlgHisPara.class, "Confirm");
		JSONArray sent = peer.take(10019).getJSONObject("PL").getJSONArray("ParaList");
		// Only POLLTIME changes; DEVNAME is sent back as read.
		assertTrue(sent.toString(), new JSONArray(PARAS.replace("'60'", "'30'")).similar(sent));
		click(DlgAlert.class, "OK");
		// A confirmed change is followed by 20003.
		peer.take(20003);
	}
}
