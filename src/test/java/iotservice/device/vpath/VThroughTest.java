package iotservice.device.vpath;

import static org.junit.Assert.*;

import iotservice.DevicePeer;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

// a local VThrough TCP server; the module's end of the path (its UDP socket) is played by the test
public class VThroughTest {

	private static byte[] recv(DatagramSocket mod, DatagramPacket p) throws Exception {
		mod.receive(p);
		return Arrays.copyOf(p.getData(), p.getLength());
	}

	@Test
	public void tcpServerDataBothWays() throws Exception {
		DevicePeer peer = DevicePeer.start("HF2211", "ACCF23000170");
		int servPort;
		// Finds a port that is free right now for the VThrough TCP server.
		try (ServerSocket free = new ServerSocket(0)) {
			servPort = free.getLocalPort();
		}
		try (DatagramSocket mod = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
			mod.setSoTimeout(10000);
			VThrough vth = new VThrough(peer.mac, "A", VThrough.CONNTYPE_TCP_SERVER, "", servPort, 0, "127.0.0.1",
					mod.getLocalPort(), true, "uart0", 1, false);
			VPathManager.sharedInstance().add(vth);

			// the tool's heartbeat on its vpath socket; the module answers with its confirm
			DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
			byte[] hb = recv(mod, p);
			// The first frame on the module's socket is the tool's heartbeat for index 1.
			assertArrayEquals(VPathProto.dataForHeartBeat(false, 1).dataSend, hb);
			byte[] confirm = Arrays.copyOf(hb, hb.length);
			// The confirm is the heartbeat itself with byte 6 set to 'C'.
			confirm[6] = 'C';
			mod.send(new DatagramPacket(confirm, confirm.length, p.getSocketAddress()));
			// Waits up to 5 s for the TCP server to listen.
			for (int i = 0; i < 50 && !vth.isVthSockOK(); i++) {
				Thread.sleep(100);
			}
			assertTrue("the TCP server listens", vth.isVthSockOK());

			try (Socket client = new Socket("127.0.0.1", servPort)) {
				client.getOutputStream().write("to module".getBytes());
				byte[] got;
				do {
					got = recv(mod, p);
				} while (VPathProto.cmdModuleIsCmd(got));
				assertEquals("to module", new String(got));

				// 9 is the byte length of "to client".
				mod.send(new DatagramPacket("to client".getBytes(), 9, p.getSocketAddress()));
				client.setSoTimeout(5000);
				byte[] buf = new byte[64];
				InputStream in = client.getInputStream();
				assertEquals("to client", new String(buf, 0, in.read(buf)));
			}
			vth.doStop();
		}
	}
}
