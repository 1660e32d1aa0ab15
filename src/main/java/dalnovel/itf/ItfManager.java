/*
 * Singleton that opens the UDP and TCP interfaces on ports from Prof and routes outbound messages
 * to the one matching an interface type. Every inbound payload from either interface goes through
 * the shared itfCB into ThreadPool.DoProcess. HTTP replies are not written to a socket; they are
 * stored on a waiting HttpClientInfo found by address and session id.
 */
package dalnovel.itf;

import dalnovel.Prof;
import dalnovel.thread.ThreadPool;
import dalnovel.thread.http.HttpClientInfo;
import dalnovel.thread.http.HttpClientManag;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class ItfManager {
	private static Logger logger = Logger.getLogger(ItfManager.class);
	
	private static ItfManager instance = null;
	
	public Itf udpItf;
	public Itf tcpItf;
	
	private ItfManager(){};
	
	/** An ItfManager class can have only this one instance.
	 */
	public static ItfManager sharedInstance(){
		if (instance==null){
			instance = new ItfManager();
		}
		return instance;
	}
	
	/**
	 * Stops at the first failure, so if UDP fails no TCP interface is created; init must succeed
	 * before send is called, since send uses both fields.
	 */
	public boolean init(){
		Prof prof = Prof.sharedInstance();
		
		udpItf = new ItfUdp(itfCB);
		if (udpItf.init(prof.udpPort, false)==false){
			logger.info("ItfUdp init failed!!");
			return false;
		}
		
		tcpItf = new ItfTcp(itfCB);
		if (tcpItf.init(prof.tcpPort, false)==false){
			logger.info("ItfTcp init failed!!");
			return false;
		}
		
		return true;
	}
	
	public void send(byte[] bSend, int itfType, String strIp, int port){
		if (itfType==Itf.TYPE_TCP){
			tcpItf.send(bSend, strIp, port);
		}
		else if (itfType==Itf.TYPE_UDP){
			udpItf.send(bSend, strIp, port);
		}
	}
	
	/**
	 * Stores the reply decoded as UTF-8 and only then sets errCode 0; any itfType other than HTTP
	 * is ignored.
	 */
	public void send(byte[] bSend, int itfType, String strIp, int port, String sid){
		if (itfType==Itf.TYPE_HTTP){
			HttpClientManag hcMan = HttpClientManag.sharedInstance();

			HttpClientInfo ci = hcMan.findByAddr(strIp, port, sid);
			if (ci!=null){
				logger.info("Find http ci");
				try {
					ci.strRpl = new String(bSend, "utf-8");
					ci.setErrCode(0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else{
				logger.info("not Find http ci:("+sid+","+strIp+"/"+port+")");
			}
		}
	}
		
	private  ItfCB itfCB = new ItfCB(){
		@Override
		public void recvCb(int itfType, byte[] bRecv, String fromIp, int fromPort) {
			ThreadPool pool = ThreadPool.SharedInstance();
			pool.DoProcess(itfType, bRecv, fromIp, fromPort);
		}
	};

}
