/*
 * Builds the JSON command text that pushes configuration to a device, and wraps it in a JcmdInfo.
 * packSetConfig compares an old and a new Device and sends only the fields that differ, in SYS,
 * UART and SOCK sections. The other builders send a whole port-forward setup, a whole Modbus
 * device, a whole new socket, or a delete by name. Every builder wraps its payload as
 * {"CID":10005,"JCMD":1,"PL":...} and returns null when there is nothing to send or a
 * JSONException occurs. The Modbus helpers pass dev.status.swVer to each JcmdModDevConvert call,
 * so a device's status must be set before packing Modbus commands.
 */
package iotservice.device.jcmd;

import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.setup.PortForwardInfo;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;
import iotservice.device.setup.SysSetup;
import iotservice.device.setup.UartSetup;
import iotservice.device.setup.modbus.ModbusAttr;
import iotservice.device.setup.modbus.ModbusDev;
import iotservice.device.setup.modbus.ModbusTask;
import iotservice.main.Prof;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

/**
 * Holds no state of its own and every method is static, but deviceUpdateCmdSock, reached through
 * packSetConfig, appends to and updates status records on the Device objects passed in, so callers
 * should expect the old Device to change.
 */
public class JcmdSetConfig 
{
	/**
	 * Returns null when deviceUpdateCmd finds no difference, so callers can skip sending.
	 * deviceUpdateCmd handles its own JSONException, so the catch here only covers the three
	 * envelope puts.
	 */
	public static JcmdInfo packSetConfig(Device oldDev, Device newDev)
	{
		JSONObject jcmd = new JSONObject();
		// Every builder in this class uses command id 10005 and JCMD 1, and the same cid is stored
		// both in the JSON and in the JcmdInfo.
		int cid = 10005;

		try {
			JSONObject pl = deviceUpdateCmd(oldDev, newDev);
			if(pl == null)
				return null;
			jcmd.put("CID", cid);
			jcmd.put("JCMD", 1);
			jcmd.put("PL", pl);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		JcmdInfo jcmdInfo = new JcmdInfo(cid,0, jcmd.toString());
		return jcmdInfo;
	}
	
	/**
	 * Null means port forwarding was off both before and after. Any enabled state always yields a
	 * rule list, so it always produces a command.
	 */
	public static JcmdInfo packSetPortForward(Device dev, Device devNew)
	{
		JSONObject jcmd = new JSONObject();
		int cid = 10005;

		try {
			JSONObject pl = deviceUpdatePortForward(dev, devNew);
			if(pl == null)
				return null;
			jcmd.put("CID", cid);
			jcmd.put("JCMD", 1);
			jcmd.put("PL", pl);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		JcmdInfo jcmdInfo = new JcmdInfo(cid,0, jcmd.toString());
		return jcmdInfo;
	}
	
	/**
	 * PortForward is put only when the enable flag flips. PortForwardRules is put whenever the new
	 * state is enabled, even if the list is unchanged, so saving an enabled setup again still
	 * produces a command. When old and new are both disabled, SYS stays empty and null is
	 * returned. A JSONException is printed, and whatever was already put is kept.
	 */
	private static JSONObject deviceUpdatePortForward(Device dev, Device devNew)
	{
		JSONObject pl = new JSONObject();
		JSONObject sys = new JSONObject();
		
		try {
			if (dev.sysSetup.portForwardEn != devNew.sysSetup.portForwardEn) {
				sys.put("PortForward", devNew.sysSetup.portForwardEn ? 1 : 0);
			}
			if (devNew.sysSetup.portForwardEn) {
				sys.put("PortForwardRules", getPortForwardRules(devNew));
			}
			
			if (sys.length() != 0)
				pl.put("SYS", sys);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (pl.length() == 0) {
			return null;
		}

		return pl;
	}

	private static String getPortForwardRules(Device devNew) {
		String plRules = "";
		for (int i = 0; i < devNew.sysSetup.portForwardList.size(); i++) {
			PortForwardInfo info = devNew.sysSetup.portForwardList.get(i);
			plRules += info.strIp + "," + info.srcPort + "," + info.desPort + ",";
			// Codes 1 and 2 are sent as they are. Any other value, including 0 or a negative
			// number, is sent as 3.
			if (info.protocal == 1) {
				plRules += "1,";
			}else{
				if (info.protocal == 2) {
					plRules += "2,";
				}else{
					plRules += "3,";
				}
			}
			plRules += info.comments + ";";
		}
		return plRules;
	}

	/**
	 * Sends the full definition of the one Modbus device named modbusDevName, not a diff. Returns
	 * null only when the device has no Modbus list. If no device has that name, or the match has a
	 * blank name, deviceModbusUpdateCmd returns an empty object and the command is packed with
	 * "PL":{}.
	 */
	public static JcmdInfo packSetModbus(Device dev, String modbusDevName)
	{
		JSONObject jcmd = new JSONObject();
		int cid = 10005;

		try {
			JSONObject pl = deviceModbusUpdateCmd(dev,modbusDevName);
			if(pl == null)
				return null;
			jcmd.put("CID", cid);
			jcmd.put("JCMD", 1);
			jcmd.put("PL", pl);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		JcmdInfo jcmdInfo = new JcmdInfo(cid,0, jcmd.toString());
		return jcmdInfo;
	}
	
	/**
	 * Deletes a Modbus device by name alone. setName and setDelete both fill the same md object,
	 * each given dev.status.swVer, and md then goes under DEVICE.
	 */
	public static JcmdInfo packDelModbus(Device dev, String modbusDevName)
	{
		JSONObject jcmd = new JSONObject();
		int cid = 10005;
		
		try {
			jcmd.put("CID", cid);
			jcmd.put("JCMD", 1);
			
			JSONObject pl = new JSONObject();
			JSONObject md = new JSONObject();
			JcmdModDevConvert.setName(dev.status.swVer, md, modbusDevName);
			JcmdModDevConvert.setDelete(dev.status.swVer, md);
	
			pl.put("DEVICE", md);
			jcmd.put("PL", pl);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
		JcmdInfo jcmdInfo = new JcmdInfo(cid,0, jcmd.toString());
		return jcmdInfo;
	}
	
	//删除sock
	public static JcmdInfo packDelSock(Device dev, String sockName)
	{
		// Deletes a socket by name only. PL.SOCK carries just Name and Delete 1, and dev is not
		// read.
		JSONObject pl = new JSONObject();
		JSONObject json = new JSONObject();
		JSONObject jcmd = new JSONObject();
		int cid = 10005;
		try {	
			json.put("Name",sockName);
			json.put("Delete", 1);
			pl.put("SOCK", json);
			jcmd.put("CID", cid);
			jcmd.put("JCMD", 1);
			jcmd.put("PL", pl);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		JcmdInfo jcmdInfo = new JcmdInfo(cid,0, jcmd.toString());
		return jcmdInfo;	
	}	
	
	//添加Sock
	public static JcmdInfo packAddSock(Device dev, SockSetup sock)
	{
		// Unlike deviceUpdateCmdOneSock, this sends every socket field regardless of earlier
		// values, plus the fields that belong to sock.protocol. The protocol comparisons are
		// case-sensitive, so "http" would not get an HttpHead.
		JSONObject pl = new JSONObject();
		JSONObject json = new JSONObject();
		JSONObject jcmd = new JSONObject();
		int cid = 10005;
		try {	
			json.put("Name", sock.name);
			json.put("Protocol",sock.protocol);
			// Only HTTP, WEBSOCKET, MQTT and ALI-IOT add protocol-specific keys. Other protocols,
			// such as TCP-CLIENT, get only the common keys below.
			if(sock.protocol.equals("HTTP"))
			{
				String strHttpHead = getStrHttpHead(sock);				
				json.put("HttpHead", strHttpHead);
			}
			else if (sock.protocol.equals("WEBSOCKET"))
			{
				json.put("PingTime", sock.pingTime);
				json.put("WsPath", sock.wsPath);
				json.put("WsProtocol", sock.wsProtocol);
			}
			else if (sock.protocol.equals("MQTT"))
			{
				json.put("PingTime", sock.pingTime);
				json.put("MqVersion", sock.mqVersion);
				json.put("MqClientID", sock.mqClientID);
				json.put("MqUSER", sock.mqUser);
				json.put("MqPasswd", sock.mqPasswd);	
				json.put("MqSubscribeTopic", sock.mqSubscribeTopic);
				json.put("MqSubscribeQos", sock.mqSubscribeQos);
				json.put("MqPublishTopic", sock.mqPublishTopic);
				json.put("MqPublishQos", sock.mqPublishQos);
			}
			else if (sock.protocol.equals("ALI-IOT"))
			{
				json.put("DomainAddr", sock.domainAddr);
				json.put("ProductKey", sock.productKey);
				json.put("ProductSecret", sock.productSecret);
				json.put("DeviceName", sock.deviceName);
				json.put("DeviceSecret", sock.deviceSecret);
				json.put("AccessMode", sock.accessMode);
				json.put("UploadTopic", sock.uploadTopic);
				json.put("DownTopic", sock.downTopic);
			}

			// DevMac is put only when a virtual MAC is set and vcomEn is greater than 0.
			if (!EUtil.isBlank(sock.vnetMac) && sock.vcomEn > 0)
				json.put("DevMac", sock.vnetMac);
			
			json.put("Server", sock.servAddress);
			json.put("ServerPort", sock.servPort);
			json.put("LocalPort", sock.localPort);
			json.put("KeepAlive",sock.keepAlive);
			json.put("Timeout", sock.timeOut);
			// On a product that DevType reports as a GPort with a single UART, the route "uart"
			// (in any case) is rewritten to "uart1". Every other route is sent as given.
			// deviceUpdateCmdOneSock applies the same rule.
			if(DevType.isGPort(dev.status.productID) && DevType.getUartNumber(dev.status.productID) == 1
					&& sock.rout.equalsIgnoreCase("uart"))
				json.put("Rout", "uart1");
			else
				json.put("Rout", sock.rout);
			json.put("BufSize", sock.bufSize);
			json.put("Security", sock.security);
			json.put("SecuKey", sock.secuKey);
			json.put("ConnectMode", sock.connectMode);
			json.put("StopSerial", sock.stopSerial);
			json.put("VpTag", sock.vpTag);
			json.put("VcomEn", sock.vcomEn);
			// The VCOM TCP port comes from the shared Prof singleton, not from the socket. It is
			// added only for a local device whose socket has vcomTcp set.
			if (sock.vcomTcp && dev.isLocal)
			{
				Prof prof = Prof.sharedInstance();
				json.put("VcomTCPPort", prof.vcomTcpPort);
			}
			// When vcomEn is 7, the MAC array is copied element by element into a JSON array in
			// order. A null array leaves VPMacList out.
			if (sock.vcomEn == 7 && sock.vpMacList != null) {
				JSONArray vpmacList = new JSONArray();
				for (int i = 0; i < sock.vpMacList.length; i++) {
					vpmacList.put(sock.vpMacList[i]);
				}
				json.put("VPMacList", vpmacList);
			}
			
			// The heartbeat enable flag and code are sent only for TCP-CLIENT, but HeartBeatTime
			// is sent for every protocol.
			if (sock.protocol.equals("TCP-CLIENT"))
			{
				json.put("HeartBeatEn", sock.heartBeatEn?1:0);
				json.put("HeartBeatCode", sock.heartBeatSerial);		
			}
			json.put("HeartBeatTime", sock.heartBeatTime);
			// registMode maps 0 to Disable, 1 to Link and 2 to Data. Any other value, such as 3 or
			// -1, is sent as Both.
			if (sock.registMode == 0)
				json.put("RegistMode", "Disable");
			else if (sock.registMode == 1)
				json.put("RegistMode", "Link");
			else if (sock.registMode == 2)
				json.put("RegistMode", "Data");
			else
				json.put("RegistMode", "Both");
			json.put("RegistCode", sock.registCode);
				
			pl.put("SOCK", json);
			jcmd.put("CID", cid);
			jcmd.put("JCMD", 1);
			jcmd.put("PL", pl);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
		JcmdInfo jcmdInfo = new JcmdInfo(cid,0, jcmd.toString());
		return jcmdInfo;
	}
	
	/**
	 * Builds the request line "type path HTTP/version\r\n", appends httpOther, then checks the
	 * last four characters so the text ends with a blank line. Example: httpOther "Host: a\r\n"
	 * ends in one CRLF preceded by 'a', so the second branch appends "\r\n". httpOther "x" takes
	 * the third branch and gets "\r\n\r\n". The formatted prefix is always at least nine
	 * characters, so the charAt reads stay in range.
	 */
	private static String getStrHttpHead(SockSetup sockNew)// 根据网页内容组成HTTP头
	{
		String strHead = String.format("%s %s HTTP/%s\r\n", sockNew.httpType, sockNew.httpPath, sockNew.httpVersion);
		strHead += sockNew.httpOther;
		int len = strHead.length();
		// Any mix of CR and LF counts, so an ending of "\n\n\r\n" is treated as already terminated
		// and left alone.
		if ((strHead.charAt(len-1) == '\r' || strHead.charAt(len-1) == '\n') &&
			(strHead.charAt(len-2) == '\r' || strHead.charAt(len-2) == '\n') &&
			(strHead.charAt(len-3) == '\r' || strHead.charAt(len-3) == '\n') &&
			(strHead.charAt(len-4) == '\r' || strHead.charAt(len-4) == '\n')) {
			// 已以空行结尾，无需追加
		}
		else if ((strHead.charAt(len-1) == '\r' || strHead.charAt(len-1) == '\n') &&
				(strHead.charAt(len-2) == '\r' || strHead.charAt(len-2) == '\n')) {
			strHead += "\r\n";
		}
		else {
			strHead += "\r\n\r\n";
		}
		return strHead;
	}
	
	/**
	 * 设备MODBUS配置更新的JSON命令
	 */
	private static JSONObject deviceModbusUpdateCmd(Device dev,String modbusDevName) throws JSONException
	{
		// Stops at the first Modbus device whose name matches exactly and puts only that one under
		// DEVICE. A missing or empty list gives null. A list with no match gives an empty object,
		// not null.
		JSONObject pl = new JSONObject();
		if(dev.modbusDevList == null || dev.modbusDevList.size() <= 0)
			return null;
		
		int num = dev.modbusDevList.size();
		for(int i=0; i<num; i++)
		{
			ModbusDev md = dev.modbusDevList.get(i);
			if(!md.name.equals(modbusDevName))
				continue;
			
			JSONObject jmd = modbusDevUpdateCmd(dev, md);
			if(jmd != null)
				pl.put("DEVICE", jmd);
			break;
		}

		return pl;
	}

	/**
	 * Modbus设备的添加与更新命令
	 * @throws JSONException 
	 */
	private static JSONObject modbusDevUpdateCmd(Device dev, ModbusDev md) throws JSONException
	{
		// A blank device name returns null, and the caller then leaves DEVICE out. Otherwise the
		// fields are set in this order: name, driver, port, slave ID, then the attribute list and
		// the task list, each only when it is non-empty.
		if(EUtil.isBlank(md.name))
			return null;
		
		JSONObject jmd = new JSONObject();
		
		JcmdModDevConvert.setName(dev.status.swVer, jmd, md.name);
		JcmdModDevConvert.setDriver(dev.status.swVer, jmd, md.driver);
		JcmdModDevConvert.setPort(dev.status.swVer, jmd, md.port);
		JcmdModDevConvert.setSlaveID(dev.status.swVer, jmd, md.devId);
		
		if (md.getModbusAttrNum() > 0) 
		{
			JSONArray jmaList = new JSONArray();
			
			int num = md.getModbusAttrNum();
			for(int i=0; i<num; i++)
			{
				// Attributes are read by index from 0 to num-1. Those with blank names come back
				// null and are dropped, so the array can be shorter than getModbusAttrNum.
				ModbusAttr ma = md.findModbusAttr(i);
				JSONObject jma = modbusAttrUpdateCmd(dev, ma);
				if(jma != null)
					jmaList.put(jma);
			}
			
			JcmdModDevConvert.setDataConfig(dev.status.swVer, jmd, jmaList);
		}
		
		if(md.taskList != null && md.taskList.size() > 0)
		{
			JSONArray jmtList = new JSONArray();
			
			int num = md.taskList.size();
			for(int i=0; i<num; i++)
			{
				ModbusTask mt = md.taskList.get(i);
				// Tasks without attributes come back null and are dropped in the same way.
				JSONObject jmt = modbusTaskUpdateCmd(dev, mt);
				if(jmt != null)
					jmtList.put(jmt);
			}
			
			JcmdModDevConvert.setTaskConfig(dev.status.swVer, jmd, jmtList);
		}
		
		return jmd;
	}
	
	/**
	 * Returns null for a blank attribute name. Otherwise it copies the attribute's eight fields
	 * through JcmdModDevConvert, all with the device's firmware version.
	 */
	private static JSONObject modbusAttrUpdateCmd(Device dev, ModbusAttr ma)  throws JSONException
	{
		if(EUtil.isBlank(ma.name))
			return null;
		
		JSONObject jma = new JSONObject();
		
		JcmdModDevConvert.setName(dev.status.swVer, jma, ma.name);
		JcmdModDevConvert.setDataType(dev.status.swVer, jma, ma.type);
		JcmdModDevConvert.setByteOrder(dev.status.swVer, jma, ma.byteOrder);
		JcmdModDevConvert.setFunction(dev.status.swVer, jma, ma.funcId);
		JcmdModDevConvert.setRegisterAddr(dev.status.swVer, jma, ma.registAddr);
		JcmdModDevConvert.setNumOfRegister(dev.status.swVer, jma, ma.registNum);
		JcmdModDevConvert.setMax(dev.status.swVer, jma, ma.max);
		JcmdModDevConvert.setMin(dev.status.swVer, jma, ma.min);
	
		return jma;
	}
	
	/**
	 * Tasks with a null or empty attrs array are skipped. Otherwise the task id and interval are
	 * set, and the attrs entries are put into the JSON array as they are, in order.
	 */
	private static JSONObject modbusTaskUpdateCmd(Device dev, ModbusTask mt)  throws JSONException
	{

		if(mt.attrs == null || mt.attrs.length <= 0)
			return null;
		
		int num = mt.attrs.length;

		JSONObject jmt = new JSONObject();
		
		JcmdModDevConvert.setTID(dev.status.swVer, jmt, mt.taskId);
		JcmdModDevConvert.setInterval(dev.status.swVer, jmt, mt.interval);
		
		JSONArray jsonAttrList = new JSONArray();
		for(int i=0; i<num; i++)
			jsonAttrList.put(mt.attrs[i]);
		JcmdModDevConvert.setDataConfig(dev.status.swVer, jmt, jsonAttrList);
		
		return jmt;
	}
	
	/**
	 * 设备配置更新的JSON命令
	 */
	private static JSONObject deviceUpdateCmd(Device dev, Device devNew)
	{
		// All three diffs run before anything is put into pl. A JSONException from any of them
		// therefore leaves pl empty, and null is returned. A section is added only when its diff
		// is non-null, and an empty pl means no command.
		JSONObject pl = new JSONObject();
		try 
		{
			JSONObject sys = deviceUpdateCmdSys(dev.sysSetup, devNew.sysSetup);

			JSONObject uart = null;
			// Loops over devNew's UART count and reads dev.uartSetup at the same index, so the old
			// array must be at least as long. Only the first UART with any change is sent, tagged
			// with its index as UartID. Changes on later UARTs are not included in this command.
			for(int i=0; i<devNew.uartSetup.length; i++)
			{
				uart = deviceUpdateCmdUart(dev.uartSetup[i], devNew.uartSetup[i]);
				if(uart != null) {
					uart.put("UartID", i);
					break;
				}
			}

			// This call also changes dev: it appends unknown sockets and marks a changed socket as
			// Disconnect.
			JSONObject sock = deviceUpdateCmdSock(dev, devNew);
			
			if (sys != null)
				pl.put("SYS", sys);
			
			if (uart != null)
				pl.put("UART", uart);
			
			if (sock != null)
				pl.put("SOCK", sock);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		if(pl.length() == 0)
			return null;
		else
			return pl;
	}
	
	/**
	 * Handles each new socket in list order. If its name is not found in dev, the SockSetup is
	 * appended to dev.sockSetupList and no command is made for it. If the name is found, the two
	 * are diffed. The first socket with any difference is returned at once, so later changed
	 * sockets are not in this command. Null when none differ.
	 */
	private static JSONObject deviceUpdateCmdSock(Device dev, Device devNew) throws JSONException
	{
		int num = devNew.sockSetupList.size();
		for(int i=0; i<num; i++)
		{
			SockSetup sockNew = devNew.sockSetupList.get(i);
			SockSetup sockOld = dev.findSockSetup(sockNew.name);
			if (sockOld == null) {
				// The same object is now referenced by both devices' lists, so later edits to it
				// show in both.
				dev.sockSetupList.add(sockNew);
			} else {
				JSONObject json = deviceUpdateCmdOneSock(dev, sockOld, sockNew);
				
				if(json != null) {
					// Before the changed socket's settings are returned, its status is set to
					// Disconnect on both device records, when present.
					SockStatus sockStatus = dev.findSockStatus(sockNew.name);
					if (sockStatus != null)
						sockStatus.status = "Disconnect";	
					sockStatus = devNew.findSockStatus(sockNew.name);
					if (sockStatus != null)
						sockStatus.status = "Disconnect";
					return json;
				}
			}		
		}
		
		return null;
	}
	
	/**
	 * Returns null at once when both protocols are "off" in any case, so field changes on a socket
	 * that stays off produce nothing. Otherwise only changed fields are put. Name is added last
	 * and only if something changed, so an unchanged socket yields null rather than an object
	 * holding only its name.
	 */
	private static JSONObject deviceUpdateCmdOneSock(Device dev, SockSetup sockOld, SockSetup sockNew) throws JSONException
	{
		
		if(sockNew.protocol.equalsIgnoreCase("off") && sockOld.protocol.equalsIgnoreCase("off"))
			return null;
		
		JSONObject json = new JSONObject();
		
		// 更换了协议则协议及相关命令都要下发
		if(!sockNew.protocol.equals(sockOld.protocol))
		{
			json.put("Protocol", sockNew.protocol);
			if(sockNew.protocol.equals("HTTP")) {
			String strHead = getStrHttpHead(sockNew);
			json.put("HttpHead",strHead);
			}
		}
		else{	//判断http设置是否改变，只有协议是http时，改变才有意义
			// With the protocol unchanged, the HTTP fields are compared only when all four new
			// values are non-null. Any difference resends the unchanged Protocol value and, for
			// HTTP, the rebuilt head.
			if((sockNew.httpType != null) && (sockNew.httpPath != null) && (sockNew.httpVersion != null) &&
				(sockNew.httpOther != null)) {
				if(!sockNew.httpType.equals(sockOld.httpType) || 
						!sockNew.httpPath.equals(sockOld.httpPath) ||
						!sockNew.httpVersion.equals(sockOld.httpVersion)||
						!sockNew.httpOther.equals(sockOld.httpOther)) {
					json.put("Protocol", sockNew.protocol);
					if(sockNew.protocol.equals("HTTP")){
						String strHead = getStrHttpHead(sockNew);
						json.put("HttpHead",strHead);
					}
				}
			}
		}
		
		if(!sockNew.servAddress.equals(sockOld.servAddress))
			json.put("Server", sockNew.servAddress);
		if(sockNew.servPort != sockOld.servPort)
			json.put("ServerPort", sockNew.servPort);
		if(sockNew.localPort != sockOld.localPort)
			json.put("LocalPort", sockNew.localPort);
		if(sockNew.keepAlive != sockOld.keepAlive)
			json.put("KeepAlive", sockNew.keepAlive);
		if(sockNew.timeOut != sockOld.timeOut)
			json.put("Timeout", sockNew.timeOut);
		// The else belongs to the inner if. So when rout differs, the GPort "uart1" rewrite
		// applies, and when rout is equal nothing is put.
		if(!sockNew.rout.equals(sockOld.rout))
			if(DevType.isGPort(dev.status.productID) && DevType.getUartNumber(dev.status.productID) == 1
					&& sockNew.rout.equalsIgnoreCase("uart"))
				json.put("Rout", "uart1");
			else
				json.put("Rout", sockNew.rout);
		if(sockNew.bufSize != sockOld.bufSize)
			json.put("BufSize", sockNew.bufSize);
		if(!sockNew.security.equals(sockOld.security))
			json.put("Security", sockNew.security);
		if(!sockNew.secuKey.equals(sockOld.secuKey))
			json.put("SecuKey", sockNew.secuKey);
	
		// Heartbeat enable and code are diffed here for every protocol, unlike packAddSock, which
		// sends them only for TCP-CLIENT.
		if(sockNew.heartBeatEn != sockOld.heartBeatEn)
			json.put("HeartBeatEn", sockNew.heartBeatEn?1:0);
		if(!sockNew.heartBeatSerial.equals(sockOld.heartBeatSerial))
			json.put("HeartBeatCode", sockNew.heartBeatSerial);

		if(!sockNew.connectMode.equals(sockOld.connectMode))
			json.put("ConnectMode", sockNew.connectMode);
		if(!sockNew.stopSerial.equals(sockOld.stopSerial))
			json.put("StopSerial", sockNew.stopSerial);
		if(!sockNew.vpTag.equals(sockOld.vpTag))
			json.put("VpTag", sockNew.vpTag);
		// VPMacList is sent only when vcomEn itself changes and the new value is 7. An edited MAC
		// list with vcomEn staying at 7 is not sent.
		if(sockNew.vcomEn != sockOld.vcomEn)
		{
			json.put("VcomEn", sockNew.vcomEn);
			if (sockNew.vcomEn == 7 && sockNew.vpMacList != null) {
				JSONArray vpmacList = new JSONArray();
				for (int i = 0; i < sockNew.vpMacList.length; i++) {
					vpmacList.put(sockNew.vpMacList[i]);
				}
				json.put("VPMacList", vpmacList);
			}
		}
		
		if(sockNew.heartBeatTime != sockOld.heartBeatTime)
			json.put("HeartBeatTime", sockNew.heartBeatTime);
		// Uses the same mapping as packAddSock: 0 is Disable, 1 is Link, 2 is Data, and any other
		// value is Both.
		if(sockNew.registMode != sockOld.registMode)
		{
			if (sockNew.registMode == 0)
				json.put("RegistMode", "Disable");
			else if (sockNew.registMode == 1)
				json.put("RegistMode", "Link");
			else if (sockNew.registMode == 2)
				json.put("RegistMode", "Data");
			else
				json.put("RegistMode", "Both");
		}
		if(!sockNew.registCode.equals(sockOld.registCode))
			json.put("RegistCode", sockNew.registCode);

		if (sockNew.dataTagEn != sockOld.dataTagEn)
			json.put("DataTagEn", sockNew.dataTagEn ? 1 : 0);
		if (!sockNew.dataTag.equals(sockOld.dataTag))
			json.put("DataTag", sockNew.dataTag);
				
		// maxClientNum goes out under the key maxAccept.
		if(sockNew.maxClientNum != sockOld.maxClientNum)
			json.put("maxAccept", sockNew.maxClientNum);
		
		if(sockNew.gpioEn != sockOld.gpioEn)
			json.put("GPIO_EN", sockNew.gpioEn ? 1 : 0);
		
		if(sockNew.prefixLen != sockOld.prefixLen)
			json.put("PrefixLen", sockNew.prefixLen);
		if(sockNew.prefixCode != sockOld.prefixCode)
			json.put("PrefixCode", sockNew.prefixCode);
		if(sockNew.suffixLen != sockOld.suffixLen)
			json.put("SuffixLen", sockNew.suffixLen);
		if(sockNew.suffixCode != sockOld.suffixCode)
			json.put("SuffixCode", sockNew.suffixCode);
		
		if(sockNew.pingTime != sockOld.pingTime)
			json.put("PingTime", sockNew.pingTime);
		
		if(sockNew.wsPath != sockOld.wsPath)
			json.put("WsPath", sockNew.wsPath);
		if(sockNew.wsProtocol != sockOld.wsProtocol)
			json.put("WsProtocol", sockNew.wsProtocol);
				
		if(sockNew.mqVersion != sockOld.mqVersion)
			json.put("MqVersion", sockNew.mqVersion);
		if(sockNew.mqClientID != sockOld.mqClientID)
			json.put("MqClientID", sockNew.mqClientID);
		if(sockNew.mqUser != sockOld.mqUser)
			json.put("MqUSER", sockNew.mqUser);
		if(sockNew.mqPasswd != sockOld.mqPasswd)
			json.put("MqPasswd", sockNew.mqPasswd);
		if(sockNew.mqSubscribeTopic != sockOld.mqSubscribeTopic)
			json.put("MqSubscribeTopic", sockNew.mqSubscribeTopic);
		if(sockNew.mqSubscribeQos != sockOld.mqSubscribeQos)
			json.put("MqSubscribeQos", sockNew.mqSubscribeQos);
		if(sockNew.mqPublishTopic != sockOld.mqPublishTopic)
			json.put("MqPublishTopic", sockNew.mqPublishTopic);
		if(sockNew.mqPublishQos != sockOld.mqPublishQos)
			json.put("MqPublishQos", sockNew.mqPublishQos);
		
		// The ALI-IOT and MQTT fields are diffed whatever the socket's protocol is.
		if(sockNew.domainAddr != sockOld.domainAddr)
			json.put("DomainAddr", sockNew.domainAddr);
		if(sockNew.productKey != sockOld.productKey)
			json.put("ProductKey", sockNew.productKey);
		if(sockNew.productSecret != sockOld.productSecret)
			json.put("ProductSecret", sockNew.productSecret);
		if(sockNew.deviceName != sockOld.deviceName)
			json.put("DeviceName", sockNew.deviceName);
		if(sockNew.deviceSecret != sockOld.deviceSecret)
			json.put("DeviceSecret", sockNew.deviceSecret);
		if(sockNew.accessMode != sockOld.accessMode)
			json.put("AccessMode", sockNew.accessMode);
		if(sockNew.uploadTopic != sockOld.uploadTopic)
			json.put("UploadTopic", sockNew.uploadTopic);
		if(sockNew.downTopic != sockOld.downTopic)
			json.put("DownTopic", sockNew.downTopic);
	
		// The emptiness check comes before Name is added, which is what lets unchanged sockets
		// return null.
		if (json.length() == 0)
			return null;
		
		json.put("Name", sockNew.name);
		return json;
	}
	
	/**
	 * Each differing UART field is put under its device key, and flowCtrl is converted by
	 * DevHelper.cnvFromFlowCtrl before it is sent. Returns null when nothing differs, so
	 * deviceUpdateCmd can move on to the next UART index. The String fields are compared with
	 * equals on the new value, so they must not be null.
	 */
	private static JSONObject deviceUpdateCmdUart(UartSetup uartOld, UartSetup uartNew) throws JSONException
	{
		JSONObject json = new JSONObject();
		
		if(uartNew.baudrate != uartOld.baudrate)
			json.put("Baudrate", uartNew.baudrate);
		if(uartNew.databits != uartOld.databits)
			json.put("Databits", uartNew.databits);
		if(uartNew.stopbits != uartOld.stopbits)
			json.put("Stopbits", uartNew.stopbits);
		if(!uartNew.parity.equals(uartOld.parity))
			json.put("Parity", uartNew.parity);
		if(uartNew.flowCtrl != uartOld.flowCtrl)
			json.put("FlowCtrl", DevHelper.cnvFromFlowCtrl(uartNew.flowCtrl));
		
		if(uartNew.bufSize != uartOld.bufSize)
			json.put("BufSize", uartNew.bufSize);
		if(!uartNew.proto.equals(uartOld.proto))
			json.put("UartProto", uartNew.proto);
		if(uartNew.gapTime != uartOld.gapTime)
			json.put("GapTime", uartNew.gapTime);
		if(uartNew.frameLen != uartOld.frameLen)
			json.put("FrameLen", uartNew.frameLen);
		if(uartNew.frameTime != uartOld.frameTime)
			json.put("FrameTime", uartNew.frameTime);
		if(uartNew.tagEn != uartOld.tagEn)
			json.put("TagEnable", uartNew.tagEn?1:0);
		// Tag bytes, Xon and Xoff are sent as two-digit upper-case hex, e.g. 13 becomes "0D" and
		// 255 becomes "FF".
		if(uartNew.tagStart != uartOld.tagStart)
			json.put("TagHead", String.format("%02X", uartNew.tagStart));
		if(uartNew.tagEnd != uartOld.tagEnd)
			json.put("TagTail", String.format("%02X", uartNew.tagEnd));

		if(uartNew.swFlowCtrl != uartOld.swFlowCtrl)
			json.put("SoftwareFlowCtrl", uartNew.swFlowCtrl?1:0);
		if(uartNew.xon != uartOld.xon)
			json.put("Xon", String.format("%02X", uartNew.xon));
		if(uartNew.xoff != uartOld.xoff)
			json.put("Xoff", String.format("%02X", uartNew.xoff));

		if(!uartNew.cliGetin.equals(uartOld.cliGetin))
			json.put("CliGetIn", uartNew.cliGetin);
		if(!uartNew.serialString.equals(uartOld.serialString))
			json.put("SerailString", uartNew.serialString);
		if(uartNew.cliWaitTime != uartOld.cliWaitTime)
			json.put("CliWaitTime", uartNew.cliWaitTime);

		if(uartNew.heartBeatTime != uartOld.heartBeatTime)
			json.put("HeartBeatTime", uartNew.heartBeatTime);

		// heartBeatMode 0 is sent as always and any other value as burst. heartBeatType 1 is sent
		// as ASCII and any other value as HEX.
		if(uartNew.heartBeatMode != uartOld.heartBeatMode)
			json.put("HeartBeatMode", uartNew.heartBeatMode==0?"always":"burst");
		if(uartNew.heartBeatType != uartOld.heartBeatType)
			json.put("HeartBeatType", uartNew.heartBeatType==1?"ASCII":"HEX");
		if(!uartNew.heartBeatCode.equals(uartOld.heartBeatCode))
			json.put("HeartBeatCode", uartNew.heartBeatCode);

		
		if(json.length() == 0)
			return null;
		
		return json;
	}
	
	/**
	 * The String fields are compared by calling equals on the new value, so each must be non-null.
	 * ntpServer is the one field checked for null first. Returns null when nothing differs, and
	 * deviceUpdateCmd then leaves SYS out.
	 */
	private static JSONObject deviceUpdateCmdSys(SysSetup sysOld, SysSetup sysNew) throws JSONException
	{
		JSONObject json = new JSONObject();
		
		if(!sysNew.user.equals(sysOld.user))
			json.put("User", sysNew.user);
		if(!sysNew.password.equals(sysOld.password))
			json.put("Password", sysNew.password);
		if(!sysNew.hostName.equals(sysOld.hostName))
			json.put("HostName", sysNew.hostName);

		if(sysNew.dhcpEn != sysOld.dhcpEn)
			json.put("DhcpEn", sysNew.dhcpEn?1:0);
	
		if(!sysNew.ipAddress.equals(sysOld.ipAddress))
			json.put("IpAddr", sysNew.ipAddress);
		if(!sysNew.mask.equals(sysOld.mask))
			json.put("Mask", sysNew.mask);
		if(!sysNew.gateWay.equals(sysOld.gateWay))
			json.put("GateWay", sysNew.gateWay);
		if(!sysNew.dns.equals(sysOld.dns))
			json.put("Dns", sysNew.dns);
		if(sysNew.telnetEn != sysOld.telnetEn)
			json.put("TelnetEn", sysNew.telnetEn?1:0);
		if(sysNew.telnetPort != sysOld.telnetPort)
			json.put("TelnetPort", sysNew.telnetPort);
		if(sysNew.telnetEcho != sysOld.telnetEcho)
			json.put("TelnetEcho", sysNew.telnetEcho?1:0);
		if(sysNew.webEn != sysOld.webEn)
			json.put("WebEn", sysNew.webEn?1:0);
		if(sysNew.webPort != sysOld.webPort)
			json.put("WebPort", sysNew.webPort);
		if(sysNew.ipv6En != sysOld.ipv6En)
			json.put("Ipv6En", sysNew.ipv6En?1:0);
		if(!sysNew.ipv6Addr.equals(sysOld.ipv6Addr))
			json.put("Ipv6Addr", sysNew.ipv6Addr);
		if (sysNew.ipv6DhcpEn != sysOld.ipv6DhcpEn)
			json.put("Ipv6DhcpEn", sysNew.ipv6DhcpEn?1:0);

		if(sysNew.ntpEn != sysOld.ntpEn)
			json.put("ntpEn", sysNew.ntpEn?1:0);
		if(sysNew.ntpServer != null && !sysNew.ntpServer.equals(sysOld.ntpServer))
			json.put("ntpServer",sysNew.ntpServer);
		if(sysNew.ntpPort != sysOld.ntpPort)
			json.put("ntpPort", sysNew.ntpPort);
		if(sysNew.ntpGmt != sysOld.ntpGmt)
			json.put("ntpGmt",  sysNew.ntpGmt);

		if(sysNew.hideSsid != sysOld.hideSsid)
			json.put("WiFiHideSSID", sysNew.hideSsid?1:0);
		// ethWan 0 is sent as WAN and 1 as LAN. Any other value, such as 2, is sent as 2LAN.
		if(sysNew.ethWan != sysOld.ethWan)
		{
			if (sysNew.ethWan == 0)
				json.put("EthernetMode", "WAN");
			else if (sysNew.ethWan == 1)
				json.put("EthernetMode", "LAN");
			else
				json.put("EthernetMode", "2LAN");
		}
		if(sysNew.wifiRoadmingEn != sysOld.wifiRoadmingEn)
			json.put("WiFiRoamingEn", sysNew.wifiRoadmingEn?1:0);
		if(sysNew.scanRssiThreshold != sysOld.scanRssiThreshold)
			json.put("ScanRSSIThreshold", sysNew.scanRssiThreshold);
		if(sysNew.connectRssiThreshold != sysOld.connectRssiThreshold)
			json.put("ConnectRSSIThreshold", sysNew.connectRssiThreshold);
		if(!sysNew.networkMode.equals(sysOld.networkMode))
			json.put("NetworkMode", sysNew.networkMode);
			
		// Every WiFiMode change also sends WiFiOff: 1 when the new mode is OFF in any case,
		// otherwise 0.
		if(!sysNew.wifiMode.equals(sysOld.wifiMode))
		{
			json.put("WiFiMode", sysNew.wifiMode);
			if(sysNew.wifiMode.equalsIgnoreCase("OFF"))
				json.put("WiFiOff", 1);
			else
				json.put("WiFiOff", 0);
		}
			
		if(!sysNew.wifiAPSSID.equals(sysOld.wifiAPSSID))
			json.put("WiFiAPSSID", sysNew.wifiAPSSID);
		if(!sysNew.wifiAPKey.equals(sysOld.wifiAPKey))
			json.put("WiFiAPKey", sysNew.wifiAPKey);
		if(!sysNew.wifiStaSSID.equals(sysOld.wifiStaSSID))
			json.put("WiFiSTASSID", sysNew.wifiStaSSID);
		if(!sysNew.wifiStaKey.equals(sysOld.wifiStaKey))
			json.put("WiFiSTAKey", sysNew.wifiStaKey);
		if(!sysNew.lanIpAddr.equals(sysOld.lanIpAddr))
			json.put("LanIpAddress", sysNew.lanIpAddr);
		if(!sysNew.lanMarsk.equals(sysOld.lanMarsk))
			json.put("LanMarsk", sysNew.lanMarsk);
		if(sysNew.lanDhcpEn != sysOld.lanDhcpEn)
			json.put("LanDhcpEn", sysNew.lanDhcpEn?1:0);

		if(!sysNew.apn.equals(sysOld.apn))
			json.put("APN", sysNew.apn);
		if(sysNew.apnAuth != sysOld.apnAuth)
			json.put("APNAuth", sysNew.apnAuth);
		if(!sysNew.apnUser.equals(sysOld.apnUser))
			json.put("APNUser", sysNew.apnUser);
		if(!sysNew.apnPasswrod.equals(sysOld.apnPasswrod))
			json.put("APNPasswd", sysNew.apnPasswrod);

		if(!sysNew.smsId.equals(sysOld.smsId))
			json.put("SMSID", sysNew.smsId);
		if(!sysNew.smsPhone.equals(sysOld.smsPhone))
			json.put("SMSPhone", sysNew.smsPhone);
		if(sysNew.smsStatus != sysOld.smsStatus)
			json.put("SMSStatus", sysNew.smsStatus);
		
		if(sysNew.vpnEn != sysOld.vpnEn)
			json.put("VPN", sysNew.vpnEn?1:0);
		if(!sysNew.pptpServer.equals(sysOld.pptpServer))
			json.put("PptpServer", sysNew.pptpServer);
		if(!sysNew.pptpUser.equals(sysOld.pptpUser))
			json.put("PptpUser", sysNew.pptpUser);
		if(!sysNew.pptpPassword.equals(sysOld.pptpPassword))
			json.put("PptpPasswd", sysNew.pptpPassword);
		if(!sysNew.welCome.equals(sysOld.welCome))
			json.put("Welcome", sysNew.welCome);
		if (sysNew.sleepEn != sysOld.sleepEn)
			json.put("Sleep", sysNew.sleepEn ? "on" : "off");
		if(sysNew.sleepTime != sysOld.sleepTime)
			json.put("SleepTM", sysNew.sleepTime);

		if(sysNew.mqttEn != sysOld.mqttEn)
			json.put("MQTT",sysNew.mqttEn ? 1: 0);
		if(!sysNew.mqttServer.equals(sysOld.mqttServer))
			json.put("MqttServer", sysNew.mqttServer);
		if(sysNew.mqttServerPort != sysOld.mqttServerPort)
			json.put("MqttServerPort", sysNew.mqttServerPort);
		if(!sysNew.mqttUserName.equals(sysOld.mqttUserName))
			json.put("MqttUserName",sysNew.mqttUserName);
		if(!sysNew.mqttPassword.equals(sysOld.mqttPassword))
			json.put("MqttPassword",sysNew.mqttPassword);
		if(!sysNew.mqttAccount.equals(sysOld.mqttAccount))
			json.put("MqttAccount",sysNew.mqttAccount);
		if(!sysNew.mqttGateWayId.equals(sysOld.mqttGateWayId))
			json.put("MqttGatewayID",sysNew.mqttGateWayId);
		
		if(!sysNew.gpsHead.equals(sysOld.gpsHead))
			json.put("GpsHead",sysNew.gpsHead);
		if(sysNew.gpsInterval != sysOld.gpsInterval)
			json.put("GpsInter",sysNew.gpsInterval);

		if(!sysNew.iotStart.equals(sysOld.iotStart))
			json.put("IOTStartTime",sysNew.iotStart);
		if(!sysNew.iotEnd.equals(sysOld.iotEnd))
			json.put("IOTEndTime",sysNew.iotEnd);
		
		if(sysNew.wifiAPCh != sysOld.wifiAPCh)
			json.put("WiFiAPCH", sysNew.wifiAPCh);
		// Coordinates are compared with EUtil.doubleEqual instead of !=.
		if(!EUtil.doubleEqual(sysNew.longitude, sysOld.longitude))
			json.put("Longitude", sysNew.longitude);
		if(!EUtil.doubleEqual(sysNew.latitude, sysOld.latitude))
			json.put("Latitude", sysNew.latitude);

		if(!sysNew.webLang.equals(sysOld.webLang))
			json.put("Lang", sysNew.webLang);
		
		// SIM卡PIN码变动
		if(sysNew.simPinEn != sysOld.simPinEn || !sysNew.simPinCode.equals(sysOld.simPinCode))
		{
			json.put("SimPinEn", sysNew.simPinEn?1:0);
			if(sysNew.simPinEn)
				json.put("SimPin", sysNew.simPinCode);
		}

		// An empty SYS diff returns null, so no empty SYS section is sent.
		if(json.length() == 0)
			return null;
		
		return json;
	}
}
