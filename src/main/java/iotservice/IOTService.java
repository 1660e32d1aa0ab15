/*
 * Starts the service. It records the screen size, loads the profile and language, and fills in the
 * service IP if none is set. It then sets up the interface, device, virtual COM driver and path
 * managers in that order, stopping the process if either check that reports failure returns false.
 * The driver runs on its own thread. The main window, the tray and the TCP listener come last.
 */
package iotservice;

import iotservice.device.DevManager;
import iotservice.device.vpath.VComDriverService;
import iotservice.device.vpath.VComTcpServer;
import iotservice.device.vpath.VPathManager;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;
import iotservice.main.Resource;
import iotservice.ui.FrameMain;
import iotservice.ui.Tray;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.Console;

import org.apache.log4j.Logger;

import util.EUtil;
import util.Lang;

public class IOTService {
	public static String version = "2.4.01a";
	public static final String title_pic = "iot_title.png";
	public static final String iotServiceSid = "IOTService";
	private static Logger logger = Logger.getLogger(IOTService.class);
	public static Rectangle screenBound;
	public static boolean toolShowing = false;

	public static void main(String[] args) {
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		// 创建显示项目操作界面的矩形
		screenBound = new Rectangle(0, 0, screenWidth, screenHeight);

		logger.info("***************************");
		logger.info("***IOT Service V " + version + " Start...****");
		logger.info("***************************");
		// Resource paths resolve under the work home's res folder.
		Resource.resFold = EUtil.getWorkHome() + "/res/";

		// 读入属性文件
		Prof prof = Prof.sharedInstance();
		prof.init();

		// 切换语言
		Lang.setLang(prof.lang);

		// Only a blank configured IP is replaced by the detected server address.
		if (EUtil.isBlank(prof.iotServiceIp)) {
			prof.iotServiceIp = EUtil.getServerIp(null);
			System.out.println("ServiceIp:" + prof.iotServiceIp);
		}

		logger.info("To init properties...OK");

		// 初始化接口管理
		ItfManager itfMan = ItfManager.sharedInstance();
		if (!itfMan.init()) {
			logger.error("To init ItfManager...Failed!");
			// Ends the process before any device, driver or UI setup runs.
			System.exit(0);
		}
		logger.info("To init ItfManager...OK");

		// 初始化设备管理
		DevManager.sharedInstance();
		logger.info("To init DevManager...OK");

		VComDriverService vcomDriver = VComDriverService.sharedInstance();
		if (!vcomDriver.init()) {
			logger.error("To init VComDriverService...Failed!");
			System.exit(0);
		}
		// The driver runs on a separate thread so startup can continue.
		Thread th = new Thread(vcomDriver);
		th.start();
		logger.info("To init VComDriverService...OK");

		// 初始化服务管理
		VPathManager.sharedInstance();
		logger.info("To init VPathManager...OK");

		// Control desktop
		FrameMain frame = new FrameMain(screenBound);
		// With closeToTray set, the window starts hidden, but the tray still receives it.
		if (prof.closeToTray == false) {
			frame.setVisible(true);
		}

		// Control Tray menu
		Tray.sharedInstance(frame);

		// 启动串口侦听服务
		VComTcpServer vcomTcp = VComTcpServer.sharedInstance();
		vcomTcp.Init();
	}

	public static void startConsole() {
		Console c = System.console();
		// Loops forever, and only "log" in any letter case has an effect: each entry flips
		// ItfManager.logScan.
		while (true) {
			String cmd = c.readLine("IOTSevice>");
			if (cmd.equalsIgnoreCase("log")) {
				ItfManager.logScan = !ItfManager.logScan;
			}
		}
	}

	public static void iotExit() {
		// Logs before exiting with status 0.
		logger.info("IOTManager Exit!!!");
		System.exit(0);

	}
}
