package iotservice.ui;

import static org.junit.Assert.*;

import iotservice.DevicePeer;
import iotservice.main.BCDevice;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import util.AESCrypt;
import util.Lang;

/**
 * The probe and the fast IP setting both travel as IOTWORKSHOP followed by an AES block; the test
 * peer answers one and collects the other.
 */
public class DlgBroadCastTest {

	// the IOTWORKSHOP probe to the broadcast address finds a module of another subnet (one the scan does not see);
	// its fast IP setting, double-clicked in DlgBroadCast, goes to it AES-encrypted for its MAC
	@Test(timeout = 60000)
	public void probeFindsModuleAndFastIpSettingReachesIt() throws Exception {
		DevicePeer peer = DevicePeer.start("HF2211", "ACCF23000D12");
		HexFormat hex = HexFormat.of();
		byte[] head = "IOTWORKSHOP".getBytes("ascii");
		byte[] probeAnswer = hex.parseHex("accf23000d1f06484632323131010011c0a8010ac0a80101c0a8010100ffffff00");
		LinkedBlockingQueue<String> sets = new LinkedBlockingQueue<String>();
		// Only packets that start with IOTWORKSHOP are taken here; anything else returns false and
		// is left unclaimed.
		peer.first = p -> {
			byte[] b = Arrays.copyOf(p.getData(), p.getLength());
			if (!Arrays.equals(head, Arrays.copyOf(b, head.length))) return false;
			// A bare head is the probe. Anything longer is a setting, queued as hex after
			// decrypting and unpadding so the asserts can compare it.
			if (b.length > head.length) {
				sets.add(hex.formatHex(AESCrypt.unPadding(AESCrypt.HFDecrypt(Arrays.copyOfRange(b, head.length, b.length)))));
			} else {
				// The answer to the probe is the head followed by the encrypted probeAnswer.
				byte[] e = AESCrypt.HFEncrypt(probeAnswer);
				byte[] r = Arrays.copyOf(head, head.length + e.length);
				System.arraycopy(e, 0, r, head.length, e.length);
				peer.send(r);
			}
			return true;
		};

		DlgBroadCast dlg = new DlgBroadCast(new Rectangle(0, 0, 1024, 768));
		JTable table = Ui.find(dlg.getContentPane(), JTable.class, t -> true);
		// Polls up to 50 × 100 ms = 5 s for the answer to show as a row.
		for (int i = 0; i < 50 && table.getRowCount() < 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, table.getRowCount());
		// The row shows ACCF23000D1F, not the peer's own ACCF23000D12, together with the address
		// the answer came from.
		assertEquals("HF2211 ACCF23000D1F 127.0.0.1", table.getValueAt(0, 1) + " " + table.getValueAt(0, 2) + " " + table.getValueAt(0, 3));
		// Run later on the event thread, because the edit dialog it opens must not block the test.
		SwingUtilities.invokeLater(() -> {
			table.setRowSelectionInterval(0, 0);
			// Two single-click events in a row stand for the double click that opens
			// DlgBroadCastEdit.
			for (int i = 0; i < 2; i++) {
				for (MouseListener l : table.getMouseListeners()) {
					l.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
				}
			}
		});
		DlgBroadCastEdit edit = Ui.window(DlgBroadCastEdit.class);
		JTextField ip = Ui.find(edit.getContentPane(), JTextField.class, t -> t.getText().equals("192.168.1.10"));
		SwingUtilities.invokeAndWait(() -> ip.setText("127.0.0.9"));
		Ui.click(Ui.button(edit.getContentPane(), Lang.CONFIRM[0]));

		// Two settings arrive, in this order. Each poll waits up to 5 s, and a timeout gives null
		// and fails the assert.
		assertEquals("accf23000d1f0100117f000009c0a80101c0a8010100ffffff00", sets.poll(5, TimeUnit.SECONDS));
		assertEquals("accf23000d1f01000d7f000009c0a80101c0a8010100", sets.poll(5, TimeUnit.SECONDS));
		dlg.dispose();
	}

	// an incomplete address is refused with an alert: the fast setting stays open and keeps the module's values
	@Test(timeout = 60000)
	public void incompleteAddressIsRefused() throws Exception {
		// Built directly with the module's values, so no network or scan is needed.
		BCDevice bcDev = new BCDevice("ACCF23000D1F", "127.0.0.1", 0);
		bcDev.setIpAddr = "192.168.1.10";
		bcDev.setGateWay = "192.168.1.1";
		bcDev.setDns = "192.168.1.1";
		SwingUtilities.invokeLater(() -> new DlgBroadCastEdit(new Rectangle(0, 0, 1024, 768), bcDev).setVisible(true));
		DlgBroadCastEdit edit = Ui.window(DlgBroadCastEdit.class);
		JTextField ip = Ui.find(edit.getContentPane(), JTextField.class, t -> t.getText().equals("192.168.1.10"));
		SwingUtilities.invokeAndWait(() -> ip.setText("192.168.1"));
		Ui.click(Ui.button(edit.getContentPane(), Lang.CONFIRM[0]));
		DlgAlert alert = Ui.window(DlgAlert.class);
		// After the alert, the edit dialog must still be open.
		assertTrue(edit.isShowing());
		// The refused address must not reach the device's values.
		assertEquals("192.168.1.10", bcDev.setIpAddr);
		SwingUtilities.invokeAndWait(() -> {
			alert.dispose();
			edit.dispose();
		});
	}
}
