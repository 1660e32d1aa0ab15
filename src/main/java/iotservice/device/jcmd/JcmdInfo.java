/*
 * Carries one command's id, error code (0 on success) and JSON text; hasRemain starts false.
 */
package iotservice.device.jcmd;

public class JcmdInfo {
	public int cid;
	public int errCode;
	public String strCmd;
	public boolean hasRemain = false;

	public JcmdInfo(int cid, int errCode, String strCmd) {
		this.cid = cid;
		this.errCode = errCode;
		this.strCmd = strCmd;
	}
}
