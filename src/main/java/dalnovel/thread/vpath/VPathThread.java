/*
 * Runs one worker per session key that puts incoming frames in sequence order, processes them one
 * at a time, and keeps the resulting reply frames for resending. Producers call addLowInfo, which
 * inserts into a sorted list and releases sem_waitSignal to wake run. Each pass of run first
 * handles any pending nack by resending from the matching frame, then takes the lowest queued
 * frame. doProcess may hold that frame back for a missing predecessor before doLowInfoProcess
 * parses it and stores the reply through addSendFrame. Acks trim the send list, and after
 * waitingFinishTime consecutive empty polls the worker removes itself from VPathThreadManager and
 * returns.
 */
package dalnovel.thread.vpath;

import common.LowInfo;

import dalnovel.database.DBLite_SID;
import dalnovel.itf.ItfManager;
import dalnovel.proto.Proto;
import dalnovel.proto.ProtoInfo;
import dalnovel.session.Session;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

import util.EUtil;

public class VPathThread implements Runnable{
	private static Logger logger = Logger.getLogger(VPathThread.class);
	/**
	 * Frames at least this old (20 s) are dropped instead of resent.
	 */
	private static final int RESENDFRAME_TIMEOUT = 20*1000;
	/**
	 * Received frames waiting to be processed, kept in ascending sequence order with wrap
	 * handling; guarded by this object's monitor.
	 */
	private ArrayList<VPathLowInfo> lowInfoList = new ArrayList<VPathLowInfo>();
	
	/**
	 * Counts consecutive empty polls in run; reset whenever a frame or a signal arrives.
	 */
	private int isEmpty = 0;
	private String sid_dir;		//sid+channelType
	private String mac = "";

	public String tid = EUtil.createUUID();
	
	/**
	 * Idle limit: 600 empty polls end the worker, and from 598 on waitingFinish reports true so
	 * the manager starts a replacement instead of queuing here.
	 */
	private final int waitingFinishTime = 60*10;	//waiting if the queue is empty  
	
	private ArrayList<VPathSendDelayFrame> sendFrameList = new ArrayList<VPathSendDelayFrame>();
	/**
	 * First unhandled nack sequence, or -1 when none is pending.
	 */
	private int nack_sn = -1;
	private Semaphore sem_nack = new Semaphore(1);
	private Semaphore sem_sendFram = new Semaphore(1);
	/**
	 * Released by producers to wake run; the constructor takes it at once so run's first wait
	 * blocks until a frame arrives.
	 */
	private Semaphore sem_waitSignal;
	/**
	 * Guards synLocking between synLock and synUnlock.
	 */
	private Semaphore sem_wait_tmp = new Semaphore(1);
	
	public VPathThread(String sid_dir) {
		sem_waitSignal = new Semaphore(1);
		EUtil.lock(sem_waitSignal);
		this.sid_dir = sid_dir;
	}
	
	private boolean isWaitingFinish = false;
	//return true if the queue has been waiting for awhile
	public boolean waitingFinish() {
		return isWaitingFinish;
	}

	/**
	 * Compares sequence numbers across the wrap: a value above 250 (above 65530 for newProto)
	 * counts as less than one below 5, so in the old protocol isLess(253, 2) is true and 2 sorts
	 * after 253.
	 */
	private boolean isLess(int sn1, int sn2, boolean newProto) {
		if(!newProto) {
			if(sn1>250&&sn2<5)
				return true;
			
			if(sn1<sn2)
				return true;
			return false;
		} else {
			if(sn1>65530&&sn2<5)
				return true;
			
			if(sn1<sn2)
				return true;
			return false;
		}
	}

	private boolean synLocking = false;
	
