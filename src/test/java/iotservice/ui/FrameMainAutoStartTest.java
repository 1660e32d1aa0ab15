package iotservice.ui;

import static org.junit.Assert.*;

import iotservice.DevicePeer;
import iotservice.main.Resource;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import mslinks.ShellLink;

import org.junit.Assume;
import org.junit.Test;

import util.Lang;

public class FrameMainAutoStartTest {

	/**
	 * get() throws if the properties file has no AUTO_START line.
	 */
	private static String autoStart() throws Exception {
		return Files.readAllLines(Path.of(Resource.resFold + "ep_tool.properties")).stream()
				.filter(l -> l.startsWith("AUTO_START=")).findFirst().get();
	}

	// Setting > Auto Start adds the start-up shortcut and sets AUTO_START, a second click takes both back
	@Test
	public void autoStartMenuAddsAndDeletesShortcut() throws Exception {
		// Runs only where APPDATA is unset, so the shortcut is expected under the temporary
		// user.home.
		Assume.assumeTrue(System.getenv("APPDATA") == null);
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		DevicePeer.start("EP10", "ACCF23000161");
		JMenuItem[] item = new JMenuItem[1];
		SwingUtilities.invokeAndWait(() -> {
			// Menu 1 is Setting. Items are matched by their text in the current language, and
			// separators (null items) are skipped.
			JMenu setting = new FrameMain(new Rectangle(0, 0, 1024, 768)).getJMenuBar().getMenu(1);
			for (int i = 0; i < setting.getItemCount(); i++) {
				if (setting.getItem(i) != null && Lang.AUTORUN[Lang.lang].equals(setting.getItem(i).getText())) item[0] = setting.getItem(i);
			}
		});
		File lnk = new File(home, "AppData/Roaming/Microsoft/Windows/Start Menu/Programs/Startup/IOTService.lnk");
		// The expected target is the parent of user.dir, with backslashes.
		String dir = new File(System.getProperty("user.dir")).getParent().replace('/', '\\');

		SwingUtilities.invokeAndWait(item[0]::doClick);
		assertEquals(dir + "\\IOTService.exe", new ShellLink(lnk).resolveTarget());
		assertEquals("AUTO_START=TRUE", autoStart());

		// A second click undoes the first, removing both the shortcut and the setting.
		SwingUtilities.invokeAndWait(item[0]::doClick);
		assertFalse(lnk.exists());
		assertEquals("AUTO_START=FALSE", autoStart());
	}
}
