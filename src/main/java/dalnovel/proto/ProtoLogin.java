/*
 * Handles login for three kinds of client: devices, services, and HTTP users identified by a user
 * key. Each parse method checks identity against the database, reuses or creates a session id,
 * stores the session in DBLite_SID and packs a success reply with cid + 1. A sid of sixteen zeros
 * marks a connection that is not yet bound; only then are the session's identity fields filled.
 * Later requests must carry the same identity or get rc -10003. Device login also queues a
 * location lookup on the shared DelayTask, using GPS when it is present and the WAN IP otherwise.
 */
package dalnovel.proto;

import delayTask.DelayTask;
import delayTask.DelayTaskInfo;
import delayTask.IpLocateInfo;

import dalnovel.database.DBLite_SID;
import dalnovel.database.DB_iot_device;
import dalnovel.database.DB_iot_service;
import dalnovel.database.DB_iot_user;
import dalnovel.database.DB_iot_user_service;
import dalnovel.session.Session;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

// 设备登陆
public class ProtoLogin{
	
private static Logger logger = Logger.getLogger(ProtoLogin.class);
	
	/**
	 * Reads DevMac and the PL fields, upserts the device row, binds or checks the session, then
	 * queues a location lookup. The location step does not depend on rc, so it also runs after a
	 * -1 or -10003 result.
	 */
	public static ProtoInfo parseDev(ProtoInfo info, JSONObject json) throws JSONException{
		String devMac = EUtil.jsonGetString(json, "DevMac");
		JSONObject jsonPL = json.getJSONObject("PL");
		String userId = EUtil.jsonGetString(jsonPL, "UserId");
		String localIp = EUtil.jsonGetString(jsonPL, "LocalIp");
		Integer localPort = EUtil.jsonGetInteger(jsonPL, "LocalPort");
		String moduleType = EUtil.jsonGetString(jsonPL, "ModuleType");
		String version = EUtil.jsonGetString(jsonPL, "Version");
		Double longitude = EUtil.jsonGetDouble(jsonPL, "Longitude");
		Double latitude = EUtil.jsonGetDouble(jsonPL, "Latitude");
		String hostName = EUtil.jsonGetString(jsonPL, "HostName");
		String custId = EUtil.jsonGetString(jsonPL, "CustID");
		
		// Read before addUpdate overwrites the row, so the GPS and WAN IP comparisons below see
		// the previously stored values; a null result makes the location step run in either
		// branch.
		JSONObject jsonDev = DB_iot_device.getJsonOneDev( userId,  devMac );
		
		// rc is reset to 0 here, so this block always runs.
		info.rc = 0;
		if (info.rc == 0){
			// A blank userId is passed as null; after the upsert it is filled from the stored
			// device row.
			if (EUtil.isBlank(userId)){
				userId = null;
			}
			
			DB_iot_device.addUpdate( userId, 
	    			devMac, info.session.strIp, info.session.port, 
	    			localIp, localPort, moduleType, version, 
	    			longitude, latitude, hostName, custId, null, 1); 
			if (EUtil.isBlank(userId)){
				userId = DB_iot_device.getUserId( devMac );
			}
			DBLite_SID.iotServiceIndicate( userId, devMac );
		
	    	// Unbound connection: reuse the sid already stored for this MAC, or create one, where
	    	// a blank new sid gives rc -1. The identity fields are set only here, on first login.
	    	if(info.session.sid.equals("0000000000000000")){	    		
	    		Session session = DBLite_SID.getByDevMac(devMac);
	    		if(session != null){
	    			info.session.sid = session.sid;
	    		} else{
		    		info.session.sid = DBLite_SID.createSid();
		    		if( EUtil.isBlank( info.session.sid ) ){
		    			info.rc = -1;
		    		}
	    		}
	    		info.session.devMac = devMac;
		    	info.session.localIp = localIp;
		    	info.session.localPort = localPort;
	    		info.session.userId = userId;
	    	}
	    	
	    	// For an already bound session, a request carrying a different MAC is rejected; on
	    	// first login this always matches, since devMac was just stored.
	    	if(!devMac.equals(info.session.devMac)){
	    		info.rc = -10003;
	    	}
	    	if(info.rc == 0){    
				DBLite_SID.addUpdateDevice( info.session.sid, userId, 
		    			devMac, info.session.strIp, info.session.port,
		    			localIp, localPort, 
		    			info.session.encryFlag, info.session.itfType );	//更新数据库会话信息
		    	info = packDev( info );	//打包登陆响应，不包含过滤队列
	    	}
	    	
	    	// GPS is used when both coordinates are present and not both near zero, and it is
	    	// queued only if the device is new or has moved. When GPS is present but unchanged,
	    	// the IP branch is not reached, so nothing is queued.
	    	if(longitude != null && latitude != null && hasGpsInfo(longitude, latitude)){
	    		if( jsonDev == null || gpsUpdated(longitude, latitude, jsonDev) ){
	    			 logger.info( "To update Locate by GPS! mac="+ devMac );
			    	IpLocateInfo LocateInfo = new IpLocateInfo( DelayTaskInfo.TYPE_IPLOCATE );
			    	LocateInfo.set( userId, devMac, 
									longitude, latitude );
			    	DelayTask dt = DelayTask.sharedInstance();
			    	dt.GpsLocateProcess( LocateInfo );
	    		}
	    	}
	    	else if( jsonDev == null || strIpUpdated(info.session.strIp, jsonDev ) )
	    	{
	    	   	logger.info( "To update Locate by IP! mac="+ devMac );
		    	IpLocateInfo LocateInfo = new IpLocateInfo( DelayTaskInfo.TYPE_IPLOCATE );
		    	LocateInfo.set( userId, devMac, 
								info.session.strIp);
		    	DelayTask dt = DelayTask.sharedInstance();
		    	dt.IpLocateProcess( LocateInfo );
	    	}
		}
		
		return info;
	}
	
