// Stand-in for an HF serial-to-network module (WiFi / Ethernet / 4G) as the desktop program (iotservice.IOTService)
// and the factory upgrade program (upgrade.Upgrade) see it on the LAN, and, when told, on the cloud server (dalnovel).
//
// LAN: UDP <ip>:48899, every answer goes to the sender's address and port. It keeps a small state: type, MAC,
// version, customer id, host name, the SYS / UART / SOCK / DEVICE (Modbus) configuration under the JSON keys the tool
// reads (iotservice.device.jcmd.JcmdGetConfig), flash parameters, a script, Modbus register values, a network log
// (iotservice.nlog format, see data/nlog/parsefile.jsn), a factory setting. It answers:
//   the scan JSON ("Agent", from a sender inside its configured subnet) with {"Agent":0,"Type","MAC","Version",
//     "Uptime":"<d> Day hh:mm:ss","HostName","CustomerID"};
//   JCMD 10001 status, 10003 config (paged with "Remain" by sections when an answer passes 1000 bytes; the tool
//     asks for the next page with {"CID":<answer CID>,"Remain":1}), 10005 set (kept; SOCK "Delete":1 and DEVICE
//     "Delete"/"del" remove), 10007 XML of that configuration (answer with "Remain":1; the tool's Remain request
//     gets "xml start\r\n", chunks, "xml end"), 10009 XML set (the tool then sends such chunks; it restarts after them unless
//     "Restart":0; "Fsetting":1 also makes it the factory setting), 10013 script ({Length, CheckSum}, "Remain":1,
//     then the raw bytes), 10015 script set ({Length, CheckSum} then Length raw bytes), 10011 WiFi scan (the access
//     points given with --ap), 10017 factory setting Set / Clear, 10019 / 10021 flash parameters (ParaList), 10023
//     network log (answer, then the raw bytes), 20001 reload (back to the factory setting, then restart), 20003
//     restart, 20005 upgrade (GETs the URL, on loopback only; for APP the new version is the last
//     "digits.digits..." of the file name), 20009 / 20011 Modbus read / write (kept register values), 20007 {Type}
//     -> {"CID":20008,"Type","RC"} once that job (app, web, cfg, script, reload) is done;
//   "IOTWORKSHOP" probe -> "IOTWORKSHOP" + AESCrypt(MAC, type, IP, gateway, DNS, DHCP, mask); the IP-set frame for
//     its MAC: it takes the address and, when it is a loopback address, binds there (fast IP setting);
//   a virtual path: a SOCK with Protocol UDP-CLIENT and VcomEn 1..6 opens a UDP socket from <ip>:LocalPort towards
//     Server:ServerPort, sends the VPathProto module confirm ("hfvcmd", 'C', vpIdx, flags 0), answers heartbeats 'H' with a
//     confirm, the hello 22026 with 22028, and sends every other datagram back (serial pins tied together).
// Cloud (--cloud host[:port] --user <userKey>): LowProto frames to the server's UDP port (49899): login 10010 on
// channel 0 until 10011 gives the SID, an empty heartbeat frame every --beat seconds (login again when unanswered),
// JCMD on channel 1 answered as on the LAN (file chunks with their 2-byte offsets), 22022 -> 22010, 22011 keeps the
// path's SID and peer, path data on channel 2 / 3 handled as above and answered on channel 3; 20024 upgrades as 20005.
//
// Start (from the repository root, after the build; CP=target/classes:$(cat target/cp.txt)):
//   java -cp "$CP" stubs/Device.java [--ip 127.0.0.2] [--type HF2211] [--mac ACCF23000002] [--version 1.45]
//        [--cust <customer id>] [--host <host name>] [--net <ip>/<mask>] [--ap SSID,channel,rssi,security]...
//        [--cloud 127.0.0.1[:49899] --user USERKEY000000001] [--beat 30]
// --net starts it with another IP configuration (a module from another subnet: only the IOTWORKSHOP probe finds it).
// What it receives and does is logged on standard error.
import common.LowInfo;
import common.LowProto;
import util.AESCrypt;
import util.EUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Device {
	static final int PORT = 48899;
	static final byte[] WORKSHOP = "IOTWORKSHOP".getBytes(StandardCharsets.US_ASCII);
	static final byte[] HFVCMD = "hfvcmd".getBytes(StandardCharsets.US_ASCII);
	static final int PAGE = 1000;

	// identity
	static String ip = "127.0.0.2", type = "HF2211", mac, version = "1.45", cust, host, host0;
	static List<String[]> aps = new ArrayList<>();
	static long bootMillis = System.currentTimeMillis();

	// configuration, as the tool reads it
	static JSONObject sys;
	static JSONObject[] uart;
	static LinkedHashMap<String, JSONObject> socks = new LinkedHashMap<>();
	static LinkedHashMap<String, JSONObject> mdevs = new LinkedHashMap<>();
	static JSONObject factory;           // the factory setting (10017 Set), the start configuration until then
	static JSONArray paraList = new JSONArray();
	static byte[] script = new byte[0];
	static Map<String, JSONArray> registers = new HashMap<>();
	static Map<String, long[]> sockCount = new HashMap<>(); // recv bytes, recv frames, sent bytes, sent frames

	// jobs and transfers
	static Map<String, Integer> done = new HashMap<>();  // 20007: job type -> RC
	static List<Runnable> remain = new ArrayList<>();      // what the next {"CID":remainCid,"Remain":1} gets
	static int remainCid;
	static ByteArrayOutputStream xmlIn;                   // 10009 .. "xml end"
	static boolean xmlRestart, xmlFsetting;
	static byte[] scriptIn;                               // 10015
	static int scriptGot;
	static long scriptSum;

	// network log
	static ByteArrayOutputStream nlog = new ByteArrayOutputStream();
	static long ntpTime;
	static Map<String, Integer> noteIds = new HashMap<>();

	static DatagramSocket lan;
	static Map<String, VPathSock> vpaths = new HashMap<>();

	// cloud
	static String cloudHost, userKey;
	static int cloudPort = 49899, beat = 30;
	static DatagramSocket cloud;
	static volatile String sid = LowProto.SID_NONE;
	static volatile long lastCloudRecv;
	static int sn = 0;
	static Map<String, String[]> cloudPaths = new HashMap<>(); // path SID -> sock name, peer ip, peer port

	/** Where an answer goes: the LAN sender, or the cloud (channel 1, file chunks with 2-byte offsets). */
	interface Out {
		void send(byte[] b);
		boolean remote();
	}

	public static void main(String[] args) throws Exception {
		String net = null;
		for (int i = 0; i < args.length - 1; i += 2) {
			String k = args[i], v = args[i + 1];
			switch (k) {
			case "--ip": ip = v; break;
			case "--type": type = v; break;
			case "--mac": mac = v.toUpperCase().replace(":", ""); break;
			case "--version": version = v; break;
			case "--cust": cust = v; break;
			case "--host": host = v; break;
			case "--net": net = v; break;
			case "--ap": aps.add(v.split(",")); break;
			case "--cloud": cloudHost = v; break;
			case "--user": userKey = v; break;
			case "--beat": beat = Integer.parseInt(v); break;
			default: throw new IllegalArgumentException("unknown option " + k);
			}
		}
		if (!InetAddress.getByName(ip).isLoopbackAddress()) throw new IllegalArgumentException("--ip must be loopback");
		if (mac == null) {
			byte[] a = InetAddress.getByName(ip).getAddress();
			mac = String.format("ACCF23%02X%02X%02X", a[1] & 0xFF, a[2] & 0xFF, a[3] & 0xFF);
		}
		if (cust == null) cust = type;
		if (host == null) host = type + "-" + mac.substring(8);
		host0 = host;
		defaults(net);
		factory = snapshot();
		boot();
		lan = new DatagramSocket(new InetSocketAddress(ip, PORT));
		log("%s %s MAC %s version %s on %s:%d", type, host, mac, version, ip, PORT);
		if (cloudHost != null) startCloud();
		byte[] buf = new byte[65536];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			DatagramSocket s = lan;
			try {
				s.receive(p);
			} catch (Exception e) {
				if (s != lan) continue; // rebound to a new address
				throw e;
			}
			byte[] b = Arrays.copyOf(p.getData(), p.getLength());
			final InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
			final DatagramSocket via = s;
			handle(b, new Out() {
				public void send(byte[] d) {
					try { via.send(new DatagramPacket(d, d.length, from)); } catch (Exception e) { log("send: %s", e); }
				}
				public boolean remote() { return false; }
			}, from.getAddress().getHostAddress());
		}
	}

	// ------------------------------------------------------------------ configuration
	static boolean wifi() {
		return Arrays.asList("EG46", "HF9610", "HF6208", "HF2211", "EW10", "EW11", "HF2221", "HF9624", "HF2421",
				"HF2421G", "HF8102", "HF8104", "HF8104G", "HF8104W", "HF2321").contains(type);
	}

	static boolean mobile() {
		return Arrays.asList("HF2611", "HF2411", "G43", "EG41", "HF6408", "HF9624", "EG45", "EG46", "HF2421",
				"HF2421G", "G10", "HF2111A", "G11", "G12", "EG10", "EG11", "HF8102", "HF8104", "HF8104G", "HF2321")
				.contains(type);
	}

	static int uartCount() {
		if (Arrays.asList("HF5122", "HF2221", "HF9624", "HF2421", "HF2421G", "HF2321", "G10", "G11").contains(type)) return 2;
		if (type.equals("HF5182")) return 8;
		return 1;
	}

	static void defaults(String net) throws Exception {
		String cip = ip, mask = "255.0.0.0";
		if (net != null) {
			String[] s = net.split("/");
			cip = s[0];
			mask = s.length > 1 ? s[1] : "255.255.255.0";
		}
		host = host0;
		sys = new JSONObject().put("User", "admin").put("Password", "admin").put("HostName", host)
				.put("DhcpEn", net == null ? 1 : 0).put("IpAddr", cip).put("Mask", mask).put("GateWay", gateway(cip))
				.put("Dns", gateway(cip)).put("TelnetEn", 0).put("TelnetPort", 23).put("TelnetEcho", 0)
				.put("WebEn", 1).put("WebPort", 80).put("ntpEn", 0).put("ntpServer", "").put("ntpPort", 123)
				.put("ntpGmt", 8);
		if (wifi()) {
			sys.put("WiFiMode", "STA").put("NetworkMode", "Router").put("WiFiAPSSID", host).put("WiFiAPKey", "")
					.put("WiFiAPCH", 6).put("WiFiSTASSID", aps.isEmpty() ? "" : aps.get(0)[0]).put("WiFiSTAKey", "")
					.put("LanIpAddress", "10.10.100.254").put("LanMarsk", "255.255.255.0").put("LanDhcpEn", 1)
					.put("EthernetMode", "WAN");
		}
		if (mobile()) sys.put("APN", "").put("APNAuth", 0).put("APNUser", "").put("APNPasswd", "");
		uart = new JSONObject[uartCount()];
		for (int i = 0; i < uart.length; i++) {
			uart[i] = new JSONObject().put("UartID", i).put("Baudrate", 115200).put("Databits", 8).put("Stopbits", 1)
					.put("Parity", "NONE").put("BufSize", 512).put("FlowCtrl", 0).put("SoftwareFlowCtrl", 0)
					.put("Xon", "11").put("Xoff", "13").put("UartProto", "NONE").put("GapTime", 50)
					.put("FrameLen", 1024).put("FrameTime", 100).put("TagEnable", 0).put("TagHead", "00")
					.put("TagTail", "00");
		}
		socks.clear();
		mdevs.clear();
		JSONObject netp = new JSONObject().put("Name", "netp").put("Protocol", "TCP-SERVER").put("Server", "0.0.0.0")
				.put("ServerPort", 0).put("LocalPort", 8899).put("BufSize", 512).put("KeepAlive", 60)
				.put("Timeout", 0).put("Security", "Disable").put("SecuKey", "").put("ConnectMode", "Always")
				.put("Rout", uart.length > 1 ? "uart0" : "uart").put("VcomEn", 0);
		if (Arrays.asList("HF2611", "HF2411", "G43", "EG41", "HF6408", "G10", "HF2111A", "G11", "G12", "EG10", "EG11")
				.contains(type)) { // G-port modules: sockets A, B, C
			for (String n : new String[] { "A", "B", "C" })
				socks.put(n, new JSONObject(netp.toString()).put("Name", n).put("Protocol", "OFF").put("Rout", "uart"));
		} else {
			socks.put("netp", netp);
		}
	}

	static String gateway(String a) {
		String[] s = a.split("\\.");
		return s[0] + "." + s[1] + "." + s[2] + ".1";
	}

	static JSONObject snapshot() {
		JSONObject s = new JSONObject().put("SYS", new JSONObject(sys.toString()));
		JSONArray u = new JSONArray(), k = new JSONArray(), d = new JSONArray();
		for (JSONObject o : uart) u.put(new JSONObject(o.toString()));
		for (JSONObject o : socks.values()) k.put(new JSONObject(o.toString()));
		for (JSONObject o : mdevs.values()) d.put(new JSONObject(o.toString()));
		return s.put("UART", u).put("SOCK", k).put("DEVICE", d);
	}

	// whole: the SYS section replaces the one kept (factory setting, reload); else its keys are set (an XML file)
	static void restore(JSONObject s, boolean whole) {
		closePaths();
		if (s.has("SYS")) {
			if (whole) sys = new JSONObject();
			JSONObject in = s.getJSONObject("SYS");
			for (String k : in.keySet()) sys.put(k, in.get(k));
			host = sys.optString("HostName", host);
		}
		if (s.has("UART")) {
			JSONArray u = s.getJSONArray("UART");
			for (int i = 0; i < u.length(); i++) setUart(u.getJSONObject(i));
		}
		if (s.has("SOCK") && (whole || s.getJSONArray("SOCK").length() > 0)) {
			socks.clear();
			JSONArray k = s.getJSONArray("SOCK");
			for (int i = 0; i < k.length(); i++) socks.put(k.getJSONObject(i).getString("Name"), new JSONObject(k.getJSONObject(i).toString()));
		}
		if (s.has("DEVICE") && (whole || s.getJSONArray("DEVICE").length() > 0)) {
			mdevs.clear();
			JSONArray d = s.getJSONArray("DEVICE");
			for (int i = 0; i < d.length(); i++) mdevs.put(mdName(d.getJSONObject(i)), new JSONObject(d.getJSONObject(i).toString()));
		}
		openPaths();
	}

	static String mdName(JSONObject o) {
		return o.has("name") ? o.getString("name") : o.optString("nm");
	}

	static void setUart(JSONObject in) {
		int id = in.optInt("UartID", 0);
		if (id < 0 || id >= uart.length) return;
		for (String k : in.keySet()) {
			Object v = in.get(k);
			if (k.equals("HeartBeatType") && v instanceof String) v = ((String) v).equalsIgnoreCase("ASCII") ? 1 : 0; // kept as a number
			uart[id].put(k, v);
		}
	}

	// 10005: the tool sends what changed
	static int setConfig(JSONObject pl) {
		int n = 0;
		if (pl.has("SYS")) {
			JSONObject s = pl.getJSONObject("SYS");
			for (String k : s.keySet()) sys.put(k, s.get(k));
			n += s.length();
			if (s.has("HostName")) host = s.getString("HostName");
		}
		if (pl.has("UART")) {
			setUart(pl.getJSONObject("UART"));
			n += pl.getJSONObject("UART").length();
		}
		if (pl.has("SOCK")) {
			JSONObject s = pl.getJSONObject("SOCK");
			String name = s.getString("Name");
			closePath(name);
			if (s.optInt("Delete") == 1) {
				socks.remove(name);
			} else {
				JSONObject o = socks.computeIfAbsent(name, x -> new JSONObject());
				for (String k : s.keySet()) o.put(k, s.get(k));
				note("SOCK" + name, name + "#socket " + name + " " + o.optString("Protocol"));
				openPath(name);
			}
			n += s.length();
		}
		if (pl.has("DEVICE")) {
			JSONObject d = pl.getJSONObject("DEVICE");
			String name = mdName(d);
			if (d.optInt("Delete") == 1 || d.optInt("del") == 1) mdevs.remove(name);
			else mdevs.put(name, d);
			n += d.length();
		}
		return n;
	}

	static List<JSONObject> configPages(JSONArray want) {
		List<JSONObject> l = new ArrayList<>();
		if (want.toList().contains("SYS")) l.add(new JSONObject().put("SYS", sys));
		if (want.toList().contains("UART")) for (JSONObject u : uart) l.add(new JSONObject().put("UART", u));
		if (want.toList().contains("SOCK")) l.add(new JSONObject().put("SOCK", new JSONArray(socks.values())));
		if (want.toList().contains("DEVICE")) l.add(new JSONObject().put("DEVICE", new JSONArray(mdevs.values())));
		return l;
	}

	static List<JSONObject> statusPages(JSONArray want) {
		List<JSONObject> l = new ArrayList<>();
		boolean dhcp = sys.optInt("DhcpEn") == 1;
		if (want.toList().contains("SYS")) {
			JSONObject s = new JSONObject().put("RunTime", uptime()).put("SystemTime", EUtil.getTimeSecString(new java.util.Date()))
					.put("ProductID", type).put("CustomerID", cust).put("SoftwareVer", version)
					.put("TotalFreeMem", 40960 - 1024 * socks.size()).put("MaxBlockSize", 16384).put("MAC", mac)
					.put("IpAddress", dhcp ? ip : sys.optString("IpAddr")).put("GateWay", sys.optString("GateWay"))
					.put("Mask", sys.optString("Mask")).put("HostName", host).put("DhcpEn", dhcp ? 1 : 0)
					.put("DNS", sys.optString("Dns")).put("CfgProtected", 0);
			if (wifi()) {
				String[] ap = findAp(sys.optString("WiFiSTASSID"));
				boolean sta = sys.optString("WiFiMode").contains("STA") && ap != null;
				s.put("WiFiState", sta ? "Connected" : "Disconnected").put("WiFiRssi", sta ? Integer.parseInt(ap[2]) : 0);
			}
			if (mobile()) s.put("SIM", 0).put("GSMConnect", 0).put("GSLQ", 0).put("Signal", 0).put("Radio", "NONE");
			l.add(new JSONObject().put("SYS", s));
		}
		if (want.toList().contains("UART")) {
			for (JSONObject u : uart) {
				long[] c = count("uart" + u.getInt("UartID"));
				l.add(new JSONObject().put("UART", new JSONObject().put("UartID", u.getInt("UartID"))
						.put("Config", u.optInt("Baudrate") + "," + u.optInt("Databits") + "," + u.optInt("Stopbits") + ","
								+ u.optString("Parity") + "," + (u.optInt("FlowCtrl") == 0 ? "NFC" : "FC"))
						.put("RecvBytes", c[0]).put("RecvFrames", c[1]).put("SendBytes", c[2]).put("SentFrames", c[3])
						.put("FailedBytes", 0).put("FailedFrames", 0)));
			}
		}
		if (want.toList().contains("SOCK")) {
			JSONArray a = new JSONArray();
			for (JSONObject o : socks.values()) {
				String n = o.getString("Name");
				long[] c = count(n);
				VPathSock vp = vpaths.get(n);
				String state = o.optString("Protocol").equalsIgnoreCase("OFF") ? "Disable"
						: vp != null ? "Connected" : o.optString("Protocol").contains("SERVER") ? "Listening" : "Disconnect";
				a.put(new JSONObject().put("SockName", n).put("Protocol", o.optString("Protocol")).put("State", state)
						.put("ClientIP", vp != null ? o.optString("Server") : "0.0.0.0").put("RecvBytes", c[0])
						.put("RecvFrames", c[1]).put("SendBytes", c[2]).put("SentFrames", c[3]).put("FailedBytes", 0)
						.put("FailedFrames", 0));
			}
			l.add(new JSONObject().put("SOCK", a));
		}
		if (want.toList().contains("DEVICE")) {
			JSONArray a = new JSONArray();
			for (JSONObject d : mdevs.values()) {
				a.put(new JSONObject().put("name", mdName(d)).put("Driver", d.has("Driver") ? d.getString("Driver") : "MODBUS-RTU") // "dr" 0: MODBUS-RTU
						.put("Port", d.has("Port") ? d.getInt("Port") : d.optInt("pt")).put("SlaveID", d.has("SlaveID") ? d.getInt("SlaveID") : d.optInt("si"))
						.put("State", 1));
			}
			l.add(new JSONObject().put("DEVICE", a));
		}
		return l;
	}

	static long[] count(String name) {
		return sockCount.computeIfAbsent(name, x -> new long[4]);
	}

	static String[] findAp(String ssid) {
		for (String[] a : aps) if (a[0].equals(ssid)) return a;
		return null;
	}

	static String uptime() {
		long s = (System.currentTimeMillis() - bootMillis) / 1000;
		return String.format("%d Day %02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60);
	}

	// ------------------------------------------------------------------ XML of the configuration
	static String toXml() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<config type=\"")
				.append(esc(type)).append("\" mac=\"").append(mac).append("\" version=\"").append(esc(version)).append("\">\r\n");
		JSONObject s = snapshot();
		section(b, "SYS", s.getJSONObject("SYS"));
		for (String k : new String[] { "UART", "SOCK", "DEVICE" }) {
			JSONArray a = s.getJSONArray(k);
			for (int i = 0; i < a.length(); i++) section(b, k, a.getJSONObject(i));
		}
		return b.append("</config>\r\n").toString();
	}

	static void section(StringBuilder b, String tag, JSONObject o) {
		b.append("  <").append(tag).append(">\r\n");
		for (String k : o.keySet()) {
			Object v = o.get(k);
			String t = v instanceof String ? "" : v instanceof Integer || v instanceof Long ? " type=\"int\""
					: v instanceof Number ? " type=\"double\"" : v instanceof Boolean ? " type=\"bool\"" : " type=\"json\"";
			b.append("    <").append(k).append(t).append(">").append(esc(String.valueOf(v))).append("</").append(k).append(">\r\n");
		}
		b.append("  </").append(tag).append(">\r\n");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static JSONObject fromXml(byte[] xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		JSONObject s = new JSONObject();
		JSONArray u = new JSONArray(), k = new JSONArray(), d = new JSONArray();
		NodeList secs = root.getChildNodes();
		for (int i = 0; i < secs.getLength(); i++) {
			if (secs.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
			Element sec = (Element) secs.item(i);
			JSONObject o = new JSONObject();
			NodeList keys = sec.getChildNodes();
			for (int j = 0; j < keys.getLength(); j++) {
				if (keys.item(j).getNodeType() != Node.ELEMENT_NODE) continue;
				Element e = (Element) keys.item(j);
				String t = e.getAttribute("type"), v = e.getTextContent();
				o.put(e.getTagName(), t.equals("int") ? (Object) Long.parseLong(v) : t.equals("double") ? (Object) Double.parseDouble(v)
						: t.equals("bool") ? (Object) Boolean.valueOf(v)
						: t.equals("json") ? (v.startsWith("[") ? new JSONArray(v) : new JSONObject(v)) : v);
			}
			switch (sec.getTagName()) {
			case "SYS": s.put("SYS", o); break;
			case "UART": u.put(o); break;
			case "SOCK": k.put(o); break;
			case "DEVICE": d.put(o); break;
			}
		}
		return s.put("UART", u).put("SOCK", k).put("DEVICE", d);
	}

	// ------------------------------------------------------------------ network log (iotservice.nlog)
	// 0x55 B0 time(4) reason(2): BOOTUP; 0x55 B1 time(4): NTP; 0x55 B2 len(2) nid word: NOTE;
	// 0x55 A1 deltT(2) kid val: event; 0x55 A2 deltT(2) kid nid val: event of a named thing. Times: seconds, UTC+8.
	static void boot() {
		bootMillis = System.currentTimeMillis();
		ntpTime = bootMillis / 1000 + 8 * 3600;
		noteIds.clear();
		nlogPut(0x55, 0xB0, (int) (ntpTime >> 24), (int) (ntpTime >> 16), (int) (ntpTime >> 8), (int) ntpTime, 1, 0);
		nlogPut(0x55, 0xB1, (int) (ntpTime >> 24), (int) (ntpTime >> 16), (int) (ntpTime >> 8), (int) ntpTime);
		for (String n : socks.keySet()) note("SOCK" + n, n + "#socket " + n + " " + socks.get(n).optString("Protocol"));
	}

	static int deltT() {
		long now = System.currentTimeMillis() / 1000 + 8 * 3600;
		if (now - ntpTime > 60000) {
			ntpTime = now;
			nlogPut(0x55, 0xB1, (int) (now >> 24), (int) (now >> 16), (int) (now >> 8), (int) now);
		}
		return (int) (now - ntpTime);
	}

	static void note(String name, String word) {
		if (noteIds.containsKey(name)) return;
		int nid = noteIds.size() + 1;
		noteIds.put(name, nid);
		byte[] w = word.getBytes(StandardCharsets.UTF_8);
		int len = w.length + 1;
		nlogPut(0x55, 0xB2, len >> 8, len, nid);
		nlog.write(w, 0, w.length);
	}

	static void event(int kid, int val) {
		int d = deltT();
		nlogPut(0x55, 0xA1, d >> 8, d, kid, val);
	}

	static void event(String name, int kid, int val) {
		Integer nid = noteIds.get(name);
		if (nid == null) return;
		int d = deltT();
		nlogPut(0x55, 0xA2, d >> 8, d, kid, nid, val);
	}

	static void nlogPut(int... b) {
		for (int x : b) nlog.write(x & 0xFF);
	}

	// ------------------------------------------------------------------ receiving
	static synchronized void handle(byte[] b, Out out, String fromIp) {
		try {
			if (startsWith(b, WORKSHOP)) {
				workshop(b, out);
				return;
			}
			String str = new String(b, StandardCharsets.UTF_8);
			JSONObject j = null;
			if (str.startsWith("{")) {
				try { j = new JSONObject(str); } catch (Exception e) { j = null; }
			}
			if (j == null) {
				chunk(b, out);
				return;
			}
			if (j.has("Agent") && !j.has("CID")) {
				if (fromIp == null || sameNet(fromIp)) scanAnswer(out);
				return;
			}
			log("<- %s", str);
			jcmd(j, out);
		} catch (Exception e) {
			log("error: %s", e);
			e.printStackTrace();
		}
	}

	static boolean sameNet(String from) {
		long m = EUtil.strIpToInt(sys.optString("Mask"));
		String me = sys.optInt("DhcpEn") == 1 ? ip : sys.optString("IpAddr");
		return (EUtil.strIpToInt(from) & m) == (EUtil.strIpToInt(me) & m);
	}

	static void scanAnswer(Out out) {
		send(out, new JSONObject().put("Agent", 0).put("Type", type).put("MAC", mac).put("Version", version)
				.put("Uptime", uptime()).put("HostName", host).put("CustomerID", cust));
	}

	static void send(Out out, JSONObject j) {
		log("-> %s", j.toString().length() > 300 ? j.toString().substring(0, 300) + "..." : j);
		out.send(j.toString().getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject rsp(int cid, int rc) {
		return new JSONObject().put("CID", cid).put("RC", rc);
	}

	// file chunks: the XML being set (between "xml start" and "xml end") or the script being set
	static void chunk(byte[] b, Out out) throws Exception {
		String s = new String(b, 0, Math.min(b.length, 9), StandardCharsets.ISO_8859_1);
		if (xmlIn != null) {
			if (s.startsWith("xml start")) {
				xmlIn.reset();
			} else if (s.startsWith("xml end")) {
				byte[] x = xmlIn.toByteArray();
				xmlIn = null;
				int rc = 0;
				try {
					restore(fromXml(trimZero(x)), false);
					if (xmlFsetting) factory = snapshot();
					event(8, 1);
					log("XML configuration taken (%d bytes)%s", x.length, xmlFsetting ? ", also as factory setting" : "");
				} catch (Exception e) {
					rc = -1;
					log("XML not taken: %s", e);
				}
				done.put("cfg", rc);
				if (rc == 0 && xmlRestart) restart();
			} else {
				put(xmlIn, b, out.remote());
			}
			return;
		}
		if (scriptIn != null) {
			int off = 0, len = b.length;
			if (out.remote() && b.length >= 2) {
				off = 2;
				len -= 2;
				scriptGot = (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
			}
			len = Math.min(len, scriptIn.length - scriptGot);
			System.arraycopy(b, off, scriptIn, scriptGot, len);
			scriptGot += len;
			if (scriptGot >= scriptIn.length) {
				long cs = EUtil.checkSum32(scriptIn, scriptIn.length, 0);
				int rc = cs == scriptSum ? 0 : -1;
				if (rc == 0) script = scriptIn;
				log("script of %d bytes %s", scriptIn.length, rc == 0 ? "taken" : "refused (checksum " + cs + " != " + scriptSum + ")");
				scriptIn = null;
				done.put("script", rc);
				event(3, rc == 0 ? 1 : 2);
			}
			return;
		}
		log("<- %d bytes nobody waits for", b.length);
	}

	static void put(ByteArrayOutputStream o, byte[] b, boolean remote) {
		if (!remote || b.length < 2) {
			o.write(b, 0, b.length);
			return;
		}
		int pos = (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
		byte[] cur = o.toByteArray();
		byte[] n = Arrays.copyOf(cur, Math.max(cur.length, pos + b.length - 2));
		System.arraycopy(b, 2, n, pos, b.length - 2);
		o.reset();
		o.write(n, 0, n.length);
	}

	static byte[] trimZero(byte[] b) {
		int n = b.length;
		while (n > 0 && b[n - 1] == 0) n--;
		return Arrays.copyOf(b, n);
	}

	static void jcmd(JSONObject j, Out out) throws Exception {
		int cid = j.optInt("CID");
		if (j.has("Remain")) { // the rest of an answer
			if (cid == remainCid && !remain.isEmpty()) remain.remove(0).run();
			return;
		}
		Object pl = j.opt("PL");
		JSONObject plo = pl instanceof JSONObject ? (JSONObject) pl : new JSONObject();
		switch (cid) {
		case 10001:
			paged(out, 10002, statusPages(pl instanceof JSONArray ? (JSONArray) pl : new JSONArray("[\"SYS\",\"UART\",\"SOCK\"]")));
			break;
		case 10003:
			paged(out, 10004, configPages(pl instanceof JSONArray ? (JSONArray) pl : new JSONArray("[\"SYS\",\"UART\",\"SOCK\"]")));
			break;
		case 10005:
			event(2, setConfig(plo) & 0xFF);
			send(out, rsp(10006, 0));
			break;
		case 10007: { // the file follows when the tool asks for the rest
			byte[] x = toXml().getBytes(StandardCharsets.UTF_8);
			remain.clear();
			later(10008, () -> sendFile(out, x, 1024, out.remote(), true));
			send(out, rsp(10008, 0).put("Remain", 1));
			break;
		}
		case 10009:
			xmlIn = new ByteArrayOutputStream();
			xmlRestart = j.optInt("Restart", 1) == 1; // a module restarts after an import unless told not to
			xmlFsetting = j.optInt("Fsetting") == 1;
			done.remove("cfg");
			send(out, rsp(10010, 0));
			break;
		case 10011: {
			JSONArray l = new JSONArray();
			for (String[] a : aps)
				l.put(new JSONObject().put("Channel", Integer.parseInt(a[1])).put("SSID", a[0])
						.put("MAC", String.format("AC%010X", a[0].hashCode() & 0xFFFFFFFFL)).put("RSSI", Integer.parseInt(a[2]))
						.put("Security", a.length > 3 ? Integer.parseInt(a[3]) : 0));
			send(out, rsp(10012, 0).put("PL", new JSONObject().put("List", l)));
			break;
		}
		case 10013: { // the file follows when the tool asks for the rest
			byte[] x = script;
			JSONObject r = rsp(10014, 0).put("PL", new JSONObject().put("Length", x.length).put("CheckSum", EUtil.checkSum32(x, x.length, 0)));
			remain.clear();
			if (x.length > 0) {
				later(10014, () -> sendFile(out, x, 512, out.remote(), false));
				r.put("Remain", 1);
			}
			send(out, r);
			break;
		}
		case 10015: {
			int len = plo.optInt("Length");
			done.remove("script");
			send(out, rsp(10016, 0));
			if (len <= 0) {
				script = new byte[0];
				done.put("script", 0);
				event(3, 0);
			} else {
				scriptIn = new byte[len];
				scriptGot = 0;
				scriptSum = plo.optLong("CheckSum");
			}
			break;
		}
		case 10017: {
			boolean set = "Set".equalsIgnoreCase(plo.optString("Action"));
			factory = set ? snapshot() : null;
			event(4, set ? 1 : 0);
			send(out, rsp(10018, 0));
			break;
		}
		case 10019:
			paraList = plo.optJSONArray("ParaList") == null ? new JSONArray() : plo.getJSONArray("ParaList");
			event(5, paraList.length());
			send(out, rsp(10020, 0));
			break;
		case 10021:
			send(out, rsp(10022, 0).put("PL", new JSONObject().put("ParaList", paraList)));
			break;
		case 10023: {
			byte[] n = nlog.toByteArray();
			send(out, rsp(10024, 0).put("PL", new JSONObject().put("Length", n.length)));
			sendFile(out, n, 512, false, false);
			break;
		}
		case 20001:
			send(out, rsp(20002, 0));
			restore(factory != null ? factory : defaultsSnapshot(), true);
			done.put("reload", 0);
			restart();
			break;
		case 20003:
			send(out, rsp(20004, 0));
			restart();
			break;
		case 20005:
			send(out, rsp(20006, 0));
			upgrade(plo.optString("URL"), plo.optString("Type", "APP"));
			break;
		case 20007: {
			String t = j.optString("Type");
			Integer rc = done.get(t.toLowerCase());
			if (rc != null) send(out, new JSONObject().put("CID", 20008).put("Type", t).put("RC", rc));
			break;
		}
		case 20009:
		case 20011: {
			String dev = plo.has("Device") ? plo.getString("Device") : plo.optString("dev");
			String attr = plo.has("DataConfig") ? plo.getString("DataConfig") : plo.optString("dc");
			JSONObject a = findAttr(dev, attr);
			if (a == null) {
				send(out, rsp(cid + 1, 1));
				break;
			}
			String key = dev + "/" + attr;
			if (cid == 20011) {
				JSONArray v = plo.has("DataValue") ? plo.getJSONArray("DataValue") : plo.getJSONArray("dv");
				registers.put(key, v);
				event(6, v.length());
			}
			JSONArray v = registers.get(key);
			if (v == null) {
				v = new JSONArray();
				int n = a.has("NumOfRegister") ? a.getInt("NumOfRegister") : a.optInt("nr", 1);
				int dt = a.has("DataType") ? a.getInt("DataType") : a.optInt("dt");
				for (int i = 0; i < n; i++) v.put(dt == 0 ? (Object) false : dt == 2 ? (Object) 0.0 : (Object) 0);
			}
			boolean simple = plo.has("dev");
			send(out, rsp(cid + 1, 0).put("PL", new JSONObject().put(simple ? "dev" : "Device", dev)
					.put(simple ? "dc" : "DataConfig", attr).put(simple ? "dv" : "DataValue", v)));
			break;
		}
		default:
			send(out, rsp(cid + 1, 1));
		}
	}

	static JSONObject defaultsSnapshot() throws Exception {
		defaults(null);
		return snapshot();
	}

	static JSONObject findAttr(String dev, String attr) {
		JSONObject d = mdevs.get(dev);
		if (d == null) return null;
		JSONArray a = d.has("DataConfig") ? d.getJSONArray("DataConfig") : d.optJSONArray("dc");
		for (int i = 0; a != null && i < a.length(); i++)
			if (attr.equals(mdName(a.getJSONObject(i)))) return a.getJSONObject(i);
		return null;
	}

	static void later(int cid, Runnable r) {
		if (cid != remainCid) remain.clear(); // a new answer replaces what was left of another
		remainCid = cid;
		remain.add(r);
	}

	// answers longer than one page go out section by section, "Remain":1 on all but the last
	static void paged(Out out, int cid, List<JSONObject> secs) {
		List<JSONObject> pages = new ArrayList<>();
		remain.clear();
		JSONObject cur = null;
		for (JSONObject s : secs) {
			String k = s.keys().next();
			if (cur != null && !cur.has(k) && cur.toString().length() + s.toString().length() <= PAGE) {
				cur.put(k, s.get(k));
			} else {
				if (cur != null) pages.add(cur);
				cur = s;
			}
		}
		if (cur != null) pages.add(cur);
		for (int i = 0; i < pages.size(); i++) {
			JSONObject r = rsp(cid, 0).put("PL", pages.get(i));
			if (i < pages.size() - 1) r.put("Remain", 1);
			if (i == 0) send(out, r);
			else later(cid, () -> send(out, r));
		}
	}

	static void sendFile(Out out, byte[] data, int size, boolean offsets, boolean xmlMarks) {
		if (xmlMarks) out.send("xml start\r\n".getBytes(StandardCharsets.US_ASCII));
		for (int pos = 0; pos < data.length; pos += size) {
			int n = Math.min(size, data.length - pos);
			byte[] c = offsets ? new byte[n + 2] : new byte[n];
			if (offsets) {
				c[0] = (byte) pos;
				c[1] = (byte) (pos >> 8);
			}
			System.arraycopy(data, pos, c, offsets ? 2 : 0, n);
			out.send(c);
			EUtil.sleep(5);
		}
		if (xmlMarks) out.send("xml end".getBytes(StandardCharsets.US_ASCII));
		log("-> %d bytes in chunks of %d", data.length, size);
	}

	static void restart() {
		log("restart");
		closePaths();
		boot();
		new Thread(() -> {
			EUtil.sleep(1000);
			synchronized (Device.class) { openPaths(); }
		}).start();
	}

	static void upgrade(String url, String ftype) {
		String t = ftype.toLowerCase();
		done.remove(t);
		new Thread(() -> {
			int rc = -1;
			try {
				URL u = new URL(url);
				if (!InetAddress.getByName(u.getHost()).isLoopbackAddress()) throw new IllegalArgumentException("not a loopback URL");
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				int size = 0;
				try (InputStream in = c.getInputStream()) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) size += n;
				}
				if (size == 0) throw new IllegalStateException("empty file");
				log("%s firmware %s: %d bytes", ftype, url, size);
				rc = 0;
				synchronized (Device.class) {
					if (t.equals("app")) {
						Matcher m = Pattern.compile("\\d+(\\.\\d+)+[a-zA-Z]*").matcher(u.getPath().substring(u.getPath().lastIndexOf('/') + 1));
						String v = null;
						while (m.find()) v = m.group();
						if (v != null) version = v;
						log("new version %s", version);
						restart();
					}
					event(7, t.equals("app") ? 1 : 2);
				}
			} catch (Exception e) {
				log("upgrade %s failed: %s", url, e);
			}
			synchronized (Device.class) { done.put(t, rc); }
		}).start();
	}

	// ------------------------------------------------------------------ IOTWORKSHOP
	static void workshop(byte[] b, Out out) throws Exception {
		if (b.length == WORKSHOP.length) { // probe
			String me = sys.optInt("DhcpEn") == 1 ? ip : sys.optString("IpAddr");
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			for (int i = 0; i < 6; i++) o.write(Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16));
			o.write(type.length());
			o.write(type.getBytes(StandardCharsets.US_ASCII));
			o.write(new byte[] { 1, 0, 0x11 });
			o.write(ipBytes(me));
			o.write(ipBytes(sys.optString("GateWay")));
			o.write(ipBytes(sys.optString("Dns")));
			o.write(sys.optInt("DhcpEn") == 1 ? 1 : 0);
			o.write(ipBytes(sys.optString("Mask")));
			byte[] e = AESCrypt.HFEncrypt(o.toByteArray());
			byte[] r = Arrays.copyOf(WORKSHOP, WORKSHOP.length + e.length);
			System.arraycopy(e, 0, r, WORKSHOP.length, e.length);
			log("IOTWORKSHOP probe answered (%s)", me);
			out.send(r);
			return;
		}
		byte[] d = AESCrypt.unPadding(AESCrypt.HFDecrypt(Arrays.copyOfRange(b, WORKSHOP.length, b.length)));
		if (d == null || d.length < 22 || !String.format("%02X%02X%02X%02X%02X%02X", d[0], d[1], d[2], d[3], d[4], d[5]).equals(mac)
				|| d[6] != 1) return;
		String nip = ipStr(d, 9), gw = ipStr(d, 13), dns = ipStr(d, 17);
		boolean dhcp = d[21] == 1;
		sys.put("IpAddr", nip).put("GateWay", gw).put("Dns", dns).put("DhcpEn", dhcp ? 1 : 0);
		if (d.length >= 26 && (d[8] & 0xFF) >= 0x11) sys.put("Mask", ipStr(d, 22));
		log("IP set: %s gateway %s DNS %s DHCP %s mask %s", nip, gw, dns, dhcp, sys.optString("Mask"));
		if (!dhcp && !nip.equals(ip) && InetAddress.getByName(nip).isLoopbackAddress()) {
			DatagramSocket n = new DatagramSocket(new InetSocketAddress(nip, PORT));
			DatagramSocket old = lan;
			ip = nip;
			lan = n;
			old.close();
			log("now on %s:%d", ip, PORT);
		}
	}

	static byte[] ipBytes(String s) {
		byte[] r = new byte[4];
		String[] p = s.split("\\.");
		for (int i = 0; i < 4 && p.length == 4; i++) r[i] = (byte) Integer.parseInt(p[i]);
		return r;
	}

	static String ipStr(byte[] d, int p) {
		return (d[p] & 0xFF) + "." + (d[p + 1] & 0xFF) + "." + (d[p + 2] & 0xFF) + "." + (d[p + 3] & 0xFF);
	}

	static boolean startsWith(byte[] b, byte[] h) {
		if (b.length < h.length) return false;
		for (int i = 0; i < h.length; i++) if (b[i] != h[i]) return false;
		return true;
	}

	// ------------------------------------------------------------------ virtual paths
	/** One path on a module: what comes in is a module command, the hello, or data that goes back out. */
	static byte[] pathAnswer(String sock, int vpIdx, byte[] b) {
		if (b.length == HFVCMD.length + 3 && startsWith(b, HFVCMD)) {
			if (b[HFVCMD.length] != 'H') return null;
			return confirm(vpIdx);
		}
		String s = new String(b, StandardCharsets.UTF_8);
		if (s.startsWith("{") && s.contains("\"CID\"") && s.contains("22026")) {
			JSONObject j = new JSONObject(s);
			return new JSONObject().put("CID", 22028).put("SN", j.optInt("SN")).put("DevMac", mac)
					.put("PL", new JSONObject().put("Type", j.optJSONObject("PL") == null ? sock : j.getJSONObject("PL").optString("Type", sock)))
					.toString().getBytes(StandardCharsets.UTF_8);
		}
		synchronized (Device.class) {
			String rout = socks.containsKey(sock) ? socks.get(sock).optString("Rout", "uart") : "uart";
			long[] c = count(sock), u = count(rout.equals("uart") ? "uart0" : rout);
			c[0] += b.length; c[1]++; c[2] += b.length; c[3]++;
			u[0] += b.length; u[1]++; u[2] += b.length; u[3]++;
		}
		return b; // serial pins tied together
	}

	static byte[] confirm(int vpIdx) {
		byte[] c = Arrays.copyOf(HFVCMD, HFVCMD.length + 3);
		c[HFVCMD.length] = 'C';
		c[HFVCMD.length + 1] = (byte) vpIdx;
		return c;
	}

	static class VPathSock extends Thread {
		final String name;
		final int vpIdx;
		final DatagramSocket s;
		final InetSocketAddress peer;

		VPathSock(String name, JSONObject o) throws Exception {
			this.name = name;
			vpIdx = o.optInt("VcomEn");
			peer = new InetSocketAddress(o.getString("Server"), o.getInt("ServerPort"));
			s = new DatagramSocket(new InetSocketAddress(ip, o.optInt("LocalPort")));
			setDaemon(true);
		}

		public void run() {
			try {
				byte[] c = confirm(vpIdx);
				s.send(new DatagramPacket(c, c.length, peer));
				log("path %s (vpIdx %d) open %s -> %s", name, vpIdx, s.getLocalSocketAddress(), peer);
				byte[] buf = new byte[65536];
				while (true) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					s.receive(p);
					byte[] a = pathAnswer(name, vpIdx, Arrays.copyOf(p.getData(), p.getLength()));
					if (a != null) s.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
				}
			} catch (Exception e) {
				if (!s.isClosed()) log("path %s: %s", name, e);
			}
		}
	}

	static void openPath(String name) {
		JSONObject o = socks.get(name);
		if (o == null || !o.optString("Protocol").equalsIgnoreCase("UDP-CLIENT") || o.optInt("VcomEn") < 1 || o.optInt("VcomEn") > 6)
			return;
		try {
			if (!InetAddress.getByName(o.getString("Server")).isLoopbackAddress()) {
				log("path %s: server %s is not loopback, not opened", name, o.getString("Server"));
				return;
			}
			VPathSock v = new VPathSock(name, o);
			vpaths.put(name, v);
			v.start();
			event("SOCK" + name, 1, 1);
		} catch (Exception e) {
			log("path %s: %s", name, e);
		}
	}

	static void closePath(String name) {
		VPathSock v = vpaths.remove(name);
		if (v != null) {
			v.s.close();
			event("SOCK" + name, 1, 0);
			log("path %s closed", name);
		}
	}

	static void openPaths() {
		for (String n : new ArrayList<>(socks.keySet())) openPath(n);
	}

	static void closePaths() {
		for (String n : new ArrayList<>(vpaths.keySet())) closePath(n);
	}

	// ------------------------------------------------------------------ cloud
	static void startCloud() throws Exception {
		String[] hp = cloudHost.split(":");
		cloudHost = hp[0];
		if (hp.length > 1) cloudPort = Integer.parseInt(hp[1]);
		if (!InetAddress.getByName(cloudHost).isLoopbackAddress()) throw new IllegalArgumentException("--cloud must be loopback");
		cloud = new DatagramSocket(new InetSocketAddress(ip, 0));
		Thread rx = new Thread(() -> {
			byte[] buf = new byte[65536];
			while (true) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					cloud.receive(p);
					cloudRecv(Arrays.copyOf(p.getData(), p.getLength()));
				} catch (Exception e) {
					log("cloud: %s", e);
				}
			}
		});
		rx.setDaemon(true);
		rx.start();
		Thread tx = new Thread(() -> {
			long lastBeat = 0;
			while (true) {
				long now = System.currentTimeMillis();
				if (!sid.equals(LowProto.SID_NONE) && now - lastCloudRecv > 3000L * beat) {
					log("cloud: no answer, login again");
					sid = LowProto.SID_NONE;
				}
				if (sid.equals(LowProto.SID_NONE)) {
					JSONObject pl = new JSONObject().put("UserId", userKey == null ? "" : userKey).put("LocalIp", ip)
							.put("LocalPort", PORT).put("ModuleType", type).put("Version", version).put("HostName", host)
							.put("CustID", cust);
					if (sys.has("Longitude") && sys.has("Latitude")) pl.put("Longitude", sys.getDouble("Longitude")).put("Latitude", sys.getDouble("Latitude"));
					cloudSend(LowProto.TYPE_CHANNEL_SERV, LowProto.SID_NONE, new JSONObject().put("CID", 10010).put("SN", sn++).put("DevMac", mac).put("PL", pl).toString().getBytes(StandardCharsets.UTF_8));
					EUtil.sleep(5000);
				} else {
					if (now - lastBeat >= 1000L * beat) {
						cloudSend(LowProto.TYPE_CHANNEL_SERV, sid, null);
						lastBeat = now;
					}
					EUtil.sleep(1000);
				}
			}
		});
		tx.setDaemon(true);
		tx.start();
	}

	static void cloudSend(int channel, String fromSid, byte[] data) {
		try {
			byte[] f = LowProto.pack(channel == LowProto.TYPE_CHANNEL_SERV ? LowProto.TYPE_DATA_STRING : LowProto.TYPE_DATA_HEX, channel, 0, fromSid, data, null);
			cloud.send(new DatagramPacket(f, f.length, new InetSocketAddress(cloudHost, cloudPort)));
		} catch (Exception e) {
			log("cloud send: %s", e);
		}
	}

	static void cloudRecv(byte[] b) throws Exception {
		LowInfo li = LowProto.parse(b);
		if (li == null) return;
		lastCloudRecv = System.currentTimeMillis();
		if (li.data == null) return; // heartbeat answer
		if (li.channelType == LowProto.TYPE_CHANNEL_SERV) {
			String s = new String(li.data, StandardCharsets.UTF_8);
			log("cloud <- %s", s);
			JSONObject j = new JSONObject(s);
			JSONObject pl = j.optJSONObject("PL") == null ? new JSONObject() : j.getJSONObject("PL");
			switch (j.optInt("CID")) {
			case 10011:
				if (j.optInt("RC") == 0 && pl.has("SID")) {
					sid = pl.getString("SID");
					log("cloud: logged in, SID %s", sid);
				}
				break;
			case 22022:
				cloudSend(LowProto.TYPE_CHANNEL_SERV, sid, new JSONObject().put("CID", 22010).put("SN", j.optInt("SN")).put("DevMac", mac)
						.put("PL", new JSONObject().put("LocalIp", ip).put("LocalPort", PORT).put("Type", pl.optString("Type")).put("NatSupport", 0))
						.toString().getBytes(StandardCharsets.UTF_8));
				break;
			case 22011:
				if (pl.has("SID"))
					synchronized (Device.class) {
						cloudPaths.put(pl.getString("SID"), new String[] { pl.optString("Type"), pl.optString("PeerIP", cloudHost), String.valueOf(pl.optInt("PeerPort", cloudPort)) });
						log("cloud: path %s SID %s", pl.optString("Type"), pl.getString("SID"));
					}
				break;
			case 20024:
				synchronized (Device.class) { upgrade(pl.optString("URL"), pl.optString("Type", "APP")); }
				break;
			}
		} else if (li.channelType == LowProto.TYPE_CHANNEL_JCMD) {
			handle(li.data, new Out() {
				public void send(byte[] d) {
					cloudSend(LowProto.TYPE_CHANNEL_JCMD, sid, concat(mac.getBytes(StandardCharsets.US_ASCII), d));
				}
				public boolean remote() { return true; }
			}, null);
		} else {
			String[] path;
			synchronized (Device.class) { path = cloudPaths.get(li.sid); }
			if (path == null) return;
			String sock = path[0].contains("-") ? path[0].substring(0, path[0].indexOf('-')) : path[0];
			byte[] d = li.data;
			if (d.length >= 8 && startsWith(d, "hfvcom".getBytes(StandardCharsets.US_ASCII))) d = Arrays.copyOfRange(d, 8, d.length);
			int vpIdx;
			synchronized (Device.class) { vpIdx = socks.containsKey(sock) ? Math.max(1, socks.get(sock).optInt("VcomEn")) : 1; }
			byte[] a = pathAnswer(sock, vpIdx, d);
			if (a != null) {
				byte[] f = LowProto.pack(LowProto.TYPE_DATA_HEX, LowProto.TYPE_CHANNEL_VPATHS, 0, li.sid, a, null);
				cloud.send(new DatagramPacket(f, f.length, new InetSocketAddress(path[1], Integer.parseInt(path[2]))));
			}
		}
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static void log(String f, Object... a) {
		System.err.println("[" + EUtil.getTimeMsString() + "] " + mac + " " + String.format(f, a));
	}
}
