package iotservice.device.serial;

import common.Callback;

import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.UartSetup;
import iotservice.device.setup.UartStatus;
import iotservice.itf.serial.SerialItf;
import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import util.EUtil;

// 串口设备模块
public class DeviceSerial {
	
	//==================================
	// 内部变量
	
	// 电脑串口信息
	public String pcCOM = "";
	public int pcBaudrate;
	public int pcDatabits;
	public int pcStopbits;
	public String pcParity = "";
	
	// 当前设备对象
	public Device device;
	
	// 当前对象是否忙
	boolean isBusy = false;

	public ArrayList<KeyValue> kvList = new ArrayList<KeyValue>();
	
	public DeviceSerial() {
		sycCmdSem = new Semaphore(1);
		doLock(sycCmdSem);
		
		device = new Device();
		device.status.productID = "";
		device.uartSetup = new UartSetup[2];
		device.status.uartStatus = new UartStatus[2];
		for (int i=0; i<2; i++) {
			device.status.uartStatus[i] = new UartStatus();
			device.uartSetup[i] = new UartSetup();
		}
	}
	
	// 指令间延时10mS
	static final private int readTimeout = 6;
	private void hdDelay() {
		EUtil.sleep(10);
	}
	
	// 清除设备状态，并忙碌状态重新设备为false
	public void doClean(boolean keepInCmd) {
		isBusy = false;
		if (!keepInCmd)
			inCmd = false;
		device = new Device();
		device.status.productID = "";
		device.uartSetup = new UartSetup[2];
		device.status.uartStatus = new UartStatus[2];
		for (int i=0; i<2; i++) {
			device.status.uartStatus[i] = new UartStatus();
			device.uartSetup[i] = new UartSetup();
		}
	}
	
	public KeyValue findKeyValue(String key) {
		for (int i=0; i<kvList.size(); i++) {
			KeyValue kv = kvList.get(i);
			if (kv.key.equals(key)) {
				return kv;
			}					
		}
		return null;
	}
	
	public boolean isBusy() {
		return isBusy;
	}
	
	boolean inCmd = false;
	public boolean isIncmd() {
		return inCmd;
	}
	
	// 一些文本时序读取接口
	
	// 获取GSM的GVER IMEI ICCID GSLQ指令
	public void sysCmdReadGsm() {
		if (!sycCmdGet_GVER()) {
			ELog.Log(1, "Read GVER failed!");
		}
		if (!sycCmdGet_IMEI()) {
			ELog.Log(1, "Read IMEI failed!");
		}
		if (!sycCmdGet_ICCID()) {
			ELog.Log(1, "Read ICCID failed!");
		}
		if (!sycCmdGet_GSLQ()) {
			ELog.Log(1, "Read GSLQ failed!");
		}
	}
	
	// 获取一些详细的配置
	public boolean sysCmdReadDetail() {

		if (!inCmd || EUtil.isBlank(device.status.productID)) {
			if (!sycCmdGet_PID()) {
				ELog.Log(1, "Read PID failed!");
				return false;
			}
		}
		  
		if (!sycCmdGet_SMSID()) {
			ELog.Log(1, "Read SMSID failed!");
			return false;
		}
		
		if (!sycCmdGet_IOTEN()) {
			ELog.Log(1, "Read IOTEN failed!");
			return false;
		}
		
		return true;
	}
	
