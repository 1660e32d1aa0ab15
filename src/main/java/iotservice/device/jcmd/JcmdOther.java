/*
 * Builds the fixed system commands for a device: reload, restart, factory setting set or clear,
 * and upgrade. Each method puts a command id under CID, JCMD set to 1 and, where needed, a PL
 * payload into a JSONObject, then wraps its text in a JcmdInfo with the same id; a JSONException
 * makes it return null.
 */
package iotservice.device.jcmd;

import iotservice.device.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JcmdOther
{
	//pack jcmd
	public static JcmdInfo packReload(Device dev)
	{
		JSONArray jsonPL = new JSONArray();
		JSONObject jsonCmd = new JSONObject();
        try {
			int cid = 20001;
			
			// The reload payload is a JSON array of section names, not an object as in the other
			// commands.
			jsonPL.put("SYS");
			jsonPL.put("UART");
			jsonPL.put("SOCK");
			
			jsonCmd.put("CID", cid);
			jsonCmd.put("PL", jsonPL);
			jsonCmd.put("JCMD", 1);
			
			JcmdInfo cmd = new JcmdInfo(cid, 0, jsonCmd.toString());
			return cmd;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static JcmdInfo packRestart(Device dev)
	{
		JSONObject jsonCmd = new JSONObject();
        try {
			// Restart sends no PL key at all.
			int cid = 20003;
			
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);
			
			JcmdInfo cmd = new JcmdInfo(cid, 0, jsonCmd.toString());
			return cmd;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static JcmdInfo packFSetting(Device dev, boolean isSet)
	{
		JSONObject jsonPL = new JSONObject();
		JSONObject jsonCmd = new JSONObject();
        try {
			// isSet true gives "Set" and false gives "Clear".
			jsonPL.put("Action", (isSet?"Set":"Clear"));
			jsonCmd.put("PL", jsonPL);
			int cid = 10017;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);
			
			JcmdInfo cmd = new JcmdInfo(cid, 0, jsonCmd.toString());
			return cmd;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static JcmdInfo packUpgrade(Device dev, String type, String url)
	{
		JSONObject jsonCmd = new JSONObject();
        try {
			int cid = 20005;
			
			// The literal 20005 equals cid, so the CID in the body matches the one given to
			// JcmdInfo.
			jsonCmd.put("CID", 20005);
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("URL", url);
			jsonPL.put("Type", type);
			jsonCmd.put("PL", jsonPL);
			jsonCmd.put("JCMD", 1);
			
			JcmdInfo cmd = new JcmdInfo(cid, 0, jsonCmd.toString());
			return cmd;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
