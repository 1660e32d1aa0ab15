package dalnovel;

import dalnovel.database.DBHelper;
import dalnovel.database.DBLite_SID;
import dalnovel.database.DB_iot_device;
import dalnovel.itf.ItfManager;
import dalnovel.thread.ThreadPool;
import dalnovel.thread.http.HttpListener;
import dalnovel.thread.vpath.VPathThreadManager;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 云服务器(DalnoVel)的启动: java dalnovel.DalnoVel [res/dalnovel.properties]
 */
public class DalnoVel {
	private static Logger logger = Logger.getLogger(DalnoVel.class);
	
	public static void main(String[] args) {
		Prof prof = Prof.sharedInstance();
		if (args.length > 0) {
			prof.init(args[0]);
		}
		PropertyConfigurator.configure(prof);	//log4j.* 配置也在同一文件中
		
		if (!start()) {
			System.exit(1);
		}
	}
	
	public static boolean start() {
		Prof prof = Prof.sharedInstance();
		
		if (!DBHelper.sharedInstance().isTableExist("iot_device")) {
			logger.error("No database at " + prof.dbUrl + " (create it from db/dalnovel.sql)");
			return false;
		}
		DBLite_SID.createTable();
		DB_iot_device.setAllDevOffline();
		
		//线程池必须在接口之前初始化, 否则收到的包都被丢弃
		ThreadPool.SharedInstance().Init(prof.poolCoreNum, prof.poolMaxNum, prof.poolQueueSize);
		
		if (!ItfManager.sharedInstance().init()) {
			return false;
		}
		if (!new HttpListener().init(prof.httpPort, prof.httpWaitRpl)) {
			return false;
		}
		
		Timer timer = new Timer("housekeeping", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				DBLite_SID.checkTimeout();
				VPathThreadManager.sharedInstance().checkFinishedSnTime();
			}
		}, prof.checkInterval, prof.checkInterval);
		
		logger.info("DalnoVel started: UDP " + prof.udpPort + ", TCP " + prof.tcpPort + ", HTTP " + prof.httpPort);
		return true;
	}
}
