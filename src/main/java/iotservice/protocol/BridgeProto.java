/*
 * Converts between the JSON text of a bridge link and in-process state. parse reads an incoming
 * command, picks a parser by its CID and wraps the outcome in a BridgeProtoInfo; several parsers
 * also update the shared singletons Prof, DevManager, ItfManager and DevType, and some send alert
 * mail. The pack methods build outgoing commands from a fixed CID, an SN from one shared static
 * counter, ServId and SerialId read from Prof, and usually a PL payload object. Because a login
 * reply may store SerialId into Prof, pack calls made before that reply carry whatever Prof held.
 * On JSONException a pack method prints the trace and still returns the JSON built so far.
 */
package iotservice.protocol;

import common.ModuleVer;

import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;
import util.Lang;
import util.MailSend;

public class BridgeProto
{
	private static Logger logger = Logger.getLogger(BridgeProto.class);
	
	/**
	 * SN for outgoing commands, shared by all pack methods: each one that builds a message sends
	 * the current value and then increments it, so the first message carries 0.
	 */
	private static int bridgeProtoSN = 0;
	
	/**
	 * Handles the login reply (CID 20011). A blank SerialId, when Prof has none yet, makes it
	 * return null, which parse turns into a FAILED result; otherwise the PL's SID is returned in
	 * the info JSON.
	 */
	private static BridgeProtoInfo parseLogin(JSONObject json, int cid) throws JSONException
	{
		Prof prof = Prof.sharedInstance();
		if (EUtil.isBlank(prof.iotSerialId))
		{
			String serialId = json.getString("SerialId");
			if (EUtil.isBlank(serialId))
			{
				return null;
			}
			// Stored in the shared Prof, which every pack method reads for SerialId, then saved.
			prof.iotSerialId = serialId;
			prof.save();
		}
		JSONObject jsonPL = json.getJSONObject("PL");
		String sid = jsonPL.getString("SID");
		// getInt throws when RC is absent, so a login reply without RC ends up as a FAILED result
		// in parse.
		int rc = json.getInt("RC");
		
		JSONObject jsonInfo = new JSONObject();
		if (rc != 0)
		{
			jsonInfo.put("SID", "");
		}
		jsonInfo.put("SID", sid);
				
		return new BridgeProtoInfo(BridgeProtoInfo.STATE_RECVED, cid, jsonInfo);
	}
	
