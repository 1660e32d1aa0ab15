/*
 * Drives a serial-attached module through its AT command set, reading and writing the settings
 * held in a Device object. Each command comes as an asynchronous cmdGet_/cmdSet_ method paired
 * with a sycCmd wrapper. The asynchronous method checks the port with cmdSendCheck, sends the
 * text, and parses the reply through checkRpl inside a read callback. The wrapper blocks on the
 * shared semaphore sycCmdSem until that callback stores its result in sycCmdRet. isBusy is raised
 * while a reply is awaited, so cmdSendCheck refuses overlapping commands, and cmdGetinCmd performs
 * the handshake that sets inCmd. Batch readers such as sycCmdReadAll chain the wrappers in a fixed
 * order, because later reads depend on values stored by earlier ones.
 */
package iotservice.device.serial;

import common.Callback;

import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;
import iotservice.device.setup.UartSetup;
import iotservice.device.setup.UartStatus;
import iotservice.itf.serial.SerialItf;
import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.swing.JProgressBar;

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

	/**
	 * Flash parameters parsed by cmdGet_FLSPARA, which replaces this list with a fresh one on each
	 * call. cmdSet_FLSPARA looks entries up here by key, so values changed on these KeyValue
	 * objects between a get and the matching sets are what gets written back.
	 */
	public ArrayList<KeyValue> kvList = new ArrayList<KeyValue>();
	
	/**
	 * Acquiring the single permit right after creating the semaphore leaves it at zero, so each
	 * later doLock in a sync wrapper waits for a command callback's doUnlock. The device model is
	 * pre-filled with two UART setups and statuses because the UART commands index these arrays
	 * with serialId-1, which makes 1 and 2 the usable ids.
	 */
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
	/**
	 * Pause taken by every sync wrapper after its command completes and before the next one may be
	 * sent; the readTimeout constant above holds 6, the same value most reads below pass
	 * literally.
	 */
	private void hdDelay() {
		EUtil.sleep(10);
	}
	
	// 清除设备状态，并忙碌状态重新设备为false
	public void doClean(boolean keepInCmd) {
		// Replaces the device model with a fresh one built exactly as in the constructor and
		// clears isBusy. inCmd is cleared too unless keepInCmd is true, so sycGetinCmd will not
		// repeat the +++ handshake after a reset that keeps it.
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
	
	/**
	 * Linear search returning the first entry whose key equals the argument, or null when none
	 * does; cmdSet_FLSPARA sends nothing when it gets null.
	 */
	public KeyValue findKeyValue(String key) {
		for (int i=0; i<kvList.size(); i++) {
			KeyValue kv = kvList.get(i);
			if (kv.key.equals(key)) {
				return kv;
			}					
		}
		return null;
	}
	
	/**
	 * isBusy is set right after a command that expects a reply is sent and cleared first thing in
	 * its reply callback; cmdSendCheck refuses new commands while it is true.
	 */
	public boolean isBusy() {
		return isBusy;
	}
	
	/**
	 * Set only by the command-mode handshake (cmdGetinCmd, checkEchoCmdMode) and cleared by FCLR,
	 * RELD, ENTM, doClean and some failed replies; sycGetinCmd skips the handshake while it is
	 * true.
	 */
	boolean inCmd = false;
	public boolean isIncmd() {
		return inCmd;
	}
	
	// 一些文本时序读取接口
	
	// 获取GSM的GVER IMEI ICCID GSLQ指令
	public void sysCmdReadGsm() {
		// Each GSM read is attempted even if the previous one failed; failures are only logged and
		// nothing is returned to the caller.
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

		// The product id is re-read unless the module is already in command mode with an id
		// cached. For example, inCmd true with a non-blank productID skips straight to SMSID. Any
		// failing step ends the method with false.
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
		// Runs the reads in a fixed order and stops at the first failure, except GVER whose
		// failure is only logged. PID must come first because its productID decides below whether
		// UART 2 is read. The NETP reads must precede readSockPara because they fill each socket's
		// protocol.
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
		
		// UART 2 settings are read only when DevType reports more than one UART for the productID
		// just read.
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
		
		// Sockets missing from the list or set to OFF get no detail reads.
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
	
	/**
	 * Reads the per-socket details into the SockSetup that the earlier NETP read created, and
	 * returns false at the first failing command.
	 */
	private boolean readSockPara(String sockId) {
		if (!sycCmdGet_HEART(sockId)) {
			ELog.Log(1, "Read " + sockId + " heartbeat failed!");
			return false;
		}
		
		// NREGSND must be read before NREGEN. NREGSND sets registMode to 1 to 3, and NREGEN then
		// forces it to 0 when registration is off. The reverse order would let the mode word
		// overwrite the off state.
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
		
		// Timeout and encryption are read only for TCP-CLIENT and WEBSOCKET sockets.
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
		


		// Protocol-specific extras (HTTP, WEBSOCKET, MQTT, ALI-IOT) are read only for socket A,
		// since those commands take no socket id.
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
    
	/**
	 * Result slot shared by all sync wrappers. The command callback writes it before releasing
	 * sycCmdSem, and the wrapper reads it after doLock returns, so only one sync command may run
	 * at a time.
	 */
	boolean sycCmdRet = false;
	/**
	 * Created with one permit and drained in the constructor, so it works as a zero-count signal
	 * from a callback's doUnlock to a wrapper's doLock.
	 */
	Semaphore sycCmdSem = null;
	
	//----------------------------------------
	// PID
	public boolean sycCmdGet_PID() {
		
		// Sync wrapper pattern used throughout: start the async command with a callback that
		// records the outcome and releases sycCmdSem, then block in doLock. Whether the callback
		// runs before or after doLock is reached, its release lets doLock return. When
		// cmdSendCheck rejects the command, the callback runs at once with false and the wrapper
		// returns false.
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
	
	/**
	 * Sends AT+PID. For a reply such as "+ok=ABC\r\n", "ABC" is stored as productID only if
	 * DevType accepts it. An empty or malformed reply, or an id DevType rejects, fails. A +ERR
	 * reply counts as success and leaves productID as it was.
	 */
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
	
	/**
	 * Reads the IOT enable setting. A reply "on,S,E" sets ioten true with start S and end E, a
	 * single "off" clears both times, and any other field count fails.
	 */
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
	
	/**
	 * Writes ioten back: when enabled, the stored start and end are appended, e.g.
	 * "AT+IOTEN=on,S,E", otherwise just "AT+IOTEN=off".
	 */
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
				// Success here is decided by the reply buffer holding any bytes, so a +ERR reply
				// also reports true.
				checkRpl(buffer, true); 
				if (null == buffer || 0 == buffer.remaining()) {
					cmdCallback(cb, false);
					return;
				}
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
	
	/**
	 * The WSMAC reply is stored unchanged as both the MAC and the module serial number.
	 */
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
	
	/**
	 * GSLQ replies "state,quality". State "0" means not connected and anything else connected,
	 * e.g. "1,23" gives gsmConnect true and gslq 23. A one-field reply sets only the connection
	 * state.
	 */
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
	
	/**
	 * Unlike most reads, a missing or malformed reply is not an error here: imei is cleared and
	 * true is reported, so sycCmdReadAll and sysCmdReadGsm carry on.
	 */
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
	
	
	
	 /**
	  * Same lenient handling as IMEI: no valid reply clears iccid and still reports true.
	  */
	 public void cmdGet_ICCID(final Callback cb)
	  {
	    if (!cmdSendCheck(cb))
	    {
	      return;
	    }
	    
	    SerialItf itf = SerialItf.sharedInstance();
	    String cmd = "AT+ICCID\n";
	    ELog.Log(1, "SEND:" + cmd);
	    
	    uartReadClean();
	    itf.uartSend(cmd.getBytes(), cmd.length());
	    this.isBusy = true;
	    itf.uartRead(6, new SerialReadCB()
	    {
	      public void cb(int act, ByteBuffer msg)
	      {
	          DeviceSerial.this.isBusy = false;
	    	  String strRpl = DeviceSerial.this.checkRpl(msg, true);
	          if (strRpl == null)
	          {
	            DeviceSerial.this.device.status.iccid = "";
	            DeviceSerial.this.cmdCallback(cb, true);
	            return;
	          }
	          if (strRpl.indexOf("+ERR") >= 0)
	          {
	            DeviceSerial.this.cmdCallback(cb, true);
	          }
	          else
	          {
	        	DeviceSerial.this.device.status.iccid = strRpl;
		        DeviceSerial.this.cmdCallback(cb, true);
	          }
	      }
	    });
	  }
	  
	  public boolean sycCmdGet_IMSI()
	  {
	    cmdGet_IMSI(new Callback()
	    {
	      public void cb(boolean state)
	      {
	        DeviceSerial.this.sycCmdRet = state;    
	        DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
	      }
	    });
	    doLock(this.sycCmdSem);
	    hdDelay();  
	    
	    return this.sycCmdRet;
	  }
	  
	  /**
	   * IMSI follows the IMEI pattern: an invalid reply empties imsi and still reports success.
	   */
	  public void cmdGet_IMSI(final Callback cb)
	  {
	    if (!cmdSendCheck(cb))
	    {
	      return;
	    }
	    
	    SerialItf itf = SerialItf.sharedInstance();
	    String cmd = "AT+IMSI\n";
	    ELog.Log(1, "SEND:" + cmd);
	    
	    uartReadClean();
	    itf.uartSend(cmd.getBytes(), cmd.length());
	    this.isBusy = true;
	    itf.uartRead(6, new SerialReadCB()
	    {
	      public void cb(int act, ByteBuffer msg)
	      {
	          DeviceSerial.this.isBusy = false;
	    	  String strRpl = DeviceSerial.this.checkRpl(msg, true);
	          if (strRpl == null)
	          {
	            DeviceSerial.this.device.status.imsi = "";
	            DeviceSerial.this.cmdCallback(cb, true);
	            return;
	          }
	          if (strRpl.indexOf("+ERR") >= 0)
	          {
	            DeviceSerial.this.cmdCallback(cb, true);
	          }
	          else
	          {
	        	DeviceSerial.this.device.status.imsi = strRpl;
		        DeviceSerial.this.cmdCallback(cb, true);
	          }
	      }
	    });
	  }
	  
	  public boolean sycCmdGet_WANN()
	  {
	    cmdGet_WANN(new Callback()
	    {
	      public void cb(boolean state)
	      {
	        DeviceSerial.this.sycCmdRet = state;    
	        DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
	      }
	    });
	    doLock(this.sycCmdSem);
	    hdDelay();  
	    
	    return this.sycCmdRet;
	  }
	  
	  /**
	   * Reads into sysSetup.ipAddress with the same lenient handling; no valid reply empties it
	   * and reports true.
	   */
	  public void cmdGet_WANN(final Callback cb)
	  {
	    if (!cmdSendCheck(cb))
	    {
	      return;
	    }
	    
	    SerialItf itf = SerialItf.sharedInstance();
	    String cmd = "AT+WANN\n";
	    ELog.Log(1, "SEND:" + cmd);
	    
	    uartReadClean();
	    itf.uartSend(cmd.getBytes(), cmd.length());
	    this.isBusy = true;
	    itf.uartRead(6, new SerialReadCB()
	    {
	      public void cb(int act, ByteBuffer msg)
	      {
	          DeviceSerial.this.isBusy = false;
	    	  String strRpl = DeviceSerial.this.checkRpl(msg, true);
	          if (strRpl == null)
	          {
	            DeviceSerial.this.device.sysSetup.ipAddress = "";
	            DeviceSerial.this.cmdCallback(cb, true);
	            return;
	          }
	          if (strRpl.indexOf("+ERR") >= 0)
	          {
	            DeviceSerial.this.cmdCallback(cb, true);
	          }
	          else
	          {
	        	DeviceSerial.this.device.sysSetup.ipAddress = strRpl;
		        DeviceSerial.this.cmdCallback(cb, true);
	          }
	      }
	    });
	  }
	  
	public boolean sycCmdGet_HEART(final int uartId)
	{
		cmdGet_HEART(uartId, new Callback() {
			public void cb(boolean state) {
				DeviceSerial.this.sycCmdRet = state;		
				DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();	
		
		return sycCmdRet;
	}

	/**
	 * Reads the UART heartbeat into uartSetup[uartId-1], so uartId must be 1 or 2. Fields are
	 * id,time[,code]: "1,60,AB" sets time 60 and code "AB". A two-field reply sets time 0 and an
	 * empty code, and so does a three-field reply whose time is 0. A single field leaves the setup
	 * untouched but still succeeds.
	 */
	public void cmdGet_HEART(final int uartId, final Callback cb)
	{
		if (!cmdSendCheck(cb))
		{
			return;
		}
		
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+HEART=" + uartId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		itf.uartRead(6, new SerialReadCB() {

			@Override
			public void cb(int act, ByteBuffer msg) {
				isBusy = false;
				String strRpl  = checkRpl(msg, true);
				
				if (strRpl == null){
					cmdCallback(cb, false);
					return;
				}else if (strRpl.indexOf("+ERR") >= 0) {
				    cmdCallback(cb, true);
				}else{
					String[] str_rsp = strRpl.split(",");
					if (str_rsp.length >= 2){
						if (str_rsp.length == 3){
							device.uartSetup[uartId-1].heartBeatTime = EUtil.strToi(str_rsp[1]);
							if (device.uartSetup[uartId-1].heartBeatTime > 0){
								device.uartSetup[uartId-1].heartBeatCode = str_rsp[2];
							}else{
								device.uartSetup[uartId-1].heartBeatCode = "";
							}
						}else{
							device.uartSetup[uartId-1].heartBeatTime = 0;
							device.uartSetup[uartId-1].heartBeatCode = "";
						}
						cmdCallback(cb, true);
					}else if (str_rsp.length == 1){
						//no heart beat
						cmdCallback(cb, true);
					}else{
						cmdCallback(cb, false);
					}
				}		
			}
		});
	}

	public boolean sycCmdSet_HEART(final int uartId)
	{
		cmdSet_HEART(uartId, new Callback() {
			public void cb(boolean state) {
				DeviceSerial.this.sycCmdRet = state;		
				DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();	
		
		return sycCmdRet;
	}
	
	/**
	 * Builds "AT+HEART=1,0" when the stored heartbeat time is 0, otherwise e.g. "AT+HEART=1,60,AB"
	 * from time and code; any valid or +ERR reply reports true.
	 */
	public void cmdSet_HEART(final int uartId, final Callback cb)
	{
		if (!cmdSendCheck(cb))
		{
			return;
		}
		
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+HEART=" + uartId + ",";
		
		if (device.uartSetup[uartId-1].heartBeatTime == 0){
			cmd = cmd + "0\n";
		}else{
			cmd = cmd + device.uartSetup[uartId-1].heartBeatTime + "," + device.uartSetup[uartId-1].heartBeatCode + "\n";
		}
		
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {

			@Override
			public void cb(int act, ByteBuffer msg) {
				isBusy = false;
				String strRpl = checkRpl(msg, true);
				
				if (strRpl == null){
					cmdCallback(cb, false);
				}else {
					cmdCallback(cb, true);
				}		
			}
		});
		
		
	}
	
public boolean sycCmdGet_HEART(final String sockId)
  {
    cmdGet_HEART(sockId, new Callback()
    {
      public void cb(boolean state)
      {       
        DeviceSerial.this.sycCmdRet = state;
        
        DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
      }
    });
    doLock(this.sycCmdSem);
    hdDelay();  
    
    return this.sycCmdRet;
  }
  
  /**
   * Socket variant of the heartbeat read. Three fields with a positive time enable the heartbeat
   * and keep its data, e.g. "A,30,XY". A zero time or only two fields disable it and clear the
   * data. Fewer than two fields fail.
   */
  public void cmdGet_HEART(final String sockId, final Callback cb)
  {
    if (!cmdSendCheck(cb))
    {
      return;
    }
    
    SerialItf itf = SerialItf.sharedInstance();
    String cmd = "AT+HEART="+sockId+"\n";
    ELog.Log(1, "SEND:" + cmd);
    
    uartReadClean();
    itf.uartSend(cmd.getBytes(), cmd.length());
    this.isBusy = true;
    
    itf.uartRead(6, new SerialReadCB()
    {
      public void cb(int i, ByteBuffer msg)
      {
          DeviceSerial.this.isBusy = false;
    	  String strRpl = DeviceSerial.this.checkRpl(msg, true);
          if (strRpl == null)
          {
            DeviceSerial.this.cmdCallback(cb, false);
          }
          else if (strRpl.indexOf("+ERR") >= 0)
          {
            DeviceSerial.this.cmdCallback(cb, true);
          }
          else
          {
            String[] str_rsp = strRpl.split(",");
            if (str_rsp.length >= 2)
            {
            	// The socket may not exist yet if this runs before NETP, so it is created and
            	// appended here; the other socket reads below do the same.
            	SockSetup sockSetup = device.findSockSetup(sockId);
            	if (sockSetup == null){
    				sockSetup = new SockSetup(sockId, "G10");
    				device.sockSetupList.add(sockSetup);
    			}
            	
              if (str_rsp.length == 3)
              {
            	  sockSetup.heartBeatTime = EUtil.strToi(str_rsp[1]);
            	  if (sockSetup.heartBeatTime > 0){
            		  sockSetup.heartBeatEn = true;
            		  sockSetup.heartBeatSerial = str_rsp[2];
            	  }else{
            		  sockSetup.heartBeatEn = false;
            		  sockSetup.heartBeatSerial = "";
            	  }
              }
              else
              {
            	sockSetup.heartBeatEn = false;
            	sockSetup.heartBeatTime = 0;
            	sockSetup.heartBeatSerial = "";
              }
              DeviceSerial.this.cmdCallback(cb, true);
            }
            else
            {
              DeviceSerial.this.cmdCallback(cb, false);
            }
          }
      }
    });
  }
  
  public boolean sycCmdSet_HEART(final String sockId)
  {
    cmdSet_HEART(sockId, new Callback()
    {
      public void cb(boolean state)
      {
        DeviceSerial.this.sycCmdRet = state;
        
        DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
      }
    });
    doLock(this.sycCmdSem);
    hdDelay();  
    
    return this.sycCmdRet;
  }
  
  /**
   * Fails without sending when the socket has no SockSetup. A disabled heartbeat and a zero time
   * both send "AT+HEART=A,0", so heartBeatEn reaches the module only through the time.
   */
  public void cmdSet_HEART(final String sockId, final Callback cb)
  {
    if (!cmdSendCheck(cb))
    {
      return;
    }
    if (device.findSockSetup(sockId) == null)
    {
      cmdCallback(cb, false);
      return;
    }
    
    SerialItf itf = SerialItf.sharedInstance();
    SockSetup sockSetup = device.findSockSetup(sockId);
    if (sockSetup != null){
	    String cmd;
	    cmd = "AT+HEART="+sockId+",";   
	    if ((sockSetup.heartBeatEn == false) || (sockSetup.heartBeatTime == 0)){
	    	cmd = cmd + "0\n";
	    }else{
	    	cmd = cmd + sockSetup.heartBeatTime + "," + sockSetup.heartBeatSerial + "\n";
	    }
	    
	    
	    ELog.Log(1, "SEND:" + cmd);
	    ELog.addCmdFile(cmd);    
	    uartReadClean();
	    itf.uartSend(cmd.getBytes(), cmd.length());
	    this.isBusy = true;
	    itf.uartRead(6, new SerialReadCB()
	    {
	      public void cb(int i, ByteBuffer msg)
	      {
	          DeviceSerial.this.isBusy = false;
	    	  String strRpl = DeviceSerial.this.checkRpl(msg, true);
	          if (strRpl == null)
	          {
	            DeviceSerial.this.cmdCallback(cb, false);
	          }
	          else
	          {
	            DeviceSerial.this.cmdCallback(cb, true);
	          }
	      }
	    });
	}
  }
  
  
  public boolean sycCmdGet_NETPENC(final String sockId)
  {
    cmdGet_NETPENC(sockId, new Callback()
    {
      public void cb(boolean state)
      {       
        DeviceSerial.this.sycCmdRet = state;
        
        DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
      }
    });
    doLock(this.sycCmdSem);
    hdDelay();  
    
    return this.sycCmdRet;
  }
  
  /**
   * Reads the socket's encryption as id,method[,key]. The key is kept only when the method is AES
   * or DES3 (any case), so "A,TLS,K" stores TLS with an empty key. Fewer than two fields fail.
   */
  public void cmdGet_NETPENC(final String sockId, final Callback cb)
  {
    if (!cmdSendCheck(cb))
    {
      return;
    }
    
    SerialItf itf = SerialItf.sharedInstance();
    String cmd = "AT+NETPENC="+sockId+"\n";
    ELog.Log(1, "SEND:" + cmd);
    
    uartReadClean();
    itf.uartSend(cmd.getBytes(), cmd.length());
    this.isBusy = true;
    
    itf.uartRead(6, new SerialReadCB()
    {
      public void cb(int i, ByteBuffer msg)
      {
          DeviceSerial.this.isBusy = false;
    	  String strRpl = DeviceSerial.this.checkRpl(msg, true);
          if (strRpl == null)
          {
            DeviceSerial.this.cmdCallback(cb, false);
          }
          else if (strRpl.indexOf("+ERR") >= 0)
          {
            DeviceSerial.this.cmdCallback(cb, true);
          }
          else
          {
        	  String[] str_rsp = strRpl.split(",");
        	  if (str_rsp.length >= 2)
        	  {
        		SockSetup sockSetup = device.findSockSetup(sockId);
              	if (sockSetup == null){
      				sockSetup = new SockSetup(sockId, "G10");
      				device.sockSetupList.add(sockSetup);
      			}
              	
        		if (str_rsp.length == 3){
        			
	        	  sockSetup.security = str_rsp[1];
	        	  if (sockSetup.security.equalsIgnoreCase("AES") || sockSetup.security.equalsIgnoreCase("DES3")){
	        		 sockSetup.secuKey = str_rsp[2];
	        	  }else{
	        		 sockSetup.secuKey = "";
	        	  } 
        		}else{
        			sockSetup.security = str_rsp[1];  
        			sockSetup.secuKey = "";  
        		}
        		
        		DeviceSerial.this.cmdCallback(cb, true);
        	  }
	          else
	          {
	            DeviceSerial.this.cmdCallback(cb, false);
	          }
          }
      }
    });
  }
  
  public boolean sycCmdSet_NETPENC(final String sockId)
  {
    cmdSet_NETPENC(sockId, new Callback()
    {
      public void cb(boolean state)
      {
        DeviceSerial.this.sycCmdRet = state;
        
        DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
      }
    });
    doLock(this.sycCmdSem);
    hdDelay();  
    
    return this.sycCmdRet;
  }
  
  /**
   * The key field is appended unless the method is exactly "Disable" or "TLS", e.g.
   * "AT+NETPENC=A,AES,K" versus "AT+NETPENC=A,TLS".
   */
  public void cmdSet_NETPENC(final String sockId, final Callback cb)
  {
    if (!cmdSendCheck(cb))
    {
      return;
    }
    
    SerialItf itf = SerialItf.sharedInstance();
    SockSetup sockSetup = device.findSockSetup(sockId);
    if (sockSetup != null){
	    String cmd;
	    cmd = "AT+NETPENC="+sockId+",";   
	    cmd = cmd + sockSetup.security;
	    if (sockSetup.security.equals("Disable")||sockSetup.security.equals("TLS")){
	    	cmd = cmd + "\n";
	    }else{
	    	cmd = cmd + "," + sockSetup.secuKey + "\n";
	    }
	    
	    // the key itself is kept out of the log
	    ELog.Log(1, "SEND:AT+NETPENC=" + sockId + "," + sockSetup.security + "\n");
	    ELog.addCmdFile(cmd);    
	    uartReadClean();
	    itf.uartSend(cmd.getBytes(), cmd.length());
	    this.isBusy = true;
	    itf.uartRead(6, new SerialReadCB()
	    {
	      public void cb(int i, ByteBuffer msg)
	      {
	          DeviceSerial.this.isBusy = false;
	    	  String strRpl = DeviceSerial.this.checkRpl(msg, true);
	          if (strRpl == null)
	          {
	            DeviceSerial.this.cmdCallback(cb, false);
	          }
	          else
	          {
	            DeviceSerial.this.cmdCallback(cb, true);
	          }
	      }
	    });
	}
  }
  
  
  public boolean sycCmdGet_TCPTO(final String sockId)
  {
    cmdGet_TCPTO(sockId, new Callback()
    {
      public void cb(boolean state)
      {       
        DeviceSerial.this.sycCmdRet = state;
        
        DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
      }
    });
    doLock(this.sycCmdSem);
    hdDelay();  
    
    return this.sycCmdRet;
  }
  
  /**
   * Reads the TCP timeout; only a two-field reply such as "A,120" is accepted, storing timeOut
   * 120.
   */
  public void cmdGet_TCPTO(final String sockId, final Callback cb)
  {
    if (!cmdSendCheck(cb))
    {
      return;
    }
    
    SerialItf itf = SerialItf.sharedInstance();
    String cmd = "AT+TCPTO="+sockId+"\n";
    ELog.Log(1, "SEND:" + cmd);
    
    uartReadClean();
    itf.uartSend(cmd.getBytes(), cmd.length());
    this.isBusy = true;
    
    itf.uartRead(6, new SerialReadCB()
    {
      public void cb(int i, ByteBuffer msg)
      {
          DeviceSerial.this.isBusy = false;
    	  String strRpl = DeviceSerial.this.checkRpl(msg, true);
          if (strRpl == null)
          {
            DeviceSerial.this.cmdCallback(cb, false);
          }
          else if (strRpl.indexOf("+ERR") >= 0)
          {
            DeviceSerial.this.cmdCallback(cb, true);
          }
          else
          {
        	  String[] str_rsp = strRpl.split(",");
        	  if (str_rsp.length == 2)
        	  {
        		SockSetup sockSetup = device.findSockSetup(sockId);
              	if (sockSetup == null){
      				sockSetup = new SockSetup(sockId, "G10");
      				device.sockSetupList.add(sockSetup);
      			}
              	
        		sockSetup.timeOut = EUtil.strToi(str_rsp[1]);
        		DeviceSerial.this.cmdCallback(cb, true);
        	  }
	          else
	          {
	            DeviceSerial.this.cmdCallback(cb, false);
	          }
          }
      }
    });
  }
  
  public boolean sycCmdSet_TCPTO(final String sockId)
  {
    cmdSet_TCPTO(sockId, new Callback()
    {
      public void cb(boolean state)
      {
        DeviceSerial.this.sycCmdRet = state;
        
        DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
      }
    });
    doLock(this.sycCmdSem);
    hdDelay();  
    
    return this.sycCmdRet;
  }
  
  /**
   * Sends "AT+TCPTO=<id>,<timeOut>" for a socket already in the setup list.
   */
  public void cmdSet_TCPTO(final String sockId, final Callback cb)
  {
    if (!cmdSendCheck(cb))
    {
      return;
    }
    
    SerialItf itf = SerialItf.sharedInstance();
    SockSetup sockSetup = device.findSockSetup(sockId);
    if (sockSetup != null){
	    String cmd;
	    cmd = "AT+TCPTO="+sockId+",";   
	    cmd = cmd + sockSetup.timeOut+ "\n";
	    
	    ELog.Log(1, "SEND:" + cmd);
	    ELog.addCmdFile(cmd);    
	    uartReadClean();
	    itf.uartSend(cmd.getBytes(), cmd.length());
	    this.isBusy = true;
	    itf.uartRead(6, new SerialReadCB()
	    {
	      public void cb(int i, ByteBuffer msg)
	      {
	          DeviceSerial.this.isBusy = false;
	    	  String strRpl = DeviceSerial.this.checkRpl(msg, true);
	          if (strRpl == null)
	          {
	            DeviceSerial.this.cmdCallback(cb, false);
	          }
	          else
	          {
	            DeviceSerial.this.cmdCallback(cb, true);
	          }
	      }
	    });
	}
  }
  
  
  public boolean sycCmdGet_NREGSND(final String sockId)
  {
    cmdGet_NREGSND(sockId, new Callback()
    {
      public void cb(boolean state)
      {       
        DeviceSerial.this.sycCmdRet = state;
        
        DeviceSerial.this.doUnlock(DeviceSerial.this.sycCmdSem);
      }
    });
    doLock(this.sycCmdSem);
    hdDelay();  
    
    return this.sycCmdRet;
  }

	// ====================NREGSND==============================
	// +NREGSND=<socket_id>,<registration_mode>

	public void cmdGet_NREGSND(final String sockId, final Callback cb) {
		// Reads the registration mode into the registMode encoding shared with NREGEN: 0 off, 1
		// link, 2 data, 3 both.
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NREGSND=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockSetup ss = device.findSockSetup(sockId);
					if (ss == null) {
						ss = new SockSetup(sockId, "G10");
						device.sockSetupList.add(ss);
					}
					// An unrecognised mode word leaves registMode as it was but still reports
					// success.
					if (paras[1].equalsIgnoreCase("link")) {
						ss.registMode = 1;
					} else if (paras[1].equalsIgnoreCase("data")) {
						ss.registMode = 2;
					} else if (paras[1].equalsIgnoreCase("both")) {
						ss.registMode = 3;
					}
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	public boolean sycCmdSet_NREGSND(String sockId) {
		this.cmdSet_NREGSND(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	/**
	 * registMode 3 and 2 map to both and data. Every other value, 0 included, is sent as link,
	 * since on/off is carried separately by NREGEN.
	 */
	public void cmdSet_NREGSND(String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		SockSetup ss = this.device.findSockSetup(sockId);
		if (ss == null) {
			return;
		}
		String cmd = "AT+NREGSND=" + sockId + ",";
		if (ss.registMode == 3) {
			cmd += "both\n";
		} else if (ss.registMode == 2) {
			cmd += "data\n";
		} else {
			cmd += "link\n";
		}
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				cmdCallback(cb, true);
			}
		});
	}

	// ====================NREGDT==============================
	// +NREGDT=<socket_id>,<registration_code_data>

	public boolean sycCmdGet_NREGDT(String sockId) {
		this.cmdGet_NREGDT(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	/**
	 * Reads the registration data. "A,CODE" stores CODE; a lone "A" leaves registCode unchanged
	 * and still succeeds; more fields fail.
	 */
	public void cmdGet_NREGDT(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NREGDT=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockSetup ss = device.findSockSetup(sockId);
					if (ss == null) {
						ss = new SockSetup(sockId, "G10");
						device.sockSetupList.add(ss);
					}
					ss.registCode = paras[1];
					cmdCallback(cb, true);
				} else if (paras.length == 1) {
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	public boolean sycCmdSet_NREGDT(String sockId) {
		this.cmdSet_NREGDT(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	/**
	 * Sends the stored registCode verbatim after the socket id.
	 */
	public void cmdSet_NREGDT(String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		SockSetup ss = this.device.findSockSetup(sockId);
		if (ss == null) {
			return;
		}
		String cmd = "AT+NREGDT=" + sockId + "," + ss.registCode + "\n";
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				cmdCallback(cb, true);
			}
		});
	}

	// ====================NREGEN==============================
	// +NREGEN=<socket_id>,<on/off>

	public boolean sycCmdGet_NREGEN(String sockId) {
		this.cmdGet_NREGEN(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	/**
	 * "off" zeroes registMode. Any other value keeps a mode already read by NREGSND.
	 */
	public void cmdGet_NREGEN(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NREGEN=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockSetup ss = device.findSockSetup(sockId);
					if (ss == null) {
						ss = new SockSetup(sockId, "G10");
						device.sockSetupList.add(ss);
					}
					if (paras[1].equalsIgnoreCase("off")) {
						ss.registMode = 0;
					} else {
						if (ss.registMode == 0) {
							// enabled but no mode known yet: default to link
							ss.registMode = 1;
						}
					}
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	public boolean sycCmdSet_NREGEN(String sockId) {
		this.cmdSet_NREGEN(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	/**
	 * registMode 0 means off and anything else on, the same field NREGSND writes.
	 */
	public void cmdSet_NREGEN(String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		SockSetup ss = this.device.findSockSetup(sockId);
		if (ss == null) {
			return;
		}
		String cmd = "AT+NREGEN=" + sockId + ",";
		if (ss.registMode == 0) {
			cmd += "off\n";
		} else {
			cmd += "on\n";
		}
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				cmdCallback(cb, true);
			}
		});
	}

	// ====================NETPID==============================
	// +NETPID=<socket_id>,<data_tag>

	public boolean sycCmdGet_NETPID(String sockId) {
		this.cmdGet_NETPID(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	/**
	 * Reads the data tag with the same field rules as NREGDT: a one-field reply leaves dataTag as
	 * it was.
	 */
	public void cmdGet_NETPID(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NETPID=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockSetup ss = device.findSockSetup(sockId);
					if (ss == null) {
						ss = new SockSetup(sockId, "G10");
						device.sockSetupList.add(ss);
					}
					ss.dataTag = paras[1];
					cmdCallback(cb, true);
				} else if (paras.length == 1) {
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	public boolean sycCmdSet_NETPID(String sockId) {
		this.cmdSet_NETPID(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_NETPID(String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		SockSetup ss = this.device.findSockSetup(sockId);
		if (ss == null) {
			return;
		}
		String cmd = "AT+NETPID=" + sockId + "," + ss.dataTag + "\n";
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				cmdCallback(cb, true);
			}
		});
	}

	// ====================NETPIDEN==============================
	// +NETPIDEN=<socket_id>,<enable>

	public boolean sycCmdGet_NETPIDEN(String sockId) {
		this.cmdGet_NETPIDEN(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	/**
	 * Only a two-field reply is accepted; dataTagEn becomes true for "on" in any case and false
	 * otherwise.
	 */
	public void cmdGet_NETPIDEN(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NETPIDEN=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockSetup ss = device.findSockSetup(sockId);
					if (ss == null) {
						ss = new SockSetup(sockId, "G10");
						device.sockSetupList.add(ss);
					}
					ss.dataTagEn = paras[1].equalsIgnoreCase("on");
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	public boolean sycCmdSet_NETPIDEN(String sockId) {
		this.cmdSet_NETPIDEN(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_NETPIDEN(String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		SockSetup ss = this.device.findSockSetup(sockId);
		if (ss == null) {
			return;
		}
		String cmd = "AT+NETPIDEN=" + sockId + ",";
		if (ss.dataTagEn) {
			cmd += "on\n";
		} else {
			cmd += "off\n";
		}
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				cmdCallback(cb, true);
			}
		});
	}

	// ====================NETPLK==============================
	// +NETPLK=<socket_id>

	public boolean sycCmdGet_NETPLK(String sockId) {
		this.cmdGet_NETPLK(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	/**
	 * Reads link state into the status list rather than the setup list, creating a SockStatus
	 * named after the socket when needed. "A,on" gives "Connected", any other second field
	 * "Disconnect".
	 */
	public void cmdGet_NETPLK(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NETPLK=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockStatus ss = device.findSockStatus(sockId);
					if (ss == null) {
						ss = new SockStatus();
						ss.name = sockId;
						device.status.sockStatusList.add(ss);
					}
					ss.status = paras[1].equalsIgnoreCase("on") ? "Connected"
							: "Disconnect";
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	// ====================NETP==============================
	// +NETP=<socket_id>

	public boolean sycCmdGet_NETP(String sockId) {
		this.cmdGet_NETP(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}


	/**
	 * Reads socket settings as id,route,protocol[,address,port[,mode[,timeout]]]. For example,
	 * "A,1,TCP,host,8080,short,30" gives route uart1, protocol TCP-CLIENT, address host, port
	 * 8080, connectMode Burst and timeOut 30.
	 */
	public void cmdGet_NETP(String sockId, final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		final String tsockId = sockId;

		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NETP=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);

		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());

		isBusy = true;
		itf.uartRead(6, new SerialReadCB()
		{

			@Override
			public void cb(int state, ByteBuffer buffer)
			{
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null)
				{
					cmdCallback(cb, false);
					return;
				}

				if (strRpl.indexOf("+ERR") >= 0)
				{
					cmdCallback(cb, true);
					return;
				}

				String[] paras = strRpl.split(",");
				// At least id, route and protocol are needed.
				if (paras.length < 3)
				{
					cmdCallback(cb, false);
					return;
				}

				SockSetup ss = device.findSockSetup(tsockId);
				if (ss == null)
				{
					ss = new SockSetup(tsockId, "G10");
					device.sockSetupList.add(ss);
				}

				// Routes 1 and 2 become uart1/uart2, "gps" stays gps, and anything else falls back
				// to uart1.
				if (paras[1].equals("1") || paras[1].equals("2"))
				{
					ss.rout = "uart" + paras[1];
				} else if (paras[1].equals("gps"))
				{
					ss.rout = "gps";
				} else
				{
					ss.rout = "uart1";
				}

				// Protocol words are matched ignoring case. An unknown word turns the socket OFF,
				// which also stops sycCmdReadAll from reading its details.
				if (paras[2].equalsIgnoreCase("TCP"))
					ss.protocol = "TCP-CLIENT";
				else if (paras[2].equalsIgnoreCase("UDP"))
					ss.protocol = "UDP-CLIENT";
				else if (paras[2].equalsIgnoreCase("HTTP"))
					ss.protocol = "HTTP";
				else if (paras[2].equalsIgnoreCase("WEBSOCKET"))
					ss.protocol = "WEBSOCKET";
				else if (paras[2].equalsIgnoreCase("MQTT"))
					ss.protocol = "MQTT";
				else if (paras[2].equalsIgnoreCase("ALI-IOT"))
					ss.protocol = "ALI-IOT";
				else
					ss.protocol = "OFF";

				// OFF and ALI-IOT sockets carry no address, so the reply ends successfully here.
				if (ss.protocol.equals("OFF") || ss.protocol.equals("ALI-IOT"))
				{
					cmdCallback(cb, true);
					return;
				}

				// Other protocols need address and port, so fewer than five fields fail.
				if (paras.length >= 5)
					ss.servAddress = paras[3];
				else
				{
					cmdCallback(cb, false);
					return;
				}

				if (paras.length >= 5)
					ss.servPort = EUtil.strToi(paras[4]);
				else
					ss.servPort = 3006;

				// Only TCP-CLIENT and HTTP carry a connection mode: "long" becomes Always and any
				// other word Burst; a missing mode fails, while the timeout is optional.
				if (ss.protocol.equals("TCP-CLIENT") || ss.protocol.equals("HTTP"))
				{
					if (paras.length >= 6)
					{
						if (paras[5].equalsIgnoreCase("long"))
							ss.connectMode = "Always";
						else
							ss.connectMode = "Burst";
					} else
					{
						cmdCallback(cb, false);
						return;
					}
					if (paras.length >= 7)
					{
						ss.timeOut = EUtil.strToi(paras[6]);
					}
				}

				cmdCallback(cb, true);

			}
		});
	}

	public boolean sycCmdSet_NETP(String sockId)
	{
		cmdSet_NETP(sockId, new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Inverse of cmdGet_NETP. With a SockSetup it sends e.g. "AT+NETP=A,1,TCP,host,8080,short,30".
	 * Without one it switches the socket off with "AT+NETP=A,1,off", which is not written to the
	 * command file.
	 */
	public void cmdSet_NETP(String sockId, final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();

		SockSetup ss = device.findSockSetup(sockId);
		if (ss != null)
		{
			String cmd = "AT+NETP=" + sockId;
			// Only uart2 is sent as route 2; blank, uart1, uart and any other route go out as 1.
			if (EUtil.isBlank(ss.rout) || ss.rout.equalsIgnoreCase("uart1") || ss.rout.equalsIgnoreCase("uart"))
				cmd += ",1";
			else if (ss.rout.equalsIgnoreCase("uart2"))
				cmd += ",2";
			else
				cmd += ",1";

			if (ss.protocol.equalsIgnoreCase("TCP-CLIENT"))
				cmd += ",TCP";
			else if (ss.protocol.equalsIgnoreCase("UDP-CLIENT"))
				cmd += ",UDP";
			else if (ss.protocol.equalsIgnoreCase("HTTP"))
				cmd += ",HTTP";
			else if (ss.protocol.equalsIgnoreCase("WEBSOCKET"))
				cmd += ",WEBSOCKET";
			else if (ss.protocol.equalsIgnoreCase("MQTT"))
				cmd += ",MQTT";
			else if (ss.protocol.equalsIgnoreCase("ALI-IOT"))
				cmd += ",ALI-IOT";
			else
				cmd += ",off";

			// OFF and ALI-IOT get no address or port, mirroring the read side.
			if (ss.protocol.equalsIgnoreCase("OFF") || ss.protocol.equalsIgnoreCase("ALI-IOT"))
			{
			} else
			{
				cmd += ",";
				cmd += ss.servAddress;
				cmd += ",";
				cmd += ss.servPort;
				// Always mode sends ",long"; any other mode sends ",short," followed by timeOut.
				if (ss.protocol.equalsIgnoreCase("TCP-CLIENT") || ss.protocol.equalsIgnoreCase("HTTP"))
				{
					if (ss.connectMode.equalsIgnoreCase("Always"))
						cmd += ",long";
					else
						cmd += ",short," + ss.timeOut;
				}
			}

			cmd += "\n";
			ELog.Log(1, "SEND:" + cmd);
			ELog.addCmdFile(cmd);

			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());

			isBusy = true;
			itf.uartRead(6, new SerialReadCB()
			{

				@Override
				public void cb(int state, ByteBuffer buffer)
				{
					isBusy = false;
					String strRpl = checkRpl(buffer, true);
					if (strRpl == null)
					{
						cmdCallback(cb, false);
						return;
					} else
					{
						cmdCallback(cb, true);
						return;
					}
				}
			});
		} else
		{
			String cmd = "AT+NETP=" + sockId + ",1,off\n";
			ELog.Log(1, "SEND:" + cmd);

			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());

			isBusy = true;
			itf.uartRead(6, new SerialReadCB()
			{

				@Override
				public void cb(int state, ByteBuffer buffer)
				{
					isBusy = false;
					String strRpl = checkRpl(buffer, true);
					if (strRpl == null)
					{
						cmdCallback(cb, false);
						return;
					} else
					{
						cmdCallback(cb, true);
						return;
					}
				}
			});

		}

	}

	public boolean sycCmdGet_HTPTP()
	{
		cmdGet_HTPTP(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Reads the HTTP method for socket A. The reply is upper-cased and searched, so GET is checked
	 * before POST, and neither gives an empty httpType. Nothing is stored unless socket A is
	 * already known as HTTP, which is why NETP A is read first.
	 */
	public void cmdGet_HTPTP(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+HTPTP\n";
		ELog.Log(1, "SEND:" + cmd);

		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());

		isBusy = true;
		itf.uartRead(6, new SerialReadCB()
		{

			@Override
			public void cb(int state, ByteBuffer buffer)
			{
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null)
				{
					cmdCallback(cb, false);
					return;
				}

				if (strRpl.indexOf("+ERR") >= 0)
				{
					cmdCallback(cb, true);
					return;
				}

				SockSetup ss = device.findSockSetup("A");
				if (ss != null && ss.protocol.equals("HTTP"))
				{
					strRpl = strRpl.toUpperCase();
					if (strRpl.indexOf("GET") >= 0)
					{
						ss.httpType = "GET";
						cmdCallback(cb, true);
						return;
					} else if (strRpl.indexOf("POST") >= 0)
					{
						ss.httpType = "POST";
						cmdCallback(cb, true);
						return;
					} else
					{
						ss.httpType = "";
						cmdCallback(cb, true);
						return;
					}

				} else
				{
					cmdCallback(cb, true);
					return;
				}
			}
		});

	}

	public boolean sycCmdSet_HTPTP(String sockId)
	{
		cmdSet_HTPTP(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Sends socket A's httpType unchanged.
	 */
	public void cmdSet_HTPTP(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();

		SockSetup ss = device.findSockSetup("A");
		if (ss != null)
		{
			String cmd = "AT+HTPTP=" + ss.httpType + "\n";
			ELog.Log(1, "SEND:" + cmd);
			ELog.addCmdFile(cmd);

			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());

			isBusy = true;
			itf.uartRead(6, new SerialReadCB()
			{

				@Override
				public void cb(int state, ByteBuffer buffer)
				{
					isBusy = false;
					String strRpl = checkRpl(buffer, true);
					if (strRpl == null)
					{
						cmdCallback(cb, false);
						return;
					} else
					{
						cmdCallback(cb, true);
						return;
					}
				}
			});
		}

	}

	public boolean sycCmdGet_HTPURL()
	{
		cmdGet_HTPURL(new DeviceSerialClosure66(this));
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Stores "path,version" into socket A when it is HTTP; any other field count clears both but
	 * still reports success.
	 */
	public void cmdGet_HTPURL(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+HTPURL\n";
		ELog.Log(1, "SEND:" + cmd);

		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());

		isBusy = true;
		itf.uartRead(6, new SerialReadCB()
		{

			@Override
			public void cb(int state, ByteBuffer buffer)
			{
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null)
				{
					cmdCallback(cb, false);
					return;
				}

				if (strRpl.indexOf("+ERR") >= 0)
				{
					cmdCallback(cb, true);
					return;
				}

				SockSetup ss = device.findSockSetup("A");
				if (ss != null && ss.protocol.equals("HTTP"))
				{
					String[] splits = strRpl.split(",");
					if (splits.length == 2)
					{
						ss.httpPath = splits[0];
						ss.httpVersion = splits[1];
						cmdCallback(cb, true);
					} else
					{
						ss.httpPath = "";
						ss.httpVersion = "";
						cmdCallback(cb, true);
					}
				} else
				{
					cmdCallback(cb, true);
					return;
				}
			}
		});

	}

	public boolean sycCmdSet_HTPURL(String sockId)
	{
		cmdSet_HTPURL(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Sends "AT+HTPURL=<path>,<version>" from socket A.
	 */
	public void cmdSet_HTPURL(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();

		SockSetup ss = device.findSockSetup("A");
		if (ss != null)
		{
			String cmd = "AT+HTPURL=" + ss.httpPath + "," + ss.httpVersion + "\n";
			ELog.Log(1, "SEND:" + cmd);
			ELog.addCmdFile(cmd);

			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());

			isBusy = true;
			itf.uartRead(6, new SerialReadCB()
			{

				@Override
				public void cb(int state, ByteBuffer buffer)
				{
					isBusy = false;
					String strRpl = checkRpl(buffer, true);
					if (strRpl == null)
					{
						cmdCallback(cb, false);
						return;
					} else
					{
						cmdCallback(cb, true);
						return;
					}
				}
			});
		}
	}

	public boolean sycCmdGet_HTPHEAD()
	{
		cmdGet_HTPHEAD(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;

	}

	/**
	 * Keeps the raw header reply in httpOther when socket A is HTTP; the text is not converted
	 * back from the <CRLF> form used when setting.
	 */
	public void cmdGet_HTPHEAD(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+HTPHEAD\n";
		ELog.Log(1, "SEND:" + cmd);

		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());

		isBusy = true;
		itf.uartRead(6, new SerialReadCB()
		{

			@Override
			public void cb(int state, ByteBuffer buffer)
			{
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null)
				{
					cmdCallback(cb, false);
					return;
				}

				if (strRpl.indexOf("+ERR") >= 0)
				{
					cmdCallback(cb, true);
					return;
				}

				SockSetup ss = device.findSockSetup("A");
				if (ss != null && ss.protocol.equals("HTTP"))
				{
					ss.httpOther = strRpl;
					cmdCallback(cb, true);
				} else
				{
					cmdCallback(cb, true);
					return;
				}
			}
		});

	}

	public boolean sycCmdSet_HTPHEAD(String sockId)
	{
		cmdSet_HTPHEAD(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_HTPHEAD(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();

		SockSetup ss = device.findSockSetup("A");
		if (ss != null)
		{
			String other = ss.httpOther;
			// Line breaks are sent as the literal marker <CRLF> and one more marker ends the
			// block, e.g. "H1: a\r\nH2: b" becomes "AT+HTPHEAD=H1: a<CRLF>H2: b<CRLF>".
			other = other.replace("\r\n", "<CRLF>");

			String cmd = "AT+HTPHEAD=" + other + "<CRLF>" + "\n";
			ELog.Log(1, "SEND:" + cmd);
			ELog.addCmdFile(cmd);

			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());

			isBusy = true;
			itf.uartRead(6, new SerialReadCB()
			{

				@Override
				public void cb(int state, ByteBuffer buffer)
				{
					isBusy = false;
					String strRpl = checkRpl(buffer, true);
					if (strRpl == null)
					{
						cmdCallback(cb, false);
						return;
					} else
					{
						cmdCallback(cb, true);
						return;
					}
				}
			});
		}
	}

	public boolean sycCmdGet_WEBSOCKET()
	{
		cmdGet_WEBSOCKET(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * For a WEBSOCKET socket A, "30,/p,proto" sets ping time 30, path /p and subprotocol proto;
	 * other field counts leave them unchanged and still succeed.
	 */
	public void cmdGet_WEBSOCKET(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+WEBSOCKET\n";
		ELog.Log(1, "SEND:" + cmd);

		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());

		isBusy = true;
		itf.uartRead(6, new SerialReadCB()
		{

			@Override
			public void cb(int state, ByteBuffer buffer)
			{
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null)
				{
					cmdCallback(cb, false);
					return;
				}

				if (strRpl.indexOf("+ERR") >= 0)
				{
					cmdCallback(cb, true);
					return;
				}

				SockSetup ss = device.findSockSetup("A");
				if (ss != null && ss.protocol.equals("WEBSOCKET"))
				{
					String[] splits = strRpl.split(",");
					if (splits.length == 3)
					{
						ss.pingTime = EUtil.strToi(splits[0]);
						ss.wsPath = splits[1];
						ss.wsProtocol = splits[2];
					}

					cmdCallback(cb, true);
				} else
				{
					cmdCallback(cb, true);
					return;
				}
			}
		});

	}

	public boolean sycCmdSet_WEBSOCKET(String sockId)
	{
		cmdSet_WEBSOCKET(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	
	
	/**** "AT+WEBSOCKET=" ****/

	public void cmdSet_WEBSOCKET(final Callback cb) {
		
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		SockSetup ss = device.findSockSetup("A");
		if (ss == null) {
			return;
		}
		
		// Sends ping time, path and protocol from socket A in the same order the read parses them.
		String cmd = "AT+WEBSOCKET=" + ss.pingTime + "," + ss.wsPath + "," + ss.wsProtocol + "\n";
		ELog.Log(1, "SEND:" + cmd);

		ELog.addCmdFile(cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				cmdCallback(cb, true);
			}});
	}
	
	/**** "AT+MQTOPIC=" ****/
	
	public boolean sycCmdGet_MQTOPIC() {
		cmdGet_MQTOPIC(new Callback(){
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}});
		
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Reads publish and subscribe topics for an MQTT socket A; only a two-field reply updates
	 * them, and any other reply still succeeds.
	 */
	public void cmdGet_MQTOPIC(final Callback cb) {
		
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+MQTOPIC\n";
		ELog.Log(1, "SEND:" + cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				if (strRpl.indexOf("+ERR") >= 0){
					cmdCallback(cb, true);
					return;
				}
				
				SockSetup ss = device.findSockSetup("A");
				if (ss == null || !ss.protocol.equals("MQTT")) {
					cmdCallback(cb, true);
					return;
				}
				
				String[] splits = strRpl.split(",");
				if (splits.length == 2) {
					ss.mqPublishTopic = splits[0];
					ss.mqSubscribeTopic = splits[1];
				}
				cmdCallback(cb, true);
			}});
	}

	public boolean sycCmdSet_MQTOPIC(String sockId) {
		cmdSet_MQTOPIC(new Callback(){
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}});
		
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Defaults substituted by cmdSet_MQTOPIC for blank topics; the %IMEI text is sent to the
	 * module as written.
	 */
	public static String DefaultMQPublishTopic = "%IMEI/up";
	public static String DefaultMQSubscribeTopic = "%IMEI/down";

	public void cmdSet_MQTOPIC(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		SockSetup ss = device.findSockSetup("A");
		if (ss == null) {
			return;
		}
		
		// Blank topics are replaced by the defaults, and the defaults remain stored in socket A
		// after the call.
		if (EUtil.isBlank(ss.mqPublishTopic))
			ss.mqPublishTopic = DefaultMQPublishTopic;
		if (EUtil.isBlank(ss.mqSubscribeTopic))
			ss.mqSubscribeTopic = DefaultMQSubscribeTopic;
		
		String cmd = "AT+MQTOPIC=" + ss.mqPublishTopic + "," + ss.mqSubscribeTopic + "\n";
		ELog.Log(1, "SEND:" + cmd);

		ELog.addCmdFile(cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				cmdCallback(cb, true);
			}});
	}

	/**** "AT+ACCESS=" ****/

	public boolean sycCmdGet_ACCESS() {
		cmdGet_ACCESS(new Callback(){
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}});
		
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Parses the whole reply as the access mode number for an ALI-IOT socket A.
	 */
	public void cmdGet_ACCESS(final Callback cb) {
		
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+ACCESS\n";
		ELog.Log(1, "SEND:" + cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				if (strRpl.indexOf("+ERR") >= 0){
					cmdCallback(cb, true);
					return;
				}
				
				SockSetup ss = device.findSockSetup("A");
				if (ss == null || !ss.protocol.equals("ALI-IOT")) {
					cmdCallback(cb, true);
					return;
				}
				
				ss.accessMode = EUtil.strToi(strRpl);
				cmdCallback(cb, true);
			}});
	}

	public boolean sycCmdSet_ACCESS(String sockId) {
		cmdSet_ACCESS(new Callback(){
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}});
		
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Sends accessMode as a decimal number.
	 */
	public void cmdSet_ACCESS(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		SockSetup ss = device.findSockSetup("A");
		if (ss == null) {
			return;
		}
		
		String cmd = "AT+ACCESS=" + ss.accessMode + "\n";
		ELog.Log(1, "SEND:" + cmd);

		ELog.addCmdFile(cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				cmdCallback(cb, true);
			}});
	}

	/**** "AT+MQLOGIN=" ****/
	
	public boolean sycCmdGet_MQLOGIN() {
		cmdGet_MQLOGIN(new Callback(){
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}});
		
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	public void cmdGet_MQLOGIN(final Callback cb) {
		
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+MQLOGIN\n";
		ELog.Log(1, "SEND:" + cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new DeviceSerialClosure87(this, cb));
	}

	public boolean sycCmdSet_MQLOGIN(String sockId) {
		cmdSet_MQLOGIN(new DeviceSerialClosure88(this));
		
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Sends mqUser and mqPasswd from socket A, comma-separated.
	 */
	public void cmdSet_MQLOGIN(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		SockSetup ss = device.findSockSetup("A");
		if (ss == null) {
			return;
		}
		
		String cmd = "AT+MQLOGIN=" + ss.mqUser + "," + ss.mqPasswd + "\n";
		// the password is masked in the log
		ELog.Log(1, "SEND:AT+MQLOGIN=" + ss.mqUser + ",******\n");

		ELog.addCmdFile(cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				cmdCallback(cb, true);
			}});
	}
	
	/**** "AT+MQID=" ****/
	
	public boolean sycCmdGet_MQID() {
		cmdGet_MQID(new DeviceSerialClosure90(this));
		
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Stores the whole reply as the MQTT client id when socket A is MQTT.
	 */
	public void cmdGet_MQID(final Callback cb) {
		
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+MQID\n";
		ELog.Log(1, "SEND:" + cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				if (strRpl.indexOf("+ERR") >= 0){
					cmdCallback(cb, true);
					return;
				}
				
				SockSetup ss = device.findSockSetup("A");
				if (ss == null || !ss.protocol.equals("MQTT")) {
					cmdCallback(cb, true);
					return;
				}
				
				ss.mqClientID = strRpl;
				cmdCallback(cb, true);
			}});
	}
	
	public boolean sycCmdSet_MQID(String sockId) {
		cmdSet_MQID(new Callback(){
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}});
		
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Used when mqClientID is blank; cmdSet_MQID writes it into socket A before sending.
	 */
	public static String DefaultMQClientID = "%IMEI";
	
	public void cmdSet_MQID(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		SockSetup ss = device.findSockSetup("A");
		if (ss == null) {
			return;
		}
		
		if (EUtil.isBlank(ss.mqClientID))
			ss.mqClientID = DefaultMQClientID;
		
		String cmd = "AT+MQID=" + ss.mqClientID + "\n";
		ELog.Log(1, "SEND:" + cmd);

		ELog.addCmdFile(cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				cmdCallback(cb, true);
			}});
	}
	
	/**** "AT+TOPIC=" ****/
	
	
	public boolean sycCmdGet_TOPIC() {
		cmdGet_TOPIC(new Callback(){

			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}});
			
			
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Reads upload and download topics for an ALI-IOT socket A; only a two-field reply updates
	 * them.
	 */
	public void cmdGet_TOPIC(final Callback cb) {
		
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+TOPIC\n";
		ELog.Log(1, "SEND:" + cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				if (strRpl.indexOf("+ERR") >= 0){
					cmdCallback(cb, true);
					return;
				}
				
				SockSetup ss = device.findSockSetup("A");
				if (ss == null || !ss.protocol.equals("ALI-IOT")) {
					cmdCallback(cb, true);
					return;
				}
				
				String[] splits = strRpl.split(",");
				if (splits.length == 2) {
					ss.uploadTopic = splits[0];
					ss.downTopic = splits[1];
				}
				cmdCallback(cb, true);
			}});
	}
	
	public boolean sycCmdSet_TOPIC(String sockId) {
		cmdSet_TOPIC(new Callback(){

			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}});
		
			
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Defaults containing $PRODUCT_KEY$ and $DEVICE_NAME$ markers, sent unchanged when socket A
	 * has blank topics.
	 */
	public static String DefaultUploadTopic = "/$PRODUCT_KEY$/$DEVICE_NAME$/user/update";
	public static String DefaultDownTopic = "/$PRODUCT_KEY$/$DEVICE_NAME$/user/get";

	public void cmdSet_TOPIC(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		SockSetup ss = device.findSockSetup("A");
		if (ss == null) {
			return;
		}
		
		if (EUtil.isBlank(ss.uploadTopic))
			ss.uploadTopic = DefaultUploadTopic;
		if (EUtil.isBlank(ss.downTopic))
			ss.downTopic = DefaultDownTopic;
		
		String cmd = "AT+TOPIC=" + ss.uploadTopic + "," + ss.downTopic + "\n";
		ELog.Log(1, "SEND:" + cmd);

		ELog.addCmdFile(cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				cmdCallback(cb, true);
			}});
	}
	
	
	/**** "AT+DEVICE=" ****/
	
	public boolean sycCmdGet_DEVICE() {
		cmdGet_DEVICE(new Callback(){

			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}});
			
			
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Reads device name and secret for an ALI-IOT socket A from a two-field reply; other counts
	 * change nothing and still succeed.
	 */
	public void cmdGet_DEVICE(final Callback cb) {
		
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+DEVICE\n";
		ELog.Log(1, "SEND:" + cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				if (strRpl.indexOf("+ERR") >= 0){
					cmdCallback(cb, true);
					return;
				}
				
				SockSetup ss = device.findSockSetup("A");
				if (ss == null || !ss.protocol.equals("ALI-IOT")) {
					cmdCallback(cb, true);
					return;
				}
				
				String[] splits = strRpl.split(",");
				if (splits.length == 2) {
					ss.deviceName = splits[0];
					ss.deviceSecret = splits[1];
				}
				cmdCallback(cb, true);
			}});
	}
	
	public boolean sycCmdSet_DEVICE(String sockId) {
		cmdSet_DEVICE(new Callback(){

			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}});
		
			
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Sends deviceName and deviceSecret from socket A, comma-separated.
	 */
	public void cmdSet_DEVICE(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		SockSetup ss = device.findSockSetup("A");
		if (ss == null) {
			return;
		}
		
		String cmd = "AT+DEVICE=" + ss.deviceName + "," + ss.deviceSecret + "\n";
		// the device secret is masked in the log
		ELog.Log(1, "SEND:AT+DEVICE=" + ss.deviceName + ",******\n");

		ELog.addCmdFile(cmd);
		
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		
		itf.uartRead(6, new SerialReadCB(){
			@Override
			public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;

				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				
				cmdCallback(cb, true);
			}});
	}
	
	/***** "AT+PRODUCT=" *****/
	
	public boolean sycCmdGet_PRODUCT() {
		cmdGet_PRODUCT(new DeviceSerialClosure102(this));
		
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	//----------------------------------------------------------------------
	//  Serial port : Product key, set only for A module
	//----------------------------------------------------------------------

	public void cmdGet_PRODUCT(final Callback cb) {
		// Reads the product key; reply handling is given to a DeviceSerialClosure103 object built
		// from this instance and cb.
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+PRODUCT\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new DeviceSerialClosure103(this, cb));
	}
	
	public boolean sycCmdSet_PRODUCT(String sockId) {
		cmdSet_PRODUCT(new Callback() { 
			@Override public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Sends socket A's productKey; any valid or +ERR reply reports true.
	 */
	public void cmdSet_PRODUCT(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		SockSetup sockX = device.findSockSetup("A");
		if (sockX == null) return;
		
		String cmd = "AT+PRODUCT=" + sockX.productKey + "\n";
		ELog.Log(1, "SEND:"+cmd);
		ELog.addCmdFile(cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String retStr = checkRpl(buffer, true);
				if (retStr == null)
					cmdCallback(cb, false);
				else
					cmdCallback(cb, true);
			}
		});
	}

	//----------------------------------------------------------------------
	//  Serial port : Gap time of UART port
	//----------------------------------------------------------------------

	public boolean sycCmdGet_UARTTM(final int serialId) {
		cmdGet_UARTTM(serialId, new DeviceSerialClosure106(this));
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Reads the UART gap time into uartSetup[serialId-1]; "1,50" stores 50, and other field counts
	 * fail.
	 */
	public void cmdGet_UARTTM(final int serialId, final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+UARTTM="+serialId+"\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String retStr = checkRpl(buffer, true);
				if (retStr == null)
					cmdCallback(cb, false);
				else if (retStr.indexOf("+ERR") >= 0)
					cmdCallback(cb, true);
				else {
					String pStr[] = retStr.split(",");
					if (pStr.length == 2) {
						device.uartSetup[serialId-1].gapTime = EUtil.strToi(pStr[1]); 
						cmdCallback(cb, true);
					} else
						cmdCallback(cb, false);
				}
			}
		});
	}
	
	/**
	 * Sends "AT+UARTTM=<id>,<gapTime>"; serialId must be 1 or 2 for the array index.
	 */
	public void cmdSet_UARTTM(final int serialId, final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+UARTTM=" + serialId + "," + device.uartSetup[serialId-1].gapTime + "\n";
		
		ELog.Log(1, "SEND:"+cmd);
		ELog.addCmdFile(cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String retStr = checkRpl(buffer, true);
				if (retStr == null)
					cmdCallback(cb, false);
				else
					cmdCallback(cb, true);
			}
		});
	}
	
	//----------------------------------------------------------------------
	//  Serial port : Modbus perperty of UART port
	//----------------------------------------------------------------------

	public boolean sycCmdGet_MODBUS(final int serialId) {
		cmdGet_MODBUS(serialId, new Callback() { 
			@Override public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * "1,on" marks the UART protocol as Modbus, and any other two-field value as NONE.
	 */
	public void cmdGet_MODBUS(final int serialId, final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+MODBUS="+serialId+"\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String retStr = checkRpl(buffer, true);
				if (retStr == null)
					cmdCallback(cb, false);
				else if (retStr.indexOf("+ERR") >= 0)
					cmdCallback(cb, true);
				else {
					String pStr[] = retStr.split(",");
					if (pStr.length == 2) {
						device.uartSetup[serialId-1].proto = pStr[1].equalsIgnoreCase("on") ? "Modbus" : "NONE";
						cmdCallback(cb, true);
					} else
						cmdCallback(cb, false);
				}
			}
		});
	}
	
	public boolean sycCmdSet_MODBUS(final int serialId) {
		cmdSet_MODBUS(serialId, new Callback() { 
			@Override public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Only a proto equal to Modbus, ignoring case, sends on; every other value sends off.
	 */
	public void cmdSet_MODBUS(final int serialId, final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+MODBUS=" + serialId + ",";
		if(device.uartSetup[serialId-1].proto.equalsIgnoreCase("Modbus"))
			cmd += "on\n";
		else
			cmd += "off\n";

		ELog.Log(1, "SEND:"+cmd);
		ELog.addCmdFile(cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String retStr = checkRpl(buffer, true);
				if (retStr == null)
					cmdCallback(cb, false);
				else
					cmdCallback(cb, true);
			}
		});
	}


	//----------------------------------------------------------------------
	//  Serial port : UART Parametrs setup
	//----------------------------------------------------------------------

	public boolean sycCmdGet_UART(final int serialId) {
		cmdGet_UART(serialId, new Callback() { 
			@Override public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Reads UART parameters; the reply is parsed by a DeviceSerialClosure114 object given this
	 * instance, cb and serialId.
	 */
	public void cmdGet_UART(final int serialId, final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+UART="+serialId+"\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new DeviceSerialClosure114(this, cb, serialId));
	}
	
	public boolean sycCmdSet_UART(final int serialId) {
		cmdSet_UART(serialId, new Callback() { 
			@Override public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Builds id,baudrate,databits,stopbits,parity,flow, e.g. "AT+UART=1,115200,8,1,NONE,NFC".
	 * FlowCtrl maps to FC, Half-Duplex to HD and anything else to NFC.
	 */
	public void cmdSet_UART(final int serialId, final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+UART=";
		cmd += serialId + ",";
		cmd += device.uartSetup[serialId-1].baudrate + ",";			
		cmd += device.uartSetup[serialId-1].databits + ",";		
		cmd += device.uartSetup[serialId-1].stopbits + ",";		
		cmd += device.uartSetup[serialId-1].parity   + ",";		
		if(device.uartSetup[serialId-1].flowCtrl.equalsIgnoreCase("FlowCtrl"))
			cmd += "FC" + "\n";
		else if(device.uartSetup[serialId-1].flowCtrl.equalsIgnoreCase("Half-Duplex"))
			cmd += "HD" + "\n";
		else
			cmd += "NFC" + "\n";
		
		ELog.Log(1, "SEND:"+cmd);
		ELog.addCmdFile(cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String retStr = checkRpl(buffer, true);
				if (retStr == null)
					cmdCallback(cb, false);
				else
					cmdCallback(cb, true);
			}
		});
	}


	//----------------------------------------------------------------------
	//  Serial port : Product configuration protect status
	//----------------------------------------------------------------------

	public boolean sycCmdGet_PCT() {
		cmdGet_PCT(new Callback() { 
			@Override public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * The whole reply decides the flag: exactly "on", in any case, means protected.
	 */
	public void cmdGet_PCT(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+PCT\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String retStr = checkRpl(buffer, true);
				if (retStr == null)
					cmdCallback(cb, false);
				else if (retStr.indexOf("+ERR") >= 0)
					cmdCallback(cb, true);
				else {
					device.status.cfgProtected = retStr.equalsIgnoreCase("on") ? true : false;
					cmdCallback(cb, true);
				}
			}
		});
	}

	//----------------------------------------------------------------------
	//  Serial port : FCLR
	//----------------------------------------------------------------------
	
	public void cmd_FCLR(final Callback cb) {
		// Reports true whatever the reply and clears inCmd, so sycGetinCmd will redo the handshake
		// afterwards.
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+FCLR\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				inCmd = false;
				cmdCallback(cb, true);
			}
		});
	}

	//----------------------------------------------------------------------
	//  Serial port : CFGTF
	//----------------------------------------------------------------------
	
	public void cmd_CFGTF(final Callback cb) {
		// Like FCLR, the reply is not checked, but inCmd is left as it was.
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+CFGTF\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				cmdCallback(cb, true);
			}
		});
	}

	//----------------------------------------------------------------------
	//  Serial port : RELD
	//----------------------------------------------------------------------

	public void cmd_RELD(final Callback cb) {
		// The reply is ignored; true is reported and inCmd cleared.
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+RELD\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {				
				isBusy = false;
				inCmd = false;
				cmdCallback(cb, true);
			}
		});
	}
	
	//----------------------------------------------------------------------
	//  Serial port : Reboot system
	//----------------------------------------------------------------------

	public void cmd_Z(final Callback cb) {
		// No read is started and isBusy is not raised, so cb is used only if cmdSendCheck refuses
		// the command.
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+Z\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		// we don't expect any respond here ...
	}
	
	//----------------------------------------------------------------------
	//  Serial port : Leave command mode
	//----------------------------------------------------------------------

	public void cmd_ENTM(final Callback cb) {
		// The reply is ignored; inCmd is cleared and true reported, so the next sycGetinCmd
		// repeats the handshake.
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+ENTM\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				inCmd = false;
				cmdCallback(cb, true);
			}
		});
	}

	//----------------------------------------------------------------------
	//  Serial port : Get firmware version
	//----------------------------------------------------------------------

	public boolean sycCmdGet_VER() {
		cmdGet_VER(new Callback() { 
			@Override public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Stores the firmware version text from the reply.
	 */
	public void cmdGet_VER(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+VER\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String retStr = checkRpl(buffer, true);
				if (retStr == null)
					cmdCallback(cb, false);
				else if (retStr.indexOf("+ERR") >= 0)
					cmdCallback(cb, true);
				else {
					device.status.swVer = retStr;
					cmdCallback(cb, true);
				}
			}
		});
	}

	//----------------------------------------------------------------------
	//  Serial port : Get APP version
	//----------------------------------------------------------------------

	public boolean sycCmdGet_APPVER() {
		cmdGet_APPVER(new Callback() { 
			@Override public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * An invalid reply clears appVer and still reports true, whereas VER reports false.
	 */
	public void cmdGet_APPVER(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+APPVER\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String retStr = checkRpl(buffer, true);
				if (retStr == null) {		
					device.status.appVer = "";
					cmdCallback(cb, true);
				} else if (retStr.indexOf("+ERR") >= 0)
					cmdCallback(cb, true);
				else {				
					device.status.appVer = retStr;
					cmdCallback(cb, true);
				}
			}
		});
	}

	//----------------------------------------------------------------------
	//  Serial port : Get device sleep time
	//----------------------------------------------------------------------

	public boolean sycCmdGet_SLEEPTM() {
		cmdGet_SLEEPTM(new Callback() { 
			@Override public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	/**
	 * Parses the whole reply as the sleep time number.
	 */
	public void cmdGet_SLEEPTM(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf serialItf  = SerialItf.sharedInstance();
		String cmd = "AT+SLEEPTM\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		serialItf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		serialItf.uartRead(6, new SerialReadCB() {
			@Override public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String retStr = checkRpl(buffer, true);
				if (retStr == null) 
					cmdCallback(cb, false);
				else if (retStr.indexOf("+ERR") >= 0) 
					cmdCallback(cb, true);
				else {
					device.sysSetup.sleepTime = EUtil.strToi(retStr);
					cmdCallback(cb, true);
				}
			}
		});
	}
	
	//----------------------------------------------------------------------
	//  Serial port : Set device sleep time
	//----------------------------------------------------------------------

	public boolean sycCmdSet_SLEEPTM() {
		cmdSet_SLEEPTM(new Callback() { 
			@Override public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	
	/**
	 * Sends the stored sleepTime as a decimal number.
	 */
	public void cmdSet_SLEEPTM(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+SLEEPTM=" + device.sysSetup.sleepTime + "\n";
		
		ELog.Log(1, "SEND:"+ cmd);
		ELog.addCmdFile(cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer,true);
				if (strRpl == null) {
					cmdCallback(cb, false);
				}else {
					cmdCallback(cb, true);
				}
			}
		});
	}
	
	public boolean sycCmdGet_SLEEP() {
		
		cmdGet_SLEEP(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}

	/**
	 * sleepEn is true only for a reply of exactly "on", in any case.
	 */
	public void cmdGet_SLEEP(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+SLEEP\n";
		
		ELog.Log(1, "SEND:"+ cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer,true);
				if (strRpl == null) {
					cmdCallback(cb, false);
				}else if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
				}else {
					device.sysSetup.sleepEn = strRpl.equalsIgnoreCase("on");
					cmdCallback(cb, true);
				}
			}
		});
	}
	
	public boolean sycCmdSet_SLEEP() {
		
		cmdSet_SLEEP(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}
	
	public void cmdSet_SLEEP(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		
		// Writes the boolean back as on or off.
		String cmd = "AT+SLEEP=" + (device.sysSetup.sleepEn?"on":"off") + "\n";
		
		ELog.Log(1, "SEND:"+cmd);
		ELog.addCmdFile(cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6,new SerialReadCB() {
			
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				
				String strRpl = checkRpl(buffer,true);
				
				if (strRpl == null) {
					cmdCallback(cb, false);
				} else
					cmdCallback(cb, true);
			} 
		});
	}
	
	public boolean sycCmdGet_WEL() {
		
		cmdGet_WEL(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}

	/**
	 * Stores the welcome text verbatim.
	 */
	public void cmdGet_WEL(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+WEL\n";
		
		ELog.Log(1, "SEND:"+ cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer,true);
				if (strRpl == null) {
					cmdCallback(cb, false);
				}else if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
				}else {
					
					device.sysSetup.welCome = strRpl;
					cmdCallback(cb, true);
				}
			}
		});
	}
	
	public boolean sycCmdSet_WEL() {
		
		cmdSet_WEL(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}
	
	public void cmdSet_WEL(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+WEL=" + device.sysSetup.welCome + "\n";
		
		ELog.Log(1, "SEND:"+cmd);
		ELog.addCmdFile(cmd);
		uartReadClean();
		// The byte array's own length is passed, so a text with multi-byte characters goes out
		// whole; most other commands pass cmd.length(), the character count.
		byte[] b = cmd.getBytes();
		itf.uartSend(b,b.length);
		isBusy = true;
		itf.uartRead(6,new SerialReadCB() {
			
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
					
				String strRpl = checkRpl(buffer,true);
				
				if (strRpl == null) {
					cmdCallback(cb, false);
				} else
					cmdCallback(cb, true);
			} 
		});
	}
	
	public boolean sycCmdGet_HOST() {
		
		cmdGet_HOST(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}

	/**
	 * Stores the host name verbatim.
	 */
	public void cmdGet_HOST(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+HOST\n";
		
		ELog.Log(1, "SEND:"+ cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer,true);
				if (strRpl == null) {
					cmdCallback(cb, false);
				}else if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
				}else {
					device.sysSetup.hostName = strRpl;
					cmdCallback(cb, true);
				}
			}
		});
	}
	
	public boolean sycCmdSet_HOST() {
		
		cmdSet_HOST(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}
	
	public void cmdSet_HOST(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+HOST=" + device.sysSetup.hostName + "\n";
		
		ELog.Log(1, "SEND:"+cmd);
		ELog.addCmdFile(cmd);
		uartReadClean();
		
		// Encoded as UTF-8 and sent by byte length; the reply goes to a DeviceSerialClosure142
		// object.
		byte[] b = EUtil.stringToByte(cmd, "utf-8");
		itf.uartSend(b,b.length);
		
		isBusy = true;
		itf.uartRead(6, new DeviceSerialClosure142(this, cb));
	}
	
	public boolean sycCmdGet_LOCATE() {
		
		cmdGet_LOCATE(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}
	
	/**
	 * Reads location entry 0. "0,lon,lat" stores longitude and latitude as floats. No valid reply
	 * still succeeds, but a reply without exactly three fields fails.
	 */
	public void cmdGet_LOCATE(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+LOCATE=0\n";
		
		ELog.Log(1, "SEND:"+ cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer,true);
				if (strRpl == null) {
					cmdCallback(cb, true);
				}else if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
				}else {
					String[] splits = strRpl.split(",");
					if (splits.length == 3) {
						device.sysSetup.longitude = EUtil.strTof(splits[1]);
						device.sysSetup.latitude = EUtil.strTof(splits[2]);
						
						cmdCallback(cb, true);
					}else
						cmdCallback(cb, false);
				}
			}
		});
	}
	
	public boolean sycCmdSet_LOCATE() {
		
		cmdSet_LOCATE(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
		
	public void cmdSet_LOCATE(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		// Coordinates are formatted with seven decimals, e.g. longitude 12.5 becomes "12.5000000",
		// using String.format with the default locale.
		String cmd = "AT+LOCATE=0," + String.format("%.07f", Double.valueOf(device.sysSetup.longitude)) + ","+
		String.format("%.07f", Double.valueOf(device.sysSetup.latitude)) + "\n";
		
		ELog.Log(1, "SEND:"+cmd);
		ELog.addCmdFile(cmd);
		uartReadClean();
		byte[] b = EUtil.stringToByte(cmd, "utf-8");
		itf.uartSend(b,b.length);
		
		isBusy = true;
		itf.uartRead(6, new DeviceSerialClosure146(this, cb));
	}
	
	public boolean sycCmdGet_PCID() {
		
		cmdGet_PCID(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}

	/**
	 * Stores the reply verbatim in status.custID.
	 */
	public void cmdGet_PCID(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+PCID\n";
		
		ELog.Log(1, "SEND:"+ cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer,true);
				if (strRpl == null) {
					cmdCallback(cb, false);
				}else if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
				}else {
					device.status.custID = strRpl;
					cmdCallback(cb, true);
				}
			}
		});
	}
	
	public boolean sycCmdGet_APN() {
		
		cmdGet_APN(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}
	
	public void cmdGet_APN(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+APN\n";
		
		ELog.Log(1, "SEND:"+ cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6, new DeviceSerialClosure150(this, cb));
	}
	
	public boolean sycCmdSet_APN() {
		
		cmdSet_APN(new DeviceSerialClosure151(this));
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}
	
	public void cmdSet_APN(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+APN=" + device.sysSetup.apn + ","+ device.sysSetup.apnUser + "," + device.sysSetup.apnPasswrod + "\n";
		
		// the APN password is masked in the log
		ELog.Log(1, "SEND:"+ "AT+APN=" + device.sysSetup.apn + ","+ device.sysSetup.apnUser + ",***\n");
		ELog.addCmdFile(cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6,new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
				} else
					cmdCallback(cb, true);
			} 
		});
	}
	
	public boolean sycCmdGet_SMSID() {
		
		cmdGet_SMSID(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}
	
	/**
	 * Two fields set smsId and smsStatus, and three also set smsPhone; any other count changes
	 * nothing but still succeeds.
	 */
	public void cmdGet_SMSID(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+SMSID\n";
		
		ELog.Log(1, "SEND:"+ cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer,true);
				if (strRpl == null) {
					cmdCallback(cb, false);
				}else if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
				}else {
					String[] splits = strRpl.split(",");
					if (splits.length == 2) {
						device.sysSetup.smsId = splits[0];	
						device.sysSetup.smsStatus =EUtil.strToi(splits[1]);
						
					}else if (splits.length == 3) {
						device.sysSetup.smsId = splits[0];	
						device.sysSetup.smsStatus =EUtil.strToi(splits[1]);
						device.sysSetup.smsPhone = splits[2];
					}
					cmdCallback(cb, true);
				}
			}
		});
	}
	
	public boolean sycCmdSet_SMSID() {
		
		cmdSet_SMSID(new DeviceSerialClosure155(this));
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}
	
	/**
	 * Sends smsId, smsStatus and smsPhone comma-separated; the reply goes to a
	 * DeviceSerialClosure156 object.
	 */
	public void cmdSet_SMSID(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+SMSID=" + device.sysSetup.smsId + "," + device.sysSetup.smsStatus +","+device.sysSetup.smsPhone+ "\n";
		
		ELog.Log(1, "SEND:"+cmd);
		ELog.addCmdFile(cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6, new DeviceSerialClosure156(this, cb));
	}
	
	public boolean sycCmdGet_GSMST() {
		
		cmdGet_GSMST(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}
	
	/**
	 * "Connect,25" sets gsmConnect true (exact word, any case) and gslq 25; other field counts
	 * fail.
	 */
	public void cmdGet_GSMST(final Callback cb) {
		if (!cmdSendCheck(cb))
			return;
		
		final SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+GSMST\n";
		ELog.Log(1, "SEND:"+ cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(),cmd.length());
		isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			
			@Override
			public void cb(int state, ByteBuffer buffer) {
				isBusy = false;
				String strRpl = checkRpl(buffer,true);
				if (strRpl == null) {
					cmdCallback(cb, false);
				}else if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
				}else {
					String[] paras = strRpl.split(",");
					if (paras.length == 2) {
						device.status.gsmConnect = paras[0].equalsIgnoreCase("Connect");
						device.status.gslq = EUtil.strToi(paras[1]);
						
						cmdCallback(cb, true);
					}else
						cmdCallback(cb, false);
				}
			}
		});
	}
	
	public boolean sycCmdGet_GVER() {
		
		cmdGet_GVER(new Callback() {
			
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		
		return sycCmdRet;
	}
	
	
	/**
	 * Reads the GSM version; parsing is done by a DeviceSerialClosure160 object holding this
	 * instance and cb.
	 */
	public void cmdGet_GVER(Callback cb) {
		if(!cmdSendCheck(cb)) return;		

		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+GVER\n";			
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		itf.uartRead(6, new DeviceSerialClosure160(this, cb));
	}
	
	//serial cmd : AT+UPGRADE
	public void cmd_UPGRADE(Callback cb) {
		// Starts an upgrade. The reply is not parsed with checkRpl, so any non-empty reply
		// succeeds, while an empty one also clears inCmd.
		if(!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+UPGRADE\n";			
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		itf.uartRead(6, (int state, ByteBuffer buffer)->{
			isBusy = false;
			if(null==buffer || 0==buffer.remaining()) {
				ELog.Log(0, "RECV:Failed!");
				inCmd = false;
				cmdCallback(cb, false);
				return;
			}
			
			String strRpl = EUtil.getString(buffer);
			strRpl=preProcess(strRpl);
			ELog.Log(1, "RECV:"+strRpl);
			cmdCallback(cb, true);
		});
	}
	
	//serial cmd : AT+SCRIPT=file
	public void cmd_SCRIPT_SET(Callback cb) {
		// Same reply handling as cmd_UPGRADE, for AT+SCRIPT=file.
		if(!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+SCRIPT=file\n";			
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		itf.uartRead(6, (int state, ByteBuffer buffer)->{
			isBusy = false;
			if(null==buffer || 0==buffer.remaining()) {
				ELog.Log(0, "RECV:Failed!");
				inCmd = false;
				cmdCallback(cb, false);
				return;
			}
			
			String strRpl = EUtil.getString(buffer);
			strRpl=preProcess(strRpl);
			ELog.Log(1, "RECV:"+strRpl);
			cmdCallback(cb, true);
		});
	}
	
	/**
	 * Progress reported by the module during cmd_GOTA: -1 means failure and 100 done.
	 */
	int gota_progress = 0;
	/**
	 * Progress bar updated from the read callbacks in cmd_GOTA; it must be set through
	 * setProgressGuart before cmd_GOTA receives a progress or +ok reply.
	 */
	JProgressBar progressGuart;
	public void setProgressGuart(JProgressBar progress) {
		progressGuart = progress;
	}
	/**
	 * Blocking firmware download. Sends AT+GOTA=<url>, then loops, reading one reply at a time
	 * with timeout 60 and waiting on sycCmdSem, until progress reaches 100 or turns negative.
	 * isBusy stays true for the whole loop, so other commands are refused meanwhile.
	 */
	public void cmd_GOTA(String url,Callback cb) {
		if(!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+GOTA="+url+"\n";			
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		gota_progress = 0;
		while(gota_progress>=0&&gota_progress<100) {
			itf.uartRead(60, (int state, ByteBuffer buffer)->{				
				if(null==buffer || 0==buffer.remaining()) {
					gota_progress = -1;
				}
				else {
					String strRpl = EUtil.getString(buffer);
					ELog.Log(1, "RECV:"+strRpl);
					// "GOTA:45\r\n" yields progress 45, taken from the text after the marker up to
					// the line break. A reply with +ok instead means finished, and any other text,
					// like an empty read, aborts with -1.
					int idx = strRpl.indexOf("GOTA:");
					if(idx>=0) {
						strRpl=strRpl.substring(idx+5);
						idx = strRpl.indexOf("\r\n");
						if(idx>0) {
					    	System.out.println("IDX>0");
					    	strRpl=strRpl.substring(0, idx);   	
					    }
						gota_progress = EUtil.strToi(strRpl);
						progressGuart.setValue(gota_progress);
					}
					else if(strRpl.indexOf("+ok")>=0) {
						gota_progress = 100;
						progressGuart.setValue(gota_progress);
					}
					else {
						gota_progress = -1;
					}
				}
				// Releasing here lets the doLock below return, so each turn of the loop consumes
				// exactly one reply.
				doUnlock(sycCmdSem);
			});
			doLock(sycCmdSem);
			hdDelay();
		}
		// Only a progress of exactly 100 reports success.
		isBusy = false;
		
		if(gota_progress==100)
			cmdCallback(cb, true);
		else
			cmdCallback(cb, false);
	}

	/**
	 * Turns a reply buffer into the value after "+ok=", or null when nothing usable arrived. With
	 * isRead true, any "+ERR" yields "+ERR", which callers treat as success. Example:
	 * "junk+ok=ABC\r\n" is cut by preProcess to "+ok=ABC\r\n", passes the prefix check, and loses
	 * its line breaks to return "ABC".
	 */
	final String checkRpl(ByteBuffer buffer, boolean isRead) {
		if(null==buffer || 0==buffer.remaining()) {
			ELog.Log(0, "RECV:Failed!");
			return null;
		}
		
		String strRpl = EUtil.getString(buffer);
		strRpl=preProcess(strRpl);
		ELog.Log(1, "RECV:"+strRpl);
		String str="";
		// isRead picks the expected prefix: "+ok=" for value replies, plain "+ok" otherwise; every
		// caller here passes true.
		if(isRead) {
			if(strRpl.indexOf("+ERR")>=0){
				return "+ERR";
			} 
			else {
				str="+ok=";
			}
		}
		else {
			str="+ok";
		} 
			
		// The reply must start with the prefix and be at least four characters longer than it,
		// counting trailing line breaks; "+ok=on\r\n" has 8 characters and just passes.
		if(strRpl.length()<(str.length()+4) || !strRpl.substring(0, str.length()).equals(str)) {
			return null;
		}
		
		int hidx = strRpl.indexOf(str)+str.length();
		int tidx = strRpl.length();
		// strip trailing line breaks
		for(int i=tidx;i>=0;i--) {
			char tl = strRpl.charAt(i-1);
			if(tl=='\n'||tl=='\r') {
				tidx--;
			}
			else {
				break;
			}
		}
		// A reply made only of the prefix and line breaks yields an empty string.
		if(hidx>tidx)
			return "";
		
		String ret=strRpl.substring(hidx,tidx);
		if(null==ret) ret="";
		return ret;
	}
	
	/**
	 * Outcome of checkDevice: 0 when command mode was not reached, 1 when it was, and -1 when
	 * cmdGetinCmd saw EPORT in a reply.
	 */
	int checkDeviceOK = 0;
	/**
	 * Blocks until the handshake callback releases sycCmdSem and returns the code left behind. The
	 * reset to 0 must come first because cmdGetinCmd may write -1 before the callback runs.
	 */
	public int checkDevice() {
		checkDeviceOK = 0;
		cmdGetinCmd((boolean ret)->{
			if(ret) checkDeviceOK = 1;
			doUnlock(sycCmdSem);
		});
		doLock(sycCmdSem);
		hdDelay();
		return checkDeviceOK;
	}
	
	/**
	 * Runs the handshake only when not already in command mode, and returns inCmd afterwards
	 * rather than the callback result.
	 */
	public boolean sycGetinCmd() {
		if(false==inCmd) {
			cmdGetinCmd((boolean state)->{
				doUnlock(sycCmdSem);
			});
			doLock(sycCmdSem);
		}
		return inCmd;		
	}
	
	/**
	 * Command-mode handshake that sends "+++". A reply "a" is answered with "a", and a following
	 * "+ok" sets inCmd. An echoed "+++" is followed by a newline, and command mode is assumed
	 * unless the answer mentions EPORT. Silence falls through to checkEchoCmdMode. The "a" and
	 * "+++" paths finish with cmdEcho, whose result reaches cb.
	 */
	public void cmdGetinCmd(Callback cb) {
		if(!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "+++";			
		ELog.Log(1, "SEND:"+cmd);
		// Unlike the AT commands, the handshake uses the 500 clean-up and uartReadMS with 1000.
		uartReadCleanFast();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		itf.uartReadMS(1000, (int state, ByteBuffer buffer)->{
			isBusy = false;
			if(null==buffer || 0==buffer.remaining()) {
				checkEchoCmdMode(cb);
			}
			else {
				String strRpl = EUtil.getString(buffer);
				ELog.Log(1, "RECV:"+strRpl);
				if(strRpl.equals("a")) {
					// The module answers "+++" with "a"; send "a" back to enter command mode
					String cmd1 = "a";
					ELog.Log(1, "SEND:"+cmd1);
					itf.uartSend(cmd1.getBytes(), cmd1.length());
					isBusy = true;
					itf.uartReadMS(1000, (int state1, ByteBuffer buffer1)->{
						isBusy = false;
						if(null==buffer1 || 0==buffer1.remaining()) {
							ELog.Log(0, "RPL:Failed!");
							cmdCallback(cb, false);
						} else {
							String strRpl1 = EUtil.getString(buffer1);
							ELog.Log(1, "RECV:"+strRpl1);
							if(strRpl1.length()<3||!strRpl1.substring(0, 3).equals("+ok")) {
								cmdCallback(cb, false);
							} else {
								inCmd = true;
								cmdEcho(cb);
							}
						}
					});
				} else if(strRpl.equals("+++")) {
					ELog.Log(0, "reply +++!");
					String cmd1 = "\n";
					itf.uartSend(cmd1.getBytes(), cmd1.length());
					isBusy = true;
					itf.uartReadMS(1000, (state1, buffer1)->{
						isBusy = false;
						boolean isEport = false;
						if(null!=buffer1 && 0!=buffer1.remaining()) {
							String strRpl1 = EUtil.getString(buffer1);
							ELog.Log(1, "RECV:"+strRpl1);
							
							// EPORT in the answer sets checkDeviceOK to -1 and fails the handshake
							// instead of entering command mode.
							if(strRpl1.indexOf("EPORT")>=0) {
								checkDeviceOK = -1;
								isEport = true;
								cmdCallback(cb, false);
							}
						}
						if(!isEport) {
							inCmd = true;
							cmdEcho(cb);
						}
					});
				} else if(strRpl.indexOf("EPORT")>=0) {
					checkDeviceOK = -1;
					cmdCallback(cb, false);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}
	/**
	 * Sends AT+E and succeeds when the reply, after preProcess, starts with +ok; an empty reply
	 * also clears inCmd.
	 */
	public void cmdEcho(Callback cb) {
		if(!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+E\n";			
		ELog.Log(1, "SEND:"+cmd);
		uartReadCleanFast();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		itf.uartReadMS(2000, (int state, ByteBuffer buffer)->{
			isBusy = false;
			if(null==buffer || 0==buffer.remaining()) {
				ELog.Log(0, "RECV:Failed!");
				inCmd = false;
				cmdCallback(cb, false);
				return;
			}
			
			String strRpl = EUtil.getString(buffer);
			strRpl=preProcess(strRpl);
			ELog.Log(1, "RECV:"+strRpl);
			if(strRpl.length()<3||!strRpl.substring(0, 3).equals("+ok")) {
				cmdCallback(cb, false);
			} else {
				cmdCallback(cb, true);
			}
		});
	}
	
	/**
	 * Sync wrapper for cmdSend with the same semaphore hand-off as the other wrappers.
	 */
	public boolean sycCmdSend(String cmd) {
		cmdSend(cmd, (boolean state)-> {
			sycCmdRet = state;
			doUnlock(sycCmdSem);
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	
	
	/**
	 * Sends an arbitrary command with a newline appended. It does not call cmdSendCheck, and any
	 * non-empty reply counts as success.
	 */
	public void cmdSend(String cmd, Callback cb) {
		SerialItf itf = SerialItf.sharedInstance();

		cmd += "\n";
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		itf.uartRead(6, (int state, ByteBuffer buffer)->{
			isBusy = false;
			if(null==buffer || 0==buffer.remaining()) {
				ELog.Log(0, "RECV:Failed!");
				cmdCallback(cb, false);
				return;
			}
			
			String strRpl = EUtil.getString(buffer);
			ELog.Log(1, "RECV:"+strRpl);
			cmdCallback(cb, true);
		});
	}
	
	/**
	 * Fallback when +++ got no answer: sends a newline, waits 500 ms, and treats any reply as
	 * proof of command mode, setting inCmd.
	 */
	private void checkEchoCmdMode(Callback cb) {
		SerialItf itf = SerialItf.sharedInstance();
		
		uartReadCleanFast();
		itf.uartSend("\n".getBytes(), "\n".length());
		EUtil.sleep(500);
		isBusy = true;
		itf.uartReadMS(1000, (int state, ByteBuffer buffer)->{
			isBusy = false;
			if(null==buffer || 0==buffer.remaining()) {
				ELog.Log(0, "RECV:Failed!");
				cmdCallback(cb, false);
				return;
			}
			inCmd = true;
			cmdCallback(cb, true);
		});
	}
	
	
	/**
	 * Gate for the commands: refuses when the port is disconnected or a reply is still awaited. It
	 * calls cb with false itself, so a sync wrapper's doLock still gets its permit and returns
	 * false.
	 */
	private boolean cmdSendCheck(Callback cb) {
		SerialItf itf = SerialItf.sharedInstance();
		if(itf.isConnected()==false) {
			ELog.Log(0, "Uart is not connected!");
			cmdCallback(cb, false);
			return false;
		}
		if(isBusy==true) {
			ELog.Log(0, "Uart is busy!");
			cmdCallback(cb, false);
			return false;
		}
		
		return true;
	}

	public boolean sycCmdGet_FLSPARA() {
		cmdGet_FLSPARA((boolean state)-> {
			sycCmdRet = state;
			doUnlock(sycCmdSem);
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Reads the flash parameter table, sent as "+ok" followed by CRLF-separated key,type,value
	 * lines. Types 1 to 4 become KeyValue types 0 to 3 (int, string, string, boolean). For
	 * example, "vol,1,30" gives an int entry 30 and "en,4,0" a false boolean. Lines with another
	 * field count or type are skipped.
	 */
	public void cmdGet_FLSPARA(Callback cb) {
		// The list is replaced before the busy check, so even a refused call leaves kvList empty.
		kvList = new ArrayList<KeyValue>();
		
		if(!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "AT+FLSPARA\n";			
		ELog.Log(1, "SEND:"+cmd);
		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		isBusy = true;
		itf.uartRead(6, (int state, ByteBuffer buffer)->{
			isBusy = false;
			if(null==buffer || 0==buffer.remaining()) {
				ELog.Log(0, "RECV:Failed!");
				inCmd = false;
				cmdCallback(cb, false);
				return;
			}
			
			String strRpl = EUtil.getString(buffer);
			strRpl=preProcess(strRpl);
			ELog.Log(1, "RECV:"+strRpl);
			if(strRpl.length()<3||!strRpl.substring(0, 3).equals("+ok")) {
				cmdCallback(cb, false);
			} else {

				// reply: "+ok", then one "key,type,value" line per entry
				
				String[] splits = strRpl.split("\r\n");

				if(splits.length>0) {
					for(int i=0;i<splits.length;i++) {
						if(splits[i].equals("+ok"))
							continue;

						String[] kv = splits[i].split(",");
						if(kv.length==3) {
							if(kv[1].equals("1")) {
								KeyValue v = new KeyValue(kv[0], 0, EUtil.strToInt(kv[2]).intValue());
								kvList.add(v);
							} else if(kv[1].equals("2")) {
								KeyValue v = new KeyValue(kv[0], 1, kv[2]);
								kvList.add(v);
							} else if(kv[1].equals("3")) {
								KeyValue v = new KeyValue(kv[0], 2, kv[2]);
								kvList.add(v);
							} else if(kv[1].equals("4")) {
								KeyValue v = new KeyValue(kv[0], 3, kv[2].equals("0")? false:true);
								kvList.add(v);
							}
						}
					}
				}
				
				cmdCallback(cb, true);
			}
		});
	}

	public boolean sycCmdSet_FLSPARA(String key) {
		cmdSet_FLSPARA(key, (boolean state)-> {
			sycCmdRet = state;
			doUnlock(sycCmdSem);
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	/**
	 * Writes one entry back as key,type+1,value, e.g. an int entry vol=30 becomes
	 * "AT+FLSPARA=vol,1,30". A null key sends AT+FLSPARA=END instead. The reply is logged but not
	 * checked, and true is reported.
	 */
	public void cmdSet_FLSPARA(String key, Callback cb) {
		if(!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		// A null key ends a sequence of item writes.
		if(key==null) {
			//send end
			String cmd = "AT+FLSPARA=END\n";			
			ELog.Log(1, "SEND:"+cmd);
			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());
			isBusy = true;
			itf.uartRead(6, (int state, ByteBuffer buffer)->{
				isBusy = false;
				String strRpl = EUtil.getString(buffer);
				strRpl=preProcess(strRpl);
				ELog.Log(1, "RECV:"+strRpl);
				cmdCallback(cb, true);
			});
		} else {
			KeyValue kv = findKeyValue(key);
			if(kv!=null) {
				//send a item: AT+FLSPARA=key,type,value
				
				String cmd = "AT+FLSPARA="+kv.key+","+(kv.type+1)+",";
				if(kv.type==0) {
					cmd += kv.valueInt;
				} else if(kv.type==1||kv.type==2) {
					cmd += kv.valueStr;
				} else {
					// Boolean entries are sent as 1 or 0, matching the read side, where any value
					// other than "0" is true.
					cmd += kv.valueBool?"1":"0";
				}
				cmd+="\n";
								
				ELog.Log(1, "SEND:"+cmd);
				uartReadClean();
				itf.uartSend(cmd.getBytes(), cmd.length());
				isBusy = true;
				itf.uartRead(6, (int state, ByteBuffer buffer)->{
					isBusy = false;
					String strRpl = EUtil.getString(buffer);
					strRpl=preProcess(strRpl);
					ELog.Log(1, "RECV:"+strRpl);
					cmdCallback(cb, true);
				});
			}
		}
	}
	/**
	 * Zero-timeout read with no callback, issued right before each AT command is sent. The Fast
	 * variant below uses uartReadMS with 500 and serves the command-mode handshake.
	 */
	private void uartReadClean() {
		SerialItf itf = SerialItf.sharedInstance();
		itf.uartRead(0, null);
	}	
	private void uartReadCleanFast() {
		SerialItf itf = SerialItf.sharedInstance();
		itf.uartReadMS(500, null);
	}

	/**
	 * Null-safe callback invocation shared by all replies.
	 */
	final void cmdCallback(Callback cb, boolean state) {
		if(cb!=null) cb.cb(state);
	}
	/**
	 * Drops anything before the first "+ok", such as an echoed command. Text containing "+ERR" but
	 * no "+ok" is kept whole, and text with neither becomes empty, which checkRpl then rejects.
	 */
	private String preProcess(String strRpl) {
		// delete useless msg before "+ok"
		int pos = strRpl.indexOf("+ok");
		if(pos>=0) {
			strRpl=strRpl.substring(pos);
			return strRpl;
		}
		pos = strRpl.indexOf("+ERR");
		if(pos>=0)
			return strRpl;
		
		
		return "";
	}
	/**
	 * If interrupted, the stack trace is printed and the method returns without a permit, so the
	 * caller reads whatever sycCmdRet holds.
	 */
	private void doLock(Semaphore sem) {
        try {
			sem.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Releases one permit; called from command callbacks to wake the waiting sync wrapper.
	 */
	final void doUnlock(Semaphore sem) {
		sem.release();
	}
}
