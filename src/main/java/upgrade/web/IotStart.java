package upgrade.web;

import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceFactory;

import util.EUtil;

/**
 * The embedded web server: devices GET their upgrade files (FWUpgrade/<DevType>[/<CustID>]/<file>)
 * from webRoot on port 8080. Only static files are served, so no jetty.xml, web.xml or webdefault.xml is read.
 */
public class IotStart implements Runnable {
	private static IotStart instance = null;
	private String webRoot;

	public static synchronized IotStart sharedInstance() {
		if (instance == null) {
			instance = new IotStart();
		}
		return instance;
	}

	public void setConfig(String jettyXml, String webRoot, String webXml, String webDefaultXml) {
		this.webRoot = webRoot;
	}

	@Override
	public void run() {
		EUtil.createPath(webRoot);
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setPort(8080);
		server.addConnector(connector);

		ResourceHandler handler = new ResourceHandler();
		handler.setBaseResource(ResourceFactory.of(handler).newResource(Path.of(webRoot)));
		handler.setDirAllowed(false);
		server.setHandler(handler);
		try {
			server.start();
			System.out.println("Web server on port 8080, root " + webRoot);
			server.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
