/*
 * Base for network interfaces that each run their own receive loop as a Runnable and pass incoming
 * bytes to the ItfCB given at construction.
 */
package dalnovel.itf;

public abstract class Itf implements Runnable {
	public static final int TYPE_UDP	= 0;
	public static final int TYPE_TCP	= 1;
	public static final int TYPE_HTTP	= 2;
	
	/**
	 * 接口类型, 取值为 Itf.TYPE_UDP/TYPE_TCP/TYPE_HTTP
	 */
	public int type;
	
	protected int localPort;
	protected ItfCB recvCB; // RECV回调
	
	
	public Itf(ItfCB recvCB){
		this.recvCB = recvCB;
	}
	
	public abstract boolean init(int localPort, boolean needEncrypt);
	
	public abstract void send(byte[] bSend, String strIp, int port);
}
