/*
 * Answers a device-list query. After the usual identity check, it takes MACs from the request,
 * resolves the user key and fetches that user's MACs. It optionally drops excluded ones, then
 * queues the device details as one or more replies. Interface type 2 gets a single reply; other
 * interfaces get the list split into frames of three.
 */
package dalnovel.proto;

import dalnovel.database.DB_iot_device;
import dalnovel.database.DB_iot_user_service;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class ProtoGetDevList {
	
	/**
	 * Error codes: -10003 for an identity mismatch, -10002 when there is no user key, and -10001
	 * when nothing is left to list.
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
		String[] macListExcept = null;		//有macList，则取macList；没有macList，有macListExcept，则取macListExcept。
		if(json.has("PL")){
			JSONObject jsonPL = json.getJSONObject("PL");
			
			if(jsonPL.has("MacList")){
				JSONArray jsonMacList = jsonPL.getJSONArray("MacList");
				macList = new String[jsonMacList.length()];
				for(int i=0; i<macList.length; i++)
					macList[i] = jsonMacList.getString(i);
			}else if(jsonPL.has("MacListExcept")){
				JSONArray jsonMacListExcept = jsonPL.getJSONArray("MacListExcept");
				macListExcept = new String[jsonMacListExcept.length()];
				for(int i=0; i<macListExcept.length; i++)
					macListExcept[i] = jsonMacListExcept.getString(i);
			}
		}

		if(EUtil.isBlank(userKey))
			userKey = DB_iot_user_service.getUserKeyByServId(servId);
	
		if(!EUtil.isBlank(userKey)){
			// getMacList receives the requested list or null. The result is filtered by
			// MacListExcept only when MacList was absent from the request.
			macList = DB_iot_device.getMacList(userKey, macList);
			if(macListExcept != null){
				macList = removeExcept(macList, macListExcept);
			}
		}else{
			info.rc = -10002;
		}
		
		if(info.rc == 0){
			if(macList.length > 0){
				info = pack(info, userKey, macList);
			}else{
				info.rc = -10001;
			}
		}

		return info;
	}
	
	/**
	 * Keeps the order of macList and drops every entry equal to an excluded MAC; duplicates are
	 * each kept or dropped alike. Example: [A,B,C] except [B] gives [A,C].
	 */
	private static String[] removeExcept(String[] macList, String[] macListExcept){
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0; i<macList.length; i++){
			if(!inExceptList(macList[i], macListExcept)){
				list.add(macList[i]);
			}
		}
		
		//返回一个ArrayList中元素个数大小的新的String数组
		String[] ret = new String[list.size()];
		for(int i=0; i<list.size(); i++){
			ret[i] = list.get(i);
		}
		
		return ret;
	}
	
	private static boolean inExceptList(String mac, String[] listExcept){
		for(int i=0; i<listExcept.length; i++){
			if(listExcept[i].equals(mac))
				return true;
		}
		return false;
	}
	
	
	/**
	 * Each packRplSuccess call appends a frame to info.sendList, so every chunk goes out when
	 * doSend runs.
	 */
	public static ProtoInfo pack(ProtoInfo info, String userKey, String[] macList) throws JSONException{
		JSONArray jsonDevList = DB_iot_device.getJsonDevList(userKey, macList);
		int num = jsonDevList.length();
		
		int splitNum = 0;
		JSONArray jsonDevListSplit = new JSONArray();
		// Interface type 2 receives all devices in one reply with TotalNum but no NowNum.
		if(info.session.itfType == 2){
			for(int i=0; i<num; i++)
				jsonDevListSplit.put(jsonDevList.get(i));
			
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("TotalNum", num);
			jsonPL.put("DeviceList", jsonDevListSplit);
			
			info = Proto.packRplSuccess(info, jsonPL, info.cid+1);
			
			return info;
		}
		
		// NowNum is the count delivered so far. Example: 7 devices give frames with NowNum 3, 6
		// and 7, holding 3, 3 and 1 devices.
		for(int i=0; i<num; i++){
			jsonDevListSplit.put(jsonDevList.get(i));
			splitNum++;
			if(splitNum >= 3){
				JSONObject jsonPL = new JSONObject();
				jsonPL.put("TotalNum", num);
				jsonPL.put("NowNum", i+1);
				jsonPL.put("DeviceList", jsonDevListSplit);
				info = Proto.packRplSuccess(info, jsonPL, info.cid+1);
				
				splitNum = 0;
				jsonDevListSplit = new JSONArray();
			}
		}
		// Sends the remainder when the count is not a multiple of three. With exactly 6 devices
		// nothing is left, so no extra frame is sent.
		if(splitNum > 0){
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("TotalNum", num);
			jsonPL.put("NowNum", num);
			jsonPL.put("DeviceList", jsonDevListSplit);
			info = Proto.packRplSuccess(info, jsonPL, info.cid+1);
		}
		
		return info;
	}
}
