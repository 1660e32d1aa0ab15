package iotservice.ui;

import static org.junit.Assert.*;

import iotservice.DevicePeer;
import iotservice.IOTService;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

import util.Lang;

public class IOTServiceStartTest {

	// IOTService.main in a work home holding a copy of res/; a device answering the scan becomes a row of FrameMain
	@Test
	public void startFindsDeviceInTable() throws Exception {
		Path home = Files.createTempDirectory("iot");
		Files.createDirectory(home.resolve("res"));
		// The program reads its settings from the copied res, not the source tree.
		for (Path p : Files.newDirectoryStream(Path.of("res"))) {
			Files.copy(p, home.resolve("res").resolve(p.getFileName()));
		}
		DevicePeer peer = new DevicePeer("127.0.0.1", 0, "HF2211", "ACCF23000001");
		Path prop = home.resolve("res/ep_tool.properties");
		// The scan port is set to the peer's ephemeral port, so the scan reaches it.
		Files.writeString(prop, Files.readString(prop).replace("UDP_LOCAL_PORT=48899", "UDP_LOCAL_PORT=" + peer.sock.getLocalPort()));
		System.setProperty("user.dir", home.toString());
		IOTService.main(new String[0]);

		Object[] row = new Object[9];
		// Up to 100 × 100 ms = 10 s, until the MAC column is filled.
		for (int i = 0; i < 100 && row[2] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				FrameMain fm = FrameMain.sharedInstance();
				// sharedInstance may still be null while main is starting, and isInTable is
				// negative until the row exists.
				int r = fm == null ? -1 : fm.isInTable("ACCF23000001");
				for (int c = 0; r >= 0 && c < row.length; c++) {
					row[c] = ((TableModel) fm.mainTable.getModel()).getValueAt(r, c);
				}
			});
		}
		assertTrue(FrameMain.sharedInstance().isShowing());
		assertEquals("HF2211", row[1]);
		assertEquals("ACCF23000001", row[2]);
		assertEquals("127.0.0.1", row[4]);
		assertEquals(Lang.ONLINE[Lang.lang], row[7]);
	}
}
