/*
 * Handles the add-device command. It checks the caller's identity, reads the MAC list from PL and
 * resolves the owning user key. It then stores the devices under that user and replies with their
 * details.
 */
package dalnovel.proto;

import dalnovel.database.DBLite_SID;
import dalnovel.database.DB_iot_device;
import dalnovel.database.DB_iot_user;
import dalnovel.database.DB_iot_user_service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class ProtoAddDevice {
	
	/**
	 * Without a UserKey, ServId and SerialId must match the session; with one, it must equal
	 * session.userId. A mismatch gives rc -10003, which Proto.parse turns into an error reply.
	 */
	public static ProtoInfo parse(ProtoInfo info, JSONObject json) throws JSONException{
		String servId = EUtil.jsonGetString(json, "ServId");
		String serialId = EUtil.jsonGetString(json, "SerialId");
		String userKey = EUtil.jsonGetString(json, "UserKey");
		
		if(EUtil.isBlank(userKey)){
			if(!servId.equals(info.session.servId) || !serialId.equals(info.session.serialId)){
				info.rc = -10003;
				return info;
			}
		}else{
			if(!userKey.equals(info.session.userId)){
				info.rc = -10003;
				return info;
			}
		}

		String[] macList = null;
		if(json.has("PL")){
			JSONObject jsonPL = json.getJSONObject("PL");
			
			if(jsonPL.has("MacList")){
				JSONArray jsonMacList = jsonPL.getJSONArray("MacList");
				macList = new String[jsonMacList.length()];
				for(int i=0; i<macList.length; i++)
					macList[i] = jsonMacList.getString(i);
			}
		}
		
		// A service caller is mapped from service to user id to user key. If no key results, rc
		// becomes -10002 and no success reply is built.
		if(EUtil.isBlank(userKey)){
			int userId = DB_iot_user_service.getUserIdByServId(servId);
			userKey = DB_iot_user.getUserKeyByUserId(userId);
		}

		if(!EUtil.isBlank(userKey)){
			// The list returned by addMacList, not the request list, is bound to the user's
			// sessions and used for the reply.
			macList = DB_iot_device.addMacList(userKey, macList);
			DBLite_SID.updateUserId(userKey, macList);
		}else{
			info.rc = -10002;
		}
		
		if(info.rc == 0){
			info = pack(info, userKey, macList);
		}
		
		return info;
	}
	
	/**
	 * The reply PL holds a DeviceList built by getJsonDevList for the stored MACs, sent with CID
	 * request+1.
	 */
	private static ProtoInfo pack(ProtoInfo info, String userKey, String[] macList) throws JSONException{
		
		JSONArray jsonDevList = DB_iot_device.getJsonDevList(userKey, macList);
		
		JSONObject jsonPL = new JSONObject();
		jsonPL.put("DeviceList", jsonDevList);
		
		return Proto.packRplSuccess(info, jsonPL, info.cid+1);
	}
}
