/*
 * Implements a UDP transport over a non-blocking NIO DatagramChannel. init resolves the server
 * host, binds the local port with broadcast enabled, registers the channel for reads on a selector
 * and starts a thread running run. run waits on the selector, receives each datagram into one
 * reused buffer, and passes a copy of its bytes with the sender's IP and port to the receive
 * callback. send addresses a datagram to the given IP, or to the resolved server IP when none is
 * given, and close shuts the selector and channel and sets the closed flag the loop checks.
 */
package iotservice.itf;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

import util.EUtil;

public class ItfUdp extends Itf
{
	private Selector selector;
	private DatagramChannel udpChannel;
	/**
	 * One buffer reused for every datagram; a datagram longer than 30720 bytes has its excess
	 * silently discarded by receive.
	 */
	ByteBuffer dataBuf = ByteBuffer.allocate(30720);

	public ItfUdp(ItfCB recvCB)
	{
		super(recvCB);
		this.type = 0;
	}

	@Override
	public boolean init(String servAddr, int servPort, int localPort, boolean needEncrypt)
	{
		
		try
		{
			// A blank servAddr leaves servIp as it was, and a failed lookup is only printed, so
			// init still goes on to bind.
			if (!EUtil.isBlank(servAddr))
			{
				InetAddress addr = InetAddress.getByName(servAddr);
				if (addr != null)
				{
					this.servIp = addr.getHostAddress();
				}
				
			}			
		} 
		catch (UnknownHostException e2)
		{
			e2.printStackTrace();
		}

		try
		{
			this.servPort = servPort;
			this.localPort = localPort;
			this.needEncrypt = needEncrypt;
			this.selector = Selector.open();

			this.udpChannel = DatagramChannel.open();
			DatagramSocket socket = this.udpChannel.socket();
			socket.bind(new InetSocketAddress(localPort));
			socket.setBroadcast(true);
			if (localPort == 0)
			{
				String tmp = this.udpChannel.getLocalAddress().toString();
				int pos = tmp.lastIndexOf(":");
				this.localPort = EUtil.strToInt(tmp.substring(pos + 1));
			}

			// The channel must be non-blocking before it can be registered with a selector.
			this.udpChannel.configureBlocking(false);

			this.udpChannel.register(selector, SelectionKey.OP_READ);
			
			Thread th = new Thread(this);
			th.start();
			return true;
		} catch (SocketException e1)
		{
			e1.printStackTrace();
		} catch (UnknownHostException e1)
		{
			e1.printStackTrace();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}

		return false;
	}

	@Override
	public void send(byte[] bSend, String strIp, int port)
	{
		// With no target IP the server IP is used; if that is blank too, nothing is sent.
		if(EUtil.isBlank(strIp))
		{
			strIp = this.servIp;//服务器ip
			if (EUtil.isBlank(strIp))
			{
				return;
			}		
		}
		try
		{
			InetAddress addr = InetAddress.getByName(strIp);
			InetSocketAddress sa = new InetSocketAddress(addr,port);
			if (bSend != null)
			{
				ByteBuffer buf = ByteBuffer.wrap(bSend);
				this.udpChannel.send(buf, sa);
			}
					
		} catch (UnknownHostException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
	    }
	}

	@Override
	public void close()
	{
		try
		{
			this.selector.close();
			this.udpChannel.close();
			this.closed = true;
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getServIp()
	{
		return this.servIp;
	}

	@Override
	public int getServPort()
	{
		return this.servPort;
	}

	@Override
	public int getLocalPort()
	{
		return this.localPort;
	}
	
	private void udpRecv(ByteBuffer buf, String fromIp, int fromPort)
	{
		// Copying out the bytes gives the callback its own array, independent of dataBuf, which
		// the next datagram overwrites.
		byte[] b = new byte[buf.remaining()];
		buf.get(b);
		if (b != null && this.recvCB != null)
		{
			this.recvCB.recvCb(b,fromIp,fromPort);
		}
	}

	@Override
	public void run()
	{
		while (!this.closed)
		{
			try
			{
				this.selector.select();
				Iterator iter = selector.selectedKeys().iterator();
				while (iter.hasNext())
				{
					SelectionKey key = (SelectionKey) iter.next();
					// The key must be removed from the selected set, or it would be handled again
					// after the next select.
					iter.remove();

					if (key.channel() == this.udpChannel)
					{
						this.dataBuf.clear();
						InetSocketAddress addr = (InetSocketAddress) this.udpChannel.receive(this.dataBuf);
						// flip limits the buffer to the bytes just received, so udpRecv copies
						// exactly the datagram.
						this.dataBuf.flip();
						
						String strIp = addr.getAddress().toString().substring(1);//跳过字符'/'
						int port = addr.getPort();
						udpRecv(this.dataBuf, strIp, port);
						
						this.dataBuf.clear();
					}
				}
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

}
