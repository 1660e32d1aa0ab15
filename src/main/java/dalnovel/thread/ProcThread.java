/*
 * Handles one received buffer on a pool thread. It parses the buffer with LowProto, rejects SIDs
 * that are not online, then dispatches on channel type. Type 1 goes through Proto.parseJcmd and is
 * sent on. Type 0 goes through Proto.parse, and results with cid 0 are answered with a beat ack
 * instead of being forwarded. Types 2 and 3 are checked for three six-byte markers, which route
 * the packet to VPathThreadManager as a slice, an ack or a nak; anything else goes to
 * Proto.parseVpath. Each path reads sessions from DBLite_SID and may update their stored sender
 * address.
 */
package dalnovel.thread;

import common.LowInfo;
import common.LowProto;

import dalnovel.database.DBLite_SID;
import dalnovel.proto.Proto;
import dalnovel.proto.ProtoInfo;
import dalnovel.session.Session;
import dalnovel.thread.vpath.VPathThreadManager;

import org.apache.log4j.Logger;

import util.EUtil;

public class ProcThread implements Runnable {
	private static Logger logger = Logger.getLogger(ProcThread.class);
	
	private int itfType;
	private byte[] bRecv;
	private String fromIp;
	private int fromPort;
	
	public ProcThread(int _itfType, byte[] _bRecv, String _strIp, int _port) {
		itfType = _itfType;
		bRecv = _bRecv;
		fromIp = _strIp;
		fromPort = _port;
	}
	
