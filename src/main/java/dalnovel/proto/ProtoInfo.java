/*
 * Collects the outcome of handling one request: command id, serial number, result code and
 * requesting session. It also holds a queue of outgoing frames and sends them through the shared
 * ItfManager. Handlers append frames with addSendInfo. doSend, doSendDelay and doSendBeat frame
 * the bytes with LowProto before sending.
 */
package dalnovel.proto;

import common.LowProto;

import dalnovel.itf.ItfManager;
import dalnovel.session.Session;
import dalnovel.thread.vpath.VPathSendDelayFrame;

import java.util.ArrayList;

/**
 * 用来构造要发送的SendInfo并执行发送。
 */
public class ProtoInfo {
	/**
	 * Request CID; replies use cid+1.
	 */
	public int cid;
	/**
	 * Request SN, echoed in replies and embedded in VPath frames.
	 */
	public int sn;
	public boolean isVPath = false;		//是否为VPath
	public Session session;				//保存传入请求的session
	/**
	 * doSend sends these in insertion order.
	 */
	public ArrayList<SendInfo> sendList = new ArrayList<SendInfo>();
	/**
	 * 0 means success; any other value makes Proto.parse queue an error reply.
	 */
	public int rc = 0;
	
	public void addSendInfo(byte[] bSend, String strIp, int port, int itfType, String sid, int encryFlag){
		SendInfo info = new SendInfo(bSend, strIp, port, itfType, sid, encryFlag);
		sendList.add(info);
	}
	
	/**
	 * This variant carries a destination MAC, which only the channel 1 framing in doSend uses.
	 */
	public void addSendInfo(byte[] bSend, String strIp, int port, int itfType, String sid, String desMac, int encryFlag){
		SendInfo info = new SendInfo(bSend, strIp, port, itfType, sid, desMac, encryFlag);
		sendList.add(info);
	}
	
	/**
	 * Interface type 2 is given the unframed payload plus sid; other interface types get the
	 * LowProto frame. Channel 1 frames include desMac, while other channels include sn only when
	 * isVPath is set.
	 */
	public void doSend(int dataType, int channelType){
		for(int i=0; i<sendList.size(); i++){
			SendInfo info = sendList.get(i);
			
			ItfManager itfMan = ItfManager.sharedInstance();
			if(channelType == 1){
				byte[] b = LowProto.pack(dataType, channelType, info.encryFlag, info.sid, info.desMac, info.bSend);
				if(info.itfType == 2){
					itfMan.send(info.bSend, info.itfType, info.strIp, info.port, info.sid);
				}else{
					itfMan.send(b, info.itfType, info.strIp, info.port);
				}
			}else{
				byte[] b = null;
				if(isVPath){
					b = LowProto.pack(dataType, channelType, 
							info.encryFlag, info.sid, info.bSend, sn);
				}else{
					b = LowProto.pack(dataType, channelType, 
							info.encryFlag, info.sid, info.bSend, null);
				}
				
				if(info.itfType == 2){
					itfMan.send(info.bSend, info.itfType, info.strIp, info.port, info.sid);
				}else{
					// A null frame is skipped for non-type-2 interfaces.
					if(b != null)
						itfMan.send(b, info.itfType, info.strIp, info.port);
				}
			}
		}
	}
	
	/**
	 * 仅发送VPath的一个包，并返回用于延时发送的帧。
	 */
	public VPathSendDelayFrame doSendDelay(int dataType, int channelType){
		// Only the first entry whose frame builds is sent, and that same frame is returned so a
		// caller can resend it later. Returns null if the list is empty or no frame builds.
		for(int i=0; i<sendList.size(); i++){
			SendInfo info = sendList.get(i);
			
			ItfManager itfMan = ItfManager.sharedInstance();
			byte[] b = null;
			b = LowProto.pack(dataType, channelType, 
					info.encryFlag, info.sid, info.bSend, sn);
			
			if(b != null){
				itfMan.send(b, info.itfType, info.strIp, info.port);
				return new VPathSendDelayFrame(b, info.itfType, info.strIp, info.port, this.sn);
			}
		}
		
		return null;
	}

	/**
	 * Heartbeat: a frame with data type 0, channel type 0, and no payload or sequence number.
	 */
	public void doSendBeat(String sid, int itfType, String strIp, int port, int encryFlag){
		ItfManager itfMan = ItfManager.sharedInstance();
		byte[] b = LowProto.pack(0, 0, encryFlag, sid, (byte[])null, (Integer)null);
		itfMan.send(b, itfType, strIp, port);
	}
}
