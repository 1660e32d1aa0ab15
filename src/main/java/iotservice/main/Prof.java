/*
 * Keeps the tool's settings in one shared Properties object backed by ep_tool.properties in
 * Resource.resFold, mirrored into public fields. init clears the map, loads the file and copies
 * each key into its field, applying defaults for some missing or blank keys. save copies the
 * fields back into the map, stores the file and then saves the group profile if one exists, while
 * reload resets most fields to defaults and calls save. Because save never clears the map, keys it
 * does not write, such as BROADCAST_ADDRESS or the URL keys, are stored back with whatever value
 * init loaded.
 */
package iotservice.main;

import iotservice.device.group.GroupProf;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import util.EUtil;

public class Prof extends Properties {

	private static final long serialVersionUID = 1L;
	/**
	 * Created eagerly at class load and returned by sharedInstance; init loads into this object's
	 * map, so it should be called on this instance.
	 */
	private static Prof instance = new Prof();
	
	public String dalnoVelAddress = "bridge.iot-service.example";

	public boolean dalnoVelEnable = false;
	public String iotServiceIp = "";
	public String iotServId = "";
	public String iotSerialId = "";
	public String iotServName = "";
	public int iotServHearBeatInterval = 30;
	
	public String groupName = "";
	/**
	 * Built only by init, when GROUP_NAME is non-blank and no profile exists yet; save writes
	 * GROUP_NAME and calls the profile's save only while this is non-null.
	 */
	public GroupProf groupProf = null;//保存群配置文件(EPort Client Group Profile)

	public String lang = "EN";

	public String type = "EP_Tool";//EPServer EPTool
	
	/**
	 * Read from JCMDTCP_ENABLE; save also writes this one flag to VPATH_UDP_ENABLE and
	 * VPATH_TCP_ENABLE.
	 */
	public boolean servEn = true;//服务器模式 or 客户端模式

	public int bridgePort = 49899;
	public int bridgeTcpPort = 49898;
	public int udpLocalPort = 48899;

	public boolean pwdEn = false;
	public String password = "";

	public boolean clientEn = false;
	
	public String zone = "EPort";
	
	public boolean closeToTray = true;
	
	public int scanInterval = 5000;
	public int vcomTimeout = 60000;
	
	public int vcomDataUdpPort = 28987;
	public int vcomDriverLocalPort = 0;
	public int vthServerPort = 28986;
	public boolean vcomParaSynch = true;
	
	public boolean autoUpgrade = false;

	public int vcomSendDelay = 0;
	public int vcomTcpPort = 28985;
	

	//send email when scan com document.
	public boolean emailEnable = false;
	public String emailSMTPHost = "";
	public int emailSMTPPort = 25;
	public String emailAccount = "";
	public boolean emailSMTPAuth = true;
	public String emailPassword = "";
	/**
	 * Saved as the entries joined with a trailing semicolon and read back by splitting on
	 * semicolons, so the list a, b round-trips through "a;b;".
	 */
	public ArrayList<String> emailSendTo = new ArrayList<String>();
	
	public boolean autoRun = false;
	
	public boolean customized = false;
	
	public boolean showSerialCmd = true;
	
	public boolean showTool = true;

	public String broadcastIp = "255.255.255.255";
	public String upgradeUrl = "http://updates.example/iot_service/";
	public String plcWhiteListUrl = "http://api.example:8080/iotbs/api/v1/open/plc?mac={mac}&serviceKey={serviceKey}";
	public String firmwareInfoUrl = "http://firmware.vendor.example:8080/iotbs/api/v1/firmwares/?url=";

	public static Prof sharedInstance() {
		return instance;
	}

