/*
 * Starts the upgrade tool: it sets the resource folder, loads the profiles, creates the firmware
 * and result tables, starts the embedded web server on its own thread, opens the UDP socket with a
 * callback, then shows the main window and hands it to the device list. The callback runs the
 * per-device step machine: on each report from a reachable, unfinished device with status 0 it
 * starts at most one pending step (app, web, script, config, reload, in that order), stores that
 * step's status code and returns. A later report can start the next step only once status is 0
 * again.
 */
package upgrade;

import iotservice.main.Prof;
import iotservice.main.Resource;
import iotservice.main.ScanListProf;

import java.awt.Rectangle;
import java.awt.Toolkit;

import upgrade.web.IotStart;

import util.EUtil;
import util.Lang;

public class Upgrade {

	private static MFUpgrade mainFrame;

	/**
	 * Relative paths, resolved against the working directory.
	 */
	public static final String Jetty_Xml_Path = "./ews/etc/jetty.xml";
	public static final String Jetty_Web_Root_Path = "./ews/webRoot";
	public static final String Jetty_Web_Xml_Path = "./ews/webRoot/WEB-INF/web.xml";
	public static final String Jetty_Webdefault_Xml_Path = "./ews/etc/webdefault.xml";

	public static void main(String[] args) {
		final int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		Rectangle screenBound = new Rectangle(0, 0, screenWidth, screenHeight);

		Resource.resFold = EUtil.getWorkHome() + "/res/";

		Prof prof = Prof.sharedInstance();
		prof.init();
		Lang.setLang(prof.lang);

		ProfProd pp = ProfProd.sharedInstance();
		pp.init();

		ScanListProf scanProf = ScanListProf.sharedInstance();
		scanProf.init();

		DBFirmware.createTable();
		DBResult.createTable();
		
		IotStart iot = IotStart.sharedInstance();
		iot.setConfig(Jetty_Xml_Path, Jetty_Web_Root_Path, Jetty_Web_Xml_Path, Jetty_Webdefault_Xml_Path);
		new Thread(iot).start();
		
		UpgradeSock sock = UpgradeSock.sharedInstance();
		// Starts the receive thread and the scan timer; replies from here on reach sockCallback.
		sock.init(sockCallback);

		mainFrame = new MFUpgrade(screenBound);
		mainFrame.setVisible(true);

		mainFrame.updateTimerStart();

		UpDeviceList list = UpDeviceList.sharedInstance();
		list.setMainFrame(mainFrame);
	}

	private static UpgradeSockCB sockCallback = new UpgradeSockCB() {

		@Override
		public void cb(int state, String mac) {

			UpDeviceList list = UpDeviceList.sharedInstance();
			UpDevice dev = list.findDevice(mac);
			if (dev == null) {
				return;
			}

			// Unreachable devices get no step.
			if (dev.reachable) {
				System.out.println("Find Dev:" + mac);

				if (list.isInFinished(dev) == false) {
					System.out.println("Dev:" + mac + ",not finished");
					// Without a server IP for the device's address nothing starts this round; the
					// next report retries.
					String servIp = EUtil.getServerIp(dev.strIp);
					if (servIp == null || servIp.equals("")) {
						System.out.println("Dev:" + mac + ",IP not ready");
						return;
					}

					if(list.actAppUpgrade){
						// An outdated version starts the app upgrade; an up-to-date one marks app
						// finished and falls through to the web step in the same call.
						if (dev.status == 0 && (dev.checkVersion() == false) && list.actAppUpgrade) {
							System.out.println("Dev:" + mac + ",do upgrade");
							dev.doAppUpgrade();
							// Status codes set here: 1 app, 2 web, 5 script, 3 config, 4 reload;
							// any nonzero status blocks every step below until it returns to 0.
							dev.status = 1;
							dev.upgradeTime = EUtil.getNowMillis();
							mainFrame.needUpdate(true);
							return;
						}
						else if (dev.status == 0 && (dev.checkVersion() == true) && list.actAppUpgrade) {
							dev.appFinished = true;
						}
					}
					
					
					if(list.actWebUpgrade){
						if (dev.status == 0 && dev.webFinished == false && list.actWebUpgrade) {
							// This callback runs on the socket receive thread, so this 1 s pause
							// also holds up reading further packets.
							EUtil.sleep(1000);
							dev.doWebUpgrade();
							dev.status = 2;
							dev.upgradeTime = EUtil.getNowMillis();
							mainFrame.needUpdate(true);
							return;
						}
					}
					
					if(list.actScript){
						if (dev.status == 0 && dev.scriptFinished==false && list.actScript) {
							EUtil.sleep(1000);
							dev.doScriptUpload();
							dev.status = 5;
							dev.upgradeTime = EUtil.getNowMillis();
							mainFrame.needUpdate(true);
							return;
						}
					}
					
					
					if(list.actCfgUpgrade){
						if (dev.status == 0 && dev.cfgFinished == false && list.actCfgUpgrade) {
							EUtil.sleep(1000);
							dev.doCfgUpgrade();
							dev.status = 3;
							dev.upgradeTime = EUtil.getNowMillis();
							mainFrame.needUpdate(true);
							return;
						}
					}


					if(list.actReload){
						if (dev.status == 0 && dev.reloadFinished == false && list.actReload) {
							// Status 4 is set before the reload is sent, and UpgradeSock uses it
							// to treat a reply with only CID as reload completion.
							dev.status = 4;
							EUtil.sleep(1000);
							dev.doReload();
							dev.upTime = "0-Day 10:10:10";
							dev.upgradeTime = EUtil.getNowMillis();
							mainFrame.needUpdate(true);
							return;
						}
					}
					int x = dev.status;

					return;
				} else {
					// Finished devices are moved to status 6 once; the frame is refreshed only on
					// that change.
					if(dev.status!=6)
					{
						dev.status = 6;
						mainFrame.needUpdate(true);

					}
				}
			}

		}
	};
}
