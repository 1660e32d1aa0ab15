/*
 * Wraps a received LowInfo with its sender address, start time and protocol flag; the queue time
 * is stamped when it is built.
 */
package dalnovel.thread.vpath;

import common.LowInfo;

import util.EUtil;

public class VPathLowInfo {
	public LowInfo lowInfo;
	public long startTime;
	public long putTime;
	public String fromIp;
	public int fromPort;
	public boolean newProto;
	
	public VPathLowInfo(LowInfo lowInfo, long startTime, String fromIp, int fromPort, boolean np) {
		this.lowInfo = lowInfo;
		this.startTime = startTime;
		this.fromIp = fromIp;
		this.fromPort = fromPort;
		putTime = EUtil.getNowMillis();
		
		newProto = np;
	}
}
