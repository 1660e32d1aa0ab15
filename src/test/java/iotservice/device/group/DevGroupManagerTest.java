package iotservice.device.group;

import static org.junit.Assert.*;

import iotservice.main.Prof;
import iotservice.main.Resource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DevGroupManagerTest {

	// D16: a group saved as DlgGroupList saves it loads back after a restart through GROUP_NAME and GroupProf
	@Test
	public void savedGroupLoadsBack() throws Exception {
		Path home = Files.createTempDirectory("res");
		Files.copy(Path.of("res/ep_tool.properties"), home.resolve("ep_tool.properties"));
		Resource.resFold = home + "/";
		Prof prof = Prof.sharedInstance();
		prof.init();
		DevGroupManager groupMan = DevGroupManager.sharedInstance();
		DevGroup group = new DevGroup();
		group.name = "Line1";
		group.descript = "first line";
		group.macList.add("ACCF23000001");
		groupMan.addGroup(group);
		groupMan.saveGroups();

		groupMan.groupList = new ArrayList<DevGroup>();
		prof.groupProf = null;
		prof.init();

		DevGroup loaded = groupMan.findGroup("Line1");
		assertEquals("first line", loaded.descript);
		assertEquals(Arrays.asList("ACCF23000001"), loaded.macList);
	}
}
