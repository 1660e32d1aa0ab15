/*
 * Keeps one shared registry of discovered devices in three lists: reachable, unreachable and
 * finished, all matched by MAC string. The socket layer feeds devices in through addDevice, which
 * filters by upgradeType and moves a device out of the unreachable list once it answers a scan. A
 * timer started by the constructor drops stale entries every three seconds and asks the main frame
 * to refresh. The act* flags are read by the socket callback to pick which upgrade steps run, and
 * setMainFrame must be called before any finish, failure or timeout removal reaches the frame.
 */
package upgrade;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.EUtil;

public class UpDeviceList {

	/**
	 * Created eagerly when the class loads, so the timeout timer starts at that moment.
	 */
	private static UpDeviceList instance = new UpDeviceList();
	public ArrayList<UpDevice> reachableDevList = new ArrayList<UpDevice>();
	public ArrayList<UpDevice> unReachableDevList = new ArrayList<UpDevice>();
	/**
	 * Devices whose upgrade is done; only setAutoStop(true) empties it.
	 */
	private ArrayList<UpDevice> finishedDevList = new ArrayList<UpDevice>();
	public boolean autoUpgrade = false;
	public boolean actAppUpgrade = false;
	public boolean actWebUpgrade = false;
	public boolean actCfgUpgrade = false;
	public boolean actReload = false;
	public boolean actScript = false;
	
	/**
	 * Device types allowed in; an empty list lets every type through.
	 */
	public ArrayList<String> upgradeType = new ArrayList<String>();
	
	public String destType = "";
	public String destVersion = "";
	public String destCustId = "";
	
	private MFUpgrade mainFrame;

	public static UpDeviceList sharedInstance() {
		return instance;
	}

	private UpDeviceList() {
		Timeout();
	}

	public void setMainFrame(MFUpgrade mainFrame) {
		this.mainFrame = mainFrame;
	}

