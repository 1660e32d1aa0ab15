/*
 * Pushes firmware upgrade commands to a list of devices and answers the requesting service with
 * the MACs that were reached. For each MAC, the firmware URL and the device's current session are
 * looked up; only devices that have a session get a CID 20024 command and are counted. Device
 * commands and the final reply are all queued on info through addSendInfo rather than sent here.
 */
package dalnovel.proto;

import dalnovel.database.DBLite_SID;
import dalnovel.database.DB_iot_device;
import dalnovel.session.Session;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class ProtoUpgrade {

	private static Logger logger = Logger.getLogger(ProtoUpgrade.class);

	public static ProtoInfo parse(ProtoInfo info, JSONObject json)
			throws JSONException {
		JSONObject jsonPL = json.getJSONObject("PL");
		JSONArray jsonMacList = jsonPL.getJSONArray("MacList");
		ArrayList<String> macList = new ArrayList<String>();

		String fileType = EUtil.jsonGetString(jsonPL, "Type");
		String subType = EUtil.jsonGetString(jsonPL, "SubType");
		// Anything other than Web or guart (case-insensitive), blank included, becomes APP; a
		// matching value keeps its original case. SubType is kept only for guart.
		if (EUtil.isBlank(fileType)
				|| !(fileType.equalsIgnoreCase("Web") || fileType
						.equalsIgnoreCase("guart"))) {
			fileType = "APP";
		}
		if (!fileType.equalsIgnoreCase("guart")) {
			subType = null;
		}

		for (int i = 0; i < jsonMacList.length(); i++) {
			String devMac = jsonMacList.getString(i);

			String url = DB_iot_device.getFirmwareUrl(devMac, fileType, subType);
			String transSid = DBLite_SID.getSidByDevMac(devMac);
			Session transSession = DBLite_SID.getBySid(transSid);

			// A MAC with no session is left out of the reply list; so is one whose command failed
			// to encode.
			if (transSession != null) {
				JSONObject jsonTrans = packTrans(info, devMac, url, fileType);
				String cmd = jsonTrans.toString();
				try {
					logger.info("Upgrade APP::" + cmd);
					info.addSendInfo(cmd.getBytes("utf-8"),
							transSession.strIp, transSession.port,
							transSession.itfType, transSession.sid,
							transSession.encryFlag);
					macList.add(devMac);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		JSONObject jsonRpl = packRsp(info, macList);

		String cmd = jsonRpl.toString();
		try {
			info.addSendInfo(cmd.getBytes("utf-8"), info.session.strIp, info.session.port,
					info.session.itfType, info.session.sid, info.session.encryFlag);
			logger.info("Upgrade APP::send Num=" + info.sendList.size());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * SN copies the request's serial number, so the device command shares it with the request.
	 */
	private static JSONObject packTrans(ProtoInfo info, String devMac,
			String url, String fileType) throws JSONException {
		JSONObject json = new JSONObject();
		JSONObject jsonPL = new JSONObject();
		jsonPL.put("URL", url);
		jsonPL.put("Type", fileType);

		json.put("CID", 20024);
		json.put("SN", info.sn);// 填入请求指令的序列号
		json.put("DevMac", devMac);
		json.put("PL", jsonPL);
		return json;
	}

	/**
	 * The reply uses cid + 1 and names the requesting service from its session; an empty list is
	 * still sent.
	 */
	private static JSONObject packRsp(ProtoInfo info, ArrayList<String> macList)
			throws JSONException {
		JSONObject json = new JSONObject();

		json.put("CID", info.cid + 1);
		json.put("SN", info.sn);
		json.put("ServId", info.session.servId);
		json.put("SerialId", info.session.serialId);

		JSONObject jsonPL = new JSONObject();

		JSONArray jsonMacList = new JSONArray();
		for (int i = 0; i < macList.size(); i++) {
			jsonMacList.put(macList.get(i));
		}

		jsonPL.put("MacList", jsonMacList);

		json.put("PL", jsonPL);

		return json;
	}
}
