/*
 * Builds the JSON command asking a device for a Wi-Fi scan, and turns the device's reply payload
 * into a fresh list of scan results stored on that device.
 */
package iotservice.device.jcmd;

import iotservice.device.Device;
import iotservice.device.setup.WifiScanItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JcmdWifiScan {

	public static JcmdInfo pack(Device dev) {
		JSONObject jsonCmd = new JSONObject();

		try {
			// The same command id goes into the JSON body and into the returned JcmdInfo.
			int cid = 10011;

			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);

			JcmdInfo info = new JcmdInfo(cid, 0, jsonCmd.toString());
			return info;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JcmdInfo parse(JcmdInfo info, Device dev, JSONObject jsonPL) throws JSONException {
		// The list is replaced before parsing, so a payload that throws midway leaves the device
		// with a partial or empty list.
		dev.wifiScanList = new ArrayList<WifiScanItem>();

		JSONArray jsonList = jsonPL.getJSONArray("List");

		int num = jsonList.length();

		for (int i = 0; i < num; i++) {
			JSONObject jsonItem = jsonList.getJSONObject(i);
			int channel = jsonItem.getInt("Channel");
			String ssid = jsonItem.getString("SSID");
			String mac = jsonItem.getString("MAC");
			int rssi = jsonItem.getInt("RSSI");
			// Any Security value other than 1 is treated as an open network.
			boolean security = jsonItem.getInt("Security") == 1;
			WifiScanItem item = new WifiScanItem(channel, ssid, mac, rssi, security);
			dev.wifiScanList.add(item);
		}

		return info;
	}

}
