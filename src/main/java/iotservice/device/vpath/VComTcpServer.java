/*
 * Runs a single non-blocking TCP server that accepts clients on the configured VCOM-TCP port and
 * forwards each client's received bytes to the local virtual path registered for the same IP and
 * port. Init opens the selector, binds the listening channel and starts a thread running run,
 * which hands every ready key to process. Accepted channels are registered for reads and recorded
 * by IP and port, so send and isClientConnected can reach them from other code. A read of zero or
 * fewer bytes, or a read failure, closes and drops that client. The client list is shared between
 * the selector thread and callers and is guarded by this object's monitor.
 */
package iotservice.device.vpath;

import iotservice.main.Prof;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

import util.EUtil;

public class VComTcpServer implements Runnable {
	/**
	 * Eagerly created at class load; the private constructor makes this the only instance.
	 */
	private static VComTcpServer instance = new VComTcpServer();

	/**
	 * The text IP and numeric port form the lookup key; addClient may swap the channel of an
	 * existing entry.
	 */
	class TcpClient {
		String strIp;
		int port;
		SocketChannel channel;

		public TcpClient(String strIp, int port, SocketChannel channel) {
			this.strIp = strIp;
			this.port = port;
			this.channel = channel;
		}

		/**
		 * Close failures are printed and swallowed so removal or replacement of the entry still
		 * goes ahead.
		 */
		void close() {
			try {
				channel.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	private static Logger logger = Logger.getLogger(VComTcpServer.class);
	private ServerSocketChannel serverChannel;
	private Selector selector;
	private ArrayList<TcpClient> clientList = new ArrayList();
	/**
	 * One buffer reused for every read, touched only from the selector thread; a single read
	 * delivers at most 20480 bytes, so larger bursts arrive over several selects.
	 */
	private ByteBuffer dataBuffer = ByteBuffer.allocate(20480);

	private VComTcpServer() {

	}

	public static VComTcpServer sharedInstance() {
		return instance;
	}

	/**
	 * Call once before anything else; returns false if opening or binding fails (for example the
	 * port is in use), and the selector thread starts only on success.
	 */
	public boolean Init() {
		Prof prof = Prof.sharedInstance();
		try {
			selector = Selector.open();
			serverChannel = ServerSocketChannel.open();
			serverChannel.socket().bind(new InetSocketAddress(prof.vcomTcpPort));
			// The channel must be non-blocking before register, or register throws.
			serverChannel.configureBlocking(false);
			serverChannel.register(selector, SelectionKey.OP_ACCEPT);
			Thread th = new Thread(this);
			th.start();
			return true;
		} catch (IOException e) {
			logger.error("ItfServer init failed!", e);
			return false;
		}

	}

	public boolean isClientConnected(String strIp, int port) {
		TcpClient client = findClient(strIp, port);
		if (client != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing when no client matches the address; write failures are printed, not reported.
	 */
	public void send(byte[] b, String strIp, int port) {
		TcpClient client = findClient(strIp, port);
		if (client != null) {
			try {
				client.channel.write(ByteBuffer.wrap(b));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear scan matching both IP string and port; the first match wins and null means no client.
	 */
	private synchronized TcpClient findClient(String strIp, int port) {
		for (TcpClient client : clientList) {
			if (client.strIp.equals(strIp) && client.port == port) {
				return client;
			}
		}
		return null;
	}

	/**
	 * The monitor is reentrant, so calling findClient from here does not block.
	 */
	private synchronized void delClient(String strIp, int port) {
		TcpClient client = findClient(strIp, port);
		if (client != null) {
			client.close();
			clientList.remove(client);
			System.out.println("Delete Client:" + strIp + "/" + port);
		}
	}

	/**
	 * A reconnect from the same IP and port closes the old channel and reuses the entry, so there
	 * is at most one entry per address.
	 */
	private synchronized void addClient(TcpClient client) {
		TcpClient tmp = findClient(client.strIp, client.port);
		if (tmp != null) {
			tmp.close();
			tmp.channel = client.channel;
		} else {
			System.out.println("Add Client:" + client.strIp + "/" + client.port);
			clientList.add(client);
		}
	}

	/**
	 * The listening channel's key means a new connection; any other key is a client ready to read.
	 */
	private void process(SelectionKey key) {
		SelectableChannel channel = key.channel();
		String strIp = "";
		int port = 0;
		boolean isRecv = false;

		try {
			if (channel == serverChannel) {
				isRecv = false;
				SocketChannel clientChannel = serverChannel.accept();
				String addr = clientChannel.getRemoteAddress().toString().substring(1);
				String[] splits = addr.split(":");
				strIp = splits[0];
				port = EUtil.strToi(splits[1]);
				TcpClient client = new TcpClient(strIp, port, clientChannel);
				clientChannel.configureBlocking(false);
				clientChannel.register(selector, SelectionKey.OP_READ);
				addClient(client);
			} else {
				isRecv = true;
				SocketChannel clientChannel = (SocketChannel) channel;
				String addr = clientChannel.getRemoteAddress().toString().substring(1);
				String[] splits = addr.split(":");
				strIp = splits[0];
				port = EUtil.strToi(splits[1]);

				// clear then flip frame exactly the bytes just read: after reading 100 bytes, flip
				// sets limit 100 and position 0, so remaining is 100.
				dataBuffer.clear();
				int readn = clientChannel.read(dataBuffer);

				if (readn > 0) {
					dataBuffer.flip();
					byte[] b = new byte[dataBuffer.remaining()];
					dataBuffer.get(b);
					VPathManager vpMan = VPathManager.sharedInstance();
					VPath vp = vpMan.findLocalVPath(strIp, port);
					if (vp != null) {
						vp.didRecv(b, 0);
					}
				} else {
					// End of stream returns -1; a zero-byte read is treated the same way and drops
					// the client.
					delClient(strIp, port);
				}
			}
		} catch (IOException e) {
			// Only read-side failures with a parsed address drop a client; accept failures leave
			// the list untouched.
			if (!EUtil.isBlank(strIp) && isRecv == true) {
				delClient(strIp, port);
			}
		}
	}

	@Override
	public void run() {
		while (true) {
			SelectionKey key = null;
			try {
				selector.select();
				Iterator iter = selector.selectedKeys().iterator();
				while (iter.hasNext()) {
					key = (SelectionKey) iter.next();
					// Removing the key is needed because the selector never clears its selected
					// set itself; otherwise the same key would be processed again after the next
					// select.
					iter.remove();
					process(key);
				}
			} catch (IOException e) {
				// The loop keeps running after a logged error.
				logger.error(e.toString());
			}
		}
	}
}
