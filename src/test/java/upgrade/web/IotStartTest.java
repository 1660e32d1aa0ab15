package upgrade.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

// U1: the embedded web server the devices fetch their files from (port 8080 must be free)
public class IotStartTest {

	@Test
	public void servesFilesUnderWebRootItCreates() throws Exception {
		File webRoot = new File(Files.createTempDirectory("ews").toFile(), "webRoot");
		IotStart iot = IotStart.sharedInstance();
		iot.setConfig("./ews/etc/jetty.xml", webRoot.getPath(), null, null);
		Thread th = new Thread(iot);
		th.setDaemon(true);
		th.start();

		byte[] fw = "VERSION=1.0.6\nfirmware".getBytes();
		File file = new File(webRoot, "FWUpgrade/EW10/app.bin");
		long end = System.currentTimeMillis() + 10000;
		while (!webRoot.isDirectory() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), fw);

		HttpURLConnection conn = null;
		while (conn == null) {
			try {
				conn = (HttpURLConnection) new URL("http://127.0.0.1:8080/FWUpgrade/EW10/app.bin").openConnection();
				conn.getResponseCode();
			} catch (java.net.ConnectException e) {
				conn = null;
				assertTrue("server not up", System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			assertArrayEquals(fw, in.readAllBytes());
		}
		conn = (HttpURLConnection) new URL("http://127.0.0.1:8080/FWUpgrade/EW10/none.bin").openConnection();
		assertEquals(404, conn.getResponseCode());
	}
}
