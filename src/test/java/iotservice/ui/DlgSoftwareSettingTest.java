package iotservice.ui;

import static org.junit.Assert.*;

import iotservice.main.AutoUpgrade;
import iotservice.main.Prof;
import iotservice.main.Resource;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import util.Lang;

public class DlgSoftwareSettingTest {

	// a newer version on UPGRADE_URL is shown, Upgrade unzips it into the work home; OK saves an edited field
	@Test
	public void newVersionInstalledAndSettingSaved() throws Exception {
		// A fresh work home per test, so an earlier run's IOTService_V2 cannot satisfy the checks.
		Path home = Files.createTempDirectory("iot");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// One entry, IOTService.jar, holding the 2 bytes "v2"; the wait below checks for that
		// size.
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("IOTService.jar"));
			z.write("v2".getBytes());
		}
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// config.txt announces 2.4.02 with an empty MD5; every other path gets the zip.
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
		// resFold and user.dir are set before Prof is initialised, so the settings come from the
		// copy.
		Resource.resFold = home + "/res/";
		System.setProperty("user.dir", home.toString());
		Prof.sharedInstance().init();

		DlgSoftwareSetting[] dlg = new DlgSoftwareSetting[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new DlgSoftwareSetting(new Rectangle(0, 0, 800, 600)));
		AbstractButton upgrade = DlgSoftwareSetting.access$14(dlg[0]);
		// The upgrade button is enabled only once the newer version has been found.
		Ui.waitFor(upgrade::isEnabled);
		assertTrue(DlgSoftwareSetting.access$13(dlg[0]).getText().contains("2.4.02"));
		Ui.click(upgrade);
		Ui.click(Ui.button(Ui.window(DlgAlert.class), Lang.CONFIRM[0]));
		Path jar = home.resolve("IOTService_V2/IOTService.jar");
		// Waits for the full 2 bytes, so a half-written jar is never read.
		Ui.waitFor(() -> Files.exists(jar) && Files.size(jar) == 2);
		assertEquals("v2", Files.readString(jar));

		SwingUtilities.invokeAndWait(() -> Ui.find(dlg[0], JTextField.class, t -> t.getText().equals("EPort")).setText("Zone9"));
		Ui.click(Ui.button(dlg[0], Lang.CONFIRM[0]));
		// Saving may lag behind the click, so the file is polled until ZONE holds the new value.
		Ui.waitFor(() -> {
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(props.toFile())) {
				p.load(in);
			}
			return "Zone9".equals(p.getProperty("ZONE"));
		});
		web.stop(0);
	}

	// a download that ends before its announced length: the upgrade fails and nothing is unzipped
	@Test
	public void cutDownloadIsNotInstalled() throws Exception {
		Path home = Files.createTempDirectory("iot");
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/iot_service/", ex -> {
			boolean config = ex.getRequestURI().getPath().endsWith("config.txt");
			byte[] b = config ? "{\"Version\":\"2.4.02\",\"Date\":\"2026-12-01\",\"FileType\":\"zip\",\"MD5\":\"\"}".getBytes()
					: "PK".getBytes();
			// The download announces 1000 bytes but sends 2, then closes.
			ex.sendResponseHeaders(200, config ? b.length : 1000);
			ex.getResponseBody().write(b);
			ex.close();
		});
		web.start();
		System.setProperty("user.dir", home.toString());
		// The settings are not read again, so the address is set on the field and restored in
		// finally.
		Field url = AutoUpgrade.class.getDeclaredField("url"); // read from the settings once
		url.setAccessible(true);
		Object old = url.get(null);
		url.set(null, "http://127.0.0.1:" + web.getAddress().getPort() + "/iot_service/");
		try {
			AutoUpgrade au = AutoUpgrade.sharedInstance();
			au.getNewVersion(null);
			CompletableFuture<Boolean> done = new CompletableFuture<Boolean>();
			au.doUpgrade(new JProgressBar(), done::complete);
			// The callback must report failure within 10 s.
			assertFalse(done.get(10, TimeUnit.SECONDS));
			assertFalse(Files.exists(home.resolve("IOTService_V2")));
		} finally {
			url.set(null, old);
			web.stop(0);
		}
	}
}
