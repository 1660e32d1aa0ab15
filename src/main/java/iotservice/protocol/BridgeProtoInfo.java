/*
 * Result of parsing one bridge message: a receive state, the CID value and an optional JSON
 * payload.
 */
package iotservice.protocol;

import org.json.JSONObject;

public class BridgeProtoInfo
{
	public static final int STATE_RECVED = 0;
	public static final int STATE_FAILED = 1;
	
	public int state;
	public int cid;
	public JSONObject json;

	public BridgeProtoInfo(int s, int c, JSONObject j)
	{
		state = s;
		cid = c;
		json = j;
	}
}
