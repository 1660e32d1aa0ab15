/*
 * Keeps one shared list of pending HTTP requests, keyed by SID and device MAC. A timer starts 1 s
 * after creation, runs every 10 s, and removes entries whose time has not been refreshed for 5
 * minutes. The timer and every list method synchronize on the same instance, so removals never
 * interleave with lookups.
 */
package dalnovel.thread.http;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class HttpClientManag {
	private static Logger logger = Logger.getLogger(HttpClientManag.class);
	
	private static HttpClientManag instance = null;
	private static final int clientTimeout = 5*60*1000;	//5min
	
	public ArrayList<HttpClientInfo> clientList;
	
	private HttpClientManag() {
		clientList = new ArrayList<HttpClientInfo>();
	}
	
	public static HttpClientManag sharedInstance() {
		if (instance == null) {
			instance = new HttpClientManag();
			instance.startTimeout();
		}
		return instance;
	}
	
	private void startTimeout() {
		//启动定时器
		Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask(){
			public void run() {
				synchronized (HttpClientManag.this) {
					// After a removal, i is stepped back so the element that shifted into slot i
					// is still checked.
					for (int i = 0; i < clientList.size(); i++) {
						HttpClientInfo ci = clientList.get(i);
						if (ci.checkTimeout(clientTimeout)) {
							logger.info("Remove a CI::timeout");
							clientList.remove(i);
							i--;
						}
					}
				}
			}
		}, 1000, 10*1000);	//10s
	}
	
	public synchronized void add(HttpClientInfo ci) {
		// A request with an SID and MAC already in the list is not stored; the existing entry is
		// refreshed instead.
		HttpClientInfo findCI = findByDevMac(ci.sid, ci.devMac);
		if (findCI == null) {
			logger.info(new StringBuilder("Add a new CI:(").append(ci.sid)
					.append(",").append(ci.fromIp)
					.append("/").append(ci.fromPort).append(")").toString());
			clientList.add(ci);
		}
		else {
			logger.info("Update a CI");
			findCI.update(ci);
		}
	}
	
	public synchronized void del(HttpClientInfo ci) {
		logger.info("Remove a CI::by ci");
		// HttpClientInfo does not override equals, so this removes that exact object.
		clientList.remove(ci);
	}
	
	public synchronized void del(String sid, String devMac) {
		HttpClientInfo findCI = findByDevMac(sid, devMac);
		if (findCI != null) {
			logger.info("Remove a CI::by sid&mac");
			clientList.remove(findCI);
		}
	}
	
	/**
	 * Returns the first entry whose SID and device MAC both match, or null.
	 */
	public synchronized HttpClientInfo findByDevMac(String sid, String devMac) {
		for (int i = 0; i < clientList.size(); i++) {
			HttpClientInfo ci = clientList.get(i);
			if (ci.sid.equals(sid) && ci.devMac.equals(devMac))
				return ci;
		}
		
		return null;
	}
	
	/**
	 * Matches on SID and sender address rather than device MAC.
	 */
	public synchronized HttpClientInfo findByAddr(String ip, int port, String sid) {
		for (int i = 0; i < clientList.size(); i++) {
			HttpClientInfo ci = clientList.get(i);
			if (ci.sid.equals(sid) && ci.fromIp.equals(ip) && ci.fromPort == port)
				return ci;
		}
		
		return null;
	}
}