	// 时序读取全部指令接口
	public boolean sycCmdReadAll() {
		if (!sycCmdGet_PID()) {
			ELog.Log(1, "Read PID failed!");
			return false;
		}
		
		if (!sycCmdGet_PCID()) {
			ELog.Log(1, "Read PCID failed!");
			return false;
		}
		
		if (!sycCmdGet_LOCATE()) {
			ELog.Log(1, "Read LOCATE failed!");
			return false;
		}
		
		if (!sycCmdGet_APN()) {
			ELog.Log(1, "Read APN failed!");
			return false;
		}
		
		if (!sycCmdGet_WSMAC()) {
			ELog.Log(1, "Read WSMAC failed!");
			return false;
		}
		
		if (!sycCmdGet_GVER()) {
			ELog.Log(1, "Read GVER failed!");
		}
				
		if (!sycCmdGet_GSLQ()) {
			ELog.Log(1, "Read GSLQ failed!");
			return false;
		}
		
		if (!sycCmdGet_IMEI()) {
			ELog.Log(1, "Read IMEI failed!");
			return false;
		}
		
		if (!sycCmdGet_ICCID()) {
			ELog.Log(1, "Read ICCID failed!");
			return false;
		}
		
		if (!sycCmdGet_HEART(1)) {
			ELog.Log(1, "Read UART1 heartbeat failed!");
			return false;
		}
		
		if (!sycCmdGet_UARTTM(1)) {
			ELog.Log(1, "Read uart1 gattime failed!");
			return false;
		}
		
		if (!sycCmdGet_MODBUS(1)) {
			ELog.Log(1, "Read uart1 modbus failed!");
			return false;
		}
		
		if (!sycCmdGet_UART(1)) {
			ELog.Log(1, "Read uart1 failed!");
			return false;
		}
		
		if (DevType.getUartNumber(device.status.productID) > 1) {
			
			if (!sycCmdGet_HEART(2)) {
				ELog.Log(1, "Read UART2 heartbeat failed!");
				return false;
			}
			
			if (!sycCmdGet_UARTTM(2)) {
				ELog.Log(1, "Read uart2 gattime failed!");
				return false;
			}
			
			if (!sycCmdGet_MODBUS(2)) {
				ELog.Log(1, "Read uart2 modbus failed!");
				return false;
			}
			
			if (!sycCmdGet_UART(2)) {
				ELog.Log(1, "Read uart2 failed!");
				return false;
			}
		}
				
		if (!sycCmdGet_NETP("A")) {
			ELog.Log(1, "Read SOCKA failed!");
			return false;
		}
		
		if (!sycCmdGet_NETP("B")) {
			ELog.Log(1, "Read SOCKB failed!");
			return false;
		}
		
		if (!sycCmdGet_NETP("C")) {
			ELog.Log(1, "Read SOCKC failed!");
			return false;
		}
		
		SockSetup ss;
		
		ss = device.findSockSetup("A");
		if (ss != null && !ss.protocol.equalsIgnoreCase("OFF")) {
			if (!readSockPara("A"))
				return false;
		}
		
		ss = device.findSockSetup("B");
		if (ss != null && !ss.protocol.equalsIgnoreCase("OFF")) {
			if (!readSockPara("B"))
				return false;
		}
		
		ss = device.findSockSetup("C");
		if (ss != null && !ss.protocol.equalsIgnoreCase("OFF")) {
			if (!readSockPara("C"))
				return false;
		}
		
		if (!sycCmdGet_VER()) {
			ELog.Log(1, "Read VER failed!");
			return false;
		}
		
		if (!sycCmdGet_HOST()) {
			ELog.Log(1, "Read HOST failed!");
			return false;
		}
		
		if (!sycCmdGet_WEL()) {
			ELog.Log(1, "Read WEL failed!");
			return false;
		}
				
		return true;
	}
	