	/**
	 * Merges a remote device list (CID 20013 or 20015) into DevManager. Unknown devices are added
	 * as remote, local online devices get only their wanIp refreshed, and all others are
	 * overwritten with the reply's values.
	 */
	private static BridgeProtoInfo parseGetDevList(JSONObject json, int cid) throws JSONException
	{
		JSONObject jsonPL = json.getJSONObject("PL");
		
		ItfManager itfMan = ItfManager.sharedInstance();
        // The counts are forwarded only when both are present; otherwise ItfManager keeps what it
        // had.
        if (jsonPL.has("TotalNum") && jsonPL.has("NowNum"))
        {
            int totalNum = jsonPL.getInt("TotalNum");
            int nowNum = jsonPL.getInt("NowNum");
            itfMan.setRemoteDevNumbers(totalNum, nowNum);
        }
        
		JSONArray devList = jsonPL.getJSONArray("DeviceList");
		
		for (int idx = 0; idx < devList.length(); idx++)
		{
			JSONObject jsonDevInfo = devList.getJSONObject(idx);
			String devMac = jsonDevInfo.getString("DevMac");
			String moduleType = "";
			String custId = "";
			if (jsonDevInfo.has("ModuleType"))
				moduleType = jsonDevInfo.getString("ModuleType");
			String version = "";
			if (jsonDevInfo.has("Version"))
				version = jsonDevInfo.getString("Version");
						
			// Online is required: a missing key throws, and parse reports FAILED even though
			// devices earlier in the list were already updated. Only the value 1 counts as online.
			boolean online = jsonDevInfo.getInt("Online") == 1;
			
			String wanIp = "";
			if (jsonDevInfo.has("WanIP"))
				wanIp = jsonDevInfo.getString("WanIP");
			
			if(jsonDevInfo.has("CustomerID"))
				custId = jsonDevInfo.getString("CustomerID");
			
			String hostName = "";
			if(jsonDevInfo.has("HostName"))
				hostName = jsonDevInfo.getString("HostName");
			
			// Locations take the form country, country.province or country.city, with city winning
			// over province and a blank country giving an empty string. Example: Country X,
			// Province Y, City Z gives X.Z; with City blank it gives X.Y.
			String location_en = "";
			String location_cn = "";
			if(jsonDevInfo.has("Address"))
			{
				JSONArray addrList = jsonDevInfo.getJSONArray("Address");
				// Only entries with Language en or zh-CN are used, and a later entry of the same
				// language overwrites an earlier one.
				for(int i = 0; i < addrList.length(); i++)
				{
					JSONObject addr = addrList.getJSONObject(i);
					if(addr.has("Language"))
					{
						String lan = addr.getString("Language");
						if(lan.equals("en"))
						{
							String country = EUtil.jsonGetString(addr, "Country");
							String city = EUtil.jsonGetString(addr, "City");
							String province = EUtil.jsonGetString(addr, "Province");
							if(EUtil.isBlank(country))
								location_en = "";
							else
							{
								if(EUtil.isBlank(province) && EUtil.isBlank(city))
									location_en = country;
								else if(EUtil.isBlank(city))
									location_en = country + "." + province;
								else
									location_en = country + "." + city;
							}
						}
						else if(lan.equals("zh-CN"))
						{
							String country = EUtil.jsonGetString(addr, "Country");
							String city = EUtil.jsonGetString(addr, "City");
							String province = EUtil.jsonGetString(addr, "Province");
							if(EUtil.isBlank(country))
								location_cn = "";
							else
							{
								if(EUtil.isBlank(province) && EUtil.isBlank(city))
									location_cn = country;
								else if(EUtil.isBlank(city))
									location_cn = country + "." + province;
								else
									location_cn = country + "." + city;
							}
						}
					}
				}
			}
			else if(jsonDevInfo.has("Country") && jsonDevInfo.has("City"))
			{
				String country = jsonDevInfo.getString("Country");
				String city = jsonDevInfo.getString("City");
				location_cn = country + "." + city;
			}
			
			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(devMac);
			// An unknown MAC becomes a new device marked remote.
			if (dev == null)
			{
				dev = new Device(devMac, hostName, moduleType, custId, version, online, wanIp, location_en, location_cn);
				dev.status.position = "Remote";
				dev.isLocal = false;
				devMan.addDevice(dev);
			}
			else if (dev.isLocal && dev.isOnline)
			{
				// 本地在线的设备不改变其状态，只保留其公网IP
				dev.wanIp = wanIp;
			}
			else
			{
				// The offline alert must run before isOnline is overwritten below, or the
				// online-to-offline change could not be detected.
				if(dev.isOnline && !online)
				{
					Prof prof = Prof.sharedInstance();
					String subject = String.format(Lang.IOTSERVICEALARM[Lang.lang], prof.iotServId);
					String word = String.format(Lang.DEVICEOFFLINE[Lang.lang], dev.status.mac);
					MailSend.send(subject, word);
				}
				dev.status.productID = moduleType;
				dev.status.custID = custId;
				dev.status.swVer = version;
				dev.isOnline = online;
				dev.wanIp = wanIp;
				// Blank locations keep previously known values instead of erasing them.
				if(!EUtil.isBlank(location_en))
					dev.location_en = location_en;
				if(!EUtil.isBlank(location_cn))
					dev.location_cn = location_cn;
				// Any device reaching this branch becomes remote, including a local device that
				// was offline.
				dev.status.position = "Remote";
				dev.isLocal = false;
			}
		}
		
		return new BridgeProtoInfo(BridgeProtoInfo.STATE_RECVED, cid, null);
	}

