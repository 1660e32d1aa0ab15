/*
 * Device-to-device path that sets up UDP sockets directly between one master device and a list of
 * slave devices; its lifecycle overrides are empty, so doVPathAdd is its only work. Slaves are
 * configured first, each pointed at a port chosen on the master, then the master socket is added
 * carrying the slave MAC list.
 */
package iotservice.device.vpath;

import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;

import util.EUtil;

public class VPathD2D extends VPath {
	/**
	 * Slave MACs; an empty array makes doVPathAdd report failure through cb(1) without touching
	 * any device.
	 */
	public String[] desMacList;
	
	/**
	 * Variant without a tag, which leaves vpTag empty.
	 */
	public VPathD2D(String devMac, String sockName, String[] desList, String rout) {
		type = TYPE_VPD2D;
		this.devMac = devMac;
		vpTag = "";
		this.sockName = sockName;
		this.desMacList = desList;
		this.rout = rout;
	}
	
	public VPathD2D(String devMac, String vpTag, String sockName, String[] desList, String rout) {
		type = TYPE_VPD2D;
		this.devMac = devMac;
		this.vpTag = vpTag;
		this.sockName = sockName;
		this.desMacList = desList;
		this.rout = rout;
	}
	
	@Override
	public void setCallback(VPathCB cb) {
	}
	
	@Override
	public void doConnect() {
		
	}

	@Override
	public void didConfirmed() {
		
	}

	@Override
	public void didConnected() {
		
	}

	@Override
	public void didDisconnect() {
		
	}

	@Override
	public void doSend(byte[] data) {
		
	}

	@Override
	public void didRecv(byte[] data, int sn) {
		
	}

	@Override
	public void checkTimeout() {
		
	}

	@Override
	public void doStop() {
		
	}

	@Override
	public void doVPathAdd(Device dev, String sockName, JcmdCB cb) {
		// The first pick spans 2000–65500, but retries draw from 20000–65500 until the master
		// device accepts the port.
		int devPort = EUtil.random(2000, 65500); // 本地生成端口
		while(dev.isPortValid(devPort) == false)
			devPort = EUtil.random(20000, 65500);
		
		if(desMacList.length > 0) {
			
			//先设置从设备
			for(int i=0; i<desMacList.length; i++) {
				// Slaves get a null callback, so only the master's result reaches cb; the 500
				// pause separates the setups.
				doAddSlave(desMacList[i], sockName, vpTag, devPort, null);
				EUtil.sleep(500);
			}
			
			//然后设置主设备
			doAddMaster(devMac, sockName, vpTag, devPort, desMacList, cb);
		} else {
			if(cb != null)
				cb.cb(1);
		}
	}

	private void doAddSlave(String desMac, String sockName, String vpTag, int masterPort, JcmdCB cb) {
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(desMac);
		if(dev == null)
			return;
		int vpIdx = dev.getVPathIndex();
		
		// Only slave indexes 1 to 6 are configured; an unknown device or an index outside that
		// range is skipped silently, and the master is still set up.
		if(vpIdx < 1 || vpIdx > 6) {
			return;
		}
		
		SockSetup sock = dev.findSockSetup(sockName);
		// Reuses the device's existing socket setup of that name, or builds a fresh one for its
		// product.
		if(sock == null)
			sock = new SockSetup(sockName, dev.status.productID);
		
		String servIp = "0.0.0.0";
		sock.protocol = "UDP-CLIENT";
		sock.servAddress = servIp;
		// The slave's server port is the master's chosen port, with address 0.0.0.0.
		sock.servPort = masterPort;
		sock.bufSize = 1400;
		sock.vcomEn = vpIdx;
		sock.vpTag = vpTag;
		
		int port = EUtil.random(2000, 65500); // 本地生成端口
		while(dev.isPortValid(port) == false)
			port = EUtil.random(20000, 65500);
		sock.localPort = port;
		
		int uartNum = DevType.getUartNumber(dev.status.productID);
		// Single-UART products route to "uart", all others to "uart1".
		if(uartNum == 1)
			sock.rout = "uart";
		else
			sock.rout = "uart1";
		
		dev.doAddSock(5000, cb, sock);
	}
	
	private void doAddMaster(String devMac, String sockName, String vpTag, int devPort, String[] macList, JcmdCB cb) {
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(devMac);
		if(dev == null) {
			if(cb != null)
				cb.cb(1);
			return;
		}
		
		SockSetup sock = dev.findSockSetup(sockName);
		if(sock == null)
			sock = new SockSetup(sockName, dev.status.productID);
		
		String servIp = "0.0.0.0";
		sock.protocol = "UDP-CLIENT";
		sock.servAddress = servIp;
		sock.servPort = 0;
		sock.bufSize = 1400;
		// The master uses vcomEn 7, outside the 1–6 range given to slaves.
		sock.vcomEn = 7;
		sock.vpTag = vpTag;
		
		sock.localPort = devPort;
		sock.rout = rout;
		// The master gets server port 0 and learns its peers from this MAC list instead.
		sock.vpMacList = macList;
		
		dev.doAddSock(5000, cb, sock);
	}
}
