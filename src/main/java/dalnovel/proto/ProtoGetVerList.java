/*
 * Answers a firmware version query. After the same identity check as the device commands, it reads
 * an optional ModuleTypeList from PL and replies with the version list from DB_iot_firmware.
 */
package dalnovel.proto;

import dalnovel.database.DB_iot_firmware;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class ProtoGetVerList {
	
	/**
	 * A mismatched identity returns rc -10003 early. Otherwise rc is not changed here, so the
	 * reply is built.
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

		// Stays null when PL or ModuleTypeList is absent, and that null is passed to getVerList.
		String[] modultTypeList = null;
		if(json.has("PL")){
			JSONObject jsonPL = json.getJSONObject("PL");
			
			if(jsonPL.has("ModuleTypeList")){
				JSONArray jsonModuleTypeList = jsonPL.getJSONArray("ModuleTypeList");
				modultTypeList = new String[jsonModuleTypeList.length()];
				for(int i=0; i<modultTypeList.length; i++)
					modultTypeList[i] = jsonModuleTypeList.getString(i);
			}
		}
		
		if(info.rc == 0){
			info = pack(info, modultTypeList);
		}
		
		return info;
	}
	
	private static ProtoInfo pack(ProtoInfo info, String[] modultTypeList) throws JSONException{
		JSONArray jsonVerList = DB_iot_firmware.getVerList(modultTypeList);
		
		JSONObject jsonPL = new JSONObject();
		// The versions are sent under the key MacList, which is the key the receiver must read.
		jsonPL.put("MacList", jsonVerList);

		return Proto.packRplSuccess(info, jsonPL, info.cid+1);
	}
	
}