	/**
	 * Handles the version list reply (CID 20021). For each MacList entry, it builds a ModuleVer
	 * from the ModuleType, the app version and any Others type/version pairs, and passes it to
	 * DevType.setNewVersion.
	 */
	private static BridgeProtoInfo parseGetVerList(JSONObject json, int cid) throws JSONException
	{
		JSONObject jsonPL = json.getJSONObject("PL");
		JSONArray jsonModuleTypeList = jsonPL.getJSONArray("MacList");
		
		for (int idx = 0; idx < jsonModuleTypeList.length(); idx ++)
		{
			JSONObject jsonVerInfo = jsonModuleTypeList.getJSONObject(idx);
			String moduleType = jsonVerInfo.getString("ModuleType");
			String newVer = EUtil.jsonGetString(jsonVerInfo, "Version");
			// A null from jsonGetString becomes an empty version string.
			newVer = (newVer == null) ? "" : newVer;
			
			ModuleVer mv = new ModuleVer(moduleType);
			mv.appVer = newVer;
			
			if (jsonVerInfo.has("Others"))
			{
				JSONArray jsonOthers = jsonVerInfo.getJSONArray("Others");
				for (int j = 0; j < jsonOthers.length(); j++)
				{
					JSONObject other = jsonOthers.getJSONObject(j);
					String type = EUtil.jsonGetString(other, "Type");
					String ver = EUtil.jsonGetString(other, "Ver");
					mv.addOtherVer(0, type, ver, "");
				}
			}
			DevType.setNewVersion(mv);
		}
		return new BridgeProtoInfo(BridgeProtoInfo.STATE_RECVED, cid, null);
	}
	
	/**
	 * Applies online/offline indications (CID 20026) to known remote devices only, ignoring
	 * unknown MACs. It sends one alert mail that lists every device that went offline in this
	 * message.
	 */
	private static BridgeProtoInfo parseDevStateInd(JSONObject json, int cid) throws JSONException
	{
		JSONObject jsonPL = json.getJSONObject("PL");
		JSONArray jsonDevStateList = jsonPL.getJSONArray("DevList");

		String offlineList = "";
		
		DevManager devMan = DevManager.sharedInstance();
		for (int idx = 0; idx < jsonDevStateList.length(); idx ++)
		{
			JSONObject jsonVerInfo = jsonDevStateList.getJSONObject(idx);
			String devMac = jsonVerInfo.getString("DevMac");
			// Online values other than 0 and 1 change nothing, and neither does a value equal to
			// the current state.
			int online = jsonVerInfo.getInt("Online");
			
			Device dev = devMan.findDeviceByMac(devMac);
			if(dev != null && !dev.isLocal) // 本地连着的不管远程的
			{
				if(dev.isOnline && online == 0)
				{
					dev.isOnline = false;
					offlineList += devMac + ",";
				}
				else if(!dev.isOnline && online == 1)
				{
					dev.isOnline = true;
				}
			}
		}
		if(!offlineList.equals(""))
		{
			// Drops the trailing comma, e.g. "A,B," becomes "A,B".
			offlineList = offlineList.substring(0, offlineList.length() - 1);
			Prof prof = Prof.sharedInstance();
			String subject = String.format(Lang.IOTSERVICEALARM[Lang.lang], prof.iotServId);
			String word = String.format(Lang.DEVICEOFFLINE[Lang.lang], offlineList);
			MailSend.send(subject, word);
		}
		
		return new BridgeProtoInfo(BridgeProtoInfo.STATE_RECVED, cid, null);
	}
	
