/*
 * Builds the JSON request that asks a device for its configuration and applies the device's reply
 * to the in-memory Device model. pack asks for the SYS, UART and SOCK sections, and also DEVICE
 * for Modbus-capable products; packModbus asks for DEVICE alone. parse applies whichever sections
 * the reply payload holds, and each private helper copies only the keys present onto a SysSetup,
 * UartSetup, SockSetup or new ModbusDev. System and existing socket setups are edited in place.
 * UART data goes through a fresh UartSetup, and Modbus devices are rebuilt and replace any entry
 * with the same name.
 */
package iotservice.device.jcmd;

import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.setup.PortForwardInfo;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SysSetup;
import iotservice.device.setup.UartSetup;
import iotservice.device.setup.modbus.ModbusAttr;
import iotservice.device.setup.modbus.ModbusDev;
import iotservice.device.setup.modbus.ModbusTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class JcmdGetConfig {
	/**
	 * The PL array lists the sections requested: for a Modbus-capable product it is
	 * ["SYS","UART","SOCK","DEVICE"], otherwise only the first three. Null is returned only when
	 * the JSON library throws JSONException.
	 */
	public static JcmdInfo pack(Device dev) {
		JSONObject jsonCmd = new JSONObject();
		try { 
			// The same cid value goes into the JSON "CID" field and into the JcmdInfo, so the two
			// always match; packModbus uses the same value.
			int cid = 10003;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);
			JSONArray jsonPL = new JSONArray();
			jsonPL.put("SYS");
			jsonPL.put("UART");
			jsonPL.put("SOCK");
			if (DevType.isSupportModbus(dev.status.productID)) {
				jsonPL.put("DEVICE");
			}
			jsonCmd.put("PL", jsonPL);
			JcmdInfo info = new JcmdInfo(cid, 0, jsonCmd.toString());
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Requests only the DEVICE section, for refreshing the Modbus configuration without the rest.
	 * It returns null before building anything when the product does not support Modbus, and also
	 * on JSONException.
	 */
	public static JcmdInfo packModbus(Device dev) {
		JSONObject jsonCmd = new JSONObject();
		try { 
			if (!DevType.isSupportModbus(dev.status.productID)) {
				return null;
			}
			int cid = 10003;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);
			JSONArray jsonPL = new JSONArray();
			jsonPL.put("DEVICE");
			jsonCmd.put("PL", jsonPL);
			JcmdInfo info = new JcmdInfo(cid, 0, jsonCmd.toString());
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sections are applied in a fixed order: SYS, UART, DEVICE, SOCK. A wrongly typed value makes
	 * a getX call throw JSONException to the caller, and any sections already processed stay
	 * applied. The JcmdInfo passed in is returned unchanged.
	 */
	public static JcmdInfo parse(JcmdInfo info, Device dev, JSONObject jsonPL) throws JSONException {
		/* 配置信息 */
		if (jsonPL.has("SYS")) {
			JSONObject jsonSys = jsonPL.getJSONObject("SYS");
			SysSetup sys = dev.sysSetup;
			cmdGetConfigSysSetupRsp(jsonSys, sys);
		}
		
		if (jsonPL.has("UART")) {
			JSONObject jsonUart = jsonPL.getJSONObject("UART");
			// A UART section without UartID is treated as UART 0.
			int uartNo = 0;
			if (jsonUart.has("UartID")) {
				uartNo = jsonUart.getInt("UartID");
			}
			// Parsing goes into a fresh object rather than into dev.uartSetup directly, so keys
			// the reply omits are not taken from the device's current UART values before the copy.
			UartSetup uart = new UartSetup();
			cmdGetConfigUartSetupRsp(jsonUart, uart);
			// A UartID at or beyond the array length is discarded; for example, with two UARTs,
			// UartID 2 changes nothing.
			if(dev.uartSetup.length > uartNo) {
				dev.uartSetup[uartNo].copy(uart);
			}
		}

		//配置modbus设备
		if (jsonPL.has("DEVICE")) {
			JSONArray jsonModbusDevArray = jsonPL.getJSONArray("DEVICE");
			int num = jsonModbusDevArray.length();
			for (int i = 0; i < num; i++) {
				JSONObject jsonModbusDev = jsonModbusDevArray.getJSONObject(i);
				// Entries without a name are skipped, because the name is the key used to find and
				// replace an existing device below.
				if (JcmdModDevConvert.hasName(jsonModbusDev)) {
					ModbusDev md = new ModbusDev();
					md.name = JcmdModDevConvert.getName(jsonModbusDev);
					md.port = JcmdModDevConvert.getPort(jsonModbusDev);
					md.devId = JcmdModDevConvert.getSlaveID(jsonModbusDev);
					if (JcmdModDevConvert.hasDataConfig(jsonModbusDev)) {
						JSONArray jsonModbusAttrArray = JcmdModDevConvert.getDataConfig(jsonModbusDev);
						md.setModbusAttrList(modbusAttrParse(jsonModbusAttrArray));
					}
					// trimAllModbusTask runs only after a task list was actually read from the
					// reply.
					if (JcmdModDevConvert.hasTaskConfig(jsonModbusDev)) {
						JSONArray jsonModbusTaskArray = JcmdModDevConvert.getTaskConfig(jsonModbusDev);
						md.taskList = modbusTaskParse(jsonModbusTaskArray);
						md.trimAllModbusTask();
					}
					// The old device with this name is removed before the new one is added, so
					// names stay unique and a replaced device moves to the end of the list.
					ModbusDev tmp = dev.findModbusDev(md.name);
					if (tmp != null) {
						dev.modbusDevList.remove(tmp);
					}
					dev.modbusDevList.add(md);
					
				}
			}
		}
		
		if (jsonPL.has("SOCK")) {
			JSONArray jsonSockArray = jsonPL.getJSONArray("SOCK");
			int num = jsonSockArray.length();
			for (int i = 0 ; i < num; i++) {
				// Each SOCK element must be a JSON object; any other element type fails the cast.
				JSONObject jsonSock = (JSONObject)jsonSockArray.get(i);
				if (jsonSock.has("Name")) {
					String name = jsonSock.getString("Name");
					// An existing setup with this name is updated in place, so keys absent from
					// the reply keep their previous values.
					SockSetup sock = dev.findSockSetup(name);
					if (sock != null) {
						cmdGetConfigSockSetupRsp(dev, jsonSock, sock);
					}
					else {
						// An unknown name gets a new setup built from the name and product ID,
						// which is filled from the reply and then registered with the device
						// through updateSockSetup.
						sock = new SockSetup(name, dev.status.productID);
						// 重新赋值，不是原来指向空
						cmdGetConfigSockSetupRsp(dev, jsonSock, sock);
						dev.updateSockSetup(sock);
					}
					// The setup is looked up again so that the route normalisation below acts on
					// the instance the device actually holds, whichever branch ran.
					sock = dev.findSockSetup(name);
					if (sock != null) {
						if (DevType.getUartNumber(dev.status.productID) > 1) {
							// On multi-UART products a bare "uart" route is rewritten to "uart0".
							// This is the counterpart of the single-UART rewrite of "uart1" to
							// "uart" in cmdGetConfigSockSetupRsp.
							if (sock.rout.equals("uart")) {
								sock.rout = "uart0";
							}
						}
					}
				}
			}
		} 
		return info;
	}
	
	/**
	 * Converts the DataConfig array into ModbusAttr objects and skips entries without a name. Each
	 * one goes through ModbusDev.insertModbusAttr instead of a plain add, so placement in the list
	 * is decided there.
	 */
	private static ArrayList<ModbusAttr> modbusAttrParse(JSONArray jsonModbusAttrArray) throws JSONException {
		ArrayList<ModbusAttr> attrList = new ArrayList<ModbusAttr>();
		for (int i = 0; i < jsonModbusAttrArray.length(); i++) {
			JSONObject jsonModbusAttr = jsonModbusAttrArray.getJSONObject(i);
			if (JcmdModDevConvert.hasName(jsonModbusAttr)) {
				ModbusAttr ma = new ModbusAttr();
				ma.name = JcmdModDevConvert.getName(jsonModbusAttr);
				ma.type = JcmdModDevConvert.getDataType(jsonModbusAttr);
				ma.byteOrder = JcmdModDevConvert.getByteOrder(jsonModbusAttr);
				ma.funcId = JcmdModDevConvert.getFunction(jsonModbusAttr);
				ma.registAddr = JcmdModDevConvert.getRegisterAddr(jsonModbusAttr);
				ma.registNum = JcmdModDevConvert.getNumOfRegister(jsonModbusAttr);
				ma.max = JcmdModDevConvert.getMax(jsonModbusAttr);
				ma.min = JcmdModDevConvert.getMin(jsonModbusAttr);
				ModbusDev.insertModbusAttr(attrList, ma);
			}
		}
		return attrList;
	}
	
	/**
	 * A task is kept only if it has a TID and a non-empty DataConfig array. For example, a task
	 * with TID 1 whose DataConfig is ["temp","hum"] yields attrs of length 2 in that order.
	 */
	private static ArrayList<ModbusTask> modbusTaskParse(JSONArray jsonModbusTaskArray) throws JSONException {
		ArrayList<ModbusTask> taskList = new ArrayList<ModbusTask>();
		for (int i = 0; i < jsonModbusTaskArray.length(); i++) {
			JSONObject jsonModbusTask = jsonModbusTaskArray.getJSONObject(i);
			if (JcmdModDevConvert.hasTID(jsonModbusTask) && JcmdModDevConvert.hasDataConfig(jsonModbusTask)) {
				JSONArray jsonAttr =JcmdModDevConvert. getDataConfig(jsonModbusTask);
				if (jsonAttr.length() > 0) {
					int attrNum = jsonAttr.length();
					ModbusTask mt = new ModbusTask();
					mt.taskId = JcmdModDevConvert.getTID(jsonModbusTask);
					mt.interval = JcmdModDevConvert.getInterval(jsonModbusTask);
					mt.attrs = new String[attrNum];
					for (int j = 0; j < attrNum; j++) {
						mt.attrs[j] = jsonAttr.getString(j);
					}
					taskList.add(mt);
				}
			}
		}
		return taskList;
	}
	
	/**
	 * Splits the raw header into lines. The first line must have at least three space-separated
	 * tokens, otherwise the setup is left untouched. For example, "POST /api HTTP/1.1\r\nHost: x"
	 * gives type "POST", path "/api", version "1.1" and httpOther "Host: x\r\n".
	 */
	private static void httpHeadParse(SockSetup sock, String strHead) {
		// <http_type> <path> HTTP/<version>\r\n<other>
		String[] lines = strHead.split("\r\n");
		// String.split drops trailing empty strings, so a header made only of "\r\n" produces an
		// empty array; this check guards against that.
		if (lines.length > 0) {
			String[] splits = lines[0].split(" ");
			if (splits.length >= 3) {
				sock.httpType = splits[0];
				sock.httpPath = splits[1];
				// Any version token that does not contain "1.0" becomes "1.1", so "HTTP/2" is also
				// stored as "1.1".
				if (splits[2].indexOf("1.0") < 0 ) {
					sock.httpVersion = "1.1";
				}
				else {
					sock.httpVersion = "1.0";
				}
				// httpOther is reset and rebuilt only when extra lines exist, and each line gets
				// its "\r\n" back. With a single-line header the previous httpOther is kept.
				if (lines.length > 1) {
					sock.httpOther = "";
					for (int i = 1; i < lines.length; i++) {
						sock.httpOther += lines[i] + "\r\n";
					}
				}
			}
		}
	}
	
	/**
	 * Copies each socket key that is present onto the given setup and leaves the fields of absent
	 * keys as they were. The integer flags (HeartBeatEn, DataTagEn, GPIO_EN) become true only for
	 * the value 1; any other number gives false.
	 */
	private static void cmdGetConfigSockSetupRsp(Device dev, JSONObject jsonSock, SockSetup sock) throws JSONException {
		if (jsonSock.has("Protocol")) {
			sock.protocol = jsonSock.getString("Protocol");
		}
		if (jsonSock.has("HttpHead")) {
			String strHead = jsonSock.getString("HttpHead");
			httpHeadParse(sock, strHead);
		}
		if (jsonSock.has("Server")) sock.servAddress = jsonSock.getString("Server");
		if (jsonSock.has("ServerPort")) sock.servPort = jsonSock.getInt("ServerPort");
		if (jsonSock.has("LocalPort")) sock.localPort = jsonSock.getInt("LocalPort");
		if (jsonSock.has("BufSize")) sock.bufSize = jsonSock.getInt("BufSize");
		if (jsonSock.has("KeepAlive")) sock.keepAlive = jsonSock.getInt("KeepAlive");
		if (jsonSock.has("Timeout")) sock.timeOut = jsonSock.getInt("Timeout");
		if (jsonSock.has("Security")) sock.security = jsonSock.getString("Security");
		if (jsonSock.has("SecuKey")) sock.secuKey = jsonSock.getString("SecuKey");
		if (jsonSock.has("ConnectMode")) sock.connectMode = jsonSock.getString("ConnectMode");
		if (jsonSock.has("StopSerial")) sock.stopSerial = jsonSock.getString("StopSerial");
		if (jsonSock.has("Rout")) {
			sock.rout = jsonSock.getString("Rout");
			// On single-UART GPort products the device may report "uart1" (in any case); it is
			// stored as "uart" to match that product's single serial route.
			if (DevType.isGPort(dev.status.productID)) {
				int uartNo = DevType.getUartNumber(dev.status.productID);
				if (uartNo == 1) {
					if (sock.rout.equalsIgnoreCase("uart1")) {
						sock.rout = "uart";
					}
				}
			}
		}
		if (jsonSock.has("VcomEn")) sock.vcomEn = jsonSock.getInt("VcomEn");
		if (jsonSock.has("VPMacList")) {
			JSONArray vpmacList = jsonSock.getJSONArray("VPMacList");
			int len = vpmacList.length();
			// The MAC list is replaced as a whole, never merged, so an empty JSON array leaves a
			// zero-length array.
			sock.vpMacList = new String[len];
			for (int i = 0; i < len; i++) {
				sock.vpMacList[i] = vpmacList.getString(i);
			}
		}
		if (jsonSock.has("HeartBeatEn")) sock.heartBeatEn = jsonSock.getInt("HeartBeatEn") == 1;
		if (jsonSock.has("HeartBeatCode")) sock.heartBeatSerial = jsonSock.getString("HeartBeatCode");
		if (jsonSock.has("HeartBeatTime")) sock.heartBeatTime = jsonSock.getInt("HeartBeatTime");
		if (jsonSock.has("RegistMode")) {
			String mode = jsonSock.getString("RegistMode");
			// The mode names are matched without regard to case: Disable is 0, Link is 1, Data is
			// 2, and any other string falls through to 3.
			if (mode.equalsIgnoreCase("Disable")) sock.registMode = 0;
			else if (mode.equalsIgnoreCase("Link")) sock.registMode = 1;
			else if (mode.equalsIgnoreCase("Data")) sock.registMode = 2;
			else sock.registMode = 3;
		}
		if (jsonSock.has("RegistCode")) sock.registCode = jsonSock.getString("RegistCode");
		if (jsonSock.has("DataTagEn")) sock.dataTagEn = jsonSock.getInt("DataTagEn") == 1;
		if (jsonSock.has("DataTag")) sock.dataTag = jsonSock.getString("DataTag");
		if (jsonSock.has("maxAccept")) sock.maxClientNum = jsonSock.getInt("maxAccept");
		if (jsonSock.has("GPIO_EN")) sock.gpioEn = jsonSock.getInt("GPIO_EN") == 1;
		if (jsonSock.has("PrefixLen")) sock.prefixLen = jsonSock.getInt("PrefixLen");
		if (jsonSock.has("PrefixCode")) sock.prefixCode = jsonSock.getString("PrefixCode");
		if (jsonSock.has("SuffixLen")) sock.suffixLen = jsonSock.getInt("SuffixLen");
		if (jsonSock.has("SuffixCode")) sock.suffixCode = jsonSock.getString("SuffixCode");
		
		// webSocket
		if (jsonSock.has("PingTime")) sock.pingTime = jsonSock.getInt("PingTime");
		if (jsonSock.has("WsPath")) sock.wsPath = jsonSock.getString("WsPath");
		if (jsonSock.has("WsProtocol")) sock.wsProtocol = jsonSock.getString("WsProtocol");
		// mq
		if (jsonSock.has("MqVersion")) sock.mqVersion = jsonSock.getInt("MqVersion");
		if (jsonSock.has("MqClientID")) sock.mqClientID = jsonSock.getString("MqClientID");
		if (jsonSock.has("MqUSER")) sock.mqUser = jsonSock.getString("MqUSER");
		if (jsonSock.has("MqPasswd")) sock.mqPasswd = jsonSock.getString("MqPasswd");
		if (jsonSock.has("MqSubscribeTopic")) sock.mqSubscribeTopic = jsonSock.getString("MqSubscribeTopic");
		if (jsonSock.has("MqSubscribeQos")) sock.mqSubscribeQos = jsonSock.getInt("MqSubscribeQos");
		if (jsonSock.has("MqPublishTopic")) sock.mqPublishTopic = jsonSock.getString("MqPublishTopic");
		if (jsonSock.has("MqPublishQos")) sock.mqPublishQos = jsonSock.getInt("MqPublishQos");
		if (jsonSock.has("DomainAddr")) sock.domainAddr = jsonSock.getString("DomainAddr");
		if (jsonSock.has("ProductKey")) sock.productKey = jsonSock.getString("ProductKey");
		if (jsonSock.has("ProductSecret")) sock.productSecret = jsonSock.getString("ProductSecret");
		if (jsonSock.has("DeviceName")) sock.deviceName = jsonSock.getString("DeviceName");
		if (jsonSock.has("DeviceSecret")) sock.deviceSecret= jsonSock.getString("DeviceSecret");
		if (jsonSock.has("AccessMode")) sock.accessMode = jsonSock.getInt("AccessMode");
		if (jsonSock.has("UploadTopic")) sock.uploadTopic = jsonSock.getString("UploadTopic");
		if (jsonSock.has("DownTopic")) sock.downTopic = jsonSock.getString("DownTopic");

	}
	
	/**
	 * Copies the UART keys present onto the given object. Xon, Xoff, TagHead and TagTail arrive as
	 * hex strings, so "11" is stored as 17. A non-hex string throws NumberFormatException, which
	 * is unchecked and passes through parse.
	 */
	private static void cmdGetConfigUartSetupRsp(JSONObject jsonUart, UartSetup uart) throws JSONException {
		if (jsonUart.has("Baudrate")) uart.baudrate = jsonUart.getInt("Baudrate");
		if (jsonUart.has("Databits")) uart.databits = jsonUart.getInt("Databits");
		if (jsonUart.has("Stopbits")) uart.stopbits = jsonUart.getInt("Stopbits");
		if (jsonUart.has("Parity")) uart.parity = jsonUart.getString("Parity");
		if (jsonUart.has("BufSize")) uart.bufSize = jsonUart.getInt("BufSize");
		if (jsonUart.has("FlowCtrl")) {
			int en = jsonUart.getInt("FlowCtrl");
			uart.flowCtrl = DevHelper.cnvToFlowCtrl(en);
		}
		if (jsonUart.has("SoftwareFlowCtrl")) {
			int en = jsonUart.getInt("SoftwareFlowCtrl");
			// Only the value 1 enables software flow control; 0 or any other number disables it.
			uart.swFlowCtrl = (en==1);
		}
		if (jsonUart.has("Xon")) uart.xon = Integer.parseInt(jsonUart.getString("Xon"), 16);
		if (jsonUart.has("Xoff")) uart.xoff = Integer.parseInt(jsonUart.getString("Xoff"), 16);
		if (jsonUart.has("CliGetIn")) uart.cliGetin = jsonUart.getString("CliGetIn");
		if (jsonUart.has("SerailString")) uart.serialString = jsonUart.getString("SerailString");
		if (jsonUart.has("CliWaitTime")) uart.cliWaitTime = jsonUart.getInt("CliWaitTime");
		if (jsonUart.has("UartProto")) uart.proto = jsonUart.getString("UartProto");
		if (jsonUart.has("GapTime")) uart.gapTime = jsonUart.getInt("GapTime");
		if (jsonUart.has("FrameLen")) uart.frameLen = jsonUart.getInt("FrameLen");
		if (jsonUart.has("FrameTime")) uart.frameTime = jsonUart.getInt("FrameTime");
		if (jsonUart.has("TagEnable")) {
			int en = jsonUart.getInt("TagEnable");
			uart.tagEn = (en==1);
		}
		if (jsonUart.has("TagHead")) uart.tagStart = Integer.parseInt(jsonUart.getString("TagHead"), 16);
		if (jsonUart.has("TagTail")) uart.tagEnd = Integer.parseInt(jsonUart.getString("TagTail"), 16);
		
		if (jsonUart.has("HeartBeatTime")) {
			uart.heartBeatTime = jsonUart.getInt("HeartBeatTime");
		}
		if (jsonUart.has("HeartBeatMode")) {
			String mode = jsonUart.getString("HeartBeatMode");
			// "always" in any case maps to 0, and every other mode string maps to 1.
			uart.heartBeatMode = mode.equalsIgnoreCase("always") ? 0:1;
		}
		if (jsonUart.has("HeartBeatType")) {
			uart.heartBeatType = jsonUart.getInt("HeartBeatType");
		}
		if (jsonUart.has("HeartBeatCode")) {
			uart.heartBeatCode = jsonUart.getString("HeartBeatCode");
		}
	}
	
	/**
	 * Writes straight into the device's SysSetup, so any key missing from the reply keeps its
	 * current value. Integer enable keys mostly become true only for 1, while WiFiHideSSID, VPN
	 * and MQTT become true for any non-zero value.
	 */
	private static void cmdGetConfigSysSetupRsp(JSONObject jsonSys, SysSetup sys) throws JSONException {
		if (jsonSys.has("User")) 
			sys.user = jsonSys.getString("User");
		if (jsonSys.has("Password")) 
			sys.password = jsonSys.getString("Password");
		if (jsonSys.has("DhcpEn")) {
			int en = jsonSys.getInt("DhcpEn");
			sys.dhcpEn = (en == 1);
			System.out.println("******sys.dhcpEn::" + (sys.dhcpEn?"true":"false"));
		}
		if (jsonSys.has("IpAddr")) 
			sys.ipAddress = jsonSys.getString("IpAddr");
		if (jsonSys.has("Mask")) 
			sys.mask = jsonSys.getString("Mask");
		if (jsonSys.has("GateWay")) 
			sys.gateWay = jsonSys.getString("GateWay");
		if (jsonSys.has("Dns")) 
			sys.dns = jsonSys.getString("Dns");
		if (jsonSys.has("HostName")) 
			sys.hostName = jsonSys.getString("HostName");
		if (jsonSys.has("TelnetEn")) {
			int en = jsonSys.getInt("TelnetEn");
			sys.telnetEn = (en == 1);
		}
		if (jsonSys.has("TelnetPort")) { 
			sys.telnetPort = jsonSys.getInt("TelnetPort");
		}
		if (jsonSys.has("TelnetEcho")) {
			int en = jsonSys.getInt("TelnetEcho");
			sys.telnetEcho = (en == 1);
		}
		if (jsonSys.has("WebEn")) {
			int en = jsonSys.getInt("WebEn");
			sys.webEn = (en == 1);
		}
		if (jsonSys.has("WebPort")) { 
			sys.webPort = jsonSys.getInt("WebPort");
		}
		if (jsonSys.has("Ipv6En")) {
			int en = jsonSys.getInt("Ipv6En");
			sys.ipv6En = (en == 1);
		}
		if (jsonSys.has("Ipv6Addr")) {
			sys.ipv6Addr = jsonSys.getString("Ipv6Addr");
		}
		if (jsonSys.has("Ipv6DhcpEn")) {
			int en = jsonSys.getInt("Ipv6DhcpEn");
			sys.ipv6DhcpEn = (en == 1);
		}
		
		if (jsonSys.has("ntpEn")) {
			int en = jsonSys.getInt("ntpEn");
			sys.ntpEn = (en == 1);
		}
		if (jsonSys.has("ntpServer")) {
			sys.ntpServer = jsonSys.getString("ntpServer");
		}
		if (jsonSys.has("ntpPort")) {
			sys.ntpPort = jsonSys.getInt("ntpPort");
		}
		if (jsonSys.has("ntpGmt")) {
			sys.ntpGmt = jsonSys.getInt("ntpGmt");
		}
		// Both spellings of the GMT key are accepted. If both are present, "ntpGMT" wins because
		// it is read second.
		if (jsonSys.has("ntpGMT")) {
			sys.ntpGmt = jsonSys.getInt("ntpGMT");
		}
		if (jsonSys.has("WiFiHideSSID")) {
			sys.hideSsid = (jsonSys.getInt("WiFiHideSSID") != 0);
		}
		if (jsonSys.has("EthernetMode")) {
			String tmp = jsonSys.getString("EthernetMode");
			// The comparison is case-sensitive: "LAN" gives 1, "2LAN" gives 2, and anything else,
			// including "lan", gives 0.
			if (tmp.equals("LAN")) {
				sys.ethWan = 1;
			}
			else if (tmp.equals("2LAN")) {
				sys.ethWan = 2;
			}
			else {
				sys.ethWan = 0;
			}
		}
		if (jsonSys.has("WiFiRoamingEn")) {
			sys.wifiRoadmingEn = jsonSys.getInt("WiFiRoamingEn") == 1;
		}
		if (jsonSys.has("ScanRSSIThreshold")) {
			sys.scanRssiThreshold = jsonSys.getInt("ScanRSSIThreshold");
		}
		if (jsonSys.has("ConnectRSSIThreshold")) {
			sys.connectRssiThreshold = jsonSys.getInt("ConnectRSSIThreshold");
		}
		if (jsonSys.has("NetworkMode")) {
			sys.networkMode = jsonSys.getString("NetworkMode");
		}
		if (jsonSys.has("WiFiMode")) {
			sys.wifiMode = jsonSys.getString("WiFiMode");
		}
		// Because this check comes after WiFiMode, WiFiOff equal to 1 forces the mode to "OFF"
		// whatever WiFiMode said, no matter the key order in the JSON.
		if (jsonSys.has("WiFiOff")) {
			int itmp = jsonSys.getInt("WiFiOff");
			if (itmp == 1) {
				sys.wifiMode = "OFF";
			}
		}
		if (jsonSys.has("WiFiAPSSID")) {
			sys.wifiAPSSID = jsonSys.getString("WiFiAPSSID");
		}
		if (jsonSys.has("WiFiAPKey")) {
			sys.wifiAPKey = jsonSys.getString("WiFiAPKey");
		}
		if (jsonSys.has("WiFiSTASSID")) {
			sys.wifiStaSSID = jsonSys.getString("WiFiSTASSID");
		}
		if (jsonSys.has("WiFiSTAKey")) {
			sys.wifiStaKey = jsonSys.getString("WiFiSTAKey");
		}
		if (jsonSys.has("LanIpAddress")) {
			sys.lanIpAddr = jsonSys.getString("LanIpAddress");
		}
		if (jsonSys.has("LanMarsk")) {
			sys.lanMarsk = jsonSys.getString("LanMarsk");
		}
		if (jsonSys.has("LanDhcpEn")) {
			int en = jsonSys.getInt("LanDhcpEn");
			sys.lanDhcpEn = (en == 1);
		}
		if (jsonSys.has("APN")) {
			sys.apn = jsonSys.getString("APN");
		}
		if (jsonSys.has("APNAuth")) {
			sys.apnAuth = jsonSys.getInt("APNAuth");
			// Out-of-range values are reset to 0, so 5 or -1 both become 0, while 0 to 3 are kept.
			if (sys.apnAuth < 0 || sys.apnAuth > 3) {
				sys.apnAuth = 0;
			}
		}
		if (jsonSys.has("APNUser")) {
			sys.apnUser = jsonSys.getString("APNUser");
		}
		if (jsonSys.has("APNPasswd")) {
			sys.apnPasswrod = jsonSys.getString("APNPasswd");
		}
		if (jsonSys.has("SMSID")) {
			sys.smsId = jsonSys.getString("SMSID");
		}
		if (jsonSys.has("SMSPhone")) {
			sys.smsPhone = jsonSys.getString("SMSPhone");
		}
		if (jsonSys.has("SMSStatus")) {
			sys.smsStatus = jsonSys.getInt("SMSStatus");
		}
		if (jsonSys.has("VPN")) {
			sys.vpnEn = jsonSys.getInt("VPN") != 0;
		}
		if (jsonSys.has("PptpServer")) {
			sys.pptpServer = jsonSys.getString("PptpServer");
		}
		if (jsonSys.has("PptpUser")) {
			sys.pptpUser = jsonSys.getString("PptpUser");
		}
		if (jsonSys.has("PptpPasswd")) {
			sys.pptpPassword = jsonSys.getString("PptpPasswd");
		}
		if (jsonSys.has("MQTT")) {
			sys.mqttEn = jsonSys.getInt("MQTT") != 0;
		}
		if (jsonSys.has("MqttServer")) {
			sys.mqttServer = jsonSys.getString("MqttServer");
		}
		if (jsonSys.has("MqttServerPort")) {
			sys.mqttServerPort = jsonSys.getInt("MqttServerPort");
		}
		if (jsonSys.has("MqttUserName")) {
			sys.mqttUserName = jsonSys.getString("MqttUserName");
		}
		if (jsonSys.has("MqttPassword")) {
			sys.mqttPassword = jsonSys.getString("MqttPassword");
		}
		if (jsonSys.has("MqttAccount")) {
			sys.mqttAccount = jsonSys.getString("MqttAccount");
		}
		if (jsonSys.has("MqttGatewayID")) {
			sys.mqttGateWayId = jsonSys.getString("MqttGatewayID");
		}
		if (jsonSys.has("Welcome")) {
			sys.welCome = jsonSys.getString("Welcome");
		}
		if (jsonSys.has("Sleep")) {
			String sleep = jsonSys.getString("Sleep");
			// Only "on" in any case enables sleep; any other string disables it.
			sys.sleepEn = sleep.equalsIgnoreCase("on");
		}
		if (jsonSys.has("SleepTM")) {
			sys.sleepTime = jsonSys.getInt("SleepTM");
		}
		if (jsonSys.has("PortForward")) {
			int en = jsonSys.getInt("PortForward");
			sys.portForwardEn = (en==1); 
		}
		if (jsonSys.has("Latitude")) {
			sys.latitude = jsonSys.getDouble("Latitude");
		}
		if (jsonSys.has("Longitude")) {
			sys.longitude = jsonSys.getDouble("Longitude");
		}
		if (jsonSys.has("GpsInter")) {
			sys.gpsInterval = jsonSys.getInt("GpsInter");
		}
		if (jsonSys.has("GpsHead")) {
			sys.gpsHead = jsonSys.getString("GpsHead");
		}
		if (jsonSys.has("IOTStartTime")) {
			sys.iotStart = jsonSys.getString("IOTStartTime");
		}
		if (jsonSys.has("IOTEndTime")) {
			sys.iotEnd = jsonSys.getString("IOTEndTime");
		}
		
		if (jsonSys.has("WiFiAPCH")) {
			sys.wifiAPCh = jsonSys.getInt("WiFiAPCH");
		}
		if (jsonSys.has("Lang")) {
			sys.webLang = jsonSys.getString("Lang");
		}
		
		if (jsonSys.has("SimPinEn")) {
			sys.simPinEn = jsonSys.getInt("SimPinEn") == 1;
		}
		if (jsonSys.has("SimPin")) {
			sys.simPinCode = jsonSys.getString("SimPin");
		}
		
		// Rules are separated by ";" and fields by ",", in the form
		// ip,srcPort,desPort,protocol[,comment]. For example, "host,80,8080,2" gives ports 80 and
		// 8080, protocol 2 and an empty comment.
		if (jsonSys.has("PortForwardRules")) {
			String rules = jsonSys.getString("PortForwardRules");
			String[] splits = rules.split(";");
			ArrayList<PortForwardInfo> list = new ArrayList<>();
			for (int i = 0; i < splits.length; i++) {
				String[] items = splits[i].split(",");
				// Entries with any field count other than 4 or 5 are skipped silently rather than
				// failing the whole list.
				if (items.length == 5 || items.length == 4) {
					PortForwardInfo info = new PortForwardInfo();
					info.strIp = items[0];
					info.srcPort = EUtil.strToi(items[1]);
					info.desPort = EUtil.strToi(items[2]);
					// Protocol "1" and "2" are kept as they are; any other text, such as "3" or
					// "tcp", becomes 3.
					if (items[3].equals("1")) {
						info.protocal = 1;
					}
					else if (items[3].equals("2")) {
						info.protocal = 2;
					}
					else {
						info.protocal = 3;
					}
					if (items.length == 5)
						info.comments = items[4];
					else{
						info.comments = "";
					}
					list.add(info);
				}
			}
			// The stored list is replaced only when at least one rule parsed, so a rules string
			// with no valid entry leaves the previous list in place.
			if (list.size() > 0) {
				sys.portForwardList = list;
			}
		}
	}
}
