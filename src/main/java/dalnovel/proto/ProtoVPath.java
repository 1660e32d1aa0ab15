/*
 * Sets up and tears down video paths from a source (device or service) to a destination device.
 * parseReq checks the sender against its session, forwards a notice to the destination if it has a
 * session, and records a path entry keyed by destination MAC and socket type. parseRsp handles the
 * destination's answer: it finds that entry, loads both ends' sessions and sends each end a
 * confirm with the other's address. That address is the server's relay address when NatSupport is
 * 0, and the peer's WAN address otherwise. parseDel removes a service's connections.
 */
package dalnovel.proto;

import dalnovel.Prof;
import dalnovel.database.DBLite_SID;
import dalnovel.session.Session;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

//视频通路通知
public class ProtoVPath {

	private static Logger logger = Logger.getLogger(ProtoVPath.class);
	
	public static ProtoInfo parseReq(ProtoInfo info, JSONObject json) throws JSONException{
		String devMac = null, servId = null, serialId = null;
		// sidType 1 is handled as a device sender and any other value as a service; a mismatch
		// returns -10003 before PL is read.
		if(info.session.sidType == 1){
			devMac = EUtil.jsonGetString(json, "DevMac");
			
			if(!devMac.equals(info.session.devMac)){
				info.rc = -10003;
				return info;
			}
		} else{
			servId = EUtil.jsonGetString(json, "ServId");
			serialId = EUtil.jsonGetString(json, "SerialId");
			if(!servId.equals(info.session.servId)
					|| !serialId.equals(info.session.serialId)){
				info.rc = -10003;
				return info;
			}
		}
		
		JSONObject jsonPL = json.getJSONObject("PL");
		String desMac = EUtil.jsonGetString(jsonPL, "DesMac");
		String sockName = EUtil.jsonGetString(jsonPL, "Type");
		// A blank DesMac or Type gives -1, and nothing is queued or stored.
		if( EUtil.isBlank(desMac) || EUtil.isBlank(sockName)){
			info.rc = -1;
		} else{
			// transSession is null when the destination has no session; packTrans then queues
			// nothing, but the path entry is still recorded.
			String transSid = DBLite_SID.getSidByDevMac(desMac);
			Session transSession = DBLite_SID.getBySid(transSid);
			if(info.session.sidType == 1){
				info = packTrans(info, devMac, desMac, sockName, transSession);
			} else{
				info = packTrans(info, servId, serialId, desMac, sockName, transSession);
			}
			
			// An existing entry for the same (desMac, Type) keeps its sid, so repeated requests
			// update it rather than add one.
			Session svpath = DBLite_SID.getByVPath(desMac, sockName);
			String sid = "";
			if(svpath == null){
				sid = DBLite_SID.createSid();
	    		if( EUtil.isBlank( sid ) ){
	    			info.rc = -1;
	    			return info;
	    		}
			} else{
				sid = svpath.sid;
			}
			
			if(info.session.sidType == 0){
				DBLite_SID.addUpdateVpathD2S(sid, "", 
						servId, serialId, desMac, sockName);
			} else{
				DBLite_SID.addUpdateVpathD2D(sid, "", 
						devMac, desMac, sockName);
			}
		}

		return info;
	}
		