	/**
	 * Turns the connect confirmation (CID 22011) into a JSON with the keys mac, sockName, vpSid,
	 * peerIp, peerPort and isLocal. PeerLocalIP and PeerLocalPort are required and copied only
	 * when IsLocal is 1.
	 */
	private static BridgeProtoInfo parseVPathConnectConfirm(JSONObject json, int cid) throws JSONException
	{
		JSONObject jsonPL = json.getJSONObject("PL");
		
		JSONObject jsonInfo = new JSONObject();
		jsonInfo.put("mac", jsonPL.getString("DesMac"));
		jsonInfo.put("sockName", jsonPL.getString("Type"));
		jsonInfo.put("vpSid", jsonPL.getString("SID"));
		jsonInfo.put("peerIp", jsonPL.getString("PeerIP"));
		jsonInfo.put("peerPort", jsonPL.getInt("PeerPort"));
		int isLocal = jsonPL.getInt("IsLocal");
		jsonInfo.put("isLocal", isLocal);
		if (isLocal == 1)
		{
			jsonInfo.put("peerLocalIp", jsonPL.getString("PeerLocalIP"));
			jsonInfo.put("peerLocalPort", jsonPL.getInt("PeerLocalPort"));
		}
		
		return new BridgeProtoInfo(BridgeProtoInfo.STATE_RECVED, cid, jsonInfo);
	}
	
	/**
	 * Entry point for each incoming command text. With RC 0 or absent it dispatches on CID, and
	 * unknown CIDs get RECVED with no JSON. A nonzero RC also gives RECVED with no JSON, so RECVED
	 * alone does not mean the command succeeded. A JSONException, or a parser returning null,
	 * gives STATE_FAILED with the CID read so far, or 0 if it was never read.
	 */
	public static BridgeProtoInfo parse(String cmd)
	{
		BridgeProtoInfo info = null;
		// Declared outside the try so that a failure after CID is read still reports that CID.
		int cid = 0;
		
		try
		{
			logger.info("Recv Cmd:" + cmd);
			JSONObject json = new JSONObject(cmd);
			
			cid = json.getInt("CID");
			int rc = 0;
			if (json.has("RC"))
				rc = json.getInt("RC");
			
			if (rc == 0)
			{
				switch (cid)
				{
				case 20011:
				{
					info = parseLogin(json, cid);
					break;
				}
					
				case 20013:
				case 20015:
				{
					info = parseGetDevList(json, cid);
					break;
				}
					
				case 20021:
				{
					info = parseGetVerList(json, cid);
					break;
				}
					
				case 20026:
				{
					info = parseDevStateInd(json, cid);
					break;
				}
				
				case 22011:
				{
					info = parseVPathConnectConfirm(json, cid);
					break;
				}
				
				default:
				{
					info = new BridgeProtoInfo(BridgeProtoInfo.STATE_RECVED, cid, null);
					break;
				}
				}
			}
			else
			{
				info = new BridgeProtoInfo(BridgeProtoInfo.STATE_RECVED, cid, null);
			}
		}
		catch (JSONException e)
		{
			// The exception is only printed; the null info is turned into FAILED below.
			e.printStackTrace();
		}

		if (info == null)
		{
			info = new BridgeProtoInfo(BridgeProtoInfo.STATE_FAILED, cid, null);
		}
		
		return info;
	}
	
