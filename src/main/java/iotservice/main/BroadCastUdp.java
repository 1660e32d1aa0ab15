/*
 * Finds devices on the local network over UDP broadcast and lists those not already online in
 * bcDevList. send encrypts the payload with AESCrypt.HFEncrypt and puts the fixed head in front of
 * it. A thread started by the constructor waits on a selector for replies. Each reply must start
 * with the same head; the rest is decrypted, keyed by its leading MAC and parsed by
 * updateBCDevice. A new device is added to the list, which refreshes the broadcast dialog, and a
 * known one has its entry updated in place.
 */
package iotservice.main;

import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.ui.DlgBroadCast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;

import util.AESCrypt;

public class BroadCastUdp implements Runnable {
	public ArrayList <BCDevice> bcDevList = new ArrayList <BCDevice>();

	private static BroadCastUdp instance = new BroadCastUdp();

	private DatagramChannel udpChannel;
	private Selector selector;

	private String remoteIp = Prof.sharedInstance().broadcastIp;
	private int remotePort;

	/**
	 * Every datagram sent or accepted starts with these 11 bytes.
	 */
	private byte[] head = { 0x49, 0x4f, 0x54, 0x57, 0x4f, 0x52, 0x4b, 0x53, 0x48, 0x4f,
			0x50 };