	/**
	 * Called with the destination device's answer; its DevMac and Type are the key of the path
	 * entry. The device's local address is updated before any check.
	 */
	public static ProtoInfo parseRsp(ProtoInfo info, JSONObject json) throws JSONException{
		String devMac = EUtil.jsonGetString(json, "DevMac");
		JSONObject jsonPL = json.getJSONObject("PL");
		String localIp = EUtil.jsonGetString(jsonPL, "LocalIp");
		Integer localPort = EUtil.jsonGetInteger(jsonPL, "LocalPort");
		String sockName = EUtil.jsonGetString(jsonPL, "Type");
		Integer natSupport = EUtil.jsonGetInteger(jsonPL, "NatSupport");
		
		DBLite_SID.updateDevIp(devMac, localIp, localPort);
		
		if( EUtil.isBlank(devMac) || EUtil.isBlank(sockName)){
			info.rc = -1;
		} else{
			Session svpath = DBLite_SID.getByVPath(devMac, sockName);
			if(svpath != null){
				Session ssrc = null, sdes = null;
				// An entry with sidType 2 has its source found by devMac; other types by servId
				// and serialId. If either end lacks a session, rc is -1.
				if(svpath.sidType == 2){
					ssrc = DBLite_SID.getByDevMac(svpath.devMac  );
				} else{
					ssrc = DBLite_SID.getByServId( svpath.servId, svpath.serialId  );
				}
				sdes = DBLite_SID.getByDevMac(svpath.desMac);
				if(ssrc == null || sdes == null){
					info.rc = -1;
					return info;
				}
				int isLocal = 0;
				if(ssrc.strIp.equals(sdes.strIp) && ssrc.port == sdes.port){
					isLocal = 1;
				}
				
				// NatSupport 0 sends both ends the server IP and UDP port from Prof; otherwise
				// each end gets the other's WAN address. The second confirm is sent only if the
				// first was queued.
				if(natSupport == 0){
					Prof prof = Prof.sharedInstance();
					String peerIp = prof.servIp;
					int peerPort = prof.udpPort;
					info = packConfirm(info, ssrc, natSupport, sockName, 
							peerIp, peerPort, isLocal, sdes.localIp, sdes.localPort, devMac, svpath.sid);
					if(info.rc == 0){
						info = packConfirm(info, sdes, natSupport, sockName, 
								peerIp, peerPort, isLocal, ssrc.localIp, ssrc.localPort, devMac, svpath.sid);
					}
				} else{
					info = packConfirm(info, ssrc, natSupport, sockName, 
							sdes.strIp, sdes.port, isLocal, sdes.localIp, sdes.localPort, devMac, svpath.sid);
					if(info.rc == 0){
						info = packConfirm(info, sdes, natSupport, sockName, 
								ssrc.strIp, ssrc.port, isLocal, ssrc.localIp, ssrc.localPort, devMac, svpath.sid);
					}
				}
			} else{
				System.out.println("svpath is NULL!!!");
				info.rc = -1;
			}
		}
		
		return info;
	}
	

	/**
	 * Only service senders are accepted. DevMac removes all connections of that device, and DesMac
	 * with SockName removes one path; success is packed even when nothing was deleted.
	 */
	public static ProtoInfo parseDel(ProtoInfo info, JSONObject json) throws JSONException{
		String servId = null, serialId = null;
		servId = EUtil.jsonGetString(json, "ServId");
		serialId = EUtil.jsonGetString(json, "SerialId");
		if(!servId.equals(info.session.servId)
				|| !serialId.equals(info.session.serialId)){
			info.rc = -10003;
			return info;
		}
	
		JSONObject jsonPL = json.getJSONObject("PL");
		String devMac = EUtil.jsonGetString(jsonPL, "DevMac");
		String desMac = EUtil.jsonGetString(jsonPL, "DesMac");
		if(!EUtil.isBlank(devMac)){
			DBLite_SID.delConnect(devMac);
		}
		if(!EUtil.isBlank(desMac)){
			String sockName = EUtil.jsonGetString(jsonPL, "SockName");
			if(!EUtil.isBlank(sockName)){
				DBLite_SID.delConnect(servId, serialId, 
						desMac, sockName);
			}
		}
		
		Proto.packRplSuccess(info, null, info.cid + 1);
		
		return info;
	}
	
	
	
