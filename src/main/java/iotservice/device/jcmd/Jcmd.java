/*
 * Decodes JSON text received from a device into a JcmdInfo, and defines the numeric command IDs,
 * flag values and error codes that the jcmd classes share. parse separates replies, which carry a
 * CID and RC, from announcements, which carry Agent and are handed to JcmdBroadcast. A successful
 * reply is routed by its CID to the class that parses its payload. A reply flagged Remain also
 * gets a follow-up command text built by cmdRemain.
 */
package iotservice.device.jcmd;

import iotservice.device.Device;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class Jcmd {
	static private Logger logger = Logger.getLogger(Jcmd.class);

	/**
	 * Every command ID below is above this value. Each request ID is odd and its response is the
	 * request plus one, e.g. 10001 pairs with 10002.
	 */
	public final static int JCMD_CODE_MINI = 10000;
	
	public final static int JCMD_GET_STATE_REQ = 10001;
	public final static int JCMD_GET_STATE_RSP = 10002;
	public final static int JCMD_GET_CONFIG_REQ = 10003;
	public final static int JCMD_GET_CONFIG_RSP = 10004;
	public final static int JCMD_SET_CONFIG_REQ = 10005;
	public final static int JCMD_SET_CONFIG_RSP = 10006;
	public final static int JCMD_GET_CONFIG_XML_REQ = 10007;
	public final static int JCMD_GET_CONFIG_XML_RSP = 10008;
	public final static int JCMD_SET_CONFIG_XML_REQ = 10009;
	public final static int JCMD_SET_CONFIG_XML_RSP = 10010;
	public final static int JCMD_WIFISCAN_REQ = 10011;
	public final static int JCMD_WIFISCAN_RSP = 10012;
	public final static int JCMD_GET_SCRIPT_REQ = 10013;
	public final static int JCMD_GET_SCRIPT_RSP = 10014;
	public final static int JCMD_SET_SCRIPT_REQ = 10015;
	public final static int JCMD_SET_SCRIPT_RSP = 10016;
	public final static int JCMD_SET_FSETTING_REQ = 10017;
	public final static int JCMD_SET_FSETTING_RSP = 10018;
	public final static int JCMD_SET_FLASH_PARA_REQ = 10019;
	public final static int JCMD_SET_FLASH_PARA_RSP = 10020;
	public final static int JCMD_GET_FLASH_PARA_REQ = 10021;
	public final static int JCMD_GET_FLASH_PARA_RSP = 10022;
	public final static int JCMD_GET_NLOG_REQ = 10023;
	public final static int JCMD_GET_NLOG_RSP = 10024;
	
	public final static int JCMD_DO_RELOAD_REQ = 20001;
	public final static int JCMD_DO_RELOAD_RSP = 20002;
	public final static int JCMD_DO_RESTART_REQ = 20003;
	public final static int JCMD_DO_RESTART_RSP = 20004;
	public final static int JCMD_DO_UPGRADE_REQ = 20005;
	public final static int JCMD_DO_UPGRADE_RSP = 20006;
	
	public final static int JCMD_MODBUS_READ_REQ = 20009;
	public final static int JCMD_MODBUS_READ_RSP = 20010;
	public final static int JCMD_MODBUS_WRITE_REQ = 20011;
	public final static int JCMD_MODBUS_WRITE_RSP = 20012;
	
	public final static int JCMD_DO_DATASEND_REQ = 30001;
	public final static int JCMD_DO_DATASEND_RSP = 30002;
	
	public final static int JCMD_LOG_REQ = 40001;
	public final static int JCMD_LOG_RSP = 40002;
	
	public final static int JCMD_CONNECTED = 90000;
	
	
	/**
	 * Flag values. JCMD_BROADCAST is what the outgoing commands built in these classes put in
	 * their JCMD field.
	 */
	public final static int JCMD_REMAIN = 0;
	public final static int JCMD_BROADCAST = 1;
	
	
	/**
	 * Result codes carried in JcmdInfo.errCode. The XML and script get handlers set
	 * JCMD_ERR_FAILED when the needed local file name is blank.
	 */
	public final static int JCMD_ERR_SUCCUSS = (0);
	public final static int JCMD_ERR_FAILED = (1);
	public final static int JCMD_ERR_NEED_PL = (2);
	public final static int JCMD_ERR_NEED_SOCK_NAME = (3);
	public final static int JCMD_ERR_HASMORE = (4);
	public final static int JCMD_ERR_JCMDKEEPER = (5);
	public final static int JCMD_ERR_DISCONNECT = (6);
	public final static int JCMD_ERR_TIMEOUT = (7);
	public final static int JCMD_ERR_DONOTHING = (8);
	
	
	
	/**
	 * Returns null when the text has neither CID nor Agent, or when the first JSON read fails. Any
	 * JSONException is swallowed, so a reply missing RC or a required PL returns whatever info
	 * held at that point.
	 */
	static public JcmdInfo parse( String cmd, Device dev ){
		JSONObject json;
		JSONObject jsonPL = null;
		int cid;
		int rc;
		JcmdInfo info = null;
		
		try{
			json = new JSONObject( cmd );
			if ( json.has("CID") ){
				logger.info("Recv:" + cmd);
				
				cid = json.getInt("CID");
				rc = json.getInt("RC");
				info = new JcmdInfo( cid, rc, null);
				// Only RC 0 has its payload parsed. A nonzero RC returns info with that code, and
				// the device is not touched.
				if ( rc == 0 ){
					//remain flag
					if ( json.has("Remain") ){
						int remain = json.getInt("Remain");
						// Any nonzero Remain value marks that the device has more data to send.
						info.hasRemain = (0!=remain);
					}
					switch( cid ){
					case JCMD_GET_CONFIG_XML_RSP:
						System.out.println("JCMD_GET_CONFIG_XML_RSP");
						// The XML handlers take no PL: get waits for raw chunks that the device
						// streams afterwards, and set starts streaming the local file.
						info = JcmdConfigXml.parseGet(info, dev );
					break;
					
					case JCMD_SET_CONFIG_XML_RSP:
						info = JcmdConfigXml.parseSet(info, dev );
					break;
					
					case JCMD_GET_SCRIPT_RSP:{
						jsonPL = json.getJSONObject("PL");
						info = JcmdConfigScript.parseGet(info, dev, jsonPL);
					}break;
					
					case JCMD_SET_SCRIPT_RSP:{
						info = JcmdConfigScript.parseSet(info, dev, null);
					}break;
					
					case JCMD_GET_FLASH_PARA_RSP:{
						jsonPL = json.getJSONObject("PL");
						info = JcmdConfigScript.parseGetPara(info, dev, jsonPL);
					}break;
				
					case JCMD_GET_STATE_RSP:
						jsonPL = json.getJSONObject("PL");
						info = JcmdGetStatus.parse( info, dev, jsonPL );
						break;
				
					case JCMD_GET_CONFIG_RSP:
						jsonPL = json.getJSONObject("PL");
						info = JcmdGetConfig.parse( info, dev, jsonPL );
						break;
				
					case JCMD_WIFISCAN_RSP:{
						jsonPL = json.getJSONObject("PL");
						info = JcmdWifiScan.parse( info, dev, jsonPL );
						break;
					}
					case JCMD_GET_NLOG_RSP:{
						jsonPL = json.getJSONObject("PL");
						info = JcmdGetNlog.parse( info, dev, jsonPL );
					}break;
					
					// Read and write responses share one payload parser.
					case JCMD_MODBUS_READ_RSP:
					case JCMD_MODBUS_WRITE_RSP:{
						jsonPL = json.getJSONObject("PL");
						info = JcmdModbus.parseRead(info, dev, jsonPL);
					}break;
					
					default:
						break;
					}
					// Checked on the info the handler returned, so the follow-up text lands on the
					// object given back to the caller, which reads it from strCmd.
					if ( info.hasRemain ){
						info.strCmd = cmdRemain( cid );
					}
				}
			}
			else if ( json.has("Agent") ){
				info = JcmdBroadcast.parse( json, dev );
			}
		}catch(JSONException e){
		}
		
		return info;
  }
	
	/**
	 * Builds the request for the next part, e.g. CID 10024, Remain 1 and JCMD 1 for an NLOG reply
	 * that has more. It reuses the received CID unchanged and returns null if JSON building fails.
	 */
	private static String cmdRemain( int cid ){
		String cmd = null;
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("CID", cid);
			jsonCmd.put("Remain", 1);
			jsonCmd.put("JCMD", Jcmd.JCMD_BROADCAST);
			cmd = jsonCmd.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	
}
