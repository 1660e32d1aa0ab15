package iotservice.itf;

import common.ServCID;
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

	/**
	 * This holds one pending callback per answer CID. Further requests for the same CID wait in
	 * waitMap in the order they were sent.
	 */
	private static HashMap<Integer, BridgeCB> cbMap = new HashMap<Integer, BridgeCB>();

	private static HashMap<Integer, ArrayList<BridgeCB>> waitMap = new HashMap<Integer, ArrayList<BridgeCB>>();

	public static void doAddDevice(ArrayList<String> macList, BridgeCB cb)
	{
		send(BridgeProto.packAddDevice(macList), ServCID.CID_ADDDEVICE_RSP, cb);
	}

	public static void doGetDeviceList(ArrayList<String> macList, BridgeCB cb)
	{
		send(BridgeProto.packGetDeviceList(macList, false), ServCID.CID_GETDEVLIST_RSP, cb);
	}

	public static void doVpathConnect(String mac, String sockName, BridgeCB cb)
	{
		Prof prof = Prof.sharedInstance();
		int port = ItfManager.sharedInstance().getBridgeLocalPort();
		send(BridgeProto.packVpathConnect(mac, prof.iotServiceIp, port, sockName), ServCID.CID_VPATHCONNECT_CFM, cb);
	}

	public static void doVpathDelete(String mac, String sockName, BridgeCB cb)
	{
		send(BridgeProto.packVpathDelete(mac, sockName), ServCID.CID_VPATHDELETE_RSP, cb);
	}

	private static void send(String cmd, int rspCid, BridgeCB cb)
	{
		// For a blank command nothing is sent, and the callback is never registered or called.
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
		// The counters are cleared before each parse, so a count left over from an earlier answer
		// never holds this one back.
		itfMan.setRemoteDevNumbers(0, 0);
		BridgeProtoInfo info = BridgeProto.parse(cmd);

		if (info.cid == ServCID.CID_SERVLOGIN_RSP && info.json != null)
		{
			itfMan.didLogin(info.json.optString("SID"));
			// After login the full device list is requested without a callback; its final part
			// sets hasGetDeviceList.
			doGetDeviceList(null, null);
			itfMan.sendServ(BridgeProto.packGetProductVersions(DevType.getModuleTypeList()));
		}
		else if (info.cid == ServCID.CID_GETDEVLIST_RSP && itfMan.remoteDevNow < itfMan.remoteDevTotal)
		{
			// A partial list returns before the callback step, so a GETDEVLIST callback fires only
			// on the last part.
			return; // a part of the list, the rest follows
		}
		else if (info.cid == ServCID.CID_GETDEVLIST_RSP)
		{
			hasGetDeviceList = true;
		}
		else if (info.cid == ServCID.CID_VPATHCONNECT_CFM && info.json != null)
		{
			VPathManager.sharedInstance().didConfirm(info.json);
		}

		BridgeCB cb;
		synchronized (cbMap)
		{
			// The pending callback is taken, and the next queued one for this CID is promoted so
			// it gets the next answer.
			cb = cbMap.remove(info.cid);
			ArrayList<BridgeCB> list = waitMap.get(info.cid);
			if (list != null && !list.isEmpty())
			{
				cbMap.put(info.cid, list.remove(0));
			}
		}
		if (cb != null)
		{
			// The callback runs outside the lock, so it can send another request itself.
			cb.cb(info.state, info.cid);
		}
	}
}
