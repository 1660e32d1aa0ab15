package util;

import gnu.io.CommPortIdentifier;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.json.JSONObject;

public class EUtil {

	private static final SecureRandom rand = new SecureRandom();
	private static final String UUID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	//decimal string to int, 0 when not a number
	public static int strToi(String s) {
		Integer v = strToInt(s);
		return v == null ? 0 : v;
	}

	//decimal string to Integer, null when not a number
	public static Integer strToInt(String s) {
		if (s == null) return null;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	//digits only, else -1
	public static int strTopi(String s) {
		if (!isNumber(s)) return -1;
		Integer v = strToInt(s);
		return v == null ? -1 : v;
	}

	public static double strTof(String s) {
		if (s == null) return 0;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isNumber(String s) {
		return s != null && s.matches("[0-9]+");
	}

	public static boolean doubleEqual(double a, double b) {
		return Math.abs(a - b) < 1e-7;
	}

	//uniform in [min, max)
	public static int random(int min, int max) {
		return min + rand.nextInt(max - min);
	}

	public static String createUUID() {
		return createUUID(32);
	}

	public static String createUUID(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append(UUID_CHARS.charAt(rand.nextInt(UUID_CHARS.length())));
		}
		return sb.toString();
	}

	public static byte[] stringToByte(String s, String charset) {
		if (s == null) return new byte[0];
		try {
			return s.getBytes(charset);
		} catch (Exception e) {
			return s.getBytes();
		}
	}

	public static String byteToString(byte[] b, String charset) {
		if (b == null) return null;
		try {
			return new String(b, charset);
		} catch (Exception e) {
			return new String(b);
		}
	}

	//the remaining bytes of the buffer, which keeps its position
	public static String getString(ByteBuffer buffer) {
		ByteBuffer dup = buffer.duplicate();
		byte[] b = new byte[dup.remaining()];
		dup.get(b);
		return byteToString(b, "utf-8");
	}

	//sum of the unsigned bytes, chained over reads by init
	public static long checkSum32(byte[] b, int len, long init) {
		long sum = init;
		for (int i = 0; i < len; i++) {
			sum += b[i] & 0xFF;
		}
		return sum & 0xFFFFFFFFL;
	}

	public static String jsonGetString(JSONObject json, String key) {
		Object o = jsonGet(json, key);
		return o == null ? null : o.toString();
	}

	public static Integer jsonGetInteger(JSONObject json, String key) {
		Object o = jsonGet(json, key);
		if (o instanceof Number) return ((Number) o).intValue();
		return o == null ? null : strToInt(o.toString());
	}

	public static Double jsonGetDouble(JSONObject json, String key) {
		Object o = jsonGet(json, key);
		if (o instanceof Number) return ((Number) o).doubleValue();
		if (o == null) return null;
		try {
			return Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Object jsonGet(JSONObject json, String key) {
		if (json == null || key == null) return null;
		Object o = json.opt(key);
		return JSONObject.NULL.equals(o) ? null : o;
	}

	public static long getNowMillis() {
		return System.currentTimeMillis();
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static String getTimeString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date == null ? new Date() : date);
	}

	public static String getTimeSecString(Date date) {
		return getTimeString(date);
	}

	public static String getDateString(Date date) {
		return getTimeString(date);
	}

	public static String getTimeMsString() {
		return getTimeMsString(getNowMillis());
	}

	public static String getTimeMsString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
	}

	public static void lock(Semaphore sem) {
		sem.acquireUninterruptibly();
	}

	public static boolean lock(Semaphore sem, int ms) {
		try {
			return sem.tryAcquire(ms, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	//binary semaphore: release only when nobody holds a permit yet
	public static boolean unlock(Semaphore sem) {
		synchronized (sem) {
			if (sem.availablePermits() != 0) return false;
			sem.release();
			return true;
		}
	}

	public static String getWorkHome() {
		String home = System.getProperty("user.dir").replace('\\', '/');
		while (home.length() > 1 && home.endsWith("/")) {
			home = home.substring(0, home.length() - 1);
		}
		return home;
	}

	public static boolean fileExist(String path) {
		return path != null && new File(path).isFile();
	}

	public static boolean foldExist(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static void fileRemove(String path) {
		if (fileExist(path)) new File(path).delete();
	}

	public static void createPath(String path) {
		new File(path).mkdirs();
	}

	public static void createDocumentPath(String path) {
		createPath(path);
	}

	public static byte[] fileReadByte(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static String fileChoose(String dir, String ext) {
		JFileChooser chooser = new JFileChooser(dir);
		chooser.setFileFilter(new FileNameExtensionFilter("*." + ext, ext));
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return "";
		return chooser.getSelectedFile().getAbsolutePath();
	}

	public static void textEnable(JTextField txt) {
		txt.setEnabled(true);
		txt.setEditable(true);
	}

	public static void textDisable(JTextField txt) {
		txt.setEnabled(false);
	}

	//r's size centred on (cx, cy), kept on the screen
	public static Rectangle uiBoundFit(double cx, double cy, Rectangle r) {
		Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		int x = (int) (cx - r.width / 2.0);
		int y = (int) (cy - r.height / 2.0);
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - r.width));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - r.height));
		return new Rectangle(x, y, r.width, r.height);
	}

	public static boolean isIpAddress(String ip) {
		if (ip == null) return false;
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) return false;
		for (String p : parts) {
			if (!isNumber(p) || p.length() > 3 || Integer.parseInt(p) > 255) return false;
		}
		return true;
	}

	public static long strIpToInt(String ip) {
		String[] parts = ip.split("\\.");
		long v = 0;
		for (String p : parts) {
			v = (v << 8) | Integer.parseInt(p);
		}
		return v;
	}

	//network part of ip, 0 when ip or mask is invalid
	public static long netZone(String ip, String mask) {
		if (!isIpAddress(ip) || !isIpAddress(mask)) return 0;
		return strIpToInt(ip) & strIpToInt(mask);
	}

	//this PC's IPv4 address that peerIp can reach
	public static String getServerIp(String peerIp) {
		if (peerIp != null && peerIp.startsWith("127.")) return "127.0.0.1";
		String first = null;
		for (InterfaceAddress ia : getIpv4Addresses()) {
			InetAddress addr = ia.getAddress();
			if (addr.isLoopbackAddress()) continue;
			String ip = addr.getHostAddress();
			if (first == null) first = ip;
			if (isIpAddress(peerIp)) {
				int prefix = ia.getNetworkPrefixLength();
				long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
				if ((strIpToInt(ip) & mask) == (strIpToInt(peerIp) & mask)) return ip;
			}
		}
		return first;
	}

	public static String[] getHostIpList() {
		ArrayList<String> list = new ArrayList<String>();
		for (InterfaceAddress ia : getIpv4Addresses()) {
			list.add(ia.getAddress().getHostAddress());
		}
		if (list.isEmpty()) list.add("127.0.0.1");
		return list.toArray(new String[0]);
	}

	private static ArrayList<InterfaceAddress> getIpv4Addresses() {
		ArrayList<InterfaceAddress> list = new ArrayList<InterfaceAddress>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp()) continue;
				for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
					if (ia.getAddress() instanceof Inet4Address) list.add(ia);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static String[] getPcUartList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers();
			while (ports.hasMoreElements()) {
				CommPortIdentifier id = (CommPortIdentifier) ports.nextElement();
				if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) list.add(id.getName());
			}
		} catch (Throwable e) {
		}
		return list.toArray(new String[0]);
	}
}
