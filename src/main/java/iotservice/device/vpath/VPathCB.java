/*
 * Callback contract through which a virtual path reports success, failure, timeout or received
 * data.
 */
package iotservice.device.vpath;

public interface VPathCB {
	public static final int STATE_SUCCESS = 0;
	public static final int STATE_FAILED = 1;
	public static final int STATE_TIMEOUT = 2;
	public static final int STATE_RECVED = 3;

	public abstract void cb(int state, byte[] data);

}
