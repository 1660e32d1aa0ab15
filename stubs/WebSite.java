// Stand-in for the web side of the desktop program (res/ep_tool.properties UPGRADE_URL, FIRMWARE_INFO_URL,
// PLC_WHITELIST_URL), one HTTP server on 127.0.0.1 serving a folder:
//   GET /iot_service/config.txt   the update site's description, for iotservice.main.AutoUpgrade:
//                                 {"Version","Date","FileType":"zip","MD5"} of the highest <folder>/iot_service/IOTService_<v>.zip
//   GET /<path>                   the file <folder>/<path> (the update zips, the firmware files devices fetch)
//   GET /iotbs/api/v1/firmwares/?url=<firmware URL>   the firmware information DlgAddFirmware asks for:
//       {"result":0,"data":{"fileName","size","md5","time","moduleType","type","version","description","uploaderUserName","url"}}
//       computed from the file of this folder that the URL's path names: name, size, MD5, time (last modified);
//       moduleType / type from a path .../<moduleType>/<APP|Web|GUART>/<file> (else the parent folder and APP);
//       version = the last "digits.digits..." in the file name. HTTP 404 with result 1 when there is no such file.
//   GET /iotbs/api/v1/open/plc?mac=<mac>&serviceKey=<key>   the PLC white list of VPath, a licence server:
//       it always refuses, {"result":0,"data":{"mac":<mac>,"remain":0}} for every MAC and key.
// Run: java stubs/WebSite.java <folder> [port, default 49890]
// e.g. a folder holding iot_service/IOTService_2.4.02.zip (a version above IOTService.version) and
// firmware/E10/APP/E10-1.0.12.bin (its URL http://127.0.0.1:49890/firmware/E10/APP/E10-1.0.12.bin goes into DlgAddFirmware).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class WebSite {
	static Path root;
	static int port;

	public static void main(String[] args) throws Exception {
		root = Path.of(args[0]).toAbsolutePath().normalize();
		port = args.length > 1 ? Integer.parseInt(args[1]) : 49890;
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		srv.createContext("/", WebSite::handle);
		srv.start();
		System.out.println("web side on http://127.0.0.1:" + port + "/, folder " + root);
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
		try {
			if (path.equals("/iot_service/config.txt")) {
				reply(ex, 200, "text/plain", updateConfig());
			} else if (path.startsWith("/iotbs/api/v1/firmwares")) {
				byte[] info = firmwareInfo(q.getOrDefault("url", ""));   // null: no such file
				reply(ex, info == null ? 404 : 200, "application/json",
						info == null ? "{\"result\":1,\"message\":\"no such file\"}".getBytes() : info);
			} else if (path.startsWith("/iotbs/api/v1/open/plc")) {
				reply(ex, 200, "application/json", plc(q.getOrDefault("mac", "")));
			} else {
				Path f = root.resolve(path.substring(1)).normalize();
				if (!f.startsWith(root) || !Files.isRegularFile(f)) {
					reply(ex, 404, "text/plain", "not found\n".getBytes());
				} else {
					reply(ex, 200, "application/octet-stream", Files.readAllBytes(f));
				}
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", (e + "\n").getBytes());
		}
	}

	static byte[] updateConfig() throws Exception {
		Path best = null;
		String bestVer = null;
		Path dir = root.resolve("iot_service");
		if (Files.isDirectory(dir)) {
			try (Stream<Path> s = Files.list(dir)) {
				for (Path p : (Iterable<Path>) s::iterator) {
					Matcher m = Pattern.compile("IOTService_(.+)\\.zip").matcher(p.getFileName().toString());
					if (m.matches() && (bestVer == null || m.group(1).compareTo(bestVer) > 0)) {
						bestVer = m.group(1);
						best = p;
					}
				}
			}
		}
		if (best == null) {
			throw new IOException("no IOTService_<version>.zip in " + dir);
		}
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Files.getLastModifiedTime(best).toMillis()));
		return ("{\"Version\":\"" + bestVer + "\",\"Date\":\"" + date + "\",\"FileType\":\"zip\",\"MD5\":\""
				+ md5(Files.readAllBytes(best)) + "\"}\n").getBytes();
	}

	static byte[] firmwareInfo(String url) throws Exception {
		URI u = URI.create(url);
		Path f = root.resolve(u.getPath().replaceFirst("^/", "")).normalize();
		if (!f.startsWith(root) || !Files.isRegularFile(f)) {
			return null;
		}
		byte[] data = Files.readAllBytes(f);
		long time = Files.getLastModifiedTime(f).toMillis();
		String[] seg = u.getPath().split("/");
		String name = seg[seg.length - 1];
		String parent = seg.length > 2 ? seg[seg.length - 2] : "";
		String type = "APP", module = parent;
		if (parent.matches("(?i)APP|Web|GUART") && seg.length > 3) {
			type = parent;
			module = seg[seg.length - 3];
		}
		String version = "";
		Matcher m = Pattern.compile("\\d+(\\.\\d+)+[a-zA-Z]?").matcher(name);
		while (m.find()) {
			version = m.group();
		}
		return ("{\"result\":0,\"data\":{\"fileName\":\"" + name + "\",\"size\":" + data.length + ",\"md5\":\"" + md5(data)
				+ "\",\"time\":" + time + ",\"moduleType\":\"" + module + "\",\"type\":\"" + type + "\",\"version\":\""
				+ version + "\",\"description\":\"" + name + " (" + data.length + " bytes)\",\"uploaderUserName\":\""
				+ System.getProperty("user.name") + "\",\"url\":\"" + url + "\"}}").getBytes();
	}

	static byte[] plc(String mac) {
		return ("{\"result\":0,\"data\":{\"mac\":\"" + mac + "\",\"remain\":0}}").getBytes();
	}

	static String md5(byte[] b) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}
}
