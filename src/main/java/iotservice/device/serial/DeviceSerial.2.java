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

public class DeviceSerial
{
	public Device device;
	boolean isBusy = false;

	boolean sycCmdRet = false;
	Semaphore sycCmdSem = null;
	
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
  
  public void cmdSet_HEART(final String sockId, final Callback cb)
  {
    if (!cmdSendCheck(cb))
    {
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

}