	/**
	 * True when the stored WanIP differs from the current public IP, or when the row has no WanIP
	 * (JSONException).
	 */
	private static boolean strIpUpdated(String strIp, JSONObject jsonDev)
	{
	    try
	    {
			String wanIp = jsonDev.getString( "WanIP" );
			if( !wanIp.equals( strIp ) )
			{
				return true;
			}			
	    }
	    catch( JSONException e )
	    {
			e.printStackTrace();
			return true;
	    }
	    
	    return false;
	}
	/**
	 * False only when both deltas are strictly inside ±0.000005. Example: stored
	 * 120.000000/30.000000 and new 120.000004/29.999997 give false; a missing stored field counts
	 * as moved.
	 */
	private static boolean gpsUpdated(double longitude, double latitude, JSONObject jsonDev)
	{
	    try
	    {
		    double devLongitude = jsonDev.getDouble( "longitude" );
		    double devLatitude = jsonDev.getDouble( "latitude" );
		    
		    double deltLon = longitude - devLongitude;
		    double deltLat = latitude - devLatitude;
		    
		    if (deltLon>-0.000005 && deltLon<0.000005)
		    {
			    if (deltLat>-0.000005 && deltLat<0.000005)
			    {
					return false;
			    }
		    }
	    }
	    catch( JSONException e )
	    {
			e.printStackTrace();
			return true;
	    }
	    
	    return true;
	}
	
