package upgrade;

import static org.junit.Assert.*;

import iotservice.main.Resource;
import iotservice.ui.DlgAlert;
import iotservice.ui.Ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import util.Lang;

// Setting > Firmware Upload copies the files and stores the row; Firmware List deletes it (needs a display)
public class UploadTest {

	@Test
	public void uploadCopiesAndStoresListDeletes() throws Exception {
		File home = Files.createTempDirectory("upload").toFile();
		System.setProperty("user.dir", home.getPath()); // where Upload puts ews/webRoot
		// resFold is joined with file names, hence the trailing slash.
		Resource.resFold = home.getPath() + "/";
		ProfProd.sharedInstance().init();
		DBFirmware.createTable();
		byte[] fw = "EW10 app 1.0.6".getBytes();
		File app = new File(home, "EW10-1.0.6.bin");
		Files.write(app.toPath(), fw);
		Rectangle bounds = new Rectangle(0, 0, 1024, 768);

		Upload up = new Upload(bounds);
		ArrayList<JTextField> fields = new ArrayList<JTextField>(); // version, app, web, cfg, script
		for (Component c : ((Container) up.getContentPane().getComponent(0)).getComponents()) {
			if (c instanceof JTextField) {
				fields.add((JTextField) c);
			}
		}
		fields.get(0).setText("1.0.6");
		fields.get(1).setText(app.getPath());
		Ui.button(up, Lang.CONFIRM[Lang.lang]).doClick();
		assertTrue(up.confirm);
		assertArrayEquals(fw, Files.readAllBytes(new File(home, "ews/webRoot/FWUpgrade/EW10/EW10-1.0.6.bin").toPath()));
		assertEquals("EW10-1.0.6.bin", DBFirmware.getFile("EW10", "", "app"));
		assertEquals("1.0.6", DBFirmware.getAppVersion("EW10", "").get(0));

		DlgFWList list = new DlgFWList(bounds);
		JTable table = Ui.find(list, JTable.class, t -> true);
		assertEquals(1, table.getRowCount());
		assertEquals("EW10-1.0.6.bin", table.getValueAt(0, 3));
		table.setRowSelectionInterval(0, 0);
		// Ui.click returns while the modal confirm dialog is still open, so that dialog can be
		// found and confirmed.
		Ui.click(Ui.button(list, Lang.DELETE[Lang.lang])); // its confirm dialog is modal
		Ui.click(Ui.button(Ui.window(DlgAlert.class), Lang.CONFIRM[Lang.lang]));
		// The table refreshes after the confirm, so its row count is waited for rather than read
		// at once.
		Ui.waitFor(() -> table.getRowCount() == 0);
		assertEquals(0, table.getRowCount());
		assertTrue(DBFirmware.getFirmwares().isEmpty());
		list.dispose();
	}
}
