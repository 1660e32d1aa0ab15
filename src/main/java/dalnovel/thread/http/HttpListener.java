package dalnovel.thread.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * HTTP接口(Itf.TYPE_HTTP): 每个POST的内容交给HttpClientInfo处理, 等待回复后打包返回。
 */
public class HttpListener implements HttpHandler {
	private static Logger logger = Logger.getLogger(HttpListener.class);
	
	private HttpServer server;
	private int waitRpl;
	
	public boolean init(int port, int waitRplMs) {
		waitRpl = waitRplMs;
		try {
			server = HttpServer.create(new InetSocketAddress(port), 0);
			server.createContext("/", this);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			return true;
		} catch (IOException e) {
			logger.error("HttpListener init failed:" + e);
		}
		return false;
	}
	
	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			if (!ex.getRequestMethod().equalsIgnoreCase("POST")) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String ip = ex.getRemoteAddress().getAddress().getHostAddress();
			int port = ex.getRemoteAddress().getPort();
			
			HttpClientInfo ci = new HttpClientInfo(ip, port).process(body);
			String rpl = "";
			if (ci.getErrCode() == HttpClientInfo.RC_SUCCESS) {
				rpl = ci.doWaitRpl(waitRpl);
			}
			byte[] out = ci.pack(rpl, ci.getErrCode()).getBytes(StandardCharsets.UTF_8);
			
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} finally {
			ex.close();
		}
	}
}
