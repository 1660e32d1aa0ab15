package upgrade.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

import upgrade.Upgrade;

// the embedded web server the devices fetch their files from, started as Upgrade starts it (port 8080 must be free)
public class IotStartTest {

	private static HttpURLConnection get(String path) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
			try {
				// getResponseCode opens the connection and, for a 4xx status, returns the code
				// instead of throwing. Only a refused connection is retried, for up to 10 s while
				// the server thread starts.
				conn.getResponseCode();
				return conn;
			} catch (java.net.ConnectException e) {
				assertTrue("server not up", System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void servesFilesButNoFolderListing() throws Exception {
		IotStart iot = IotStart.sharedInstance();
		iot.setConfig(Upgrade.Jetty_Xml_Path, Upgrade.Jetty_Web_Root_Path, Upgrade.Jetty_Web_Xml_Path,
				Upgrade.Jetty_Webdefault_Xml_Path);
		Thread th = new Thread(iot);
		// The thread is a daemon, so the running server does not keep the JVM alive after the
		// tests.
		th.setDaemon(true);
		th.start();

		byte[] fw = "VERSION=1.0.6\nfirmware".getBytes();
		File dir = new File(Upgrade.Jetty_Web_Root_Path, "FWUpgrade/IOTSTARTTEST");
		File file = new File(dir, "app.bin");
		dir.mkdirs();
		Files.write(file.toPath(), fw);
		try {
			HttpURLConnection conn = get("/FWUpgrade/IOTSTARTTEST/app.bin");
			assertEquals(200, conn.getResponseCode());
			try (InputStream in = conn.getInputStream()) {
				assertArrayEquals(fw, in.readAllBytes());
			}
			assertEquals(404, get("/FWUpgrade/IOTSTARTTEST/none.bin").getResponseCode());
			// a product without a web file gets the folder URL; it must fail, not be served a listing
			assertTrue(get("/FWUpgrade/IOTSTARTTEST/").getResponseCode() >= 400);
		} finally {
			// The file goes first, because File.delete removes only an empty folder.
			file.delete();
			dir.delete();
		}
	}
}
