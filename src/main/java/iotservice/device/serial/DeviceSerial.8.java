package iotservice.device.serial;

import common.Callback;
import iotservice.itf.serial.SerialItf;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.swing.JProgressBar;

import util.EUtil;

public class DeviceSerial {
	boolean isBusy = false;
	boolean inCmd = false;
	public ArrayList<KeyValue> kvList = new ArrayList<KeyValue>();
	
	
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
	
	int gota_progress = 0;
	JProgressBar progressGuart;
	public void setProgressGuart(JProgressBar progress) {
		progressGuart = progress;
	}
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
				doUnlock(sycCmdSem);
			});
			doLock(sycCmdSem);
			hdDelay();
		}
		isBusy = false;
		
		if(gota_progress==100)
			cmdCallback(cb, true);
		else
			cmdCallback(cb, false);
	}

	final String checkRpl(ByteBuffer buffer, boolean isRead) {
		if(null==buffer || 0==buffer.remaining()) {
			ELog.Log(0, "RECV:Failed!");
			return null;
		}
		
		String strRpl = EUtil.getString(buffer);
		strRpl=preProcess(strRpl);
		ELog.Log(1, "RECV:"+strRpl);
		String str="";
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
		if(hidx>tidx)
			return "";
		
		String ret=strRpl.substring(hidx,tidx);
		if(null==ret) ret="";
		return ret;
	}
	
	int checkDeviceOK = 0;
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
	
	public boolean sycGetinCmd() {
		if(false==inCmd) {
			cmdGetinCmd((boolean state)->{
				doUnlock(sycCmdSem);
			});
			doLock(sycCmdSem);
		}
		return inCmd;		
	}
	
	public void cmdGetinCmd(Callback cb) {
		if(!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		String cmd = "+++";			
		ELog.Log(1, "SEND:"+cmd);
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
						if(null!=buffer1 && 0!=buffer1.remaining()) {
							String strRpl1 = EUtil.getString(buffer1);
							ELog.Log(1, "RECV:"+strRpl1);
							
							if(strRpl1.indexOf("EPORT")>=0) {
								checkDeviceOK = -1;
								cmdCallback(cb, false);
							}
						}
						if(checkDeviceOK!=-1) {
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
	
	boolean sycCmdRet = false;
	Semaphore sycCmdSem = null;
	public boolean sycCmdSend(String cmd) {
		cmdSend(cmd, (boolean state)-> {
			sycCmdRet = state;
			doUnlock(sycCmdSem);
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}
	
	
	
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
	
	public void cmdGet_FLSPARA(Callback cb) {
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
	
	public void cmdSet_FLSPARA(String key, Callback cb) {
		if(!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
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
	private void uartReadClean() {
		SerialItf itf = SerialItf.sharedInstance();
		itf.uartRead(0, null);
	}	
	private void uartReadCleanFast() {
		SerialItf itf = SerialItf.sharedInstance();
		itf.uartReadMS(500, null);
	}

	final void cmdCallback(Callback cb, boolean state) {
		if(cb!=null) cb.cb(state);
	}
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
	private void doLock(Semaphore sem) {
        try {
			sem.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	final void doUnlock(Semaphore sem) {
		sem.release();
	}
}
