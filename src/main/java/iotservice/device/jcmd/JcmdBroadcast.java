/*
 * Builds the Agent 0 announcement this service sends and applies an Agent 0 announcement received
 * from a device to that device's record. The outgoing announcement takes its settings from the
 * shared Prof instance.
 */
package iotservice.device.jcmd;

import iotservice.IOTService;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.setup.UartSetup;
import iotservice.device.setup.UartStatus;
import iotservice.main.Prof;

import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class JcmdBroadcast {

	public static String pack( String connMode, String strIp, String mac )  {		
		String cmd = null;
		Prof prof = Prof.sharedInstance();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Agent",0);
			jsonObject.put("Type", prof.type);
			jsonObject.put("Version",IOTService.version);
			jsonObject.put("ServEn",prof.servEn?1:0);
			String servIp = EUtil.getServerIp( strIp );
			if ( servIp == null ) servIp = "0.0.0.0";
			jsonObject.put("ServAddr", servIp);
			
			if ( mac != null ) jsonObject.put("DevMac", mac);
			jsonObject.put("PasswordEn", prof.pwdEn?1:0);
			jsonObject.put("ClientEn", prof.clientEn?1:0);
			jsonObject.put("Zone", prof.zone);
			jsonObject.put("ConnectMode", connMode);
			jsonObject.put("ServPort", 0);

			cmd = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cmd;
	}	

	
	/**
	 * Only Agent 0 updates the device. It always returns a JcmdInfo with CID JCMD_BROADCAST and
	 * code 0, even when a field read fails partway; updates made before the failure stay in place.
	 */
	public static JcmdInfo parse( JSONObject json, Device dev ){
		int agent;
		
		try {
			agent = json.getInt("Agent");
			if ( agent == 0 ){
				if ( json.has("Type") ){
					String pid = json.getString("Type");
					// A new or changed product type reallocates both per-UART arrays to DevType's
					// count for that type, discarding earlier status and setup. An unchanged type
					// keeps them.
					if( dev.status.productID == null || !dev.status.productID.equals( pid ) ){
						dev.status.productID = json.getString("Type");
						int uartNo = DevType.getUartNumber( dev.status.productID );
						dev.status.uartStatus = new UartStatus[uartNo];
						dev.uartSetup = new UartSetup[uartNo];
						for ( int i=0; i<uartNo; i++ ){
							dev.status.uartStatus[i] = new UartStatus();
							dev.uartSetup[i] = new UartSetup();
						}
					}
				}
				if ( json.has("CustomerID") ) 	dev.status.custID = json.getString("CustomerID");					
				if ( json.has("HostName") ) 	dev.status.hostName = json.getString("HostName");
				if ( json.has("Version") )  	dev.status.swVer = json.getString("Version");
				if ( json.has("Uptime") )  		dev.status.upTime = json.getString("Uptime");
				if ( json.has("MAC") )  		dev.status.mac = json.getString("MAC");
				if ( json.has("State") )  		dev.status.jcmdState = json.getString("State");
				if ( json.has("Zone")  ) 		dev.status.zone = json.getString("Zone");

				// Being heard here marks the device local and online, and stamps lastLocalTime
				// with the current time.
				dev.isLocal = true;
				dev.status.position = "Local";
				dev.isOnline = true;
				dev.lastLocalTime = EUtil.getNowMillis();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return new JcmdInfo( Jcmd.JCMD_BROADCAST, 0, null);
	}
}
