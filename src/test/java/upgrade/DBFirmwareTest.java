package upgrade;

import static org.junit.Assert.*;

import iotservice.main.Resource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

// U3: the firmware rows Upload stores, DlgFWList lists and deletes, and the upgrade reads back
public class DBFirmwareTest {

	@BeforeClass
	public static void setUp() throws Exception {
		File dir = Files.createTempDirectory("upgradedb").toFile();
		dir.deleteOnExit();
		Resource.resFold = dir.getPath() + "/"; // the SQLite file, unless an earlier test opened one
		DBFirmware.createTable();
	}

	private static FirmwareInfo find(String devType, String custId) {
		ArrayList<FirmwareInfo> list = DBFirmware.getFirmwares();
		FirmwareInfo found = null;
		for (FirmwareInfo info : list) {
			if (info.devType.equals(devType) && info.custId.equals(custId)) {
				assertNull("one row per product and customer", found);
				found = info;
			}
		}
		return found;
	}

	@Test
	public void uploadUpdatesListsAndDeletes() {
		DBFirmware.addUpdate("FT10", "", "1.0.5", "a105.bin", null, "web.bin", null, null, "s.txt");
		DBFirmware.addUpdate("FT10", "", "1.0.6", "a106.bin", null, null, null, "c.xml", null);
		DBFirmware.addUpdate("FT10", "ACME", "2.0.0_ACME", "acme.bin", null, null, null, null, null);

		FirmwareInfo info = find("FT10", "");
		assertEquals("1.0.6", info.appVer);
		assertEquals("web.bin", info.webFile); // kept by the second upload
		assertEquals("c.xml", info.cfgFile);
		assertEquals("a106.bin", DBFirmware.getFile("FT10", "", "app"));
		assertEquals("s.txt", DBFirmware.getFile("FT10", "", "script"));
		assertEquals("acme.bin", DBFirmware.getFile("FT10", "ACME", "app"));
		assertTrue(DBFirmware.getAppVersion("FT10", "").contains("2.0.0_ACME"));

		DBFirmware.delete("FT10", "ACME");
		assertNull(find("FT10", "ACME"));
		assertNotNull(find("FT10", ""));
		assertNull(DBFirmware.getFile("FT10", "ACME", "app"));
	}
}
