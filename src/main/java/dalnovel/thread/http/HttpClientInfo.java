/*
 * Serves one HTTP request that carries JSON fields Data, SID, SN, Encrypt and Type. If Data is
 * present, process registers the request with HttpClientManag and runs it through _process, which
 * follows ProcThread's type 1 and type 0 handling and records an error code. A jcmd request
 * without Data instead fetches an earlier registered request with the same SID and device MAC,
 * whose reply the caller can wait on. doWaitRpl polls until strRpl is filled, and pack builds the
 * JSON answer and unregisters the request unless a reply is still awaited.
 */
package dalnovel.thread.http;

import common.LowInfo;

import dalnovel.database.DBLite_SID;
import dalnovel.proto.Proto;
import dalnovel.proto.ProtoInfo;
import dalnovel.session.Session;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class HttpClientInfo {
	private static Logger logger = Logger.getLogger(HttpClientInfo.class);
	
	public static final String TYPE_SERVER = "serv";
	public static final String TYPE_JCMD = "jcmd";
	public static final int RC_SUCCESS = 0;
	public static final int RC_JSONERR = -1;
	public static final int RC_DATAERR = -2;
	public static final int RC_WRONGPROTO = -3;
	public static final int RC_WRONGSID = -4;
	public static final int RC_RPLWAITING = -5;
	public static final int RC_TIMEOUT = -6;
	public static final int RC_FAIL = -100;
	
	public String sid = "";
	public int sn;
	public String type = "";
	public String devMac = "";
	/**
	 * Set at construction and again by update. It is the base for both the reply deadline and the
	 * list timeout.
	 */
	private long time;
	public String strRpl = "";
	private int rc = 0;
	public int encrypt = 0;
	public int waitRpl = 0;
	
	public String fromIp;
	public int fromPort;
	
	public HttpClientInfo(String ip, int port) {
		fromIp = ip;
		fromPort = port;
		
		time = EUtil.getNowMillis();
	}
	
	public HttpClientInfo process(String strReq) {
		try {
			HttpClientManag hcMan = HttpClientManag.sharedInstance();
			JSONObject json = new JSONObject(strReq);
			String data = json.getString("Data");
			
			sid = json.getString("SID");
			
			sn = json.getInt("SN");
			encrypt = json.getInt("Encrypt");
			type = json.getString("Type");
			
			if (!EUtil.isBlank(data)) {
				byte[] bData = null;
				// For any Encrypt value other than 0, bData stays null, so the LowInfo carries no
				// data.
				if (encrypt == 0)
					bData = data.getBytes("utf-8");
				
				// The type is compared case-insensitively.
				if (type.toLowerCase().equals(TYPE_JCMD)) {
					// WaitRpl is optional and stays 0 when absent.
					if (json.has("WaitRpl"))
						waitRpl = json.getInt("WaitRpl");
					devMac = json.getString("DevMac");
					
					// The request is registered before _process runs, so it can already be found
					// by SID and device MAC while the command is handled.
					hcMan.add(this);
					
					LowInfo li = new LowInfo(
							0, 1,
							sn,	//SN
							0,
							sid,	//SESSION ID
							devMac,	//MAC
							bData);	//DATA
					_process(li);
					
					return this;
				}
				else {
					// Server requests never read DevMac, so they are registered with an empty
					// device MAC.
					hcMan.add(this);
					
					LowInfo li = new LowInfo(
							1, 0,
							sn,	//SN
							0,
							sid,	//SESSION ID
							devMac,	//MAC
							bData);	//DATA
					
					_process(li);
					return this;
				}
			}
			else {
				// For a jcmd request without Data, the earlier registered request is returned in
				// place of this one. If none is found, this request returns RC_WRONGPROTO.
				if (type.toLowerCase().equals(TYPE_JCMD)) {
					devMac = json.getString("DevMac");
					HttpClientInfo ci = hcMan.findByDevMac(sid, devMac);
					if (ci == null)
						rc = RC_WRONGPROTO;
					else
						return ci;
				}else {
					return this;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rc = RC_JSONERR;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			rc = RC_DATAERR;
		}

		return this;
	}
	
	public int getErrCode() {
		return rc;
	}
	
	public void setErrCode(int _rc) {
		rc = _rc;
	}
	
	/**
	 * The deadline counts from time, not from this call. For example, with ms 5000 and an object
	 * created 4000 ms ago, it waits about one more second, in 300 ms steps. On timeout it sets
	 * RC_TIMEOUT and returns strRpl, which may be blank.
	 */
	public String doWaitRpl(int ms) {
		while (EUtil.isBlank(strRpl)) {
			//poll every 300 ms
			EUtil.sleep(300);
			long now = EUtil.getNowMillis();
			if (time + ms <= now) {
				rc = RC_TIMEOUT;
				break;
			}
		}
		return strRpl;
	}
	
	/**
	 * Only the device MAC and the timestamp are taken over, which restarts both the timeout and
	 * the reply deadline.
	 */
	public void update(HttpClientInfo ci) {
		//用ci中的数据更新this
		devMac = ci.devMac;
		time = EUtil.getNowMillis();
	}
	
	/**
	 * For example, with time 1000 and timeout 300000, this returns true from now 301000 on.
	 */
	public boolean checkTimeout(int timeout) {
		long now = EUtil.getNowMillis();
		if (time + timeout <= now) {
			return true;
		}
		return false;
	}
	
	private void _process(LowInfo lowInfo) {
		// Unlike ProcThread, an offline SID is not rejected here. Only an online SID gets its time
		// refreshed.
		if (!EUtil.isBlank(lowInfo.sid) && !lowInfo.sid.equals("0000000000000000")) {
			if (DBLite_SID.isOnline(lowInfo.sid)) {
				DBLite_SID.updateTime(lowInfo.sid);
			}
		}
		if (lowInfo.channelType == 1 && lowInfo.data != null) {
			if (lowInfo.data != null)
				logger.info(new StringBuilder("Thread(http) Recv (").append(lowInfo.data.length)
						.append(") Jcmd:")
						.append(lowInfo.sid).append(",")
						.append(lowInfo.desMac).append(",from:")
						.append(fromIp).append("/")
						.append(fromPort).toString());
			
			Session session = DBLite_SID.getBySid(lowInfo.sid);
			if (session != null) {
				ProtoInfo info = Proto.parseJcmd(lowInfo.data, session, lowInfo.desMac);
				if (info != null) {
					info.doSend(lowInfo.dataType, lowInfo.channelType);
					
					DBLite_SID.updateSidIp(lowInfo.sid, fromIp, fromPort);
				}
				else
					rc = RC_WRONGPROTO; //没查到目标
			}
			else
				rc = RC_WRONGSID;
		}
		else if (lowInfo.channelType == 0) {
			if (lowInfo.data != null)
				logger.info(new StringBuilder("Thread(http) Recv (").append(lowInfo.data.length)
					.append(") Serv:")
					.append(lowInfo.sid).append(",from:")
					.append(fromIp).append("/")
					.append(fromPort).toString());
			else
				logger.info(new StringBuilder("Thread(http) Recv (").append(0)
					.append(") Serv:")
					.append(lowInfo.sid).append(",from:")
					.append(fromIp).append("/")
					.append(fromPort).toString());
			
			ProtoInfo info = null;
			Session session = DBLite_SID.getBySid(lowInfo.sid);
			if (EUtil.isBlank(lowInfo.sid)) {
				logger.error("Thread(http) SID is Empty!!!");
			}else {
				if (session == null && lowInfo.sid.equals("0000000000000000")) {
					// HTTP requests always use interface type 2 for a temporary session.
					session = new Session("0000000000000000", fromIp, fromPort, 
							2,
							EUtil.getNowMillis(), lowInfo.encryFlag);
				}
				else if (session != null) {
					DBLite_SID.updateSidIp(lowInfo.sid, fromIp, fromPort);
					session.strIp = fromIp;		//answer to where the request came from
					session.port = fromPort;
				}
				
				info = Proto.parse(lowInfo.data, session);
			}
			
			if (info != null) {
				// When an all-zero SID is answered with cid 28010, the session's SID is copied
				// into both the packet and this request, so pack returns it to the client.
				if (info.cid == 28010 && lowInfo.sid.equals("0000000000000000")) {
					//replace data->SID
					lowInfo.sid = info.session.sid;
					sid = info.session.sid;
				}
				info.doSend(lowInfo.dataType, lowInfo.channelType);
			}
			else
				rc = RC_WRONGPROTO; //没查到目标
		}
		else {
			// Only channel types 0 and 1 are handled here.
			rc = RC_WRONGPROTO;
		}
	}
	
	/**
	 * Data is included only when rcRpl is RC_SUCCESS and strJson is non-blank. The RC field
	 * carries this object's own code, not rcRpl.
	 */
	public String pack(String strJson, int rcRpl) {
		JSONObject json = new JSONObject();
		try {
			json.put("SID", this.sid);
			if (rcRpl == RC_SUCCESS && !EUtil.isBlank(strJson))
				json.put("Data", strJson);
			else
				json.put("Data", "");
			json.put("SN", this.sn);
			json.put("RC", this.rc);
			json.put("Encrypt", this.encrypt);
			json.put("Type", this.type.toLowerCase());
			if (this.type.toLowerCase().equals(HttpClientInfo.TYPE_JCMD))
				json.put("DevMac", this.devMac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Passing RC_RPLWAITING keeps the request registered, so a later jcmd request without Data
		// can find it.
		if (rcRpl != RC_RPLWAITING) {
			HttpClientManag hcMan = HttpClientManag.sharedInstance();
			hcMan.del(this);
		}
		return json.toString();
	}
}
