/*
 * Callback reporting an outcome state, OK or FAILED, with a cid value.
 */
package iotservice.protocol;

public interface BridgeCB
{
	public static final int STATE_OK = 0;
	public static final int STATE_FAILED = 1;
	
	public void cb(int state, int cid);
}
