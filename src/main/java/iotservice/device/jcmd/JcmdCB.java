/*
 * Callback that receives a jcmd result code, such as Jcmd.JCMD_ERR_FAILED.
 */
package iotservice.device.jcmd;

public interface JcmdCB{
	public void cb( int errCode );
}