	private BroadCastUdp() {
		try {
			selector = Selector.open();
			udpChannel = DatagramChannel.open();
			udpChannel.configureBlocking(false);
			udpChannel.register(selector, SelectionKey.OP_READ);
			udpChannel.socket().setBroadcast(true);
			
			Prof prof = Prof.sharedInstance();
			remotePort = prof.udpLocalPort;
			
			Thread th = new Thread(this);
			th.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static BroadCastUdp sharedInstance() {
		return instance;
	}
	
	public void clearBCDevList() {
		// Swaps in a new list instead of clearing, so a list already handed to the dialog keeps
		// its rows.
		bcDevList = new ArrayList <BCDevice>();
	}

	public void send(byte[] b) {
		try {
			InetAddress addr = InetAddress.getByName(remoteIp);
			InetSocketAddress sa = new InetSocketAddress(addr,remotePort);
			
			byte[] sendB=null;
			if (b != null) {
				b = AESCrypt.HFEncrypt(b);
				sendB = new byte[head.length+b.length];
				System.arraycopy(head, 0, sendB, 0, head.length);
				System.arraycopy(b, 0, sendB, head.length, b.length);
			}
			else {
				sendB = new byte[head.length];
				System.arraycopy(head, 0, sendB, 0, head.length);
			}
			
			if (sendB != null) {	
				ByteBuffer buf = ByteBuffer.wrap(sendB);
				udpChannel.send(buf, sa);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	private byte[] checkHead(byte[] b) {
		// Needs at least one byte after the head, e.g. a 51-byte packet yields its last 40 bytes,
		// while one of exactly 11 bytes gives null.
		if (b.length > head.length) {
			byte[] tmp = new byte[head.length];
			System.arraycopy(b, 0, tmp, 0, head.length);
			for (int i=0;i<head.length;i++) {
				if (tmp[i] != head[i]) {
					return null;
				}
			}
			if (b.length-head.length>0) { 
				byte[] ret = new byte[b.length-head.length];
				System.arraycopy(b, head.length, ret, 0, ret.length);
				return ret;
			}
		}
		return null;
	}
	
	public BCDevice findBCDevice(String mac) {
		for (int i=0;i<bcDevList.size();i++) {
			BCDevice bcDev = bcDevList.get(i);
			if (bcDev.mac.equals(mac)) {
				return bcDev;
			}
		}
		return null;
	}

	private void udpRecv(ByteBuffer buf,String fromIp,int port) {
		byte[] b = new byte[buf.remaining()];
		buf.get(b);
		
		b = checkHead(b);
		if (b != null) {
			b = AESCrypt.HFDecrypt(b);
			b = AESCrypt.unPadding(b);			
			
			String mac = getMac(b);
			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(mac);
			if ((dev==null) || (dev.isOnline==false)) {
				BCDevice bcDev = findBCDevice(mac);
				if (bcDev == null) {
					bcDev = new BCDevice(mac, fromIp, port);
					bcDev = updateBCDevice(bcDev,b);
					if (bcDev != null) {
						bcDevList.add(bcDev);
						DlgBroadCast dlg = DlgBroadCast.sharedInstance();
						if (dlg != null) {
							dlg.updateTable(bcDevList);
						}
					}
				}
				else {
					// Updates the existing entry in place without refreshing the dialog.
					updateBCDevice(bcDev,b);
				}
			}
		}
	}
	
	private BCDevice updateBCDevice(BCDevice bcDev,byte b[]) {
		try {
			// Layout after decryption: bytes 0-5 hold the MAC, byte 6 holds the type length L,
			// then the type follows and two more bytes are skipped, e.g. L=4 puts the type at 7-10
			// and pos at 13.
			int pos = 6;
			int len = b[pos];
			byte tmp[] = new byte[len];
			System.arraycopy(b, pos+1, tmp, 0, len);
			String devType = new String(tmp);
			pos += len+3;
			
			boolean hasMask = true;// the mask is optional in the response
			len = b[pos];
			// The length byte sizes a buffer for the address block plus a 4-byte mask, so a reply
			// without the mask still fits, zero-padded, and hasMask notes that; a longer remainder
			// makes arraycopy throw, and the method returns null.
			tmp = new byte[len+4];
			System.arraycopy(b, pos+1, tmp, 0, b.length-pos-1);
			if (b.length-pos-1 < len+4) {
				hasMask = false;
			}
			pos =0;
			b = tmp;
			// Masking with 0xff turns signed bytes into 0-255, e.g. byte -64 prints as 192.
			String ipAddr = String.format("%d.%d.%d.%d",b[pos+0]&0xff,b[pos+1]&0xff,b[pos+2]&0xff,b[pos+3]&0xff);
			pos += 4;
			String gateWay = String.format("%d.%d.%d.%d",b[pos+0]&0xff,b[pos+1]&0xff,b[pos+2]&0xff,b[pos+3]&0xff);
			pos += 4;
			String dns = String.format("%d.%d.%d.%d",b[pos+0]&0xff,b[pos+1]&0xff,b[pos+2]&0xff,b[pos+3]&0xff);
			pos += 4;
			// Fields run as IP, gateway and DNS at 4 bytes each, then one DHCP flag byte where
			// only 1 means enabled, then the optional mask.
			boolean dhcpEn = (b[pos]==1)?true:false;
			pos++;
			if (hasMask) {
				String mask = String.format("%d.%d.%d.%d",b[pos+0]&0xff,b[pos+1]&0xff,b[pos+2]&0xff,b[pos+3]&0xff);
				bcDev.setMask = mask;
			}
			bcDev.type = devType;
			bcDev.setIpAddr = ipAddr;
			bcDev.setGateWay = gateWay;
			bcDev.setDns = dns;
			bcDev.setDhcpEn = dhcpEn;
			return bcDev;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private String getMac(byte[] b) {
		if (b.length >= 6) {
			// Six uppercase hex pairs without separators, e.g. "A0B1C2D3E4F5"; %X on a byte prints
			// its unsigned value.
			String mac = String.format("%02X%02X%02X%02X%02X%02X",b[0],b[1],b[2],b[3],b[4],b[5]);
			return mac;
		}
		return null;
	}

	@Override
	public void run() {
		// One 1600-byte buffer serves every datagram; a longer datagram is cut to fit.
		ByteBuffer dataBuf = ByteBuffer.allocate(1600);
		while (true) {
			try {
				selector.select();
				Iterator iter = selector.selectedKeys().iterator();
				System.out.println("BroadCastUdp:");
				while (iter.hasNext()) {
					System.out.println("BroadCastUdp:");
					SelectionKey key = (SelectionKey) iter.next();
					iter.remove();
					if (key.channel() == udpChannel) {
						InetSocketAddress addr = (InetSocketAddress)(udpChannel.receive(dataBuf));
						dataBuf.flip();												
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
