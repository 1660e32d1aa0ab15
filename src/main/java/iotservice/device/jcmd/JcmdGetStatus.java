/*
 * Builds the status query (CID 10001) and applies the device's reply to its Status object. pack
 * asks for SYS, UART and SOCK, adding DEVICE only for products DevType reports as Modbus-capable,
 * while packModbus asks for DEVICE alone; both read dev.status.productID, so a reply carrying
 * ProductID changes what later queries request. parse sends each section present in the reply to a
 * helper that copies only the keys it finds, leaving earlier values in place for absent keys.
 */
package iotservice.device.jcmd;

import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.setup.SockStatus;
import iotservice.device.setup.Status;
import iotservice.device.setup.modbus.ModbusStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JcmdGetStatus {

	/**
	 * Builds the full status request with PL ordered SYS, UART, SOCK, then the optional DEVICE;
	 * null comes back only if JSON building throws.
	 */
	public static JcmdInfo pack(Device dev) {

		JSONObject jsonCmd = new JSONObject();
		try {
			final int cid = 10001;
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
	 * Returns null both for products without Modbus support and on a JSON error, so the result
	 * alone does not tell the two apart.
	 */
	public static JcmdInfo packModbus(Device dev) {

		JSONObject jsonCmd = new JSONObject();
		try {
			if (!DevType.isSupportModbus(dev.status.productID)) {
				return null;
			}
			final int cid = 10001;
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
	 * Updates dev.status in place and returns the same info untouched; sections are applied in the
	 * order SYS, UART, DEVICE, SOCK, and a section of the wrong JSON type or a named Modbus entry
	 * lacking Driver, Port, SlaveID or State throws JSONException, leaving the sections before it
	 * already applied.
	 */
	public static JcmdInfo parse(JcmdInfo info, final Device dev,
			final JSONObject jsonPL) throws JSONException {
		Status sta = dev.status;
		if (jsonPL.has("SYS")) {
			JSONObject jsonSys = jsonPL.getJSONObject("SYS");
			cmdGetStateSysStatusRsp(jsonSys, sta);
		}

		if (jsonPL.has("UART")) {
			JSONObject jsonUart = jsonPL.getJSONObject("UART");
			cmdGetStateUartStatusRsp(jsonUart, sta);
		}

		if (jsonPL.has("DEVICE")) {
			JSONArray jsonModbusArray = jsonPL.getJSONArray("DEVICE");
			int num = jsonModbusArray.length();
			// The Modbus list is replaced rather than merged, so devices missing from this reply
			// disappear; entries without a name key are skipped.
			dev.status.modbusStatusList = new ArrayList<ModbusStatus>();
			for (int i = 0; i < num; i++) {
				JSONObject jsonMd = jsonModbusArray.getJSONObject(i);

				if (jsonMd.has("name")) {
					ModbusStatus ms = new ModbusStatus();
					ms.name = jsonMd.getString("name");
					ms.driver = jsonMd.getString("Driver");
					ms.port = jsonMd.getInt("Port");
					ms.devId = jsonMd.getInt("SlaveID");
					// Any nonzero State counts as online, e.g. 2 gives true.
					ms.online = jsonMd.getInt("State") != 0;
					dev.status.modbusStatusList.add(ms);
				}
			}
		}

		// Sockets are matched by SockName: a known one is updated in place, an unknown one is
		// filled first and then handed to updateSockStatus; entries without SockName are skipped
		// and sockets absent from the reply are kept.
		if (jsonPL.has("SOCK")) {
			JSONArray jsonSockArray = jsonPL.getJSONArray("SOCK");
			int num = jsonSockArray.length();
			String name = null;

			for (int i = 0; i < num; i++) {

				JSONObject jsonSock = (JSONObject) jsonSockArray.get(i);

				if (jsonSock.has("SockName")) {
					name = jsonSock.getString("SockName");
					SockStatus sock = dev.findSockStatus(name);
					if (sock != null) {
						cmdGetStateSockStatusRsp(jsonSock, sock);
					} else {
						sock = new SockStatus();
						sock.name = name;
						cmdGetStateSockStatusRsp(jsonSock, sock);
						dev.updateSockStatus(sock);
					}
				}
			}

		}

		return info;
	}

	/**
	 * Each key is optional; an absent key keeps the previous value, which for a freshly created
	 * SockStatus is its initial value.
	 */
	private static void cmdGetStateSockStatusRsp(JSONObject jsonSock,
			SockStatus sta) throws JSONException {

		// 接收字节数
		if (jsonSock.has("RecvBytes")) {
			sta.recvByte = jsonSock.getInt("RecvBytes");
		}

		// PROTOCOL
		if (jsonSock.has("Protocol")) {
			sta.protocol = jsonSock.getString("Protocol");

		}

		// STATUS
		if (jsonSock.has("State")) {
			sta.status = jsonSock.getString("State");
		}

		// IP
		if (jsonSock.has("ClientIP")) {
			sta.clientIp = jsonSock.getString("ClientIP");
		}

		// 接收帧数
		if (jsonSock.has("RecvFrames")) {
			sta.recvFrame = jsonSock.getInt("RecvFrames");
		}

		// 发送字节数
		if (jsonSock.has("SendBytes")) {
			sta.sendByte = jsonSock.getInt("SendBytes");
		}

		// 发送帧数
		if (jsonSock.has("SentFrames")) {
			sta.sendFrame = jsonSock.getInt("SentFrames");
		}

		// 发送失败字节数
		if (jsonSock.has("FailedBytes")) {
			sta.failByte = jsonSock.getInt("FailedBytes");
		}

		// 发送失败帧数
		if (jsonSock.has("FailedFrames")) {
			sta.failFrame = jsonSock.getInt("FailedFrames");
		}

	}

	// "RecvBytes": 0,
	// "SendBytes": 0,
	// "RecvFrames": 0,
	// "SentFrames": 0,
	// "FailedBytes": 0,
	// "FailedFrames": 0
	private static void cmdGetStateUartStatusRsp(JSONObject jsonUart,
			Status sta) throws JSONException {
		// With no UartID the data is applied to UART 0.
		int uartNo = 0;

		if (jsonUart.has("UartID")) {
			uartNo = jsonUart.getInt("UartID");
		}

		// A UartID past the end of uartStatus drops the whole section silently, e.g. UartID 2 with
		// a two-entry array.
		if (uartNo >= sta.uartStatus.length) {
			return;
		}
		// 串口配置
		if (jsonUart.has("Config")) {
			sta.uartStatus[uartNo].uartCfg = jsonUart.getString("Config");
		}

		// 接收字节数
		if (jsonUart.has("RecvBytes")) {
			sta.uartStatus[uartNo].uartRecvByte = jsonUart.getInt("RecvBytes");
		}

		// 接收帧数
		if (jsonUart.has("RecvFrames")) {
			sta.uartStatus[uartNo].uartRecvFrame = jsonUart.getInt("RecvFrames");
		}

		// 发送字节数
		if (jsonUart.has("SendBytes")) {
			sta.uartStatus[uartNo].uartSendByte = jsonUart.getInt("SendBytes");
		}

		// 发送帧数
		if (jsonUart.has("SentFrames")) {
			sta.uartStatus[uartNo].uartSendFrame = jsonUart.getInt("SentFrames");
		}

		// 发送失败字节数
		if (jsonUart.has("FailedBytes")) {
			sta.uartStatus[uartNo].uartFailByte = jsonUart.getInt("FailedBytes");
		}

		// 发送失败帧数
		if (jsonUart.has("FailedFrames")) {
			sta.uartStatus[uartNo].uartFailFrame = jsonUart
					.getInt("FailedFrames");
		}
	}

	/**
	 * Integer flags become booleans only when equal to 1, e.g. DhcpEn 2 gives false.
	 */
	private static void cmdGetStateSysStatusRsp(JSONObject jsonSys, Status sta)
			throws JSONException {

		// 运行时间
		if (jsonSys.has("RunTime")) {
			sta.upTime = jsonSys.getString("RunTime");
		}

		// 系统时间
		if (jsonSys.has("SystemTime")) {
			sta.systemTime = jsonSys.getString("SystemTime");
		}

		// 产品id
		if (jsonSys.has("ProductID")) {
			sta.productID = jsonSys.getString("ProductID");
		}

		if (jsonSys.has("CustomerID")) {
			sta.custID = jsonSys.getString("CustomerID");
		}

		// 软件版本
		if (jsonSys.has("SoftwareVer")) {
			sta.swVer = jsonSys.getString("SoftwareVer");
		}

		// 剩余内存字节数
		if (jsonSys.has("TotalFreeMem")) {
			sta.freeMemory = jsonSys.getInt("TotalFreeMem");
		}

		// 最大块字节数
		if (jsonSys.has("MaxBlockSize")) {
			sta.maxBlockSize = jsonSys.getInt("MaxBlockSize");
		}

		// MAC
		if (jsonSys.has("MAC")) {
			sta.mac = jsonSys.getString("MAC");
			// MAC also seeds moduleSN; the SN key is read later in this method, so SN wins when
			// both are present.
			sta.moduleSN = sta.mac;
		}

		// IP地址
		if (jsonSys.has("IpAddress")) {
			sta.ipAddress = jsonSys.getString("IpAddress");
		}

		// 网关
		if (jsonSys.has("GateWay")) {
			sta.gateWay = jsonSys.getString("GateWay");
		}

		// 掩码
		if (jsonSys.has("Mask")) {
			sta.mask = jsonSys.getString("Mask");
		}

		// 主机名称
		if (jsonSys.has("HostName")) {
			sta.hostName = jsonSys.getString("HostName");
		}

		// DHCP使能
		if (jsonSys.has("DhcpEn")) {
			int val = jsonSys.getInt("DhcpEn");
			sta.dhcpEn = (val == 1);
		}

		// dns
		if (jsonSys.has("DNS")) {
			sta.dns = jsonSys.getString("DNS");
		}

		// wifi状态
		if (jsonSys.has("WiFiState")) {
			sta.wifiStatus = jsonSys.getString("WiFiState");
		}

		// wifi rssi
		if (jsonSys.has("WiFiRssi")) {
			sta.wifiRssi = jsonSys.getInt("WiFiRssi");
		}

		// 加密状态
		if (jsonSys.has("CfgProtected")) {
			sta.cfgProtected = (jsonSys.getInt("CfgProtected") == 1);
		}

		// gsm 使能
		if (jsonSys.has("GSMConnect")) {
			sta.gsmConnect = (jsonSys.getInt("GSMConnect") == 1);
		}

		// GSLQ
		if (jsonSys.has("GSLQ")) {
			sta.gslq = jsonSys.getInt("GSLQ");
		}

		// sleep enable
		if (jsonSys.has("Sleep")) {
			String sleep = jsonSys.getString("Sleep");
			// Any case of on, such as ON, enables sleep; every other string disables it.
			sta.sleepEn = sleep.equalsIgnoreCase("on");
		}

		// sn
		if (jsonSys.has("SN")) {
			sta.moduleSN = jsonSys.getString("SN");
		}

		// ICCID
		if (jsonSys.has("ICCID")) {
			sta.iccid = jsonSys.getString("ICCID");
		}

		// IMEI
		if (jsonSys.has("IMEI")) {
			sta.imei = jsonSys.getString("IMEI");
		}

		// IMSI
		if (jsonSys.has("IMSI")) {
			sta.imsi = jsonSys.getString("IMSI");
		}

		// CPHN
		if (jsonSys.has("CNUM")) {
			sta.cNum = jsonSys.getString("CNUM");
		}

		// GPS
		// 纬度
		if (jsonSys.has("Latitude")) {
			sta.latitude = jsonSys.getDouble("Latitude");
		}

		// 经度
		if (jsonSys.has("Longitude")) {
			sta.longitude = jsonSys.getDouble("Longitude");
		}

		// 4g
		if (jsonSys.has("4G")) {
			// Kept as the raw integer, unlike the 0/1 flags turned into booleans above.
			sta._4GEnable = jsonSys.getInt("4G");
		}

		// SIM
		if (jsonSys.has("SIM")) {
			sta.simReady = (jsonSys.getInt("SIM") == 1);
		}

		// Radio
		if (jsonSys.has("Radio")) {
			sta.radio = jsonSys.getString("Radio");
		}

		// 信号量
		if (jsonSys.has("Signal")) {
			sta._4GSignal = jsonSys.getInt("Signal");
		}

		// GVER
		if (jsonSys.has("GVER")) {
			sta.gver = jsonSys.getString("GVER");
		}
	}

}
