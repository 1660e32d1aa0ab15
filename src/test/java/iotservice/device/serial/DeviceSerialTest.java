package iotservice.device.serial;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import iotservice.itf.serial.SerialItf;

public class DeviceSerialTest {

	private static Process socat;
	private static File dir;
	private static List<Process> pairs = new ArrayList<>();

	@BeforeClass
	public static void ptyPair() throws Exception {
		dir = Files.createTempDirectory("serial").toFile();
		// socat links two ptys, A and B, in the temp folder; bytes written to one end are read
		// from the other.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=A", "pty,raw,echo=0,link=B")
				.directory(dir).redirectErrorStream(true).start();
		// Waits up to 50 × 100 ms = 5 s for socat to create both links.
		for (int i = 0; i < 50 && !(new File(dir, "A").exists() && new File(dir, "B").exists()); i++)
			Thread.sleep(100);
		// RXTX only lists ports named in gnu.io.rxtx.SerialPorts, so the pty end has to be added
		// here.
		System.setProperty("gnu.io.rxtx.SerialPorts", new File(dir, "A").getPath());
	}

	@AfterClass
	public static void stop() {
		socat.destroy();
		pairs.forEach(Process::destroy);
	}

	// A pty pair of its own (the module of another test may still read B); the tool's SerialItf is connected to
	// its end A, and its end B is returned as { input, output }.
	private static Object[] pair(String name) throws Exception {
		File a = new File(dir, name + "A"), b = new File(dir, name + "B");
		pairs.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a.getName(), "pty,raw,echo=0,link=" + b.getName())
				.directory(dir).redirectErrorStream(true).start());
		for (int i = 0; i < 50 && !(a.exists() && b.exists()); i++)
			Thread.sleep(100);
		// The new end is appended, not replaced, so ports of earlier pairs stay listed.
		System.setProperty("gnu.io.rxtx.SerialPorts", System.getProperty("gnu.io.rxtx.SerialPorts") + File.pathSeparator + a.getPath());
		SerialItf.sharedInstance().set(a.getPath(), 115200, 8, 1, "None");
		assertTrue(SerialItf.sharedInstance().connect());
		return new Object[] { new FileInputStream(b), new FileOutputStream(b) };
	}

	// A module on end B of a pair of its own, answering what it has read since its last answer.
	private static void module(String name, Function<String, String> answer) throws Exception {
		Object[] b = pair(name);
		InputStream in = (InputStream) b[0];
		OutputStream out = (OutputStream) b[1];
		Thread peer = new Thread(() -> {
			try {
				StringBuilder got = new StringBuilder();
				int c;
				// The stream is read until EOF. got holds everything since the last answer and is
				// cleared after each one.
				while ((c = in.read()) >= 0) {
					got.append((char) c);
					String reply = answer.apply(got.toString());
					// null keeps collecting; an empty answer sends nothing but still clears got.
					if (reply != null) {
						out.write(reply.getBytes());
						out.flush();
						got.setLength(0);
					}
				}
			} catch (Exception e) {
			}
		});
		peer.setDaemon(true);
		peer.start();
	}

	// The module on end B: "+++" -> "a", "a" -> "+ok", "AT+E" -> "+ok".
	private static void module(InputStream in, OutputStream out) {
		try {
			StringBuilder got = new StringBuilder();
			int c;
			while ((c = in.read()) >= 0) {
				got.append((char) c);
				String s = got.toString();
				// "a" must be the whole buffer, which works because got is cleared after the "+++"
				// answer.
				String reply = s.endsWith("+++") ? "a" : s.equals("a") ? "+ok" : s.endsWith("AT+E\n") ? "+ok\r\n\r\n" : null;
				if (reply != null) {
					out.write(reply.getBytes());
					out.flush();
					got.setLength(0);
				}
			}
		} catch (Exception e) {
		}
	}

	@Test(timeout = 20000)
	public void entersCommandModeOverPty() throws Exception {
		File b = new File(dir, "B");
		InputStream in = new FileInputStream(b);
		OutputStream out = new FileOutputStream(b);
		Thread peer = new Thread(() -> module(in, out));
		peer.setDaemon(true);
		peer.start();

		SerialItf itf = SerialItf.sharedInstance();
		itf.set(new File(dir, "A").getPath(), 115200, 8, 1, "None");
		assertTrue("the pty opens under its own (lower-case) name", itf.connect());
		DeviceSerial serial = new DeviceSerial();
		assertEquals(1, serial.checkDevice());
		assertTrue(serial.isIncmd());
		itf.disconnect();
		assertFalse("disconnect returns and closes the port", itf.isConnected());
	}

	@Test(timeout = 30000)
	public void getinCmdAfterEportAnswer() throws Exception {
		// The count is an array so the lambda can change it.
		int[] plus = { 0 };
		// the first "+++" meets an EPORT firmware; the next is echoed, and "AT+E" gets "+ok"
		module("eport", s -> s.endsWith("+++") ? (++plus[0] == 1 ? "EPORT" : "+++")
				: s.endsWith("AT+E\n") ? "+ok\r\n\r\n" : s.endsWith("\n") ? "" : null);
		try {
			DeviceSerial serial = new DeviceSerial();
			// After the EPORT answer checkDevice gives -1, and sycGetinCmd then gets in with the
			// next "+++".
			assertEquals(-1, serial.checkDevice());
			assertTrue(serial.sycGetinCmd());
		} finally {
			SerialItf.sharedInstance().disconnect();
		}
	}

	@Test(timeout = 60000)
	public void xmodemResendsTheShortLastBlockOnNak() throws Exception {
		Object[] b = pair("xmodem");
		InputStream in = (InputStream) b[0];
		OutputStream out = (OutputStream) b[1];
		// 1500 bytes are one full 1024-byte block and a short block of 476. The receiver NAKs the
		// second block once, so the short block is sent twice.
		byte[] data = new byte[1500];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		byte[] got = new byte[2048];
		// XMODEM-1K receiver: "C" until a packet comes, ACK the first packet, NAK the second once, ACK the EOT
		Thread receiver = new Thread(() -> {
			try {
				// A XMODEM-1K packet is 1029 bytes: STX, block number, its complement, 1024 data
				// bytes, and a 2-byte CRC.
				byte[] pkt = new byte[1029];
				int packets = 0, nak = 0;
				while (true) {
					// 'C' asks for CRC mode. It is sent once a second, but only until the first
					// packet arrives.
					while (in.available() == 0) {
						if (packets == 0) {
							out.write('C');
							out.flush();
						}
						Thread.sleep(packets == 0 ? 1000 : 10);
					}
					int first = in.read();
					// 0x04 is EOT, answered with ACK (0x06). 0x15 below is NAK.
					if (first == 0x04) {
						out.write(0x06);
						out.flush();
						return;
					}
					pkt[0] = (byte) first;
					for (int n = 1; n < pkt.length;)
						n += in.read(pkt, n, pkt.length - n);
					// nak++ == 0 holds only on the first arrival of the second block.
					if (packets == 1 && nak++ == 0) {
						out.write(0x15);
					} else {
						// The data follow the 3 header bytes. The padding past 1500 bytes is cut
						// off by copyOf below.
						System.arraycopy(pkt, 3, got, packets * 1024, 1024);
						packets++;
						out.write(0x06);
					}
					out.flush();
				}
			} catch (Exception e) {
			}
		});
		receiver.setDaemon(true);
		receiver.start();
		try {
			assertTrue(Xmodem.sharedInstance().send(data, data.length, null, false));
			receiver.join(5000);
			assertArrayEquals(data, Arrays.copyOf(got, data.length));
		} finally {
			SerialItf.sharedInstance().disconnect();
		}
	}
}
