/*
 * Owns one non-blocking UDP channel used both to find devices and to carry their replies. A timer
 * sends a scan command every 2 s to the broadcast address and to each address in the scan list,
 * plus a raw header probe from the third tick on; a receive thread waits on a selector and passes
 * each datagram to udpRecv. Packets starting with the header carry an encrypted MAC and add an
 * unreachable device; other packets are parsed as JSON, where scan replies (Type without CID) add
 * or refresh reachable devices and command replies (with CID) are routed by source IP to recvRsp.
 * Each accepted packet calls the callback with the device MAC, which drives the next upgrade step.
 */
package upgrade;

import iotservice.device.jcmd.JcmdBroadcast;
import iotservice.main.Prof;
import iotservice.main.ScanListProf;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import util.AESCrypt;
import util.EUtil;

public class UpgradeSock implements Runnable {
	private static UpgradeSock instance=null;
	private DatagramChannel udpChannel;
	private Selector selector;
	private String remoteIp=Prof.sharedInstance().broadcastIp;
	/**
	 * Port used for scans, probes and commands.
	 */
	private int remotePort = 48899;
	/**
	 * Fixed prefix that is sent alone as the probe and must start every encrypted reply.
	 */
	private byte[] head = {0x49, 0x4f, 0x54, 0x57, 0x4f, 0x52, 0x4b, 0x53, 0x48, 0x4f, 0x50};
	private UpgradeSockCB callback;
	public  boolean autoScan=true;
	
	private UpgradeSock(){
	}

	public static UpgradeSock sharedInstance(){
		if(instance==null){
			instance=new UpgradeSock();
		}
		return instance;
	}
	
