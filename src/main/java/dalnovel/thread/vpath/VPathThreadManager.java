/*
 * Keeps one VPathThread per key made by joining sid and channelType, and routes incoming frames,
 * acks and nacks to it. addLowInfo first drops a sequence number already seen for that key within
 * 10 s, then gets or starts the worker and queues the frame. Recent sequence numbers per key live
 * in sidFinishedSnMap, are trimmed to SN_LOG_NUM entries, and are purged by checkFinishedSnTime
 * once a key's newest entry is older than 10 minutes.
 */
package dalnovel.thread.vpath;

import common.LowInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import util.EUtil;

public class VPathThreadManager {
	private static Logger logger = Logger.getLogger(VPathThreadManager.class);
	/**
	 * Created in the static block, so sharedInstance returns it from the first call on.
	 */
	private static VPathThreadManager instance;
	private HashMap<String, VPathThread> sidVPathBusinessMap = new HashMap<String, VPathThread>();
	private HashMap<String, ArrayList<FinishedSn>> sidFinishedSnMap = new HashMap<String, ArrayList<FinishedSn>>();
	private static final int SN_LOG_NUM = 25;
	
	@SuppressWarnings("unused")
	private VPathThreadManager() {
	}

	static {
		instance = new VPathThreadManager();
	}

	public static VPathThreadManager sharedInstance() {
		return instance;
	}

	/**
	 * Starts a new worker when none exists or the current one is close to finishing, and replaces
	 * the map entry. The idle count is cleared on every call, so a worker receiving frames does
	 * not exit.
	 */
	private synchronized VPathThread getCreateVPathThread(String sid_dir) {
		VPathThread vpth = sidVPathBusinessMap.get(sid_dir);
		if(vpth==null || vpth.waitingFinish()) {
			vpth = new VPathThread(sid_dir);
			addVPathThread(sid_dir, vpth);
			
			Thread th = new Thread(vpth);
			th.start();
		}
		vpth.clearIsEmpty();
		return vpth;
	}
	
	private synchronized VPathThread getVPathThread(String sid_dir) {
		return sidVPathBusinessMap.get(sid_dir);
	}
	
	private synchronized void addVPathThread(String sid_dir, VPathThread vpTh) {
		sidVPathBusinessMap.put(sid_dir, vpTh);
	}
	public synchronized void delVPathThread(String sid_dir) {
		sidVPathBusinessMap.remove(sid_dir);
	}
	
	/**
	 * Returns true for a repeat, meaning the same sn was recorded for this key within the last 10
	 * s. Otherwise it records sn with the current time and drops the oldest entry once more than
	 * 25 are held. A key's first frame only creates its list.
	 */
	private boolean finished(String sid_dir, LowInfo li) {
		try {
			ArrayList<FinishedSn> snList = sidFinishedSnMap.get(sid_dir);
			if(snList==null) {
				snList = new ArrayList<FinishedSn>();
				snList.add(new FinishedSn(li.sn, EUtil.getNowMillis()));
				sidFinishedSnMap.put(sid_dir, snList);
				return false;
			}
			for(int i=0; i<snList.size(); i++) {
				FinishedSn fs = snList.get(i);
				long now = EUtil.getNowMillis();
				if(fs.sn == li.sn && now<fs.time+10*1000) {
					logger.error(new StringBuilder("sid_dir:").append(sid_dir).append(" is finished!! ").append(fs.sn).append(":").append(EUtil.getTimeMsString(fs.time)).toString());
					return true;
				}
			}
			snList.add(new FinishedSn(li.sn, EUtil.getNowMillis()));
			if(snList.size()>SN_LOG_NUM)
				snList.remove(0);
			
			return false;
		} catch(Exception e) {
			logger.error(e);
			return false;
		}
	}
	
	private void removeFinishedSn(ArrayList<String> removeList) {
		try {
			for(int i=0; i<removeList.size(); i++) {
				String rmKey = removeList.get(i);
				sidFinishedSnMap.remove(rmKey);
			}
		} catch(Exception e) {
			logger.error(e);
		}
	}
	
	/**
	 * Collects keys first and removes them afterwards, because removing inside the entrySet loop
	 * would break the iteration.
	 */
	public void checkFinishedSnTime() {
		try {
			logger.error("checkFinishedSnTime");
			ArrayList<String> removeList = new ArrayList<String>();
			long now = EUtil.getNowMillis();
			for(Map.Entry<String, ArrayList<FinishedSn>> entry : sidFinishedSnMap.entrySet()) {
				String key = entry.getKey();
				ArrayList<FinishedSn> finishedSn = entry.getValue();

				if(finishedSn.size()>0) {
					FinishedSn sn = finishedSn.get(finishedSn.size()-1);
					if(now-sn.time>10*60*1000) {
						removeList.add(key);
					}
				} else
					removeList.add(key);
			}
			removeFinishedSn(removeList);
			
		} catch(Exception e) {
			logger.error(e);
		}
	}
	
	public void addLowInfo(LowInfo li, long startTime, String fromIp, int fromPort, boolean np) {
		// sid and channelType are joined without a separator to form the key.
		String sid_dir = new StringBuilder().append(li.sid).append(li.channelType).toString();
		
		if(!finished(sid_dir, li)) {
			VPathThread vpThread = getCreateVPathThread(sid_dir);
			if(vpThread==null) {
				logger.error("Get VPathThread failed!");
				return;
			}
			logger.error(new StringBuilder("Get VPathThread:").append(vpThread.tid)
					.append(",sid_type:").append(li.sid).append(li.channelType).toString());
			VPathLowInfo vpli = new VPathLowInfo(li, startTime, fromIp, fromPort, np);
			vpThread.addLowInfo(vpli);
		}
	}
	/**
	 * Acks and nacks reach only an existing worker; none is created for them.
	 */
	public void ack_sn(LowInfo li, int sn) {
		String sid_dir = new StringBuilder().append(li.sid).append(li.channelType).toString();
		
		VPathThread vpThread = getVPathThread(sid_dir);
		if(vpThread!=null)
			vpThread.ackSendFrame(sn);
	}
	public void nak_sn(LowInfo li, int sn) {
		String sid_dir = new StringBuilder().append(li.sid).append(li.channelType).toString();
		
		VPathThread vpThread = getVPathThread(sid_dir);
		if(vpThread!=null)
			vpThread.setNackSendFrame(sn);
	}
}
