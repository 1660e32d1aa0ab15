package iotservice.device.serial;

import common.Callback;
import iotservice.device.Device;
import iotservice.device.setup.SockSetup;
import iotservice.itf.serial.SerialItf;
import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import util.EUtil;

public class DeviceSerial {
	//----------------------------------------------------------------------
	//  Attributes
	//----------------------------------------------------------------------
	
	public Device device;
	
	/** When UART port is handling data */
	boolean isBusy = false;
	
	/** When it is configuration mode */
	boolean inCmd = false;
	
	/** Sycchronous command return value */
	boolean sycCmdRet = false;
	
	/** Semaphore for waiting command return */
	Semaphore sycCmdSem = null;
	
	//----------------------------------------------------------------------
	//  Serial port : Product key, set only for A module
	//----------------------------------------------------------------------

	public void cmdGet_PRODUCT(final Callback cb) {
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

}