	/**
	 * Sets synLocking so synUnlock knows run is waiting, then returns whether sem was taken within
	 * ms.
	 */
	private boolean synLock(Semaphore sem, int ms) {
		EUtil.lock(sem_wait_tmp);		//may be double lock
		synLocking = true;
		EUtil.unlock(sem_wait_tmp);
		
		boolean state = EUtil.lock(sem, ms);
		
		synLocking = false;
		
		return state;
	}
	/**
	 * While run is waiting, tries the release up to 11 times, 10 ms apart, until EUtil.unlock
	 * reports success, and logs if none succeeds; otherwise releases once.
	 */
	private void synUnlock(Semaphore sem) {
		EUtil.lock(sem_wait_tmp);
		if(synLocking) {
			int times = 0;
			while(true) {
				if(EUtil.unlock(sem)) {
					EUtil.unlock(sem_wait_tmp);
					return;
				}
				EUtil.sleep(10);
				if((++times)>10)
					break;
			}
			logger.error("synUnlock ERROR!!!");
		} else {
			EUtil.unlock(sem);
		}
		EUtil.unlock(sem_wait_tmp);
	}
	
	/**
	 * Scans from the tail for the first entry that sorts before the new one and inserts after it,
	 * or at the head if none does; for example, 6 goes between 5 and 8 in 3,5,8. An equal sequence
	 * met during the scan drops the new entry, and each insert signals run.
	 */
	public synchronized void addLowInfo(VPathLowInfo vpli) {
		for(int i=lowInfoList.size()-1; i>=0; i--) {
			VPathLowInfo tmp = lowInfoList.get(i);
			if(tmp.lowInfo.sn==vpli.lowInfo.sn) {
				logger.error("VPathThread::The same SN!!!");
				return;
			}
			
			if(isLess(tmp.lowInfo.sn, vpli.lowInfo.sn, vpli.newProto)) {
				lowInfoList.add(i+1, vpli);
				synUnlock(sem_waitSignal);
				return;
			}
		}
		lowInfoList.add(0, vpli);
		synUnlock(sem_waitSignal);
	}
	
	/**
	 * Removes and returns the entry at idx, or null when the list is shorter.
	 */
	public synchronized VPathLowInfo getLowInfo(int idx) {
		if(lowInfoList.size()>idx) {
			VPathLowInfo vpli = lowInfoList.get(idx);
			lowInfoList.remove(idx);
			return vpli;
		}
		return null;
	}
	
	/**
	 * If the queue head now sorts before vpli, swaps them: vpli goes back at the head and the
	 * lower entry is returned, so doProcess can switch to a frame that arrived while it waited.
	 */
	private synchronized VPathLowInfo checkFirst(VPathLowInfo vpli) {
		if(lowInfoList.size()>0) {
			VPathLowInfo tmp = lowInfoList.get(0);
			if(isLess(tmp.lowInfo.sn, vpli.lowInfo.sn, vpli.newProto)) {
				lowInfoList.remove(0);
				lowInfoList.add(0, vpli);
				return tmp;
			}
		}
		return vpli;
	}
	
	/**
	 * Uses the same tail-scan sorted insert as addLowInfo, always with one-byte wrap rules, but
	 * keeps duplicates.
	 */
	private void addSendFrame(VPathSendDelayFrame sendFrame) {
		EUtil.lock(sem_sendFram);
		for(int i=sendFrameList.size()-1; i>=0; i--) {
			VPathSendDelayFrame tmp = sendFrameList.get(i);
			if(isLess(tmp.sn, sendFrame.sn, false)) {
				sendFrameList.add(i+1, sendFrame);
				EUtil.unlock(sem_sendFram);
				return;
			}
		}
		sendFrameList.add(0, sendFrame);
		EUtil.unlock(sem_sendFram);
	}
	
	/**
	 * An ack covers everything up to it: finding sn at index i removes entries 0..i, so acking the
	 * third frame drops three. An unknown sn changes nothing.
	 */
	public  void ackSendFrame(int sn) {
		logger.error(new StringBuilder("VPathThread(").append(tid).append(":").append(sid_dir).append(") ack sn:").append(sn).toString());
		
		EUtil.lock(sem_sendFram);
		
		for(int i=0; i<sendFrameList.size(); i++) {
			VPathSendDelayFrame tmp = sendFrameList.get(i);
			if(tmp.sn == sn) {
				for(int j=0; j<=i; j++)
					sendFrameList.remove(0);
				
				break;
			}
		}
		
		EUtil.unlock(sem_sendFram);
	}
	
