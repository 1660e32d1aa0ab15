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
	public Device device;
	
	boolean sycCmdRet = false;
	Semaphore sycCmdSem = null;
	
	boolean isBusy = false;
	
	
	
	/**** "AT+WEBSOCKET=" ****/

	public void cmdSet_WEBSOCKET(final Callback cb) {
		
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		SockSetup ss = device.findSockSetup("A");
		if (ss == null) {
			return;
		}
		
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
	
	public static String DefaultMQPublishTopic = "%IMEI/up";
	public static String DefaultMQSubscribeTopic = "%IMEI/down";

	public void cmdSet_MQTOPIC(final Callback cb) {
		if (!cmdSendCheck(cb)) return;
		SerialItf itf = SerialItf.sharedInstance();
		
		SockSetup ss = device.findSockSetup("A");
		if (ss == null) {
			return;
		}
		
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

}
