package iotservice.ui;

import static org.junit.Assert.*;

import iotservice.main.Prof;
import iotservice.main.Resource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DlgSoftwareSettingTest {

	private static <T extends Component> T find(Container c, Class<T> cls, String text) {
		for (Component comp : c.getComponents()) {
			if (cls.isInstance(comp) && (comp instanceof AbstractButton ? ((AbstractButton) comp).getActionCommand()
					: ((JTextField) comp).getText()).equals(text)) return cls.cast(comp);
			T t = comp instanceof Container ? find((Container) comp, cls, text) : null;
			if (t != null) return t;
		}
		return null;
	}

	private static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
		}
		throw new AssertionError("timed out");
	}

	// D14: a newer version on UPGRADE_URL is shown, Upgrade unzips it into the work home; OK saves an edited field
	@Test
	public void newVersionInstalledAndSettingSaved() throws Exception {
		Path home = Files.createTempDirectory("iot");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("IOTService.jar"));
			z.write("v2".getBytes());
		}
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/iot_service/", ex -> {
			byte[] b = ex.getRequestURI().getPath().endsWith("config.txt")
					? "{\"Version\":\"2.4.02\",\"Date\":\"2026-12-01\",\"FileType\":\"zip\",\"MD5\":\"\"}".getBytes()
					: zip.toByteArray();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		web.start();
		Files.createDirectory(home.resolve("res"));
		Path props = home.resolve("res/ep_tool.properties");
		Files.writeString(props, Files.readString(Path.of("res/ep_tool.properties")).replace("127.0.0.1:49890",
				"127.0.0.1:" + web.getAddress().getPort()));
		Resource.resFold = home + "/res/";
		System.setProperty("user.dir", home.toString());
		Prof.sharedInstance().init();

		DlgSoftwareSetting[] dlg = new DlgSoftwareSetting[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new DlgSoftwareSetting(new Rectangle(0, 0, 800, 600)));
		AbstractButton upgrade = DlgSoftwareSetting.access$14(dlg[0]);
		waitFor(upgrade::isEnabled);
		assertTrue(DlgSoftwareSetting.access$13(dlg[0]).getText().contains("2.4.02"));
		SwingUtilities.invokeLater(upgrade::doClick);
		DlgAlert confirm = waitFor(() -> {
			for (Window w : Window.getWindows()) if (w instanceof DlgAlert && w.isShowing()) return (DlgAlert) w;
			return null;
		});
		SwingUtilities.invokeLater(find(confirm, AbstractButton.class, "OK")::doClick);
		Path jar = home.resolve("IOTService_V2/IOTService.jar");
		waitFor(() -> Files.exists(jar) && Files.size(jar) == 2);
		assertEquals("v2", Files.readString(jar));

		SwingUtilities.invokeAndWait(() -> find(dlg[0], JTextField.class, "EPort").setText("Zone9"));
		SwingUtilities.invokeLater(find(dlg[0], AbstractButton.class, "OK")::doClick);
		waitFor(() -> {
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(props.toFile())) {
				p.load(in);
			}
			return "Zone9".equals(p.getProperty("ZONE"));
		});
		web.stop(0);
	}
}