	/**
	 * Searches from the tail and returns the last index holding sn, or -1.
	 */
	private int getSendFrameIdx(int sn) {
		EUtil.lock(sem_sendFram);
		
		for(int i=sendFrameList.size()-1; i>=0; i--)
			if(sendFrameList.get(i).sn == sn) {
				EUtil.unlock(sem_sendFram);
				return i;
			}
		
		EUtil.unlock(sem_sendFram);
		
		return -1;
	}
	
	/**
	 * Resends every frame from idx to the end and deletes any whose age has reached
	 * RESENDFRAME_TIMEOUT; i-- keeps the index on the element that shifts into the removed slot.
	 */
	private void resendFrame(int idx) {
		EUtil.lock(sem_sendFram);

		long now = EUtil.getNowMillis();
		for(int i=idx; i<sendFrameList.size(); i++) {
			VPathSendDelayFrame sf = sendFrameList.get(i);
			if((now-sf.time)>=VPathThread.RESENDFRAME_TIMEOUT) {
				sendFrameList.remove(i);
				i--;
			} else {
				ItfManager itfMan = ItfManager.sharedInstance();
				itfMan.send(sf.b, sf.itfType, sf.strIp, sf.port);
				
				logger.error(new StringBuilder("VPathThread(").append(tid).append(":").append(sid_dir).append(")")
						.append("resend sn:").append(sf.sn).toString());
			}
		}
		
		EUtil.unlock(sem_sendFram);
	}

	/**
	 * -1 clears the pending nack; otherwise only the first nack is kept until it is cleared.
	 */
	public void setNackSendFrame(int sn) {
		logger.error(new StringBuilder("VPathThread(").append(tid).append(":").append(sid_dir).append(") nack:").append(sn).toString());
		
		EUtil.lock(sem_nack);
		if(sn == -1)
			nack_sn = -1;
		else if(nack_sn == -1)
			nack_sn = sn;
		EUtil.unlock(sem_nack);
	}
	public int getNackSendFrame() {
		EUtil.lock(sem_nack);
		int ret = nack_sn;
		EUtil.unlock(sem_nack);
		return ret;
	}
		
	/**
	 * Looks up the session, parses the payload into a reply and stores the reply's delayed-send
	 * frame for later resends; the first session found sets mac for the finish log. For channel
	 * type 2 the sender address is passed to DBLite_SID.updateSidIp.
	 */
	private void doLowInfoProcess(VPathLowInfo vpli) {
		LowInfo lowInfo = vpli.lowInfo;

		Session session = DBLite_SID.getBySid(lowInfo.sid);
		
		if(session != null) {
			ProtoInfo info = Proto.parseVpath(lowInfo.data, session, lowInfo.channelType);
			if (info != null) {
				info.sn = vpli.lowInfo.sn;
				info.isVPath = true;

				VPathSendDelayFrame sendFrame = info.doSendDelay(lowInfo.dataType, lowInfo.channelType);
				addSendFrame(sendFrame);
			}
		}
		
		if(session != null && EUtil.isBlank(mac)) {
			mac = session.desMac;
		}
		
		logger.error(new StringBuilder("VPathThread(").append(tid).append(":").append(sid_dir).append(")::")
				.append("(").append(session != null ? session.desMac : null).append(") sn:")
				.append(lowInfo.sn&0xFFFF).append(":").append(lowInfo.sn&0xFF).toString());
		
		if(lowInfo.channelType == 2)
			DBLite_SID.updateSidIp(lowInfo.sid, vpli.fromIp, vpli.fromPort);
		 
	}

	public synchronized void clearIsEmpty() {
		isEmpty = 0;
	}
	
	private synchronized void incIsEmpty() {
		isEmpty++;
		if(isEmpty>=waitingFinishTime-2) {
			isWaitingFinish = true;
		}
	}