	/**
	 * Returns false if the selector or channel can't be opened. The channel is never bound
	 * explicitly; the first send binds it to a local port.
	 */
	public boolean init(UpgradeSockCB callback){
		this.callback=callback;
		
		try {
			selector=Selector.open();
			udpChannel = DatagramChannel.open();
			// Must come before register, which rejects a channel still in blocking mode.
			udpChannel.configureBlocking(false);
			udpChannel.register(selector, SelectionKey.OP_READ);//OP_READ,OP_WRITE,OP_CONNECT,OP_ACCEPT
			// Needed to send to the broadcast address.
			udpChannel.socket().setBroadcast(true);
			Thread th=new Thread(this);
			th.start();
			doScan();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Always returns true; lookup and send errors are only printed. The string is encoded with the
	 * platform default charset.
	 */
	public boolean send(String strSend,String desIp,int desPort){
		System.out.println("Send:"+strSend+" to:"+desIp+"/"+desPort+"");
		try {
			InetAddress addr = InetAddress.getByName(desIp);
			InetSocketAddress sa = new InetSocketAddress(addr, desPort);
			ByteBuffer buf = null;
			buf = ByteBuffer.wrap(strSend.getBytes());
			udpChannel.send(buf, sa);
		}catch(IOException e){
			e.printStackTrace();
		}
		return true;
	}
	public boolean send(byte[] bSend,String desIp,int desPort){
		System.out.println("Send:"+bSend.length+" to:"+desIp+"/"+desPort+"");;
		try {
			InetAddress addr = InetAddress.getByName(desIp);
			InetSocketAddress sa = new InetSocketAddress(addr, desPort);
			ByteBuffer buf = ByteBuffer.wrap(bSend);
			udpChannel.send(buf, sa);
		}catch (UnknownHostException e) {
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Never reset, so calls 1 and 2 send nothing and every call from the third on sends the probe.
	 */
	int broadCastTimes=0;
	public void sendBroadCast(){
		broadCastTimes++;
		if(broadCastTimes<3){
			return;
		}
		
		try {
			InetAddress addr = InetAddress.getByName(remoteIp);
			InetSocketAddress sa = new InetSocketAddress(addr, remotePort);
			byte sendB[]=new byte[head.length];
			System.arraycopy(head, 0, sendB, 0, head.length);
			ByteBuffer buf = ByteBuffer.wrap(sendB);
			udpChannel.send(buf, sa);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First tick after 1 s, then every 2 s; while autoScan is false each tick does nothing.
	 */
	private void doScan(){
		Timer timer = new Timer();

		timer.schedule(new TimerTask() {
			public void run() {
				if(autoScan)
				{
					String strCmd=JcmdBroadcast.pack("Forbidden", null, null);
					send(strCmd,remoteIp,remotePort);
					
					ScanListProf scanProf = ScanListProf.sharedInstance();
					for(int i=0;i<scanProf.scanList.size();i++){
						String strIp=scanProf.scanList.get(i);
						send(strCmd,strIp,remotePort);
					}
					
					sendBroadCast();
				}
			}
		}, 1000, 2000);
	}

	//return the payload after the header, or null if the header does not match
	private byte[] checkHead(byte[] data){
		// Data must be strictly longer than the header, so a returned payload is never empty.
		if(data.length>head.length){
			byte[] tmp=new byte[head.length];
			System.arraycopy(data, 0, tmp, 0, head.length);
			for(int i=0;i<head.length;i++){
				if(tmp[i]!=head[i]){
					return null;
				}
			}
			
			if(data.length-head.length>0){
				byte[] ret=new byte[data.length-head.length];
				System.arraycopy(data, head.length, ret, 0, ret.length);
				return ret;
			}
		}
		return null;
	}

	/**
	 * Formats the first six bytes as 12 uppercase hex characters; a byte of -1 becomes "FF".
	 */
	private String getMac(byte[] data){
		if(data!=null && data.length>=6){
			String mac = String.format("%02X%02X%02X%02X%02X%02X", data[0],data[1],data[2],data[3],data[4],data[5]);
			return mac;
		}
		return null;
	}
	
	private void udpRecv(ByteBuffer buf,String fromIp,int port){
		System.out.println("Recv from:"+fromIp+"/"+port+"");

		// Reading moves the buffer position to its limit, which the flip below undoes to reread
		// the same datagram as text.
		byte[] body=new byte[buf.remaining()];
		buf.get(body);
		
		//check if is scan response
		body=checkHead(body);
		if(body!=null){
			body=AESCrypt.HFDecrypt(body);
			String mac=getMac(body);
			if(mac==null){
				return;
			}
			// Created with an empty type, so addDevice drops it whenever upgradeType is not empty.
			UpDevice dev=new UpDevice(false, "", "", mac, fromIp, "", "");
			UpDeviceList list=UpDeviceList.sharedInstance();
			if(list.addDevice(dev)){
				System.out.println("Add unreachable device:"+mac);
				if(callback!=null){
					callback.cb(1, dev.devMac);
				}
			}
		}else{
			buf.flip();
			String cmd=byteBufferToString(buf);
			try {
				String type = "";
				String custId = "";
				String version="";
				String mac="";
				String uptime="";
				JSONObject json = new JSONObject(cmd);
				// Scan replies have Type but no CID; everything else is treated as a command
				// reply.
				if (json.has("Type") && json.has("CID")==false) { //scan reply
					System.out.println("Recv:"+json.toString());
					type = json.getString("Type");
					if (json.has("CustomerID")) {
						custId = json.getString("CustomerID");
					}
					// Version, Uptime and MAC are required; if one is missing getString throws,
					// and the catch below drops the whole packet.
					version = json.getString("Version");
					uptime = json.getString("Uptime");
					mac = json.getString("MAC");

					UpDeviceList list = UpDeviceList.sharedInstance();
					// Finished devices are checked first, so their scan replies refresh data
					// without a recvRsp.
					UpDevice upDev=list.findDeviceFinished(mac);///Dev finished!
					if(upDev==null){
						upDev = list.findDeviceReachable(mac);
						if (upDev != null) {
							upDev.devType = type;
							// When Type equals CustomerID, for example both "X", the customer id
							// is stored as empty.
							if (type.equals(custId)) {
								upDev.customerId = "";
								upDev.CustID = "";
							} else {
								upDev.customerId = custId;
								upDev.CustID = custId;
							}
							upDev.version = version;
							upDev.upTime = uptime;
							upDev.strIp = fromIp;
							
							System.out.println("1.Time update!!mac="+mac);
							upDev.time = EUtil.getNowMillis();
							upDev.recvRsp(0, "app", 0);
							if (callback != null) {
								callback.cb(1, upDev.devMac);
							}
						} else {
							UpDevice dev = new UpDevice(true, type, custId, mac, fromIp, version, uptime);
							if (list.addDevice(dev)) {
								System.out.println("Add device:" + mac);
								if (list.findDeviceUnReachable(mac) != null) {
									list.removeUnReachable(mac);
								}
		
							}
							// The callback runs even when addDevice rejected or only updated the
							// device, and then looks the MAC up itself.
							if (callback != null) {
								callback.cb(1, dev.devMac);
							}
						}
					}
					else{
						System.out.println("Dev finished:" + mac);
						
						System.out.println("2.Time update!!mac="+mac);
						// Refreshes the finished entry's time before the reachable entry with the
						// same MAC is looked up and refreshed.
						upDev.time=EUtil.getNowMillis();
						upDev = list.findDeviceReachable(mac);
						if (upDev != null) {
							upDev.devType = type;
							if (type.equals(custId)) {
								upDev.customerId = "";
								upDev.CustID = "";
							} else {
								upDev.customerId = custId;
								upDev.CustID = custId;
							}
							upDev.version = version;
							upDev.upTime = uptime;
							upDev.strIp = fromIp;
							
							System.out.println("3.Time update!!mac="+mac);
							upDev.time = EUtil.getNowMillis();
							if (callback != null) {
								callback.cb(1, upDev.devMac);
							}
						} 
						
					}
				//CFG replies look like {"MAC":...,"CID":...,"Type":"cfg","RC":0}
				//App upgrade replies look like {"MAC":...,"CID":...,"Type":"app","RC":0}
				}
				else {
					System.out.println("RECV::"+cmd);
					UpDeviceList list = UpDeviceList.sharedInstance();
					// Matched by source IP, which each scan reply keeps current in strIp.
					UpDevice upDev = list.findDeviceByStrIp(fromIp);
					if (upDev != null) {
						if (json.has("CID") && json.has("Type") && json.has("RC") ) {
							int cid = json.getInt("CID");
							String ctype = json.getString("Type");
							int rc = json.getInt("RC");
							System.out.println(type+" finished!!!");
							upDev.recvRsp(cid, ctype, rc);
							if (callback != null) {
								callback.cb(1, upDev.devMac);
							}
						}else if(json.has("CID") && upDev.status==4){
							System.out.println("Reload finished!!!");
							int cid = json.getInt("CID");
							String ctype = "reload";
							upDev.recvRsp(cid, ctype, 0);
							if (callback != null) {
								callback.cb(1, upDev.devMac);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Malformed UTF-8 makes decode throw and yields "", which the JSONObject constructor rejects,
	 * so such a packet ends in the JSONException catch.
	 */
	public String byteBufferToString(ByteBuffer buffer) { 
		  Charset charset = null; 
		  CharsetDecoder decoder = null; 
		  CharBuffer charBuffer = null; 
		  try { 
		   charset = Charset.forName("UTF-8"); 
		   decoder = charset.newDecoder(); 

		   charBuffer = decoder.decode(buffer);
		   return charBuffer.toString(); 
		  } catch (Exception ex) { 
		   ex.printStackTrace(); 
		   return ""; 
		  } 
		 }
	
	@Override
	public void run() {
		// One 1600-byte buffer is reused for each datagram; a larger datagram is cut to fit, and
		// the buffer is cleared after each one.
		ByteBuffer dataBuf = ByteBuffer.allocate(1600);
		while(true){
			try {
				selector.select();
				Iterator iter = selector.selectedKeys().iterator();
				while(iter.hasNext()){
					SelectionKey key=(SelectionKey)iter.next();
					// The key must leave the selected set, or the same key would be handled again
					// on the next pass.
					iter.remove();
					if(key.channel()==udpChannel){
						InetSocketAddress addr = (InetSocketAddress) udpChannel.receive(dataBuf);
						dataBuf.flip();
						// Drops the leading slash that InetAddress.toString puts before the
						// address when no host name is set.
						udpRecv(dataBuf,addr.getAddress().toString().substring(1),addr.getPort());
						dataBuf.clear();
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
