package dalnovel;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

import util.EUtil;

public class Prof extends Properties {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(Prof.class);
	
	public static final String PROF_FILE = "res/dalnovel.properties";
	
	private static Prof instance = null;
	
	public int udpPort = 49899;
	public int tcpPort = 49898;
	public int httpPort = 49897;
	public String servIp = "127.0.0.1";		//给客户端的VPath中转地址
	
	public String dbUrl = "jdbc:mariadb://127.0.0.1:3306/dalnovel";
	public String dbUser = "root";
	public String dbPassword = "";
	
	public int poolCoreNum = 8;
	public int poolMaxNum = 64;
	public int poolQueueSize = 1024;
	
	public long clientTimeout = 60 * 1000;				//设备无心跳多久算离线
	public long clientRemoveTimeout = 10 * 60 * 1000;	//会话多久后删除
	public long vpconnRemoveTimeout = 30 * 60 * 1000;	//VPath会话多久后删除
	public long tcpTimeout = 5 * 60 * 1000;				//TCP连接无数据多久后关闭
	public int checkInterval = 10 * 1000;				//定时检查间隔
	public int httpWaitRpl = 10 * 1000;				//HTTP请求等待回复时间
	
	public String locateUrl = "http://127.0.0.1:49896/locate";	//IP/GPS定位服务
	
	private Prof() {
	}
	
	public static synchronized Prof sharedInstance() {
		if (instance == null) {
			instance = new Prof();
			instance.init(PROF_FILE);
		}
		return instance;
	}
	
	public void init(String file) {
		clear();
		try (FileInputStream in = new FileInputStream(file)) {
			load(in);
		} catch (IOException e) {
			logger.error("Prof load failed:" + file + "," + e);
			return;
		}
		
		udpPort = getInt("UDP_PORT", udpPort);
		tcpPort = getInt("TCP_PORT", tcpPort);
		httpPort = getInt("HTTP_PORT", httpPort);
		servIp = getStr("SERV_IP", servIp);
		
		dbUrl = getStr("DB_URL", dbUrl);
		dbUser = getStr("DB_USER", dbUser);
		dbPassword = getProperty("DB_PASSWORD", dbPassword);
		
		poolCoreNum = getInt("POOL_CORE_NUM", poolCoreNum);
		poolMaxNum = getInt("POOL_MAX_NUM", poolMaxNum);
		poolQueueSize = getInt("POOL_QUEUE_SIZE", poolQueueSize);
		
		clientTimeout = getInt("CLIENT_TIMEOUT", (int)clientTimeout);
		clientRemoveTimeout = getInt("CLIENT_REMOVE_TIMEOUT", (int)clientRemoveTimeout);
		vpconnRemoveTimeout = getInt("VPCONN_REMOVE_TIMEOUT", (int)vpconnRemoveTimeout);
		tcpTimeout = getInt("TCP_TIMEOUT", (int)tcpTimeout);
		checkInterval = getInt("CHECK_INTERVAL", checkInterval);
		httpWaitRpl = getInt("HTTP_WAIT_RPL", httpWaitRpl);
		
		locateUrl = getStr("LOCATE_URL", locateUrl);
	}
	
	private String getStr(String key, String def) {
		String val = getProperty(key);
		if (EUtil.isBlank(val)) {
			return def;
		}
		return val.trim();
	}
	
	private int getInt(String key, int def) {
		Integer val = EUtil.strToInt(getProperty(key));
		if (val == null) {
			return def;
		}
		return val;
	}
}