	private boolean readSockPara(String sockId) {
		if (!sycCmdGet_HEART(sockId)) {
			ELog.Log(1, "Read " + sockId + " heartbeat failed!");
			return false;
		}
		
		if (!sycCmdGet_NREGSND(sockId)) {
			ELog.Log(1, "Read " + sockId + " regsend failed!");
			return false;
		}
		
		if (!sycCmdGet_NREGDT(sockId)) {
			ELog.Log(1, "Read " + sockId + " regData failed!");
			return false;
		}
		
		if (!sycCmdGet_NREGEN(sockId)) {
			ELog.Log(1, "Read " + sockId + " regEN failed!");
			return false;
		}
		
		if (!sycCmdGet_NETPID(sockId)) {
			ELog.Log(1, "Read " + sockId + " DataTag failed!");
			return false;
		}
		
		if (!sycCmdGet_NETPIDEN(sockId)) {
			ELog.Log(1, "Read " + sockId + " DataTagEN failed!");
			return false;
		}
		
		if (!sycCmdGet_NETPLK(sockId)) {
			ELog.Log(1, "Read " + sockId + " Link failed!");
			return false;
		}
		
		SockSetup ss = device.findSockSetup(sockId);
		
		if (ss.protocol.equals("TCP-CLIENT") || ss.protocol.equals("WEBSOCKET")) {
			
			if (!sycCmdGet_TCPTO(sockId)) {
				ELog.Log(1, "Read " + sockId + " TcpTo failed!");
				return false;
			}
			
			if (!ss.protocol.equals("ALI-IOT")) {
				if (!sycCmdGet_NETPENC(sockId)) {
					ELog.Log(1, "Read " + sockId + " heartbeat failed!");
					return false;
				}
			}
		}
		


		if (sockId.equals("A")) {
			ss = device.findSockSetup("A");
			if (ss != null && ss.protocol.equals("HTTP")) {
				if (!sycCmdGet_HTPTP()) {
					ELog.Log(1, "Read A HTPTP failed!");
					return false;
				}
				
				if (!sycCmdGet_HTPURL()) {
					ELog.Log(1, "Read A HTPURL failed!");
					return false;
				}
				
				if (!sycCmdGet_HTPHEAD()) {
					ELog.Log(1, "Read A HTPHEAD failed!");
					return false;
				}
			}
			else if (ss != null && ss.protocol.equals("WEBSOCKET")) {
				if (!sycCmdGet_WEBSOCKET()) {
					ELog.Log(1, "Read A WEBSOCKET failed!");
					return false;
				}
			}
			else if (ss != null && ss.protocol.equals("MQTT")) {
				
				if (!sycCmdGet_MQTOPIC()) {
					ELog.Log(1, "Read A MQTOPIC failed!");
					return false;
				}
			
				if (!sycCmdGet_MQLOGIN()) {
					ELog.Log(1, "Read A MQLOGIN failed!");
					return false;
				}
				
				if (!sycCmdGet_MQID()) {
					ELog.Log(1, "Read A MQID failed!");
					return false;
				}
			}
			
			else if (ss != null && ss.protocol.equals("ALI-IOT")) {
				
				if (!sycCmdGet_TOPIC()) {
					ELog.Log(1, "Read A TOPIC failed!");
					return false;
				}
				
				if (!sycCmdGet_DEVICE()) {
					ELog.Log(1, "Read A DEVICE failed!");
					return false;
				}
				
				if (!sycCmdGet_PRODUCT()) {
					ELog.Log(1, "Read A PRODUCT failed!");
					return false;
				}
				
				if (!sycCmdGet_ACCESS()) {
					ELog.Log(1, "Read A ACCESS failed!");
					return false;
				}
			}
		}
		return true;
	}
    
	boolean sycCmdRet = false;
	Semaphore sycCmdSem = null;
	