	/**
	 * Builds the login request (CID 20010) from Prof's service IP and name and the given local
	 * port.
	 */
	public static String packLogin(int localPort)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 20010);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("LocalIp", prof.iotServiceIp);
			jsonPL.put("LocalPort", localPort);
			jsonPL.put("ServName", prof.iotServName);
			json.put("PL", jsonPL);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Builds CID 20012. A non-empty list is sent as MacListExcept when isExcept is true and as
	 * MacList otherwise; a null or empty list omits PL entirely.
	 */
	public static String packGetDeviceList(ArrayList<String> macList, boolean isExcept)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 20012);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			if (macList != null && macList.size() > 0)
			{
				JSONObject jsonPL = new JSONObject();
				JSONArray jsonMacList = new JSONArray();
				for (int i = 0; i < macList.size(); i ++)
				{
					jsonMacList.put(macList.get(i));
				}
				if (isExcept)
				{
					jsonPL.put("MacListExcept", jsonMacList);
				}
				else
				{
					jsonPL.put("MacList", jsonMacList);
				}
				json.put("PL", jsonPL);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Builds CID 20014. An empty list returns an empty string without using an SN, so callers must
	 * check for it before sending. macList must not be null, because size() is called first.
	 */
	public static String packAddDevice(ArrayList<String> macList)
	{
		if (macList.size() == 0)
			return "";
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 20014);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			if (macList != null && macList.size() > 0)
			{
				JSONObject jsonPL = new JSONObject();
				JSONArray jsonMacList = new JSONArray();
				for (int i = 0; i < macList.size(); i ++)
				{
					jsonMacList.put(macList.get(i));
				}
				
				jsonPL.put("MacList", jsonMacList);
				json.put("PL", jsonPL);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Builds CID 20016 with MacList; a null or empty list omits PL.
	 */
	public static String packDelDevice(ArrayList<String> macList)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 20016);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			if (macList != null && macList.size() > 0)
			{
				JSONObject jsonPL = new JSONObject();
				JSONArray jsonMacList = new JSONArray();
				for (int i = 0; i < macList.size(); i ++)
				{
					jsonMacList.put(macList.get(i));
				}
				jsonPL.put("MacList", jsonMacList);
				json.put("PL", jsonPL);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Builds CID 20018 carrying one device's DevMac and Descript.
	 */
	public static String packEditDevice(String mac, String descript)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 20018);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("DevMac", mac);
			jsonPL.put("Descript", descript);
			json.put("PL", jsonPL);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Builds CID 20020; the types go under ModuleTypeList, and a null or empty list omits PL.
	 */
	public static String packGetProductVersions(ArrayList<String> productTypeList)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 20020);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			if (productTypeList != null && productTypeList.size() > 0)
			{
				JSONObject jsonPL = new JSONObject();
				JSONArray jsonMacList = new JSONArray();
				for (int i = 0; i < productTypeList.size(); i ++)
				{
					jsonMacList.put(productTypeList.get(i));
				}
				jsonPL.put("ModuleTypeList", jsonMacList);
				json.put("PL", jsonPL);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Builds CID 20022. Type and SubType live only inside PL, so a null or empty macList drops
	 * fileType as well; SubType is added only when not blank.
	 */
	public static String packIndModuleUpgrade(ArrayList<String> macList, String fileType, String subType)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 20022);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			if (macList != null && macList.size() > 0)
			{
				JSONObject jsonPL = new JSONObject();
				JSONArray jsonMacList = new JSONArray();
				for (int i = 0; i < macList.size(); i ++)
				{
					jsonMacList.put(macList.get(i));
				}
				
				jsonPL.put("MacList", jsonMacList);
				jsonPL.put("Type", fileType);
				if (!EUtil.isBlank(subType))
				{
					jsonPL.put("SubType", subType);
				}
				json.put("PL", jsonPL);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Builds CID 22020 naming the target DesMac, the local endpoint and the socket name as Type.
	 */
	public static String packVpathConnect(String mac, String localIp, int port, String sockName)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 22020);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("DesMac", mac);
			jsonPL.put("LocalIp", localIp);
			jsonPL.put("LocalPort", port);
			jsonPL.put("Type", sockName);
			json.put("PL", jsonPL);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Builds CID 22024 keyed by DevMac alone; the overload below sends the same CID with DesMac
	 * and SockName.
	 */
	public static String packVpathDelete(String devMac)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 22024);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("DevMac", devMac);
			json.put("PL", jsonPL);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	public static String packVpathDelete(String desMac, String sockName)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 22024);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("DesMac", desMac);
			jsonPL.put("SockName", sockName);
			json.put("PL", jsonPL);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Builds CID 22026 with the socket name as Type.
	 */
	public static String packVpathHello(String sockName)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 22026);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("Type", sockName);
			json.put("PL", jsonPL);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Builds CID 22028; PLCKey is omitted when blank.
	 */
	public static String packVpathHelloOk(String sockName, String plcKey)
	{
		Prof prof = Prof.sharedInstance();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("CID", 22028);
			
			json.put("SN", bridgeProtoSN ++);
			json.put("ServId", prof.iotServId);
			json.put("SerialId", prof.iotSerialId);
			
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("Type", sockName);
			if (!EUtil.isBlank(plcKey))
				jsonPL.put("PLCKey", plcKey);
			json.put("PL", jsonPL);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}
}