	@Override
	public void run() {
		// A random id ties together the log lines this thread writes.
		String tid = EUtil.createUUID();
		
		LowInfo lowInfo = LowProto.parse(bRecv);
		boolean isOnline = false;
		
		long startTime = EUtil.getNowMillis();
		
		if (lowInfo == null) {
			logger.info(new StringBuilder("Thread(").append(tid).append(") end (finished)!")
					.append(",from:")
					.append(fromIp).append("/")
					.append(fromPort).toString());
			return ;
		}
		
		// A non-blank SID other than the all-zero one must be online, or the packet is dropped
		// with no end log. For a blank or all-zero SID, isOnline stays false, so no beat ack is
		// sent later.
		if (!EUtil.isBlank(lowInfo.sid) && !lowInfo.sid.equals("0000000000000000")) {
			if (!DBLite_SID.isOnline(lowInfo.sid)) {
				if (lowInfo.channelType == 0 && lowInfo.data == null)
				{
					return ;
				}
				
				return ;
			}
			isOnline = true;
			DBLite_SID.updateTime(lowInfo.sid);
		}
		
		if (lowInfo.channelType == 1 && lowInfo.data != null) {
			if (lowInfo.data != null)
				logger.info(new StringBuilder("Thread(").append(tid).append(") Recv (").append(lowInfo.data.length)
						.append(") Jcmd:")
						.append(lowInfo.sid).append(",")
						.append(lowInfo.desMac).append(",from:")
						.append(fromIp).append("/")
						.append(fromPort).toString());
			else
				logger.info(new StringBuilder("Thread(").append(tid).append(") Recv (").append(0)
						.append(") Jcmd:")
						.append(lowInfo.sid).append(",")
						.append(lowInfo.desMac).append(",from:")
						.append(fromIp).append("/")
						.append(fromPort).toString());
			
			// With no stored session the command is dropped silently.
			Session session = DBLite_SID.getBySid(lowInfo.sid);
			if (session != null) {
				ProtoInfo info = Proto.parseJcmd(lowInfo.data, session, lowInfo.desMac);
				
				if (info != null) {
					//Send Data to device.
					info.doSend(lowInfo.dataType, lowInfo.channelType);
					
					// The sender address is recorded only after the command parsed and was sent.
					DBLite_SID.updateSidIp(lowInfo.sid, fromIp, fromPort);
				}
			}
		}
		else if (lowInfo.channelType == 0) {
			if (lowInfo.data != null)
				logger.info(new StringBuilder("Thread(").append(tid).append(") Recv (").append(lowInfo.data.length)
					.append(") Serv:")
					.append(lowInfo.sid).append(",from:")
					.append(fromIp).append("/")
					.append(fromPort).toString());
			else
				logger.info(new StringBuilder("Thread(").append(tid).append(") Recv (").append(0)
					.append(") Serv:")
					.append(lowInfo.sid).append(",from:")
					.append(fromIp).append("/")
					.append(fromPort).toString());
			
			ProtoInfo info = null;
			// The lookup runs before the blank check, but with a blank SID info stays null, so
			// nothing is sent.
			Session session = DBLite_SID.getBySid(lowInfo.sid);
			if (EUtil.isBlank(lowInfo.sid)) {
				logger.error(String.format("Thread(%s) SID is Empty!!!", tid));
			}else {
				// An all-zero SID with no stored session gets a temporary session built from the
				// sender's address and this thread's interface type.
				if (session == null && lowInfo.sid.equals("0000000000000000")) {
					session = new Session("0000000000000000", fromIp, fromPort, itfType, EUtil.getNowMillis(), lowInfo.encryFlag);
				}
				else if (session != null) {
					// The address is updated both in storage and on the in-memory session, so the
					// reply Proto.parse prepares targets the current sender.
					DBLite_SID.updateSidIp(lowInfo.sid, fromIp, fromPort);
					session.strIp = fromIp;		//answer to where the request came from
					session.port = fromPort;
				}
				
				info = Proto.parse(lowInfo.data, session);
			}
			
			if (info != null) {
				// A cid of 0 only triggers a beat ack, and only for an online SID. A cid of 0 with
				// a null session falls through to doSend.
				if (info.cid == 0 && session != null) {
					//Send BEAT_ACK
					if (isOnline)
						info.doSendBeat(lowInfo.sid, itfType, fromIp, fromPort, lowInfo.encryFlag);
				}
				else	//Send Data to Server.
					info.doSend(lowInfo.dataType, lowInfo.channelType);
			}
		}
		else if (lowInfo.channelType == 2 || lowInfo.channelType == 3) {
			// Missing data on channel 2 or 3 is logged as a wrong channel type.
			if (lowInfo.data == null) {
				logger.error(String.format("Thread(%s) Wrong channel Type!", tid));
			}
			else if (lowInfo.data.length >= 8 && 
					 lowInfo.data[0] == (byte)0x68 && lowInfo.data[1] == (byte)0x66 && 
					 lowInfo.data[2] == (byte)0x76 && lowInfo.data[3] == (byte)0x63 && 
					 lowInfo.data[4] == (byte)0x6F && lowInfo.data[5] == (byte)0x6D) {
				//Slice package!
				int vpsn = ((lowInfo.data[6] << 8) & 0xFF00) | (lowInfo.data[7] & 0xFF); 
				
				//clip head
				byte[] b = new byte[lowInfo.data.length - 8];
				// The header is six marker bytes plus a big-endian sequence number in bytes 6 and
				// 7. For example, 0x01 and 0x02 give vpsn 258. The copy strips all eight bytes, so
				// a 20-byte packet leaves a 12-byte payload.
				System.arraycopy(lowInfo.data, 8, b, 0, b.length);
				lowInfo.data = b;
				// The payload and sequence number replace the raw data, so the manager sees only
				// the stripped slice.
				lowInfo.sn = vpsn;
				
				logger.error(new StringBuilder("Thread(").append(tid).append(") Recv (")
						.append(lowInfo.data.length).append(") VPath:")
						.append(lowInfo.sid).append(",from:")
						.append(fromIp).append("/").append(fromPort)
						.append(",hfvcom sn:").append(vpsn)
						.append(",ChannelType:").append(lowInfo.channelType)
						.toString());
				
				VPathThreadManager vpthMan = VPathThreadManager.sharedInstance();
				// The start time taken before any database work is passed along with the slice.
				vpthMan.addLowInfo(lowInfo, startTime, fromIp, fromPort, true);
			}
			else if (lowInfo.data.length >= 8 && 
					 lowInfo.data[0] == (byte)0x68 && lowInfo.data[1] == (byte)0x66 && 
					 lowInfo.data[2] == (byte)0x76 && lowInfo.data[3] == (byte)0x61 && 
					 lowInfo.data[4] == (byte)0x63 && lowInfo.data[5] == (byte)0x6B) {
				// Before the ack is handed on, the channel type is swapped between 2 and 3.
				if (lowInfo.channelType == 2)
					lowInfo.channelType = 3;
				else
					lowInfo.channelType = 2;
				
				// Masking keeps the low byte unsigned. For example, (byte)0x80 in byte 7
				// contributes 128, not -128.
				int vpsn = ((lowInfo.data[6] << 8) & 0xFF00) | (lowInfo.data[7] & 0xFF);
				
				VPathThreadManager vpthMan = VPathThreadManager.sharedInstance();
				vpthMan.ack_sn(lowInfo, vpsn);
			}
			else if (lowInfo.data.length >= 8 && 
					 lowInfo.data[0] == (byte)0x68 && lowInfo.data[1] == (byte)0x66 && 
					 lowInfo.data[2] == (byte)0x76 && lowInfo.data[3] == (byte)0x6E && 
					 lowInfo.data[4] == (byte)0x61 && lowInfo.data[5] == (byte)0x6B) {
				// The nak path swaps the channel type between 2 and 3 the same way the ack path
				// does.
				if (lowInfo.channelType == 2)
					lowInfo.channelType = 3;
				else
					lowInfo.channelType = 2;
				
				int vpsn = ((lowInfo.data[6] << 8) & 0xFF00) | (lowInfo.data[7] & 0xFF);
				
				VPathThreadManager vpthMan = VPathThreadManager.sharedInstance();
				vpthMan.nak_sn(lowInfo, vpsn);
			}
			else {
				if (lowInfo.data != null)
					logger.info(new StringBuilder("Thread(").append(tid).append(") Recv (").append(lowInfo.data.length)
							.append(") VPath:")
							.append(lowInfo.sid).append(",from:")
							.append(fromIp).append("/")
							.append(fromPort).toString());
				else
					logger.info(new StringBuilder("Thread(").append(tid).append(") Recv (").append(0)
							.append(") VPath:")
							.append(lowInfo.sid).append(",from:")
							.append(fromIp).append("/")
							.append(fromPort).toString());
				
				// Without a stored session nothing is sent, but the address may still be updated
				// below.
				Session session = DBLite_SID.getBySid(lowInfo.sid);
				if (session != null) {
					ProtoInfo info = Proto.parseVpath(lowInfo.data, session, lowInfo.channelType);
					
					if (info != null)
						info.doSend(lowInfo.dataType, lowInfo.channelType);
				}
				
				// Only channel type 2 records the sender address, whether or not a session was
				// found.
				if (lowInfo.channelType == 2) {
					DBLite_SID.updateSidIp(lowInfo.sid, fromIp, fromPort);
				}
			}	
		}
		else {
			// Any channel type outside 0 to 3 ends here, with nothing sent.
			logger.error(String.format("Thread(%s) Wrong channel Type!", tid));
		}
		
		logger.info(new StringBuilder("Thread(").append(tid).append(") end (finished)!")
				.append(",from:")
				.append(fromIp).append("/")
				.append(fromPort).toString());
	}
}
