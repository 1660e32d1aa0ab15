/*
 * Builds the JSON command strings for reading (CID 10021) and writing (CID 10019) the device's
 * flash parameters, each wrapped in a JcmdInfo with error code 0; either builder returns null if
 * JSON building throws.
 */
package iotservice.device.jcmd;

import iotservice.device.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JcmdFlashPara {

	public static JcmdInfo packGet(Device dev) {

		JSONObject jsonCmd = new JSONObject();
		try {
			final int cid = 10021;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);

			JcmdInfo info = new JcmdInfo(cid, 0, jsonCmd.toString());
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JcmdInfo packSet(Device dev, JSONArray paraList) {

		JSONObject jsonCmd = new JSONObject();
		try {
			final int cid = 10019;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);

			JSONObject jsonPL = new JSONObject();
			// The caller's array is nested as PL.ParaList; the dev argument is not read by either
			// builder.
			jsonPL.put("ParaList", paraList);
			jsonCmd.put("PL", jsonPL);

			JcmdInfo info = new JcmdInfo(cid, 0, jsonCmd.toString());
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
