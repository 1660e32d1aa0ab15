package iotservice.device.serial;

import common.Callback;
import iotservice.device.Device;
import iotservice.itf.serial.SerialItf;
import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import util.EUtil;

public class DeviceSerial {
	
	public Device device;
	
	boolean isBusy = false;
	
	boolean sycCmdRet = false;
	Semaphore sycCmdSem = null;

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
	
}