	/**
	 * Queues one confirm to session's address, addressed by DevMac for device sessions and by
	 * service ids otherwise. desMac is the responding device's MAC, and an encoding failure sets
	 * rc -1.
	 */
	private static ProtoInfo packConfirm( ProtoInfo info, Session session, int natSupport, String sockName,
			String peerIp, int peerPort, int isLocal, String peerLocalIp, int peerLocalPort, String desMac,
			String sid) throws JSONException{  
    	JSONObject jsonConfirm = new JSONObject();
    	jsonConfirm.put("CID", info.cid + 1);
    	jsonConfirm.put("SN", info.sn);
    	if(session.sidType == 1){
    		jsonConfirm.put("DevMac", session.devMac);
    	} else{
    		jsonConfirm.put("ServId", session.servId);
    		jsonConfirm.put("SerialId", session.serialId);
    	}    	
    	
    	JSONObject jsonPL = new JSONObject();
    	jsonPL.put("WanIP", session.strIp);
    	jsonPL.put("WanPort", session.port);
    	jsonPL.put("Type", sockName);
    	jsonPL.put("PeerIP", peerIp);
    	jsonPL.put("PeerPort", peerPort);
    	jsonPL.put("IsLocal", isLocal);
    	jsonPL.put("PeerLocalIP", peerLocalIp);
    	jsonPL.put("PeerLocalPort", peerLocalPort);
    	jsonPL.put("DesMac", desMac);
    	jsonPL.put("SID", sid);
    	
    	jsonConfirm.put("PL", jsonPL);
    	
    	String cmd = jsonConfirm.toString();
		try{
			info.addSendInfo(cmd.getBytes("utf-8"), session.strIp, session.port,
					session.itfType, session.sid, session.encryFlag);
			logger.info( "Send:" + cmd 
					+ ",To:" + session.strIp + "/" + session.port  );
		} catch(Exception e){
			e.printStackTrace();
			info.rc = -1;
		}
		                   
    	return info;
    }

	private static ProtoInfo packTrans(ProtoInfo info, String devMac, String desMac, 
			String sockName, Session transSession) throws JSONException{
		if(transSession == null){
			return info;
		}
    	JSONObject jsonTrans = new JSONObject();
    	// Example: request cid 22020 gives 22022; any other cid, such as 22030, gives 22031.
    	if(info.cid == 22020){
    		jsonTrans.put("CID", 22022);
    	} else{
    		jsonTrans.put("CID", info.cid + 1);
    	}
    	
    	
    	jsonTrans.put("SN", info.sn);
    	jsonTrans.put("DevMac", desMac);    	
    	
    	JSONObject jsonPL = new JSONObject();    	
    	jsonPL.put("Type", sockName);
    	
    	jsonTrans.put("PL", jsonPL);
    	
    	String cmd = jsonTrans.toString();
		try{
			info.addSendInfo(cmd.getBytes("utf-8"), transSession.strIp, transSession.port,
					transSession.itfType, transSession.sid, transSession.encryFlag);
			logger.info( "Send:" + cmd 
					+ ",To:" + transSession.strIp + "/" + transSession.port  );
		} catch(Exception e){
			e.printStackTrace();
			info.rc = -1;
		}
		                   
    	return info;
    }
	
	/**
	 * Builds the same destination notice as the device overload, for service-originated requests.
	 */
	private static ProtoInfo packTrans(ProtoInfo info, String servId, String serialId, 
			String desMac, String sockName, Session transSession) throws JSONException{
		if(transSession == null){
			return info;
		}
    	JSONObject jsonTrans = new JSONObject();
    	if(info.cid == 22020){
    		jsonTrans.put("CID", 22022);
    	} else{
    		jsonTrans.put("CID", info.cid + 1);
    	}
    	
    	
    	jsonTrans.put("SN", info.sn);
    	jsonTrans.put("DevMac", desMac);    	
    	
    	JSONObject jsonPL = new JSONObject();    	
    	jsonPL.put("Type", sockName);
    	
    	jsonTrans.put("PL", jsonPL);
    	
    	String cmd = jsonTrans.toString();
		try{
			info.addSendInfo(cmd.getBytes("utf-8"), transSession.strIp, transSession.port,
					transSession.itfType, transSession.sid, transSession.encryFlag);
			logger.info( "Send:" + cmd 
					+ ",To:" + transSession.strIp + "/" + transSession.port  );
		} catch(Exception e){
			e.printStackTrace();
			info.rc = -1;
		}
		                   
    	return info;
    }
	
}
