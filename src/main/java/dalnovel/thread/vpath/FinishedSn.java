/*
 * Pairs a sequence number with the time it was recorded.
 */
package dalnovel.thread.vpath;

class FinishedSn {
	public int sn;
	public long time = 0;
	
	public FinishedSn(int sn, long time) {
		this.sn = sn;
		this.time = time;
	}
}
