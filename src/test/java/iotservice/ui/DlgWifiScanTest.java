package iotservice.ui;

import static org.junit.Assert.*;

import iotservice.DevicePeer;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.Test;

import util.Lang;

public class DlgWifiScanTest {

	/**
	 * Relaxed JSON with unquoted keys, as accepted by JSONObject.
	 */
	private static final String CONFIG = "{SYS:{User:admin,Password:admin,HostName:peer,DhcpEn:1,IpAddr:'127.0.0.1',"
			+ "Mask:'255.0.0.0',GateWay:'127.0.0.1',Dns:'127.0.0.1',WebEn:1,WebPort:80,WiFiMode:STA,NetworkMode:Router,"
			+ "WiFiAPSSID:peer,WiFiAPKey:'',WiFiAPCH:6,WiFiSTASSID:HomeNet,WiFiSTAKey:'',LanIpAddress:'10.10.100.254',"
			+ "LanMarsk:'255.255.255.0',LanDhcpEn:1},UART:{UartID:0,Baudrate:115200,Databits:8,Stopbits:1,Parity:NONE,"
			+ "BufSize:512,FlowCtrl:0},SOCK:[{Name:netp,Protocol:'TCP-SERVER',Server:'0.0.0.0',ServerPort:0,LocalPort:8899,"
			+ "BufSize:512,KeepAlive:60,Timeout:0,Security:Disable,ConnectMode:Always,Rout:uart}]}";
	/**
	 * Two networks; Office is the second, so it is row 1.
	 */
	private static final String APS = "{List:[{Channel:6,SSID:HomeNet,MAC:AC0000000001,RSSI:72,Security:1},"
			+ "{Channel:11,SSID:Office,MAC:AC0000000002,RSSI:48,Security:0}]}";

	// the config dialog's WiFi scan (10011), an SSID chosen in its table, and that SSID in the config sent (10005)
	@Test(timeout = 60000)
	public void chosenSsidIsSentInTheConfig() throws Exception {
		DevicePeer peer = DevicePeer.start("HF2211", "ACCF23000D08");
		// Only 10003 (the config read) and 10011 (the scan) get a payload; every other command is
		// answered with null.
		peer.handler = cmd -> DevicePeer.reply(cmd, cmd.getInt("CID") == 10003 ? new JSONObject(CONFIG)
				: cmd.getInt("CID") == 10011 ? new JSONObject(APS) : null);
		// Run later, because the config dialog would block the test.
		SwingUtilities.invokeLater(() -> DlgHelper.showDlgEdit(peer.device, new Rectangle(0, 0, 1024, 768)));
		DlgEditWifi edit = Ui.window(DlgEditWifi.class);
		peer.take(10003);

		Ui.click(Ui.button(edit.getContentPane(), Lang.WIFISCAN[0]));
		DlgWifiScan scan = Ui.window(DlgWifiScan.class);
		peer.take(10011);
		JTable table = Ui.find(scan.getContentPane(), JTable.class, t -> true);
		// Polls up to 5 s for both networks to appear.
		for (int i = 0; i < 50 && table.getRowCount() < 2; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			table.changeSelection(1, 0, false, false);
			for (MouseListener l : table.getMouseListeners()) {
				l.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
			}
		});
		Ui.click(Ui.button(scan.getContentPane(), Lang.CONFIRM[0]));

		Ui.click(Ui.button(edit.getContentPane(), Lang.CONFIRM[0]));
		// The config is sent (10005) only after this alert is confirmed.
		Ui.click(Ui.button(Ui.window(DlgAlert.class).getContentPane(), Lang.CONFIRM[0]));
		assertEquals("Office", peer.take(10005).getJSONObject("PL").getJSONObject("SYS").getString("WiFiSTASSID"));
	}
}