	private synchronized int getIsEmpty() {
		return isEmpty;
	}
	
	/**
	 * Sequence of the last processed frame; -1 until the first, so the first frame is never held
	 * back.
	 */
	int lastsn = -1;

	@Override
	public void run() {
		try {
			EUtil.sleep(10);
			// Counts consecutive timed-out waits: the 3rd, 6th and 9th resend the whole list, and
			// after that nothing is resent until a frame or signal resets the count.
			int hasNoAck = 0;
			for(;;) {
				
				int sn;
				sn = getNackSendFrame();
				if(sn!=-1) {
					logger.error(new StringBuilder("VPathThread(").append(tid).append(":").append(sid_dir).append(")::")
							.append("getNakSN:").append(sn).toString());
					
					int idx = getSendFrameIdx(sn);
					
					logger.error(new StringBuilder("VPathThread(").append(tid).append(":").append(sid_dir).append(")::")
							.append("getSendFrameIdx:idx=").append(idx).toString());
					
					if(idx>=0)
						resendFrame(idx);
					
					// Cleared after the resend so the next nack can be recorded.
					setNackSendFrame(-1);
				}
				
				VPathLowInfo vpli = getLowInfo(0);
				if(vpli==null) {
					incIsEmpty();
					if(getIsEmpty()>=waitingFinishTime) {
						VPathThreadManager vpthMan = VPathThreadManager.sharedInstance();
						// Removes itself from the manager's map so later frames for this key start
						// a new worker.
						vpthMan.delVPathThread(sid_dir);
						logger.error(new StringBuilder("VPathThread(").append(tid).append(":").append(sid_dir).append(":")
								.append(mac).append(")::Finished!!").toString());
						return;
					}
					// A successful take means a producer signalled, so both idle counters restart.
					boolean state = synLock(sem_waitSignal, 100);
					if(state) {
						clearIsEmpty();
						hasNoAck = 0;
					}
					else {
						if((++hasNoAck)>9) {
							;
						} else if(hasNoAck%3==0) {
							logger.error(new StringBuilder("VPathThread(").append(tid).append(":").append(sid_dir).append(")::")
									.append("has no ack:").append(EUtil.getTimeMsString()).toString());
							resendFrame(0);
						}
					}
				} else{
					hasNoAck = 0;
					clearIsEmpty();
					doProcess(vpli);
					
					EUtil.sleep(1);
				}
			}
		} catch (Exception e) {
			logger.error("VPathThread ERROR:", e);
		}
	}
	

	/**
	 * Returns the milliseconds left in the reorder window, which is 500 ms after startTime for
	 * newProto and 50 ms otherwise; with startTime 1000 and now 1030, the old protocol leaves 20.
	 */
	private long waitTime(VPathLowInfo vpli) {
		long now = EUtil.getNowMillis();
		long ms = 0;
		if(vpli.newProto) {
			ms = now - vpli.startTime - 500;
		} else {
			ms = now - vpli.startTime - 50;
		}
		return -ms;
	}
	
	/**
	 * Polls every 5 ms until vpli directly follows lastsn, including the 255→0 or 65535→0 wrap, or
	 * until its window runs out; each pass may swap in a lower frame that arrived meanwhile. A gap
	 * that outlasts the window is skipped, because lastsn jumps to the processed sequence.
	 */
	private void doProcess(VPathLowInfo vpli) {
		while(true) {
			if(lastsn == -1)
				break;
			if(lastsn+1==vpli.lowInfo.sn
					|| (!vpli.newProto&&lastsn==255&&vpli.lowInfo.sn==0)
					|| (vpli.newProto&&lastsn==65535&&vpli.lowInfo.sn==0)) {
				break;
			} else {
				long ms = waitTime(vpli);
				if(ms<=0)
					break;
				EUtil.sleep(5);
			}
			
			vpli = checkFirst(vpli);
		}
		
		lastsn = vpli.lowInfo.sn;

		doLowInfoProcess(vpli);
	}
}
