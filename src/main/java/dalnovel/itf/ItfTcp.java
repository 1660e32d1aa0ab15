/*
 * Accepts TCP connections on a local port with a single NIO selector thread, passes each chunk of
 * received bytes to the callback, and writes outgoing bytes to the connection whose remote IP and
 * port match. init binds the non-blocking server channel, registers it for accepts, starts run on
 * a new thread and starts a timer that closes connections idle longer than the configured timeout.
 * The client list is used by the selector thread, the timer thread and callers of send, so each
 * list access goes through synchronized helpers. Each accept or successful read sets the time
 * stamp that the timer checks.
 */
package dalnovel.itf;

import dalnovel.Prof;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import util.EUtil;

public class ItfTcp extends Itf {
	private static Logger logger = Logger.getLogger(ItfTcp.class);
	
	private Selector selector;
	private ServerSocketChannel serverChannel;
	
	/**
	 * Holds one TcpClient per accepted connection; entries are added on accept and removed only by
	 * the idle check.
	 */
	private ArrayList<TcpClient> tcpClientList = new ArrayList<TcpClient>();
	
	public ItfTcp (ItfCB recvCB){
		super(recvCB);
		
		this.type = Itf.TYPE_TCP;
		
	}

	@Override
	public boolean init(int localPort, boolean needEncrypt) {
		try {
			this.localPort = localPort;
			
	    	// The selector has to exist before the server channel registers with it, and a channel
	    	// must be non-blocking before it can register, so configureBlocking comes first.
	    	this.selector = Selector.open();
	    	this.serverChannel = ServerSocketChannel.open();
	    	this.serverChannel.socket().bind(new InetSocketAddress(this.localPort));
	    	this.serverChannel.configureBlocking(false);
	    	
	    	this.serverChannel.register(this.selector, SelectionKey.OP_ACCEPT);
	    	
			Thread th = new Thread(this);
			th.start();
	    	
			// 定时器, 查看有无超时的TcpClient连接
			checkTimer();
	    	
			return true;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		logger.error("ItfTcp init failed!");
		
		return false;
	}

	private synchronized void addTcpClientList(TcpClient client){
		this.tcpClientList.add(client);
	}
	
	private synchronized void delTcpClientList(TcpClient client){
		this.tcpClientList.remove(client);
	}
	
	private synchronized TcpClient getTcpClientList(int idx){
		return this.tcpClientList.get(idx);
		
	}
	
	private synchronized int getTcpClientListNum(){
		return this.tcpClientList.size();
	}
	
	/**
	 * Linear scan matching both IP and port; returns null when nothing matches, and send then
	 * drops the data.
	 */
	private TcpClient findTcpClient(String strIp, int port){		
		int len = this.getTcpClientListNum();
		for (int i=0;i<len;i++){
			TcpClient client = this.getTcpClientList(i);
			if (client.strIp.equals(strIp) && (client.port==port)){
				return client;
			}
		}	
		
		return null;
	}
	
	private void checkTimer(){
		Timer timer = new Timer();
		
		// First run after 1 s, then every 1 s, on the Timer's own thread.
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				Prof prof = Prof.sharedInstance();
				
				long now = EUtil.getNowMillis();
				
				int len = getTcpClientListNum();
				
				for (int i=0;i<len;i++){
					
					TcpClient client = getTcpClientList(i);
					
					// client.time is the last accept or read time in milliseconds; with a
					// tcpTimeout of 30000, a client last heard from 31 s ago is closed.
					if ((now-client.time)>prof.tcpTimeout){
						// 超时
						
						try {
							logger.info("Close Client!");
							
							client.channel.close();
							
						} catch (IOException e) {
							logger.error(e.toString());
						}
						
						// Removing index i shifts the next client into slot i, so len and i both
						// step back to recheck that slot; removing index 2 of 5 leaves 4 entries
						// and the loop looks at index 2 again.
						delTcpClientList(client);
						len--;
						i--;
					}
					
				}
				
			}
			
		}, 1000, 1000);
	}

	@Override
	public void send(byte[] bSend, String strIp, int port) {
		TcpClient tcpClient = this.findTcpClient(strIp, port);
		
		// An unknown destination or null data is ignored without error.
		if ((tcpClient!=null) && (bSend!=null)){
	        ByteBuffer buf = ByteBuffer.wrap(bSend);
	        logger.info("UdpSend " + bSend.length + "-byte,To:" + strIp +"/" + port);
	        
			try {
				tcpClient.channel.write(buf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void run() {
		// One 10240-byte buffer is reused for every read, so a larger message reaches the callback
		// across several reads.
		ByteBuffer dataBuf = ByteBuffer.allocate(10240);
		
		while (true) {   
			try {
				// 返回新IO事件的数目
                this.selector.select();
                
                Iterator iter = this.selector.selectedKeys().iterator();
                while (iter.hasNext()){
                    SelectionKey key = (SelectionKey) iter.next();
                    // The key must leave the selected set here, or the selector would report it
                    // again after the next select.
                    iter.remove();
                    
                    if (key.channel() == this.serverChannel){
                    	// TCP连接事件
                    	
                    	SocketChannel clientChannel = serverChannel.accept();
                    	
                    	// The remote address string typically looks like "/a.b.c.d:40312";
                    	// substring from 1 drops the slash and the last ':' splits off the port
                    	// 40312.
                    	String addr = clientChannel.getRemoteAddress().toString();
                    	int index = addr.lastIndexOf(':');
                    	String strIp = addr.substring(1, index);
                    	Integer port = EUtil.strToInt(addr.substring(index+1));
                    	if (port==null){
                    		return;
                    	}
                    	TcpClient client = new TcpClient(clientChannel, strIp, port, EUtil.getNowMillis());
                    	addTcpClientList(client);
                    	
                    	logger.info("TcpService:accept a socket:" + strIp + "/" + port);

                    	clientChannel.configureBlocking(false);
                    	
                    	// The TcpClient is attached to the key so a read can refresh its time
                    	// stamp without searching the list.
                    	clientChannel.register(selector, SelectionKey.OP_READ, client);
                    }
                    else{
                    	// Socket读写事件
                    	
                    	dataBuf.clear();
                    	
                    	SocketChannel sock = (SocketChannel) key.channel();
						int readn;
						try {
							// A result of 0 means no bytes were available; a negative result means
							// the peer ended the stream.
							readn = sock.read(dataBuf);
						} catch (IOException e) {
							e.printStackTrace();
							key.cancel();
							sock.close();
							continue;
						}
						
						// 判断是否读取到数据
						if (readn>0) {
							((TcpClient) key.attachment()).time = EUtil.getNowMillis();
							// flip switches the buffer from filling to draining, so remaining()
							// then equals readn.
							dataBuf.flip();
							
		                	String addr = sock.getRemoteAddress().toString();
		                	int index = addr.lastIndexOf(':');
		                	String strIp = addr.substring(1, index);
		                	Integer port = EUtil.strToInt(addr.substring(index+1));
		                	
							byte b[] = new byte[dataBuf.remaining()];
							dataBuf.get(b);
							if ((b!=null) && (recvCB!=null)){
								recvCB.recvCb(this.type, b, strIp, port);
							}
						}
						else if (readn<0) {
							// peer closed the connection; stop selecting on it
							key.cancel();
							sock.close();
						}
						
                    }
                }
				
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

	}

}
