/*
 * SerialModule: stands in for an HF serial-to-network module (4G / GPRS class) on a serial line, for the desktop
 * program's serial tool (iotservice.ui.serial.FrmMainSerail). It reads and writes one end of a socat pty
 * pair with plain file streams; the tool opens the other end through gnu.io.
 *
 * Start (from the repository root):
 *   socat pty,raw,echo=0,link=/tmp/A pty,raw,echo=0,link=/tmp/B &
 *   java stubs/SerialModule.java /tmp/B [PID]        PID: the module type it reports, default HF2411 (G10: two UARTs)
 *   xvfb-run -a java -Dgnu.io.rxtx.SerialPorts=/tmp/A -cp "$CP" iotservice.IOTService
 *
 * What it answers (the AT dialogue of DeviceSerial):
 *   "+++" -> "a", then "a" -> "+ok": command mode. In command mode "+++" gets no answer and a line that is not
 *   AT+... gets +ERR=-1. Replies end with \r\n\r\n.
 *   AT+XXX -> +ok=<value kept>; AT+XXX=args -> keeps args, +ok. The per-UART and per-socket commands (HEART, UART,
 *   NETP, ...) take the UART number or socket letter first: AT+NETP=A asks, AT+NETP=A,1,TCP,... sets, and the
 *   answer carries the number or letter again. Unknown command: +ERR=-2; setting a read-only value: +ERR=-5.
 *   AT+FLSPARA lists the flash parameters as key,type,value lines; AT+FLSPARA=key,type,value ... AT+FLSPARA=END sets.
 *   AT+UPGRADE and AT+SCRIPT=file: +ok, then XMODEM-1K receive (C, ACK each good packet, ACK the EOT); it keeps what
 *   it received and prints its size and MD5. After a firmware upgrade it restarts (leaves command mode).
 *   AT+GOTA=url: fetches the url (loopback addresses only), answers GOTA:<n> progress lines while it takes it, then +ok.
 *   AT+ENTM leaves command mode; AT+Z restarts; AT+RELD takes back the factory values and restarts; AT+CFGTF makes
 *   the current values the factory values.
 */

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SerialModule {
	// asked with the UART number / socket letter as first argument
	static final Set<String> INDEXED = Set.of("HEART", "UARTTM", "MODBUS", "UART", "NETP", "NREGSND", "NREGDT",
			"NREGEN", "NETPID", "NETPIDEN", "NETPLK", "TCPTO", "NETPENC", "LOCATE");
	static final Set<String> READONLY = Set.of("PID", "PCID", "WSMAC", "GVER", "GSLQ", "IMEI", "ICCID", "VER", "NETPLK");

	static Map<String, String> factory = new LinkedHashMap<>();
	static Map<String, String[]> flsFactory = new LinkedHashMap<>();
	static Map<String, String> kept;
	static Map<String, String[]> fls;
	static List<String[]> flsPending = new ArrayList<>();
	static byte[] firmware, script, gotaImage;

	static final LinkedBlockingQueue<Integer> in = new LinkedBlockingQueue<>();
	static OutputStream out;
	static boolean cmdMode = false;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("usage: java stubs/SerialModule.java <pty, e.g. /tmp/B> [PID]");
			return;
		}
		String pid = args.length > 1 ? args[1] : "HF2411";
		String[][] init = {
				{ "PID", pid }, { "PCID", "" }, { "LOCATE=0", "0,113.9365000,22.5431000" }, { "APN", "CMNET,," },
				{ "WSMAC", "F0FE6B2A3B4C" }, { "GVER", "EC20CEFAGR06A03M4G" }, { "GSLQ", "1,25" },
				{ "IMEI", "866123045678901" }, { "ICCID", "89860012345678901234" },
				{ "HEART=1", "1,0" }, { "UARTTM=1", "1,50" }, { "MODBUS=1", "1,off" }, { "UART=1", "1,115200,8,1,NONE,NFC" },
				{ "HEART=2", "2,0" }, { "UARTTM=2", "2,50" }, { "MODBUS=2", "2,off" }, { "UART=2", "2,115200,8,1,NONE,NFC" },
				{ "HTPTP", "POST" }, { "HTPURL", "/,1.1" }, { "HTPHEAD", "Accept:text/html<CRLF>" },
				{ "WEBSOCKET", "30,/,ws" }, { "MQTOPIC", "%IMEI/up,%IMEI/down" }, { "MQLOGIN", "user,pass" },
				{ "MQID", "%IMEI" }, { "TOPIC", "/$PRODUCT_KEY$/$DEVICE_NAME$/user/update,/$PRODUCT_KEY$/$DEVICE_NAME$/user/get" },
				{ "DEVICE", "dev,secret" }, { "PRODUCT", "pk" }, { "ACCESS", "0" },
				{ "VER", "1.08.12" }, { "HOST", pid }, { "WEL", "" }, { "IOTEN", "off" }, { "SMSID", "0000,1," } };
		for (String[] kv : init)
			factory.put(kv[0], kv[1]);
		for (String s : new String[] { "A", "B", "C" }) {
			factory.put("NETP=" + s, s.equals("A") ? "A,1,TCP,127.0.0.1,8899,long" : s + ",1,off");
			for (String[] kv : new String[][] { { "HEART", "0" }, { "NREGSND", "link" }, { "NREGDT", "" },
					{ "NREGEN", "off" }, { "NETPID", "" }, { "NETPIDEN", "off" }, { "NETPLK", "off" },
					{ "TCPTO", "300" }, { "NETPENC", "Disable" } })
				factory.put(kv[0] + "=" + s, s + "," + kv[1]);
		}
		for (String[] p : new String[][] { { "FLASHMAGIC", "1", "1" }, { "DEVNAME", "2", "meter-01" },
				{ "DEVADDR", "3", "01 0A" }, { "UPLOADEN", "4", "1" }, { "POLLTIME", "1", "60" } })
			flsFactory.put(p[0], new String[] { p[1], p[2] });
		kept = new LinkedHashMap<>(factory);
		fls = copy(flsFactory);

		InputStream fin = new FileInputStream(args[0]);
		out = new FileOutputStream(args[0]);
		Thread reader = new Thread(() -> {
			byte[] buf = new byte[4096];
			try {
				int n;
				while ((n = fin.read(buf)) > 0)
					for (int i = 0; i < n; i++)
						in.add(buf[i] & 0xff);
			} catch (IOException e) {
			}
			log("line closed");
			System.exit(0);
		});
		reader.setDaemon(true);
		reader.start();
		log("module " + pid + " on " + args[0]);

		StringBuilder line = new StringBuilder();
		int plus = 0;
		while (true) {
			int b = in.take();
			if (!cmdMode) {
				// transparent mode: the data would go to the network; "+++" asks for command mode
				plus = b == '+' ? plus + 1 : 0;
				if (plus < 3)
					continue;
				plus = 0;
				send("a");
				int a = read(3000);
				if (a == 'a') {
					send("+ok");
					cmdMode = true;
					line.setLength(0);
					log("command mode");
				}
				continue;
			}
			if (b == '\n') {
				String l = line.toString();
				line.setLength(0);
				log("< " + l);
				command(l);
			} else if (b != '\r')
				line.append((char) b);
		}
	}

	static void command(String l) throws Exception {
		l = new String(l.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		if (!l.regionMatches(true, 0, "AT+", 0, 3)) {
			reply("+ERR=-1");
			return;
		}
		int eq = l.indexOf('=');
		String name = (eq < 0 ? l.substring(3) : l.substring(3, eq)).toUpperCase();
		String args = eq < 0 ? null : l.substring(eq + 1);
		switch (name) {
		case "E":
			reply("+ok");
			return;
		case "ENTM":
			reply("+ok");
			cmdMode = false;
			return;
		case "Z":
			restart();
			return;
		case "RELD":
			reply("+ok");
			kept = new LinkedHashMap<>(factory);
			fls = copy(flsFactory);
			log("factory values taken back");
			restart();
			return;
		case "CFGTF":
			factory = new LinkedHashMap<>(kept);
			flsFactory = copy(fls);
			reply("+ok");
			log("current values kept as factory values");
			return;
		case "FLSPARA":
			if (args == null) {
				StringBuilder sb = new StringBuilder("+ok\r\n");
				for (Map.Entry<String, String[]> e : fls.entrySet())
					sb.append(e.getKey()).append(',').append(e.getValue()[0]).append(',').append(e.getValue()[1]).append("\r\n");
				reply(sb.toString());
			} else if (args.equals("END")) {
				for (String[] p : flsPending)
					fls.put(p[0], new String[] { p[1], p[2] });
				log(flsPending.size() + " flash parameters set");
				flsPending.clear();
				reply("+ok");
			} else {
				String[] p = args.split(",", 3);
				if (p.length < 3) {
					reply("+ERR=-4");
					return;
				}
				flsPending.add(p);
				reply("+ok");
			}
			return;
		case "UPGRADE":
			reply("+ok");
			firmware = xmodemReceive("firmware");
			if (firmware != null)
				restart();
			return;
		case "SCRIPT":
			reply("+ok");
			byte[] s = xmodemReceive("script " + args);
			if (s != null)
				script = s;
			return;
		case "GOTA":
			gota(args);
			return;
		}
		String key = name, value = args;
		if (args != null && INDEXED.contains(name)) {
			int c = args.indexOf(',');
			key = name + "=" + (c < 0 ? args : args.substring(0, c));
			if (c < 0)
				value = null;
		}
		if (!kept.containsKey(key))
			reply("+ERR=-2");
		else if (value == null)
			reply("+ok=" + kept.get(key));
		else if (READONLY.contains(name))
			reply("+ERR=-5");
		else {
			kept.put(key, value);
			reply("+ok");
		}
	}

	static void restart() {
		cmdMode = false;
		log("restart");
	}

	// XMODEM(-1K, CRC) receive; null when the sender gives up or stays silent
	static byte[] xmodemReceive(String what) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int expect = 1, tries = 0;
		boolean started = false;
		long nextC = System.currentTimeMillis() + 1000;
		while (true) {
			long now = System.currentTimeMillis();
			int b = read(started ? 10000 : Math.max(1, nextC - now));
			if (b < 0) {
				if (started || ++tries > 20) {
					log("xmodem: " + what + " not received");
					return null;
				}
				if (System.currentTimeMillis() >= nextC) {
					send("C");
					nextC = System.currentTimeMillis() + 3000;
				}
				continue;
			}
			if (b == 0x04) { // EOT
				send("\u0006");
				byte[] d = data.toByteArray();
				int n = d.length;
				while (n > 0 && (d[n - 1] == 0 || d[n - 1] == 0x1a))
					n--;
				d = Arrays.copyOf(d, n);
				log("xmodem: " + what + " received, " + (expect - 1) + " packets, " + n + " bytes without the padding, MD5 " + md5(d));
				return d;
			}
			if (b == 0x18) { // CAN
				log("xmodem: cancelled");
				return null;
			}
			if (b != 0x01 && b != 0x02)
				continue;
			started = true;
			int size = b == 0x02 ? 1024 : 128;
			byte[] p = new byte[size + 4];
			boolean ok = true;
			for (int i = 0; i < p.length && ok; i++) {
				int x = read(2000);
				if (x < 0)
					ok = false;
				else
					p[i] = (byte) x;
			}
			int blk = p[0] & 0xff;
			ok = ok && (blk + (p[1] & 0xff)) == 255
					&& crc16(p, 2, size) == (((p[size + 2] & 0xff) << 8) | (p[size + 3] & 0xff));
			if (ok && blk == (expect & 0xff)) {
				data.write(p, 2, size);
				expect++;
				send("\u0006");
			} else if (ok && blk == ((expect - 1) & 0xff)) {
				send("\u0006"); // the same packet again
			} else {
				while (read(200) >= 0)
					;
				send("\u0015"); // NAK
			}
		}
	}

	static int crc16(byte[] b, int off, int len) {
		int crc = 0;
		for (int i = off; i < off + len; i++) {
			crc ^= (b[i] & 0xff) << 8;
			for (int k = 0; k < 8; k++)
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xffff : (crc << 1) & 0xffff;
		}
		return crc;
	}

	// G-UART firmware over the air: only from a loopback address
	static void gota(String url) throws Exception {
		byte[] img;
		try {
			URL u = new URL(url);
			String h = u.getHost();
			if (!h.equals("localhost") && !h.matches("127(\\.\\d{1,3}){3}"))
				throw new IOException("not a loopback address: " + h);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			if (c.getResponseCode() != 200)
				throw new IOException("HTTP " + c.getResponseCode());
			try (InputStream is = c.getInputStream()) {
				img = is.readAllBytes();
			}
		} catch (Exception e) {
			log("GOTA: " + e);
			reply("+ERR=-4");
			return;
		}
		// the 4G part takes the image in tenths; one progress line each
		for (int done = 1; done <= 10; done++) {
			send("GOTA:" + (img.length * done / 10) * 100 / Math.max(1, img.length) + "\r\n");
			Thread.sleep(300);
		}
		gotaImage = img;
		log("GOTA: " + url + ", " + img.length + " bytes, MD5 " + md5(img));
		reply("+ok");
	}

	static Map<String, String[]> copy(Map<String, String[]> m) {
		Map<String, String[]> r = new LinkedHashMap<>();
		m.forEach((k, v) -> r.put(k, v.clone()));
		return r;
	}

	static int read(long ms) throws InterruptedException {
		Integer b = in.poll(ms, TimeUnit.MILLISECONDS);
		return b == null ? -1 : b;
	}

	static void reply(String s) throws IOException {
		log("> " + s.replace("\r\n", "|"));
		send(s + "\r\n\r\n");
	}

	static void send(String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	static String md5(byte[] d) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(d))
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static void log(String s) {
		System.out.println(s);
	}
}
