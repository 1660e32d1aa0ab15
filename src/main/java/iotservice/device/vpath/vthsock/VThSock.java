package iotservice.device.vpath.vthsock;

import iotservice.device.vpath.VThrough;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * The PC end of a VThrough: a TCP server on servPort, a TCP client to servAddr:servPort or a UDP socket on
 * localPort sending to servAddr:servPort. What it reads goes to the path (owner.doSend).
 */
public class VThSock {
	private static Logger logger = Logger.getLogger(VThSock.class);
	private static final int CONNECT_TIMEOUT = 5000;

	private int connType;
	private String servAddr;
	private int servPort;
	private int localPort;
	private VThrough owner;

	private ServerSocket server = null;
	private Socket sock = null;
	private DatagramSocket udp = null;

	public static VThSock create(int connType, String servAddr, int servPort, int localPort, VThrough owner) {
		VThSock vs = new VThSock();
		vs.connType = connType;
		vs.servAddr = servAddr;
		vs.servPort = servPort;
		vs.localPort = localPort;
		vs.owner = owner;
		return vs;
	}

	public synchronized boolean sockConned() {
		if (connType == VThrough.CONNTYPE_UDP) {
			return udp != null && !udp.isClosed();
		}
		if (connType == VThrough.CONNTYPE_TCP_SERVER) {
			return server != null && !server.isClosed();
		}
		return sock != null && sock.isConnected() && !sock.isClosed();
	}

	public synchronized void doConnect() {
		try {
			if (connType == VThrough.CONNTYPE_TCP_SERVER) {
				if (server == null) {
					final ServerSocket ss = new ServerSocket(servPort);
					server = ss;
					new Thread(() -> acceptLoop(ss)).start();
				}
			} else if (connType == VThrough.CONNTYPE_TCP_CLIENT) {
				if (!sockConned()) {
					final Socket s = new Socket();
					sock = s;
					new Thread(() -> {
						try {
							s.connect(new InetSocketAddress(servAddr, servPort), CONNECT_TIMEOUT);
							readLoop(s);
						} catch (IOException e) {
							logger.error("VThSock connect " + servAddr + ":" + servPort + " failed:" + e.getMessage());
							close(s);
						}
					}).start();
				}
			} else if (udp == null) {
				final DatagramSocket u = new DatagramSocket(localPort);
				udp = u;
				new Thread(() -> udpLoop(u)).start();
			}
		} catch (IOException e) {
			logger.error("VThSock open failed:" + e.getMessage());
		}
	}

	private void acceptLoop(ServerSocket ss) {
		try {
			while (true) {
				final Socket s = ss.accept();
				synchronized (this) {
					close(sock);
					sock = s;
				}
				new Thread(() -> readLoop(s)).start();
			}
		} catch (IOException e) {
			// closed by doDisconnect
		}
	}

	private void readLoop(Socket s) {
		byte[] buf = new byte[4096];
		try {
			InputStream in = s.getInputStream();
			int n;
			while ((n = in.read(buf)) > 0) {
				owner.doSend(Arrays.copyOf(buf, n));
			}
		} catch (IOException e) {
			// closed
		}
		close(s);
	}

	private void udpLoop(DatagramSocket u) {
		byte[] buf = new byte[4096];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				u.receive(p);
				owner.doSend(Arrays.copyOf(buf, p.getLength()));
			}
		} catch (IOException e) {
			// closed by doDisconnect
		}
	}

	public void doSend(byte[] data) {
		try {
			if (connType == VThrough.CONNTYPE_UDP) {
				DatagramSocket u = udp;
				if (u != null) {
					u.send(new DatagramPacket(data, data.length, InetAddress.getByName(servAddr), servPort));
				}
			} else {
				Socket s = sock;
				if (s != null && s.isConnected() && !s.isClosed()) {
					s.getOutputStream().write(data);
				}
			}
		} catch (IOException e) {
			logger.error("VThSock send failed:" + e.getMessage());
		}
	}

	public synchronized void doDisconnect() {
		close(sock);
		close(server);
		close(udp);
		sock = null;
		server = null;
		udp = null;
	}

	public void doStop() {
		doDisconnect();
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
