// Stand-in for the IP / reverse-geocoding web service that dalnovel's delayTask asks (Prof LOCATE_URL).
// HTTP on loopback: GET /locate?ip=A.B.C.D  or  GET /locate?lon=X&lat=Y
// Answer: {"Longitude":..,"Latitude":..,"Address":[{"Language":"en",...},{"Language":"zh-CN",...}]}
// computed from the small table below: the IP range that holds the address, or the nearest city to the point;
// 404 when no range holds the IP.
// Run: java stubs/LocateStub.java [port, default 49896]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LocateStub {
	// en country, en province, en city, zh country, zh province, zh city, longitude, latitude
	static final String[][] CITIES = {
		{"China", "Shanghai", "Shanghai", "中国", "上海", "上海", "121.4737", "31.2304"},
		{"China", "Beijing", "Beijing", "中国", "北京", "北京", "116.4074", "39.9042"},
		{"China", "Guangdong", "Shenzhen", "中国", "广东", "深圳", "114.0579", "22.5431"},
		{"China", "Zhejiang", "Hangzhou", "中国", "浙江", "杭州", "120.1551", "30.2741"},
		{"Germany", "Berlin", "Berlin", "德国", "柏林", "柏林", "13.4050", "52.5200"},
		{"United States", "California", "San Francisco", "美国", "加利福尼亚", "旧金山", "-122.4194", "37.7749"},
	};
	// first address, last address, city index
	static final String[][] RANGES = {
		{"127.0.0.0", "127.0.0.255", "0"},
		{"127.0.1.0", "127.0.1.255", "1"},
		{"127.0.2.0", "127.0.2.255", "2"},
		{"127.0.3.0", "127.255.255.255", "3"},
		{"192.0.2.0", "192.0.2.255", "4"},
		{"198.51.100.0", "198.51.100.255", "5"},
	};

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 49896;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/locate", LocateStub::handle);
		server.start();
		System.out.println("LocateStub on 127.0.0.1:" + port + "/locate");
	}

	static void handle(HttpExchange ex) {
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			int city = -1;
			if (q.containsKey("ip")) {
				city = byIp(q.get("ip"));
			} else if (q.containsKey("lon") && q.containsKey("lat")) {
				city = nearest(Double.parseDouble(q.get("lon")), Double.parseDouble(q.get("lat")));
			}
			String body;
			int code = 200;
			if (city < 0) {
				code = 404;
				body = "{\"Error\":\"not found\"}";
			} else {
				String[] c = CITIES[city];
				body = "{\"Longitude\":" + c[6] + ",\"Latitude\":" + c[7] + ",\"Address\":["
						+ addr("en", c[0], c[1], c[2]) + "," + addr("zh-CN", c[3], c[4], c[5]) + "]}";
			}
			System.out.println(ex.getRequestURI() + " -> " + body);
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(code, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			System.out.println(ex.getRequestURI() + " -> " + e);
			try { ex.sendResponseHeaders(400, -1); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	static String addr(String lang, String country, String province, String city) {
		return "{\"Language\":\"" + lang + "\",\"Country\":\"" + country + "\",\"Province\":\"" + province
				+ "\",\"City\":\"" + city + "\"}";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static long ipToLong(String ip) {
		String[] p = ip.trim().split("\\.");
		if (p.length != 4) return -1;
		long v = 0;
		for (String s : p) {
			int b = Integer.parseInt(s);
			if (b < 0 || b > 255) return -1;
			v = (v << 8) | b;
		}
		return v;
	}

	static int byIp(String ip) {
		long v;
		try {
			v = ipToLong(ip);
		} catch (NumberFormatException e) {
			return -1;
		}
		for (String[] r : RANGES) {
			if (v >= ipToLong(r[0]) && v <= ipToLong(r[1])) return Integer.parseInt(r[2]);
		}
		return -1;
	}

	// great-circle distance (haversine) to each city, the smallest wins
	static int nearest(double lon, double lat) {
		int best = -1;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i < CITIES.length; i++) {
			double lon2 = Math.toRadians(Double.parseDouble(CITIES[i][6]));
			double lat2 = Math.toRadians(Double.parseDouble(CITIES[i][7]));
			double lat1 = Math.toRadians(lat), lon1 = Math.toRadians(lon);
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
			double d = 2 * Math.asin(Math.min(1, Math.sqrt(h)));
			if (d < bestD) {
				bestD = d;
				best = i;
			}
		}
		return best;
	}
}