	/**
	 * The keys DALNOVEL_ENABLE, LANGUAGE, JCMDTCP_ENABLE and CLOSE_TO_TRAY must exist, since their
	 * values are upper-cased without a null check and a NullPointerException is not caught here; a
	 * missing file only prints a stack trace, leaving the map cleared and the fields at their
	 * previous values.
	 */
	public void init() {
		instance.clear();
		try {

			instance.load(new FileInputStream(Resource.resFold + "ep_tool.properties"));

			// IoT Connection
			String enable = instance.getProperty("DALNOVEL_ENABLE").toUpperCase();
			dalnoVelEnable = enable.equals("TRUE");
			// AUTO_START is optional and defaults to false; the comparison ignores case.
			if (instance.containsKey("AUTO_START")) {
				enable = instance.getProperty("AUTO_START").toUpperCase();
				autoRun = enable.equals("TRUE");
			} else {
				autoRun = false;
			}
			iotServName = instance.getProperty("IOTSERVICE_NAME");
			// A missing or empty name falls back to a placeholder, while missing IDs become empty
			// strings.
			if (iotServName == null || iotServName.equals("")) {
				iotServName = "Service Name";
			}
			iotServId = instance.getProperty("IOTSERVICE_ID");
			if (iotServId == null) {
				iotServId = "";
			}

			iotSerialId = instance.getProperty("IOTSERIAL_ID");
			if (iotSerialId == null) {
				iotSerialId = "";
			}

			iotServHearBeatInterval = EUtil.strToInt(instance.getProperty("IOT_HEARTBEAT_INTERVAL"));

			dalnoVelAddress = instance.getProperty("DALNOVEL_ADDRESS");
			if (EUtil.isBlank(dalnoVelAddress)) {
				dalnoVelAddress = "bridge.iot-service.example";
			}

			// Email attribute

			// EMAIL_ENABLE=TRUE
			enable = instance.getProperty("EMAIL_ENABLE");
			if (enable == null) {
				emailEnable = false;
			} else {
				emailEnable = enable.toUpperCase().equals("TRUE");
			}

			// EMAIL_SMTP_HOST gates the whole email block; when it is present, EMAIL_SMTP_AUTH and
			// EMAIL_SENDTO_LIST must be present too, because both are dereferenced without a null
			// check.
			if (instance.containsKey("EMAIL_SMTP_HOST")) {

				emailSMTPHost = instance.getProperty("EMAIL_SMTP_HOST");

				emailSMTPPort = EUtil.strToInt(instance.getProperty("EMAIL_SMTP_PORT"));

				emailAccount = instance.getProperty("EMAIL_ACCOUNT");

				// EMAIL_SMTP_AUTH=TRUE
				emailSMTPAuth = instance.getProperty("EMAIL_SMTP_AUTH").toUpperCase().equals("TRUE");

				emailPassword = instance.getProperty("EMAIL_PASSWORD");

				// 发送给谁
				String sendToList = instance.getProperty("EMAIL_SENDTO_LIST");
				// String.split drops trailing empty strings, so "a;b;" gives two entries, but an
				// empty value gives one empty entry.
				String[] splits = sendToList.split(";");
				emailSendTo = new ArrayList<String>();
				for (int i = 0; i < splits.length; i++) {
					emailSendTo.add(splits[i]);
				}

			} else {
				emailSMTPHost = "";
				emailSMTPPort = 25;
				emailAccount = "";
				emailSMTPAuth = true;
				emailPassword = "";
				emailSendTo = new ArrayList<String>();
			}

			
			
			
			lang = instance.getProperty("LANGUAGE").toUpperCase();
			System.out.println("***Lang=" + lang);

			bridgePort = EUtil.strToInt(instance.getProperty("UDP_BRIDGE_PORT"));// 49899
			bridgeTcpPort = EUtil.strToInt(instance.getProperty("TCP_BRIDGE_PORT"));
			udpLocalPort = EUtil.strToInt(instance.getProperty("UDP_LOCAL_PORT"));
			
			enable = instance.getProperty("JCMDTCP_ENABLE").toUpperCase();
			servEn = enable.equals("TRUE");
			
			enable = instance.getProperty("VPATH_UDP_ENABLE");
			if (enable == null || enable.equals("")) {
				enable = "TRUE";
			}
			enable = enable.toUpperCase();

			vcomDataUdpPort = EUtil.strToInt(instance.getProperty("VPATH_UDP_PORT"));

			enable = instance.getProperty("VPATH_TCP_ENABLE");
			if (enable == null || enable.equals("")) {
				enable = "TRUE";
			}
			enable = enable.toUpperCase();

			enable = instance.getProperty("CLOSE_TO_TRAY").toUpperCase();
			closeToTray = enable.equals("TRUE");
			
			zone = instance.getProperty("ZONE");
			
			// AUTO_UPGRADE is compared case-sensitively, so only the exact text TRUE enables it; a
			// blank value counts as false.
			enable = instance.getProperty("AUTO_UPGRADE");
			if(EUtil.isBlank(enable)) {
				enable = "FALSE";
			}
			autoUpgrade = enable.equals("TRUE");
			
			// VTH_SERVER_PORT overrides the current value only when non-empty; VCOM_PARA_SYNCH
			// likewise keeps the current flag when absent and, without upper-casing, needs exactly
			// TRUE.
			String strTmp = instance.getProperty("VTH_SERVER_PORT");
			if(strTmp != null && !strTmp.equals("")) {
				vthServerPort = EUtil.strToInt(strTmp);
			}
			
			strTmp = instance.getProperty("VCOM_PARA_SYNCH");
			if(strTmp != null && !strTmp.equals("")) {
				vcomParaSynch = strTmp.equals("TRUE");
			}
			scanInterval = EUtil.strToInt(instance.getProperty("SCAN_INTERVAL"));
			vcomTimeout = EUtil.strToInt(instance.getProperty("VPATH_TIMEOUT"));
			
			enable = instance.getProperty("MENU_SHOW_TOOLS");
			if (EUtil.isBlank(enable)) {
				enable = "FALSE";
			}

			showTool = true;
			
			// The profile is created once: a later init with a different GROUP_NAME keeps the
			// existing profile and only updates groupName.
			groupName = instance.getProperty("GROUP_NAME");
			if (!EUtil.isBlank(groupName)) {
				if (groupProf == null) {
					groupProf = new GroupProf();
					groupProf.init(groupName);
				}
			}
			
			vcomSendDelay = EUtil.strToi(instance.getProperty("VCOM_SEND_DELAY"));
			// A negative delay from the file is clamped to 0.
			if(vcomSendDelay < 0) {
				vcomSendDelay = 0;
			}
			
			if(instance.containsKey("CUSTOMIZE_ENABLE")) {
				enable = instance.getProperty("CUSTOMIZE_ENABLE").toUpperCase();
				customized = enable.equals("TRUE");
			}
			
			if(instance.containsKey("SHOW_SERIALCMD")) {
				enable = instance.getProperty("SHOW_SERIALCMD").toUpperCase();
				// Any value other than FALSE, in any case, shows the serial command, and a missing
				// key shows it too.
				showSerialCmd = !enable.equals("FALSE");
			} else {
				showSerialCmd = true;
			}

			// The two-argument getProperty returns the current field value when the key is absent,
			// so these keep their defaults or earlier values.
			broadcastIp = instance.getProperty("BROADCAST_ADDRESS", broadcastIp);
			upgradeUrl = instance.getProperty("UPGRADE_URL", upgradeUrl);
			plcWhiteListUrl = instance.getProperty("PLC_WHITELIST_URL", plcWhiteListUrl);
			firmwareInfoUrl = instance.getProperty("FIRMWARE_INFO_URL", firmwareInfoUrl);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}//end of function init()

	/**
	 * Resets the fields to defaults and persists them; closeToTray goes to false although the
	 * field starts as true, and dalnoVelAddress, groupName, groupProf, broadcastIp and the URLs
	 * are left as they are.
	 */
	public void reload() {
		type = "EP_Tool";//EPServer EPTool
		
		pwdEn = false;
		password = "";

		clientEn = false;

		vcomDriverLocalPort = 0;

		iotServiceIp = "";
		dalnoVelEnable = false;
		autoRun = false;
		
		iotServName = "";
		iotServId = "";
		iotSerialId = "";

		iotServHearBeatInterval = 30;
		
		lang = "EN";
		
		bridgePort = 49899;
		bridgeTcpPort = 49898;
		udpLocalPort = 48899;
		servEn = true;
		vcomDataUdpPort = 28987;
		vthServerPort = 28986;
		vcomParaSynch = true;
		autoUpgrade = false;
		
		zone = "EPort";
		closeToTray = false;
		
		scanInterval = 5000;
		vcomTimeout = 60000;
		
		emailEnable = false;
		emailSMTPHost = "";
		emailSMTPPort = 25;
		emailAccount = "";
		emailSMTPAuth = true;
		emailPassword = "";
		emailSendTo = new ArrayList<String>();
		showTool = true;
		
		vcomSendDelay = 0;
		customized = false;
		showSerialCmd = true;

		save();
	}

	/**
	 * Every String field written here must be non-null, because setProperty stores into a
	 * Hashtable, which rejects null values with a NullPointerException that the catch blocks do
	 * not handle.
	 */
	public void save() {
		try {
			setProperty("DALNOVEL_ENABLE", dalnoVelEnable ? "TRUE" : "FALSE");
			setProperty("AUTO_START", autoRun ? "TRUE" : "FALSE");

			setProperty("IOTSERVICE_NAME", iotServName);
			setProperty("IOTSERVICE_ID", iotServId);

			setProperty("IOTSERIAL_ID", iotSerialId);

			setProperty("IOT_HEARTBEAT_INTERVAL", "" + iotServHearBeatInterval);

			setProperty("DALNOVEL_ADDRESS", dalnoVelAddress);

			setProperty("LANGUAGE", lang);

			setProperty("UDP_BRIDGE_PORT", "" + bridgePort);
			setProperty("TCP_BRIDGE_PORT", "" + bridgeTcpPort);
			setProperty("UDP_LOCAL_PORT", "" + udpLocalPort);
			setProperty("JCMDTCP_ENABLE", servEn ? "TRUE" : "FALSE");
			setProperty("VPATH_UDP_ENABLE", servEn ? "TRUE" : "FALSE");
			setProperty("VPATH_UDP_PORT", "" + vcomDataUdpPort);
			setProperty("VPATH_TCP_ENABLE", servEn ? "TRUE" : "FALSE");
			setProperty("VTH_SERVER_PORT", "" + vthServerPort);
			setProperty("VCOM_PARA_SYNCH", vcomParaSynch ? "TRUE" : "FALSE");
			
			setProperty("CLOSE_TO_TRAY", closeToTray ? "TRUE" : "FALSE");
			setProperty("ZONE", zone);
			setProperty("SCAN_INTERVAL", "" + scanInterval);
			setProperty("VPATH_TIMEOUT", "" + vcomTimeout);

			setProperty("EMAIL_ENABLE", (emailEnable ? "TRUE" : "FALSE"));
			
			setProperty("EMAIL_SMTP_HOST", emailSMTPHost);
			setProperty("EMAIL_SMTP_PORT", "" + emailSMTPPort);
			setProperty("EMAIL_ACCOUNT", emailAccount);
			setProperty("EMAIL_SMTP_AUTH", (emailSMTPAuth?"TRUE":"FALSE"));
			setProperty("EMAIL_PASSWORD", emailPassword);
			setProperty("AUTO_UPGRADE", (autoUpgrade ? "TRUE" : "FALSE"));
			setProperty("MENU_SHOW_TOOLS", (showTool ? "TRUE" : "FALSE"));
			setProperty("VCOM_SEND_DELAY", ""+vcomSendDelay);
			setProperty("CUSTOMIZE_ENABLE", (customized ? "TRUE" : "FALSE"));
			setProperty("SHOW_SERIALCMD", (showSerialCmd ? "TRUE" : "FALSE"));

			// Each entry is followed by a semicolon, so entries a and b give "a;b;", matching the
			// split in init.
			String sendList = "";
			for (int i = 0; i < emailSendTo.size(); i++) {
				String sendTo = emailSendTo.get(i);
				sendList += sendTo + ";";
			}
			setProperty("EMAIL_SENDTO_LIST", sendList);
			
			
			// GROUP_NAME is written only while a profile exists; otherwise any value loaded by
			// init stays in the map unchanged.
			if (groupProf != null) {
				setProperty("GROUP_NAME", groupName);
			}
			FileOutputStream fos = new FileOutputStream(Resource.resFold + "ep_tool.properties");
			store(fos, "");
			fos.close();
			
			if (groupProf != null) {
				groupProf.save();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}// end of function save()

}
