package iotservice.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import iotservice.device.group.DevGroup;
import iotservice.device.group.DevGroupManager;
import iotservice.main.Prof;
import iotservice.main.Resource;

public class SoftwareSettingTest {

	private String oldFold;

	@Before
	public void tempRes() throws Exception {
		oldFold = Resource.resFold;
		File dir = Files.createTempDirectory("res").toFile();
		dir.deleteOnExit();
		Resource.resFold = dir.getPath() + "/";
		Prof.sharedInstance().save(); // every key Prof reads, from the defaults
	}

	@After
	public void restore() {
		Resource.resFold = oldFold;
	}

	// the fields DlgSoftwareSetting edits load back the same after a restart
	@Test
	public void savedSettingsLoadBack() {
		Prof prof = Prof.sharedInstance();
		prof.lang = "CN";
		prof.closeToTray = false;
		prof.autoUpgrade = true;
		prof.zone = "Z1";
		prof.bridgePort = 40001;
		prof.udpLocalPort = 40002;
		prof.bridgeTcpPort = 40003;
		prof.servEn = false;
		prof.vcomDataUdpPort = 40004;
		prof.vthServerPort = 40005;
		prof.vcomParaSynch = false;
		prof.vcomSendDelay = 15;
		prof.dalnoVelEnable = true;
		prof.dalnoVelAddress = "127.0.0.1";
		prof.iotServId = "SID1";
		prof.iotServName = "Name1";
		prof.emailEnable = false; // the dialog keeps the (disabled) mail fields
		prof.emailSMTPAuth = false;
		prof.emailSMTPHost = "127.0.0.1";
		prof.emailSMTPPort = 2525;
		prof.emailAccount = "a@localhost";
		prof.emailPassword = "pw";
		prof.emailSendTo = new ArrayList<String>(Arrays.asList("b@localhost", "c@localhost"));
		prof.save();

		prof.bridgePort = 0;
		prof.bridgeTcpPort = 0;
		prof.init();

		assertEquals("CN", prof.lang);
		assertFalse(prof.closeToTray);
		assertTrue(prof.autoUpgrade);
		assertEquals("Z1", prof.zone);
		assertEquals(40001, prof.bridgePort);
		assertEquals(40002, prof.udpLocalPort);
		assertEquals(40003, prof.bridgeTcpPort);
		assertFalse(prof.servEn);
		assertEquals(40004, prof.vcomDataUdpPort);
		assertEquals(40005, prof.vthServerPort);
		assertFalse(prof.vcomParaSynch);
		assertEquals(15, prof.vcomSendDelay);
		assertTrue(prof.dalnoVelEnable);
		assertEquals("127.0.0.1", prof.dalnoVelAddress);
		assertEquals("SID1", prof.iotServId);
		assertEquals("Name1", prof.iotServName);
		assertFalse(prof.emailEnable);
		assertFalse(prof.emailSMTPAuth);
		assertEquals("127.0.0.1", prof.emailSMTPHost);
		assertEquals(2525, prof.emailSMTPPort);
		assertEquals("a@localhost", prof.emailAccount);
		assertEquals("pw", prof.emailPassword);
		assertEquals(Arrays.asList("b@localhost", "c@localhost"), prof.emailSendTo);
	}

	// groups saved from DlgGroupList load back through GROUP_NAME and GroupProf
	@Test
	public void savedGroupsLoadBack() {
		Prof prof = Prof.sharedInstance();
		DevGroupManager groupMan = DevGroupManager.sharedInstance();
		DevGroup group = new DevGroup();
		group.name = "Line1";
		group.descript = "first line";
		group.macList.add("ACCF23000001");
		group.macList.add("ACCF23000002");
		groupMan.addGroup(group);
		groupMan.saveGroups();

		groupMan.groupList = new ArrayList<DevGroup>();
		prof.groupProf = null;
		prof.init();

		DevGroup loaded = groupMan.findGroup("Line1");
		assertNotNull(loaded);
		assertEquals("first line", loaded.descript);
		assertEquals(Arrays.asList("ACCF23000001", "ACCF23000002"), loaded.macList);
	}
}
