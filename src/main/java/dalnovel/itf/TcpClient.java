/*
 * Record of one accepted TCP connection: its channel, peer IP and port, and a millisecond
 * timestamp.
 */
package dalnovel.itf;

import java.nio.channels.SocketChannel;

public class TcpClient {
	public SocketChannel channel;
	public String strIp;
	public int port;
	public long time;
	
	public TcpClient(SocketChannel channel, String strIp, int port, long time){
		this.channel = channel;
		this.strIp = strIp;
		this.port = port;
		this.time = time;
	}
}
