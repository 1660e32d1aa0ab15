/*
 * Listens on one bound UDP port with a selector thread started by init, and sends datagrams from
 * the same channel, so replies leave from the listening port. Each received datagram is copied out
 * of a reused 30 KB buffer and passed to recvCB with the sender's IP and port.
 */
package dalnovel.itf;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ItfUdp extends Itf {
	private static Logger logger = Logger.getLogger(ItfUdp.class);
	
	
	private Selector selector;
	private DatagramChannel udpChannel;
	
	ByteBuffer dataBuf = ByteBuffer.allocate(30*1024);

	public ItfUdp(ItfCB recvCB){
		super(recvCB);
		
		this.type = Itf.TYPE_UDP;
	}

	@Override
	public boolean init(int localPort, boolean needEncrypt) {
		try {
			this.localPort = localPort;
			
			this.selector = Selector.open();
			this.udpChannel = DatagramChannel.open();

			DatagramSocket socket = udpChannel.socket();
			socket.bind(new InetSocketAddress(this.localPort));

			this.udpChannel.configureBlocking(false);
			
			this.udpChannel.register(this.selector, SelectionKey.OP_READ);
    	
			Thread th = new Thread(this);
			th.start();
	    	
		} catch (IOException e) {
			logger.error(e.toString());
			return false;
		}
		
		return true;
	}

	@Override
	public void send(byte[] bSend, String strIp, int port) {
        InetAddress addr;
		try {
			// Resolves strIp by name, so a host name as well as a literal IP is accepted; a
			// resolution failure is only logged.
			addr = InetAddress.getByName(strIp);
			InetSocketAddress sa = new InetSocketAddress(addr, port);
	        
	        if (bSend!=null){
		        ByteBuffer buf = ByteBuffer.wrap(bSend);
		        logger.info("UdpSend " + bSend.length + "-byte,To:" + strIp +"/" + port);
	        	
	        	this.udpChannel.send(buf, sa);
	        }
	        
		} catch (UnknownHostException e) {
			logger.error(e.toString());
		} catch (IOException e) {
			logger.error(e.toString());
		}
		
	}
	
	@Override
	public void run() {
		while (true) {    
			try {
				// 返回新IO事件的数目
                this.selector.select();
                
                Iterator iter = this.selector.selectedKeys().iterator();
                while (iter.hasNext()){
                    SelectionKey key = (SelectionKey) iter.next();
                    iter.remove();
                    
                    if (key.channel() == this.udpChannel){
                    	// UDP读写事件
                    	                    	
                    	dataBuf.clear();
                    	
                		// 判断是否读取到数据
						InetSocketAddress addr = (InetSocketAddress)udpChannel.receive(dataBuf);
						
						if ((addr!=null) && (dataBuf!=null)) {
							dataBuf.flip();
		                	
		                	// For a received packet the address text is "/ip", and substring(1)
		                	// drops the slash.
		                	String strIp = addr.getAddress().toString().substring(1);
		                	int port = addr.getPort();
							
							byte b[] = new byte[dataBuf.remaining()];
							dataBuf.get(b);
							if ((b!=null) && (recvCB!=null)){
								recvCB.recvCb(this.type, b, strIp, port);
							}
						}
						else{
							// if err
							if (addr==null){
								logger.error("ItfUdp: after read, addr==null");
							}
							else if (dataBuf==null){
								logger.error("ItfUdp: after read, dataBuf==null");
							}
						}
                    	
                    }
                }
				
			} catch (Exception e) {
				logger.error(e);
			}
        }
		
	}

}
