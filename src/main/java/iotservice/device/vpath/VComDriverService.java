/*
 * Keeps the single UDP link to the virtual COM driver on 127.0.0.1. init binds local port 28988
 * and registers the channel for reads, and it must be called before send or run, because
 * udpChannel is null until then. run starts the heartbeat timer and then stays in listen for good.
 * Each datagram is decoded by VPathProto.dataFromDriver, and any message that decodes marks the
 * driver available. Enumerate replies go to the open edit dialogs, and other messages go to
 * VPath.doSend, found either by port number or by PLC IP.
 */
package iotservice.device.vpath;

import iotservice.ui.DlgVPathEdit;
import iotservice.ui.DlgVPathEditGprs;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import util.EUtil;

public class VComDriverService implements Runnable 
{
	private static VComDriverService instance = new VComDriverService();
	
	private Selector selector;
	private DatagramChannel udpChannel;
	/**
	 * Reused by the listen loop for every datagram. A datagram longer than 4096 bytes is cut off
	 * by DatagramChannel.receive.
	 */
	private ByteBuffer dataBuf = ByteBuffer.allocate(4096); 
	private String remoteIp = "127.0.0.1";
	private int udpRemotePort = 28989;
	private int udpLocalPort = 28988;
	private boolean driverAvailable = false;
	
	private VComDriverService() {
	}
	public static VComDriverService sharedInstance() {
		return instance;
	}
	
	public boolean isDriverConnected() {
		return driverAvailable;
	}
	public void closeSocket() {
        try {
			udpChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized because the heartbeat timer thread and the listen thread both change beatTimes.
	 */
	private synchronized void resetBeatTime() {
		beatTimes = 0;
		driverAvailable = true;
	}
	/**
	 * For example, beatTimes going from 3 to 4 is the fourth heartbeat in a row with no decodable
	 * reply, and it marks the driver unavailable.
	 */
	private synchronized void incBeatTime() {
		beatTimes++;
		if (beatTimes > 3)
			driverAvailable = false; 
	}
	public boolean init() {
        try { 
            selector = Selector.open();
            udpChannel = DatagramChannel.open();
            DatagramSocket socket = udpChannel.socket();
            socket.bind(new InetSocketAddress(InetAddress.getByName(remoteIp), udpLocalPort));
            udpChannel.configureBlocking(false);
			udpChannel.register(selector, SelectionKey.OP_READ);
			return true;
        } 
        catch (IOException e) {
        	e.printStackTrace();
        	return false;
        } 
	}
	
	/**
	 * Sends the buffer's remaining bytes to port 28989. Errors are printed and not rethrown.
	 */
	public void send(ByteBuffer buffer) {
        try { 
			InetAddress addr = InetAddress.getByName(remoteIp);
			InetSocketAddress sa = new InetSocketAddress(addr,udpRemotePort);
			udpChannel.send(buffer, sa);
        }
        catch (IOException e) { 
        	e.printStackTrace();
        }
	}
	private int beatTimes = 0;
	/**
	 * The first beat goes out after 1000 ms and then every 5000 ms. Each call creates another
	 * Timer, and run calls this once.
	 */
	private void driverBeatSend() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				VPathProto proto = VPathProto.dataForHeartBeat(true, 0);
				send(ByteBuffer.wrap(proto.dataSend));	
			    incBeatTime();
			}
		}, 1000, 5000);
	}
	public void driverEnumSend() {
		VPathProto proto = VPathProto.dataForEnum();
		send(ByteBuffer.wrap(proto.dataSend));
	}
	
	/**
	 * Types 0 and 1 are routed by comNo to one path, and types 2 and 3 by PLC IP to every matching
	 * path. Each routed path gets doSend, when there is data, and then a callback with 0.
	 */
	private void dataProcess(ByteBuffer buf,int len) {
		VPathProto proto = VPathProto.dataFromDriver(buf,0);
		if (proto!=null) {
			resetBeatTime();
			if (EUtil.isBlank(proto.method)==false && proto.method.equals("enumerate")) {
				DlgVPathEdit dlg = DlgVPathEdit.instance;
				if (proto.type == 0 &&
					dlg!=null) {
					dlg.vcomDriverCB(proto.vcomEnumList);
				}	
				DlgVPathEditGprs dlgGprs  = DlgVPathEditGprs.instance;
				if (proto.type == 0 &&
					dlgGprs!=null) 
					dlgGprs.vcomDriverCB(proto.vcomEnumList);
			}
			else {
				VPathManager vpMan = VPathManager.sharedInstance();
				if (proto.type == 0 || proto.type == 1) {
					VPath vp = vpMan.find(proto.comNo);
					if (vp != null) {
						if (proto.dataSend!=null && proto.dataSend.length>0) 
							vp.doSend(proto.dataSend);
						if (vp.callback != null) 
							vp.callback.cb(0, null);
					}
				}
				else if (proto.type == 3 || proto.type == 2) {
					ArrayList<VPath> vpList = vpMan.findByPlcIp(proto.vnetPlcIp);
					if (vpList != null && vpList.size()>0) {
						for (VPath vp:vpList) {
							if (proto.dataSend!=null && proto.dataSend.length>0) 
								vp.doSend(proto.dataSend);
							if (vp.callback != null) 
								vp.callback.cb(0, null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * receive leaves the datagram length in position, and flip makes it readable from index 0.
	 * IOExceptions are printed and the loop goes on.
	 */
	private void listen() {
		for (;;){
			try {
				selector.select();
				Iterator iter = selector.selectedKeys().iterator();
				while(iter.hasNext()){
					SelectionKey key = (SelectionKey)iter.next();
					iter.remove();
					if (key.channel() == udpChannel) { 
						dataBuf.clear();
						udpChannel.receive(dataBuf);
						int len = dataBuf.position();
						System.out.println("***VcomDriver recv len:"+len);
						dataBuf.flip(); 
						dataProcess(dataBuf,len);
						dataBuf.clear();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void run() {
		driverBeatSend();
		listen();
	}
}
