package util;

import java.io.File;

import mslinks.ShellLink;

//start-up shortcut of this program in the user's Startup folder
public class QuickStart {

	private static final String LINK_NAME = "IOTService.lnk";

	private static String startupFold() {
		String appData = System.getenv("APPDATA");
		if (appData == null) {
			appData = System.getProperty("user.home") + "/AppData/Roaming";
		}
		return appData.replace('\\', '/') + "/Microsoft/Windows/Start Menu/Programs/Startup/";
	}

	public static void add(String exe, String dir) {
		try {
			String fold = startupFold();
			EUtil.createPath(fold);
			String target = dir + "\\" + exe;
			//the target goes into the link info as it is: a Windows path is not a path on other systems
			ShellLink link = new ShellLink();
			link.createLinkInfo().setLocalBasePath(target);
			link.getHeader().getLinkFlags().setHasLinkInfo();
			link.setRelativePath(target);
			link.setWorkingDir(dir);
			link.saveTo(fold + LINK_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void delete(String lnk) {
		new File(startupFold() + lnk).delete();
	}
}
