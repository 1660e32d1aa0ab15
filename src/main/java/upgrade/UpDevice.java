/*
 * Tracks one networked device through an upgrade and sends it JSON commands and raw file chunks
 * over UpgradeSock to its IP on port 48899. status holds the current STATE_ stage, which is
 * negated on failure. recvRsp moves the device back to idle when the expected reply arrives and
 * sets the matching per-step finished flag. A one-second timer started by startTimer resends
 * reload commands or polls for completion, and fails a step after 30 seconds. The device is
 * reported finished to UpDeviceList once its flags match the actions the list requested.
 */
package upgrade;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class UpDevice {
	/**
	 * Stage values double as failure codes. setFailed stores the negative, so a failed CFG step is
	 * -3, and geStringtStatus decodes both signs.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_UPDATING_APP = 1;
	public static final int STATE_UPDATING_WEB = 2;
	public static final int STATE_UPDATING_CFG = 3;
	public static final int STATE_UPDATING_Reload = 4;
	public static final int STATE_UPDATING_Script = 5;
	public static final int STATE_FINISHED = 6;
	
	public boolean reachable;
	public String devType;
	public String customerId;
	public String devMac;
	public String strIp;
	public String version;
	public String upTime;
	public String CustID;
	public long time;	// system time of last updt, millis
	public int status;
	/**
	 * Set to "web", "cfg" or "script" by the matching upgrade methods and cleared to "" on a reply
	 * or a failure. The timer polls only while it is non-blank.
	 */
	public String updateType;
	/**
	 * Compared with the current time by the timer. More than 30000 ms elapsed marks the running
	 * step failed.
	 */
	public long upgradeTime;
	
	/**
	 * Each flag is set by recvRsp and compared one by one against the list's act* flags to decide
	 * overall completion.
	 */
	public boolean webFinished = false;
	public boolean cfgFinished = false;
	public boolean reloadFinished = false;
	public boolean appFinished = false;
	public boolean scriptFinished = false;

	/**
	 * A customerId equal to devType is treated as no customer, so both customer fields become "".
	 * Neither devType nor customerId may be null here.
	 */
	public UpDevice (boolean reachable, String devType, String customerId, String devMac, String strIp, String version, String upTime) {
		this.reachable = reachable;
		this.devType = devType;
		this.devMac = devMac;
		this.strIp = strIp;
		this.version = version;
		this.upTime = upTime;
		this.time = EUtil.getNowMillis();
		if (devType.equals(customerId)) {
			this.customerId = "";
			this.CustID = "";
		} else {
			this.customerId = customerId;
			this.CustID = customerId;
		}
	}
	
	/**
	 * Each call creates a new Timer thread that runs checkTimer's task.
	 */
	public void startTimer() {
    	checkTimer();
	}
	
	public void setFailed() {
		// Negating twice would restore a positive stage, which is why callers check status > 0
		// first.
		status *= -1;
    	UpDeviceList list = UpDeviceList.sharedInstance();
    	list.addFailed();
	}
	
	public String geStringtStatus() {
		if (status == STATE_FINISHED)
			return "Success";
		else if (status == STATE_UPDATING_Reload)
			return "Reloading";
		else if (status == STATE_UPDATING_WEB)
			return "Web Updating";
		else if (status == STATE_UPDATING_CFG)
			return "CFG Updating";
		else if (status == STATE_UPDATING_APP)
			return "App Updating";
		else if (status == STATE_UPDATING_Script)
			return "Script Updating";
		else if (status == STATE_IDLE)
			return "";
		else if (status == -STATE_UPDATING_APP) //Failed
			return "App Update Failed";
		else if (status == -STATE_UPDATING_CFG) //Failed
			return "CFG Update Failed";
		else if (status == -STATE_UPDATING_WEB) //Failed
			return "Web Update Failed";
		else if (status == -STATE_UPDATING_Reload) //Failed
			return "Reload Failed";
		else if (status == -STATE_UPDATING_Script) //Failed
			return "Script Failed";
			
		else return "";
	}
	/**
	 * Merges fresh discovery data into this entry and returns true if any compared field changed
	 * or a restart was detected. strIp is neither compared nor copied. CustID is refreshed only
	 * together with version. time is always reset to now.
	 */
	public boolean copy(UpDevice src) {
		System.out.println("copy!!");
		boolean ret = false;
		if (this.reachable != src.reachable) {
			this.reachable = src.reachable;
			ret = true;
		}
		if (!this.devType.equals(src.devType)) {
			this.devType = src.devType;
			ret = true;
		}
		if (!this.customerId.equals(src.customerId)) {
			this.customerId = src.customerId;
			ret = true;
		}
		if (!this.devMac.equals(src.devMac)) {
			this.devMac = src.devMac;
			ret = true;
		}
		if (!this.version.equals(src.version)) {
			this.version = src.version;
			this.CustID = src.CustID;
			ret = true;
		}
		// A restart puts the device back to idle, dropping any in-progress or failed stage. upTime
		// is replaced either way.
		if (this.reStarted(this.upTime, src.upTime)) {
			this.status = STATE_IDLE;
			this.upTime = src.upTime;
			ret = true;
		} else
			this.upTime = src.upTime;
			
		this.time = EUtil.getNowMillis();
		
		return ret;
	}
	
	/**
	 * First runs after 1 s, then every second for as long as the Timer lives. While reloading, the
	 * reload command is resent on every tick.
	 */
	private void checkTimer() {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					if (status == STATE_UPDATING_Reload)
						doReload();
					else if (updateType != null && !updateType.equals("") 
						&& status > 0) {
						doCheckFinish(updateType);
					
						// For example, upgradeTime 10000 and now 40001 gives 30001 > 30000, so the
						// step fails.
						if (EUtil.getNowMillis()-upgradeTime > 30 * 1000) {
							updateType = "";
							if (status > 0)
								setFailed();
						}
						
					}
				}
			}, 1000, 1000);
	}
	
	/**
	 * The reply type is matched case-insensitively against the current stage only. Web, cfg and
	 * script need rc >= 0. Reload accepts any rc. App additionally needs checkVersion to pass,
	 * otherwise the stage is left unchanged.
	 */
	public void recvRsp(int cid, String type, int rc) {
		if (status == STATE_UPDATING_WEB && type.equalsIgnoreCase("web")
				&& rc >= 0) {
			updateType = "";
			status = STATE_IDLE;
			webFinished = true;
		} else if (status == STATE_UPDATING_CFG && type.equalsIgnoreCase("cfg") 
				&& rc >= 0) {
			// Blocks the calling thread for 5 s before marking the cfg step done.
			EUtil.sleep(5000);
			updateType = "";
			status = STATE_IDLE;
			cfgFinished = true;
		} else if (status == STATE_UPDATING_Reload && type.equalsIgnoreCase("reload")) {
			updateType = "";
			status = STATE_IDLE;
			reloadFinished = true;
		} else if (status == STATE_UPDATING_Script && type.equalsIgnoreCase("script") 
				&& rc >= 0) {
			updateType = "";
			status = STATE_IDLE;
			scriptFinished = true;
		} else if (status == STATE_UPDATING_APP && type.equalsIgnoreCase("app")) {
			if (checkVersion()) {
				updateType = "";
				status = STATE_IDLE;
				appFinished = true;
				System.out.println("App Finished!!!");
			}
		}
		UpDeviceList list = UpDeviceList.sharedInstance();
		// Every flag must equal the requested action, so a step that was not requested must also
		// be unfinished. For example, with only app and cfg requested, appFinished and cfgFinished
		// true and the rest false, plus status 0, the device becomes FINISHED.
		if (list.autoUpgrade
				&& list.actAppUpgrade == appFinished
				&& list.actCfgUpgrade == cfgFinished
				&& list.actWebUpgrade == webFinished
				&& list.actReload == reloadFinished
				&& list.actScript == scriptFinished
				&& status == 0) {
			System.out.println("set finished:"+devMac);
			status = STATE_FINISHED;
			list.addFinished(this);
		}
	}
	
	private boolean reStarted(String oldUT, String newUT) {
		// Blank or null uptimes never count as a restart.
		if (oldUT == null || oldUT.equals("")
			|| newUT == null || newUT.equals(""))
			return false;
		long o = cvtUptime(oldUT);
		long n = cvtUptime(newUT);
		// A restart is detected only when the uptime in seconds went backwards.
		if (o > n)
			return true;
		return false;
	}
	
	// uptime format: "<days> Day <h>:<mm>:<ss>", returns seconds
	private long cvtUptime(String ut) {
		// "3 Day 4:05:06" gives idx 2, day "3" and time "4:05:06", so 3*86400+4*3600+5*60+6 =
		// 273906. A string without "Day" makes substring throw. A time part without exactly three
		// fields yields 0.
		int idx = ut.indexOf("Day");
		String sub = ut.substring(0, idx-1).trim();
		int day = EUtil.strToInt(sub);
		sub = ut.substring(idx+4, ut.length()).trim();
		String[] splits = sub.split(":");
		if (splits.length == 3) {
			int h = EUtil.strToInt(splits[0]);
			int m = EUtil.strToInt(splits[1]);
			int s = EUtil.strToInt(splits[2]);
			return day*24*3600+h*3600+m*60+s;
		}
		return 0;
	}

	/**
	 * Builds "type:version", plus "_custId" when the id is non-blank, for both the target and the
	 * device. The check passes only on equal types and equal strings. For example, target A,
	 * version 1.2 and no customer give "A:1.2".
	 */
	public boolean checkVersion() {
		boolean ret;
		UpDeviceList list = UpDeviceList.sharedInstance();
		String desV = list.destType+":"+list.destVersion;
		if (!EUtil.isBlank(list.destCustId))
			desV += "_"+list.destCustId;
		String srcV = devType+":"+version;
		if (!EUtil.isBlank(CustID))
			srcV += "_"+CustID;
		System.out.println("checkVersion:"+desV+"<->"+srcV);
		if (devType.equals(list.destType) && desV.equals(srcV)) {
			ret = true;
		} else {
			ret = false;
		}
			
		return ret;
	}

	
	public void doAppUpgrade() {
		UpDeviceList list = UpDeviceList.sharedInstance();

		String file = DBFirmware.getFile(list.destType, list.destCustId, "app");
		String servIp = EUtil.getServerIp(strIp);
		String url = "http://"+servIp+":8080/FWUpgrade/"+list.destType;
		if (!EUtil.isBlank(list.destCustId))
			url += "/" + list.destCustId;
		url += "/"+file;

		System.out.println("doAppUpgrade::url="+url+",to="+strIp);
		JSONObject jsonCmd = new JSONObject();
        try {
        	jsonCmd.put("CID", 20005);
        	JSONObject jsonPL = new JSONObject();
        	{
        		jsonPL.put("URL", url);
        		jsonPL.put("Type", "APP");
        	}
        	jsonCmd.put("PL", jsonPL);
			jsonCmd.put("JCMD", 1);
			
			UpgradeSock sock = UpgradeSock.sharedInstance();
        	sock.send(jsonCmd.toString(), strIp, 48899);
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void doWebUpgrade() {
		UpDeviceList list = UpDeviceList.sharedInstance();
		// Set before sending so the timer starts polling for this step.
		updateType = "web";

		String file = DBFirmware.getFile(list.destType, list.destCustId, "web");
		String servIp = EUtil.getServerIp(strIp);
		String url = "http://"+servIp+":8080/FWUpgrade/"+list.destType;
		if (!EUtil.isBlank(list.destCustId))
			url += "/" + list.destCustId;
		url += "/"+file;
		
		System.out.println("doWebUpgrade::url="+url);
		JSONObject jsonCmd = new JSONObject();
        try {
        	jsonCmd.put("CID", 20005);
        	JSONObject jsonPL = new JSONObject();
        	{
        		jsonPL.put("URL", url);
        		jsonPL.put("Type", "Web");
        	}
        	jsonCmd.put("PL", jsonPL);
			jsonCmd.put("JCMD", 1);
			
			UpgradeSock sock = UpgradeSock.sharedInstance();
        	sock.send(jsonCmd.toString(), strIp, 48899);
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public void doCfgUpgrade() {
		UpDeviceList list = UpDeviceList.sharedInstance();
		updateType = "cfg";
		System.out.println("cfg upgrade");

		String file = DBFirmware.getFile(list.destType, list.destCustId, "cfg");
		String path = EUtil.getWorkHome() + "/ews/webRoot/FWUpgrade/" + list.destType;
		if (!EUtil.isBlank(list.destCustId))
			path += "/" + list.destCustId;
		path += "/" + file;
		
		if (path == null || path.equals("")) {
			System.out.println("No Cfg file!!");
			return;
		}
		
		JSONObject jsonCmd = new JSONObject();
        try {
        	// Sends the command first and streams the file 500 ms later from a separate timer
        	// thread.
        	jsonCmd.put("CID", 10009);
			jsonCmd.put("JCMD", 1);
			{
				jsonCmd.put("Restart", 1);
				jsonCmd.put("Fsetting", 1);
			}
			UpgradeSock sock = UpgradeSock.sharedInstance();
	    	sock.send(jsonCmd.toString(), strIp, 48899);
			waitForSendCfg(path);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void doScriptUpload() {
		UpDeviceList list = UpDeviceList.sharedInstance();
		updateType = "script";
		System.out.println("script upgrade");

		String file = DBFirmware.getFile(list.destType, list.destCustId, "script");
		String path = EUtil.getWorkHome() + "/ews/webRoot/FWUpgrade/" + list.destType;
		path += "/" + file;
		if (path == null || path.equals("")) {
			return;
		}
		
		JSONObject jsonCmd = new JSONObject();
		FileInputStream in = null;
		boolean state = true;
		long checkSum = 0;
		int fileLen = 0;
		try {
			in = new FileInputStream(path);
			
			// First pass over the file only computes the length and the running checksum in
			// 512-byte chunks. Only readn bytes are summed, and the buffer is zero-filled before
			// each read.
			while (state == true) {
				byte[] b = new byte[512];
				Arrays.fill(b, (byte)0);
				int readn = in.read(b);
				if (readn > 0) {
					checkSum = EUtil.checkSum32(b, readn, checkSum);
					fileLen += readn;
				} else
					break;
			}
			in.close();
			
			jsonCmd.put("CID", 10015);
			jsonCmd.put("JCMD", 1);
			jsonCmd.put("Restart", 0);
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("Length", fileLen);
			System.out.println("***CheckSum:"+checkSum);
			jsonPL.put("CheckSum", checkSum);
			jsonCmd.put("PL", jsonPL);
			
			UpgradeSock sock = UpgradeSock.sharedInstance();
			sock.send(jsonCmd.toString(), strIp, 48899);
			
			// The header carrying Length and CheckSum is sent before the content, which a second
			// timer streams 500 ms later.
			waitForSendScript(path);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One-shot task that sends the file in chunks of up to 512 bytes, each trimmed to its read
	 * length so the last chunk has no padding. Send results are ignored. Only an open or read
	 * error clears updateType and marks the step failed.
	 */
	private void waitForSendScript(String file) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				FileInputStream in = null;
				boolean state = true;
				
				try {
					in = new FileInputStream(file);
					while (state == true) {
						byte[] b = new byte[512];
						int readn = in.read(b);
						if (readn > 0) {
							byte[] sendb = new byte[readn];
							System.arraycopy(b, 0, sendb, 0, readn);
							UpgradeSock sock = UpgradeSock.sharedInstance();
							sock.send(sendb, strIp, 48899);
						} else
							break;
					}
					in.close();
					return;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				updateType = "";
				if (status > 0)
					setFailed();
				
			}
		}, 500);
	}
	
	/**
	 * One-shot task that frames the file between "xml start\r\n" and "xml end" markers and sends
	 * 1024-byte chunks. It stops early once a send returns false, including a failed start marker.
	 * On an I/O error it marks the step failed and still sends the end marker.
	 */
	private void waitForSendCfg(String file) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {

		    	String str = "xml start\r\n";
		    	UpgradeSock sock = UpgradeSock.sharedInstance();
		    	boolean state = sock.send(str, strIp, 48899);
		    	
				FileInputStream in = null;
				try {
					System.out.println("FileName:"+file);
					in = new FileInputStream(file);
					while (state == true) {
						byte[] b = new byte[1024];
						int readn = in.read(b);
						if (readn > 0) {
							byte[] data = new byte[readn];
							System.arraycopy(b, 0, data, 0, readn);
							state = sock.send(data, strIp, 48899);
						} else
							break;
					}
					in.close();
					str = "xml end";
			    	state = sock.send(str, strIp, 48899);
					return;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				updateType = "";
				if (status > 0)
					setFailed();
		    	str = "xml end";
		    	state = sock.send(str, strIp, 48899);
			}
		}, 500);
	}
	
	public void doReload() {
		System.out.println("doReload");

		// The payload is a JSON array of the three names SYS, UART and SOCK rather than an object.
		JSONArray jsonPL = new JSONArray();
		JSONObject jsonCmd = new JSONObject();
        try {
	    	jsonPL.put("SYS");
	    	jsonPL.put("UART");
	    	jsonPL.put("SOCK");
			jsonCmd.put("CID", 20001);
			jsonCmd.put("PL", jsonPL);
			jsonCmd.put("JCMD", 1);
			
			UpgradeSock sock = UpgradeSock.sharedInstance();
	    	sock.send(jsonCmd.toString(), strIp, 48899);
	    	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the device about the given step type. The reply is handled through recvRsp.
	 */
	public void doCheckFinish(String type) {
		System.out.println("CheckFinish");

		JSONObject jsonCmd = new JSONObject();
        try {
	    	jsonCmd.put("CID", 20007);
	    	jsonCmd.put("Type", type);
			jsonCmd.put("JCMD", 1);
			
			UpgradeSock sock = UpgradeSock.sharedInstance();
	    	sock.send(jsonCmd.toString(), strIp, 48899);
	    	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
