package iotservice.itf;

public abstract class Itf implements Runnable
{
	public int type;
	protected String servIp;
	protected int servPort;
	protected int localPort;
	protected boolean needEncrypt;
	protected volatile boolean closed = false;
	protected ItfCB recvCB;

	public Itf(ItfCB recvCB)
	{
		this.recvCB = recvCB;
	}

	public abstract boolean init(String servAddr, int servPort, int localPort, boolean needEncrypt);

	public abstract void send(byte[] bSend, String strIp, int port);

	public abstract void close();

	public abstract String getServIp();

	public abstract int getServPort();

	public abstract int getLocalPort();
}
