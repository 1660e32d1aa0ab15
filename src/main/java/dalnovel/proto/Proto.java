/*
 * Turns raw request bytes into a ProtoInfo. It decodes UTF-8 JSON, reads CID and SN, and
 * dispatches on CID to per-command handlers that set rc and queue reply frames. Any non-zero rc
 * after dispatch becomes an error reply whose CID is the request CID plus one. parseJcmd and
 * parseVpath forward bytes to peer sessions looked up in DBLite_SID. packRplSuccess is the shared
 * reply builder that the handlers call.
 */
package dalnovel.proto;

import dalnovel.database.DBLite_SID;
import dalnovel.session.Session;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class Proto {
	private static Logger logger = Logger.getLogger(Proto.class);
	
	public Proto(){
		
	}
	
	/**
	 * Returns null without a session; otherwise returns a ProtoInfo whose sendList holds the
	 * replies to send back. Empty data yields cid 0 with rc 0, no session and no sends.
	 */
	public static ProtoInfo parse(byte[] data, Session session){
		if(session == null)
			return null;
		if(data == null || data.length == 0) {
			ProtoInfo info = new ProtoInfo();
			info.cid = 0;
			return info;
		}
		
		String cmd = EUtil.byteToString(data, "UTF-8");
		logger.info("Recv:" + cmd + ",from:" + session.strIp + "/" + session.port);
		ProtoInfo info = null;
		try {
			JSONObject json = new JSONObject(cmd);
			int cid = json.getInt("CID");
			info = new ProtoInfo();
			info.cid = cid;
			info.sn = json.getInt("SN");
			info.session = session;

			// CIDs not listed here fall through with rc 0 and an empty sendList, so nothing is
			// answered. The three login CIDs also set sidType on the shared Session. That value
			// later decides how packRplSuccess tags replies and how parseJcmd routes.
			switch(cid){
			case 10010:
				info.session.sidType = 1;
				info = ProtoLogin.parseDev(info, json);
				break;
			case 20010:
				info.session.sidType = 0;
				info = ProtoLogin.parseServ(info, json);
				break;
			case 28010:
				info.session.sidType = 0;
				info = ProtoLogin.parseHttp(info, json);
				break;
			case 20014:
				info = ProtoAddDevice.parse(info, json);
				break;
			case 20016:
				info = ProtoDelDevice.parse(info, json);
				break;
			case 20012:
				info = ProtoGetDevList.parse(info, json);
				break;
			case 20020:
				info = ProtoGetVerList.parse(info, json);
				break;
			case 20022:
				info = ProtoUpgrade.parse(info, json);
				break;
			case 22010:
				info = ProtoVPath.parseRsp(info, json);
				break;
			case 22020:
				info = ProtoVPath.parseReq(info, json);
				break;
			case 22024:
				info = ProtoVPath.parseDel(info, json);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(info == null){
				info = new ProtoInfo();
				info.session = session;
			}
			info.rc = -1;
		}
		// Example: CID 20014 rejected with rc -10003 produces a reply with CID 20015, the same SN
		// and RC -10003.
		if(info.rc != 0)
			info = packErr(info, info.cid+1);
		return info;
	}
	
	/**
	 * With sidType 1, the bytes fan out to every server session returned for desMac, and
	 * info.session ends as the last one. With sidType 0, desMac is first recorded on the sender's
	 * own session and the bytes then go to the device session. Returns null when no target is
	 * found or sidType is neither.
	 */
	public static ProtoInfo parseJcmd(byte[] data, Session session, String desMac){
		ProtoInfo info = null;
		if(session.sidType == 1){
			ArrayList<Session> sServList = DBLite_SID.getServByDesMac(0, desMac);
			if(sServList != null){
				info = new ProtoInfo();
				for(int i=0; i<sServList.size(); i++){
					Session sServ = sServList.get(i);
					info.session = sServ;
					info.addSendInfo(data, sServ.strIp, sServ.port, sServ.itfType, sServ.sid, desMac, sServ.encryFlag);
				}
			}
		}else if(session.sidType == 0){
			Session sDev = DBLite_SID.getByDevMac(desMac);
			if(sDev != null){
				DBLite_SID.updateDesMac(session.sid, desMac); //更新desMac
				
				info = new ProtoInfo();
				info.session = sDev;
				info.addSendInfo(data, sDev.strIp, sDev.port, sDev.itfType, sDev.sid, desMac, sDev.encryFlag);
			}
		}
		return info;
	}

	/**
	 * VPath数据转发。
	 */
	public static ProtoInfo parseVpath(byte[] data, Session session, int channelType){
		// Channel type 2 routes by the sender's stored desMac. Channel type 3 routes by devMac for
		// sidType 2, or by ServId and SerialId for sidType 3. Frames carry the sender's sid and
		// encryFlag, not the target's. Other channel types, or no target, give null.
		ProtoInfo info = null;
		if(channelType == 2){
			String desMac = session.desMac;
			Session sdes = DBLite_SID.getByDevMac(desMac);
			if(sdes != null){
				info = new ProtoInfo();
				info.session = sdes;
				info.addSendInfo(data, sdes.strIp, sdes.port, sdes.itfType, session.sid, session.encryFlag);
			}
		}else if(channelType == 3){
			Session sdes = null;
			if(session.sidType == 2){
				String devMac = session.devMac;
				sdes = DBLite_SID.getByDevMac(devMac);
			}else if(session.sidType == 3){
				String servId = session.servId;
				String serialId = session.serialId;
				sdes = DBLite_SID.getByServId(servId, serialId);
			}
			if(sdes != null){
				info = new ProtoInfo();
				info.session = sdes;
				info.addSendInfo(data, sdes.strIp, sdes.port, sdes.itfType, session.sid, session.encryFlag);
			}
		}
		
		return info;
	}
	
	
	/**
	 * The error reply carries only CID, SN and RC, addressed back to the requesting session. JSON
	 * or encoding failures are printed and leave sendList unchanged.
	 */
	private static ProtoInfo packErr(ProtoInfo info, int rplCid){
		try {
			JSONObject jsonSend = new JSONObject();
			jsonSend.put("CID", rplCid);
			jsonSend.put("SN", info.sn);
			jsonSend.put("RC", info.rc);
			String cmd = jsonSend.toString();
			info.addSendInfo(cmd.getBytes("utf-8"), info.session.strIp, info.session.port, info.session.itfType, info.session.sid, info.session.encryFlag);
			logger.info("Send:" + cmd + ",To:" + info.session.strIp + "/" + info.session.port);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Builds the reply header and adds the requester's identity: DevMac for sidType 1, or ServId
	 * and SerialId for sidType 0. Then it adds the optional PL payload and queues the reply for
	 * the requester. It can be called several times on one info to queue several frames.
	 */
	public static ProtoInfo packRplSuccess(ProtoInfo info, JSONObject jsonPL, int rplCid){
		try {
			JSONObject jsonSend = new JSONObject();

			jsonSend.put("CID", rplCid);
			jsonSend.put("SN", info.sn);
			jsonSend.put("RC", info.rc);
			
			if(info.session.sidType == 1){
				jsonSend.put("DevMac", info.session.devMac);
			}else if(info.session.sidType == 0){
				jsonSend.put("ServId", info.session.servId);
				jsonSend.put("SerialId", info.session.serialId);
			}
			if(jsonPL != null)
				jsonSend.put("PL", jsonPL);
			String cmd = jsonSend.toString();
			info.addSendInfo(cmd.getBytes("utf-8"), info.session.strIp, info.session.port, info.session.itfType, info.session.sid, info.session.encryFlag);
			logger.info("Send:" + cmd + ",To:" + info.session.strIp + "/" + info.session.port);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return info;
	}
	
}