	//----------------------------------------
	// PID
	public boolean sycCmdGet_PID() {
		
		cmdGet_PID(new Callback() {
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		
		hdDelay();
		
		return sycCmdRet;
	}
	
	public void cmdGet_PID(final Callback cb) {		
		if (!cmdSendCheck(cb)) {
			return;
		}
		
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+PID\n";
		ELog.Log(1,"SEND:" + cmd); 
		uartReadClean();		
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
	
		itf.uartRead(readTimeout, new SerialReadCB() {
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer, true); 			
		        System.out.println("strRpl=" + strRpl);
		        
		        if (strRpl == null) {
		        	cmdCallback(cb, false);
		        	return;
		        }
		        	
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true); // 串口返回错误，发送不报错
					return;
				}
				
				// 判断是否合法
				if (!DevType.isLeagel(strRpl)) {
					cmdCallback(cb, false);
					return;	
				}
				device.status.productID = strRpl;
				cmdCallback(cb, true);
			}
		});
		
	}
	
	//----------------------------------------
	// IOTEN
	public boolean sycCmdGet_IOTEN() {
		
		cmdGet_IOTEN(new Callback() {
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		
		hdDelay();
		
		return sycCmdRet;
	}
	
	public void cmdGet_IOTEN(final Callback cb) {		
		if (!cmdSendCheck(cb)) {
			return;
		}
		
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+IOTEN\n";
		ELog.Log(1,"SEND:" + cmd); 
		uartReadClean();		
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
	
		itf.uartRead(readTimeout, new SerialReadCB() {
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer, true); 			
		
		        if (strRpl == null) {
		        	cmdCallback(cb, false);
		        	return;
		        }
		        	
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true); // 串口返回错误，发送不报错
					return;
				}
								
				String[] paras = strRpl.split(",");
				if (paras.length == 3) {
					device.sysSetup.ioten = paras[0].equalsIgnoreCase("on");
					device.sysSetup.iotStart = paras[1];
					device.sysSetup.iotEnd = paras[2];
					cmdCallback(cb, true); 
					return;	
				}
				else if (paras.length == 1) {
					device.sysSetup.ioten = paras[0].equalsIgnoreCase("on");
					device.sysSetup.iotStart = "";
					device.sysSetup.iotEnd = "";
					cmdCallback(cb, true); 
					return;	
				}

				// 判断是否合法
				cmdCallback(cb, false); 
			}
		});
	}
	
	
	public boolean sycCmdSet_IOTEN() {		
		cmdSet_IOTEN(new Callback() {
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		
		hdDelay();	
		return sycCmdRet;
	}
	
	public void cmdSet_IOTEN(final Callback cb) {
		if (!cmdSendCheck(cb)) {
			return;
		}
		
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "";
		if (device.sysSetup.ioten)
			cmd = "AT+IOTEN=on" + "," + device.sysSetup.iotStart + "," + device.sysSetup.iotEnd;
		else
			cmd = "AT+IOTEN=off";
		
		cmd += "\n";
		
		ELog.Log(1,"SEND:" + cmd); 
		ELog.addCmdFile(cmd);
		uartReadClean();		
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;		
		itf.uartRead(readTimeout, new SerialReadCB() {
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				checkRpl(buffer, true); 
				cmdCallback(cb, true);
			}
		});
	}
	
	//----------------------------------------
	// WSMAC
	public boolean sycCmdGet_WSMAC() {
		
		cmdGet_WSMAC(new Callback() {
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		
		hdDelay();	
		return sycCmdRet;
	}
	
	public void cmdGet_WSMAC(final Callback cb) {		
		if (!cmdSendCheck(cb)) {
			return;
		}
		
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+WSMAC\n";
		ELog.Log(1,"SEND:" + cmd); 
		uartReadClean();	
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
	
		itf.uartRead(readTimeout, new SerialReadCB() {
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer, true); 			
		
		        if (strRpl == null) {
		        	cmdCallback(cb, false);
		        	return;
		        }
		        	
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true); // 串口返回错误，发送不报错
					return;
				}
				
				device.status.mac = strRpl;
				device.status.moduleSN = strRpl;
				cmdCallback(cb, true); 
			}
		});
	}
	
	
	//----------------------------------------
	// GSLQ
	public boolean sycCmdGet_GSLQ() {
		
		cmdGet_GSLQ(new Callback() {
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		
		hdDelay();	
		return sycCmdRet;
	}
	
	public void cmdGet_GSLQ(final Callback cb) {		
		if (!cmdSendCheck(cb)) {
			return;
		}
		
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+GSLQ\n";
		ELog.Log(1,"SEND:" + cmd); 
		uartReadClean();	
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
	
		itf.uartRead(readTimeout, new SerialReadCB() {
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer, true); 			
		
		        if (strRpl == null) {
		        	cmdCallback(cb, false);
		        	return;
		        }
		        	
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true); // 串口返回错误，发送不报错
					return;
				}
				
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					device.status.gsmConnect = !paras[0].equalsIgnoreCase("0");
					device.status.gslq = EUtil.strToi(paras[1]);
					cmdCallback(cb, true);
					return;
				}
				else if (paras.length == 1) {
					device.status.gsmConnect = !paras[0].equalsIgnoreCase("0");
					cmdCallback(cb, true);
					return;
				}
				
				// 判断是否合法
				cmdCallback(cb, false); 				
			}
		});
	}
	
	//----------------------------------------
	// IMEI
	public boolean sycCmdGet_IMEI() {
		
		cmdGet_IMEI(new Callback() {
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		
		hdDelay();	
		return sycCmdRet;
	}
	
	public void cmdGet_IMEI(final Callback cb) {		
		if (!cmdSendCheck(cb)) {
			return;
		}
		
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+IMEI\n";
		ELog.Log(1,"SEND:" + cmd); 
		uartReadClean();	
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
	
		itf.uartRead(readTimeout, new SerialReadCB() {
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer, true); 			
		
		        if (strRpl == null) {
		        	device.status.imei = "";
		        	cmdCallback(cb, true);
		        	return;
		        }
		        	
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true); 
					return;
				}
				
				device.status.imei = strRpl;
				cmdCallback(cb, true); 
			}
		});
	}
	
	public boolean sycCmdGet_ICCID() {
		
		cmdGet_ICCID(new Callback() {
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		
		doLock(sycCmdSem);
		
		hdDelay();
		
		return sycCmdRet;
	}
	
	
	
}