	/**
	 * Only a fix with both values within ±0.000001 is treated as absent. Example: (0.0000005, 0)
	 * gives false, while (0, 30.5) gives true.
	 */
	private static boolean hasGpsInfo(double lon, double lat)
	{
		if( lon >=-0.000001 && lon <= 0.000001 && lat >=-0.000001 && lat <= 0.000001)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * A blank UserKey gives -10005; otherwise rc comes from DB_iot_user.isExist. The session is
	 * stored with empty service fields, and the reply carries only the SID.
	 */
	public static ProtoInfo parseHttp(ProtoInfo info, JSONObject json) throws JSONException{
		String userKey = EUtil.jsonGetString(json, "UserKey");
		if(!EUtil.isBlank(userKey)){
			info.rc = DB_iot_user.isExist( userKey );
			if(info.rc == 0){
				if(info.session.sid.equals("0000000000000000")){	    		
		    		Session session = DBLite_SID.getHttpSession(userKey);
		    		if(session != null){
		    			info.session.sid = session.sid;
		    		} else{
			    		info.session.sid = DBLite_SID.createSid();
			    		if( EUtil.isBlank( info.session.sid ) ){
			    			info.rc = -1;
			    		}
		    		}
		    		info.session.userId = userKey;
		    	}
			}
			
			if(info.rc == 0){
				DBLite_SID.addUpdateServ( info.session.sid, userKey, "", 
		    			"", info.session.strIp, info.session.port,
		    			"", 0, info.session.encryFlag, info.session.itfType );	//更新数据库会话信息
		    	info = packHttp(info);
			}
		} else{
			info.rc = -10005;
		}
		
		return info;
	}
	
	/**
	 * The owner is found from ServId. If the service is unknown (-10004) but has an owner key, it
	 * is registered with a freshly generated serialId that replaces the one the client sent, and
	 * rc becomes 0.
	 */
	public static ProtoInfo parseServ(ProtoInfo info, JSONObject json) throws JSONException{
		String servId = EUtil.jsonGetString(json, "ServId");
		String serialId = EUtil.jsonGetString(json, "SerialId");
		JSONObject jsonPL = json.getJSONObject("PL");
		String localIp = EUtil.jsonGetString(jsonPL, "LocalIp");
		Integer localPort = EUtil.jsonGetInteger(jsonPL, "LocalPort");
		String servName = EUtil.jsonGetString(jsonPL, "ServName");
		Double longitude = EUtil.jsonGetDouble(jsonPL, "Longitude");
		Double latitude = EUtil.jsonGetDouble(jsonPL, "Latitude");
		
		int userId = DB_iot_user_service.getUserIdByServId(servId);
		String userKey = DB_iot_user.getUserKeyByUserId(userId);
		info.rc = DB_iot_service.isExist(servId, serialId);
		if(info.rc == -10004 && !EUtil.isBlank(userKey)){	//服务不存在但是用户存在，自动添加服务
			serialId = EUtil.createUUID();
			DB_iot_service.addUpdate(servId, serialId, 
					info.session.strIp, info.session.port, 
		    			localIp, localPort, 
		    			servName, longitude, latitude); 
			info.rc = 0;
		} 
		
		if(info.rc == 0){
			if(info.session.sid.equals("0000000000000000")){	    		
	    		Session session = DBLite_SID.getByServId(servId, serialId);
	    		if(session != null){
	    			info.session.sid = session.sid;
	    		} else{
		    		info.session.sid = DBLite_SID.createSid();
		    		if( EUtil.isBlank( info.session.sid ) ){
		    			info.rc = -1;
		    		}
	    		}
	    		info.session.servId = servId;
	    		info.session.serialId = serialId;
		    	info.session.localIp = localIp;
		    	info.session.localPort = localPort;
	    		info.session.userId = userKey;
	    	}
			
			// A bound session must match both ids; after auto-registration the new serialId is
			// what is compared.
			if(!servId.equals(info.session.servId) || !serialId.equals(info.session.serialId)){
				info.rc = -10003;
			}
			
				if(info.rc == 0){
					DBLite_SID.addUpdateServ( info.session.sid, userKey, servId, 
			    			serialId, info.session.strIp, info.session.port,
			    			localIp, localPort, 
			    			info.session.encryFlag, info.session.itfType );	//更新数据库会话信息
			    	info = packServ(info);
			    }		
		}
		return info;
	}
	
	/**
	 * The reply tells the device its public address as the server sees it, its sid, and the server
	 * time in whole seconds.
	 */
	private static ProtoInfo packDev( ProtoInfo info ) throws JSONException{  
    	JSONObject jsonPL = new JSONObject();
    	jsonPL.put("WanIP", info.session.strIp);
    	jsonPL.put("WanPort", info.session.port);
    	jsonPL.put("SID", info.session.sid);
    	jsonPL.put("Now", (int)(EUtil.getNowMillis() / 1000));
    	                   
    	return Proto.packRplSuccess(info, jsonPL, info.cid + 1);
    }
	
	/**
	 * Same payload as packDev, used for service logins.
	 */
	private static ProtoInfo packServ( ProtoInfo info ) throws JSONException{  
    	JSONObject jsonPL = new JSONObject();
    	jsonPL.put("WanIP", info.session.strIp);
    	jsonPL.put("WanPort", info.session.port);
    	jsonPL.put("SID", info.session.sid);
    	jsonPL.put("Now", (int)(EUtil.getNowMillis() / 1000));
    	                   
    	return Proto.packRplSuccess(info, jsonPL, info.cid + 1);
    }
	
	/**
	 * HTTP clients get only the session id.
	 */
	private static ProtoInfo packHttp( ProtoInfo info ) throws JSONException{  
    	JSONObject jsonPL = new JSONObject();
    	jsonPL.put("SID", info.session.sid);
    	
    	return Proto.packRplSuccess(info, jsonPL, info.cid + 1);
    }

}
