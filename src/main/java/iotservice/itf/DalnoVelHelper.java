package iotservice.itf;

import iotservice.device.DevType;
import iotservice.device.vpath.VPathManager;
import iotservice.main.Prof;
import iotservice.protocol.BridgeCB;
import iotservice.protocol.BridgeProto;
import iotservice.protocol.BridgeProtoInfo;

import java.util.ArrayList;
import java.util.HashMap;

import util.EUtil;

/**
 * Requests to the cloud server on channel 0 and its answers; a callback waits for the answer's CID.
 */
public class DalnoVelHelper
{
	public static boolean hasGetDeviceList = false;

	private static HashMap<Integer, BridgeCB> cbMap = new HashMap<Integer, BridgeCB>();

	private static HashMap<Integer, ArrayList<BridgeCB>> waitMap = new HashMap<Integer, ArrayList<BridgeCB>>();

	public static void doAddDevice(ArrayList<String> macList, BridgeCB cb)
	{
		send(BridgeProto.packAddDevice(macList), 20015, cb);
	}

	public static void doGetDeviceList(ArrayList<String> macList, BridgeCB cb)
	{
		send(BridgeProto.packGetDeviceList(macList, false), 20013, cb);
	}

	public static void doVpathConnect(String mac, String sockName, BridgeCB cb)
	{
		Prof prof = Prof.sharedInstance();
		int port = ItfManager.sharedInstance().getBridgeLocalPort();
		send(BridgeProto.packVpathConnect(mac, prof.iotServiceIp, port, sockName), 22011, cb);
	}

	public static void doVpathDelete(String mac, String sockName, BridgeCB cb)
	{
		send(BridgeProto.packVpathDelete(mac, sockName), 22025, cb);
	}

	private static void send(String cmd, int rspCid, BridgeCB cb)
	{
		if (EUtil.isBlank(cmd))
		{
			return;
		}
		if (cb != null)
		{
			synchronized (cbMap)
			{
				if (cbMap.containsKey(rspCid))
				{
					ArrayList<BridgeCB> list = waitMap.get(rspCid);
					if (list == null)
					{
						list = new ArrayList<BridgeCB>();
						waitMap.put(rspCid, list);
					}
					list.add(cb);
				}
				else
				{
					cbMap.put(rspCid, cb);
				}
			}
		}
		ItfManager.sharedInstance().sendServ(cmd);
	}

	static void didRecv(String cmd)
	{
		ItfManager itfMan = ItfManager.sharedInstance();
		itfMan.setRemoteDevNumbers(0, 0);
		BridgeProtoInfo info = BridgeProto.parse(cmd);

		if (info.cid == 20011 && info.json != null)
		{
			itfMan.didLogin(info.json.optString("SID"));
			doGetDeviceList(null, null);
			itfMan.sendServ(BridgeProto.packGetProductVersions(DevType.getModuleTypeList()));
		}
		else if (info.cid == 20013 && itfMan.remoteDevNow < itfMan.remoteDevTotal)
		{
			return; // a part of the list, the rest follows
		}
		else if (info.cid == 20013)
		{
			hasGetDeviceList = true;
		}
		else if (info.cid == 22011 && info.json != null)
		{
			VPathManager.sharedInstance().didConfirm(info.json);
		}

		BridgeCB cb;
		synchronized (cbMap)
		{
			cb = cbMap.remove(info.cid);
			ArrayList<BridgeCB> list = waitMap.get(info.cid);
			if (list != null && !list.isEmpty())
			{
				cbMap.put(info.cid, list.remove(0));
			}
		}
		if (cb != null)
		{
			cb.cb(info.state, info.cid);
		}
	}
}