	/**
	 * Matches on MAC, so a fresh UpDevice object for an already finished device still counts as
	 * finished.
	 */
	public boolean isInFinished(UpDevice dev) {

		for (int i = 0; i < finishedDevList.size(); i++) {
			UpDevice tmp = finishedDevList.get(i);
			if (tmp.devMac.equals(dev.devMac)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void addFinished(UpDevice dev) {
		finishedDevList.add(dev);
		// Each finished flag is stored as 1 or 0; the success count on the frame is bumped
		// afterwards, so mainFrame must already be set.
		DBResult.addUpdate(dev.devMac, dev.devType, dev.customerId,
                        dev.appFinished?1:0,
                        dev.webFinished?1:0,
                        dev.cfgFinished?1:0,
                        dev.scriptFinished?1:0,
                        null);
		
		mainFrame.addSuccess();
	}

	/**
	 * Filtered types give false. Reachable devices always go to addReachableDev, but an
	 * unreachable one is added only if its MAC is in neither list, so an unreachable report never
	 * demotes a reachable device.
	 */
	public synchronized boolean addDevice(UpDevice dev) {
		
		if( inUpgradeTypeList(dev)==false ){
			return false;
		}
		
		if (dev.reachable) {
			return addReachableDev(dev);
		} else {
			if (findDevice(dev.devMac) == null) {
				return addUnReachableDev(dev);
			}
		}
		return false;
	}

	/**
	 * With upgradeType ["A","B"], a device of type "B" gives true and one of type "C" gives false;
	 * with an empty list every type gives true.
	 */
	private boolean inUpgradeTypeList(UpDevice dev){
		if(upgradeType==null||upgradeType.size()==0){
			return true;
		}
		
		if(upgradeType==null||upgradeType.size()<=0){
			return false;
		}else{
			for(int i=0;i<upgradeType.size();i++){
				if(dev.devType.equals(upgradeType.get(i))){
					return true;
				}
			}
			return false;
		}	
	}
	
	//========================Auto==============================
	public void setAutoStart() {
		autoUpgrade = true;
		// Fresh lists are assigned instead of clearing, and the finished list is kept, so finished
		// devices are not redone.
		reachableDevList = new ArrayList<UpDevice>();
		unReachableDevList = new ArrayList<UpDevice>();
	}
	
	/**
	 * With rmAll true the finished list is also dropped, so previously finished devices count as
	 * not finished on their next report.
	 */
	public void setAutoStop(boolean rmAll) {
		autoUpgrade = false;
		actAppUpgrade = false;
		actWebUpgrade = false;
		actCfgUpgrade = false;
		actReload = false;
		actScript = false;
		
		reachableDevList = new ArrayList<UpDevice>();
		unReachableDevList = new ArrayList<UpDevice>();
		
		if(rmAll){
			finishedDevList = new ArrayList<UpDevice>();
		}
	}

	private boolean addReachableDev(UpDevice dev) {

		if (inUpgradeTypeList(dev) == false) {
			return true;
		}

		// A device that now answers is first taken out of the unreachable list, so it is not also
		// expired by the 5 s unreachable timeout.
		for (int i = 0; i < unReachableDevList.size(); i++) {
			UpDevice tmp = unReachableDevList.get(i);
			if (tmp.devMac.equals(dev.devMac)) {
				unReachableDevList.remove(tmp);
				break;
			}
		}
		for (int i = 0; i < reachableDevList.size(); i++) {
			UpDevice tmp = reachableDevList.get(i);
			if (tmp.devMac.equals(dev.devMac)) {
				// For a known MAC the stored entry takes the new data through copy, whose result
				// is returned; the new object is discarded and its timer never started.
				return tmp.copy(dev);
			}
		}

		reachableDevList.add(dev);
		// Only newly stored entries get their timer started.
		dev.startTimer();
		return true;
	}

	private boolean addUnReachableDev(UpDevice dev) {

		for (int i = 0; i < unReachableDevList.size(); i++) {
			UpDevice tmp = unReachableDevList.get(i);
			if (tmp.devMac.equals(dev.devMac)) {
				return tmp.copy(dev);
			}
		}
		unReachableDevList.add(dev);
		dev.startTimer();
		return true;
	}

	public synchronized UpDevice findDevice(String devMac) {

		for (int i = 0; i < reachableDevList.size(); i++) {
			UpDevice tmp = reachableDevList.get(i);
			if (tmp.devMac.equals(devMac)) {
				return tmp;
			}
		}

		for (int i = 0; i < unReachableDevList.size(); i++) {
			UpDevice tmp = unReachableDevList.get(i);
			if (tmp.devMac.equals(devMac)) {
				return tmp;
			}
		}

		return null;
	}

	public synchronized UpDevice findDeviceReachable(String devMac) {

		for (int i = 0; i < reachableDevList.size(); i++) {
			UpDevice tmp = reachableDevList.get(i);
			if (tmp.devMac.equals(devMac)) {
				return tmp;
			}
		}

		return null;
	}
	
	public UpDevice findDeviceFinished(String devMac) {

		for (int i = 0; i < finishedDevList.size(); i++) {
			UpDevice tmp = finishedDevList.get(i);
			if (tmp.devMac.equals(devMac)) {
				return tmp;
			}
		}

		return null;
	}

	public synchronized UpDevice findDeviceUnReachable(String devMac) {

		for (int i = 0; i < unReachableDevList.size(); i++) {
			UpDevice tmp = unReachableDevList.get(i);
			if (tmp.devMac.equals(devMac)) {
				return tmp;
			}
		}

		return null;
	}

	/**
	 * Only reachable devices are searched, and the first one with that IP wins; command replies
	 * are routed by this lookup.
	 */
	public synchronized UpDevice findDeviceByStrIp(String strIp) {

		for (int i = 0; i < reachableDevList.size(); i++) {
			UpDevice tmp = reachableDevList.get(i);
			if (tmp.strIp.equals(strIp)) {
				return tmp;
			}
		}

		return null;
	}

	public synchronized void removeUnReachable(String devMac) {
		for (int i = 0; i < unReachableDevList.size(); i++) {
			UpDevice tmp = unReachableDevList.get(i);
			if (tmp.devMac.equals(devMac)) {
				// Removes each entry with this MAC.
				unReachableDevList.remove(tmp);
			}
		}
	}

	/**
	 * Returns true if anything was removed, so the caller knows to refresh the frame.
	 */
	private synchronized boolean reachableTimeout(long now) {
		boolean ret=false;
		for (int i = 0; i < reachableDevList.size(); i++) {
			UpDevice tmp = reachableDevList.get(i);
			// An entry whose time was last refreshed at 0 is removed at now 95000 only when its
			// status is at most 0 or exactly 6; a device mid-step (status 1 to 5) stays however
			// stale it is.
			if (now - tmp.time > 90000 ) {
				if(tmp.status<=0 || tmp.status==6)
				{
					System.out.println("Timeout remove mac="+tmp.devMac);
					reachableDevList.remove(i);
					// Steps back so the element shifted into slot i is not skipped.
					i--;
					ret=true;
				}
			}
		}
		return ret;
	}

	private synchronized boolean unReachableTimeout(long now) {
		boolean ret=false;
		for (int i = 0; i < unReachableDevList.size(); i++) {
			UpDevice tmp = unReachableDevList.get(i);
			// Unreachable entries expire after 5 s without a refresh.
			if (now - tmp.time > 5000) {
				unReachableDevList.remove(i);
				i--;
				ret=true;
			}
		}
		return ret;
	}
	
	public void addFailed(){
		mainFrame.addFailed();
	}

	/**
	 * First tick after 1 s, then every 3 s on its own Timer thread; both timeouts run on each tick
	 * and the frame is refreshed only if either removed something.
	 */
	public void Timeout() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				long now = EUtil.getNowMillis();
				boolean ret1 = reachableTimeout(now);
				boolean ret2 = unReachableTimeout(now);

				if (ret1|| ret2) {
					mainFrame.needUpdate(true);
				}

			}
		}, 1000, 3000);
	}
}
