// Stand-in for the virtual COM / virtual NIC driver that the desktop program (iotservice.device.vpath.VComDriverService)
// talks to: UDP 127.0.0.1:28989 (this program) <-> 127.0.0.1:28988 (the tool), the driver frames of VPathProto
// ('V', cmd, type, 4-byte address, payload). It answers heartbeats 'H', answers enumerate 'E' with the physical COMs
// named on the command line (kind 0) and the virtual COMs the tool added (kind 1), keeps the COMs and NICs added 'A' /
// removed 'R', and moves data 'D' between the tool and its standard input / output:
//   virtual COM: what the tool sends to a COM is written to standard output; standard input goes to the COM added
//     last, or to the one chosen with an input line "@COM<n>";
//   virtual NIC: after an input line "@NIC <PLC IP>:<port>" standard input goes out of the NIC added last as UDP
//     datagrams to that PLC address (frame address = the PLC's IP); the UDP payload of the IP packets the tool hands
//     to a NIC is written to standard output.
// What it does is logged on standard error. Start it before the desktop program (the tool registers its saved paths
// with the driver when it starts):
//   java stubs/VComDriver.java [physical COM numbers ...]
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VComDriver {
	static DatagramSocket sock;
	static final InetSocketAddress TOOL = new InetSocketAddress("127.0.0.1", 28988);
	static final List<Integer> physical = new ArrayList<>();
	static final List<Integer> vcoms = new ArrayList<>();               // in the order added
	static final Map<Integer, Integer> vnics = new LinkedHashMap<>();   // NIC IPv4 -> mask
	static int target = 0;                                           // the COM standard input goes to
	static int udpPlc = 0, udpPort = 0;                              // or, when udpPort > 0, the NIC
	static final Pattern TARGET = Pattern.compile("@COM(\\d+)|@NIC ([\\d.]+):(\\d+)");

	public static void main(String[] args) throws Exception {
		for (String a : args) {
			physical.add(Integer.parseInt(a.replaceAll("(?i)^COM", "")));
		}
		sock = new DatagramSocket(new InetSocketAddress("127.0.0.1", 28989));
		log("virtual COM / NIC driver on 127.0.0.1:28989, tool 127.0.0.1:28988, physical COMs " + physical);
		Thread in = new Thread(VComDriver::readStdin);
		in.setDaemon(true);
		in.start();
		byte[] buf = new byte[65536];
		for (;;) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			sock.receive(p);
			ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
			if (b.remaining() < 7 || b.get() != 'V') {
				log("not a driver frame, " + p.getLength() + " bytes");
				continue;
			}
			char cmd = (char) b.get();
			int type = b.get();
			int addr = b.getInt();
			byte[] payload = new byte[b.remaining()];
			b.get(payload);
			synchronized (VComDriver.class) {
				handle(cmd, type, addr, payload);
			}
		}
	}

	static void handle(char cmd, int type, int addr, byte[] payload) throws Exception {
		switch (cmd) {
		case 'H':
			send('H', 0, 0, new byte[0]);
			break;
		case 'E': {
			ByteBuffer list = ByteBuffer.allocate(5 * (physical.size() + vcoms.size()));
			for (int c : physical) list.putInt(c).put((byte) 0);
			for (int c : vcoms) list.putInt(c).put((byte) 1);
			send('E', 0, 0, list.array());
			log("enumerate: physical " + physical + ", virtual " + vcoms);
			break;
		}
		case 'A':
		case 'R':
			boolean add = cmd == 'A';
			if (type == 0) {
				vcoms.remove((Integer) addr);
				if (add) {
					vcoms.add(addr);
					target = addr;
					udpPort = 0;
				}
				log((add ? "added" : "removed") + " virtual COM" + addr + "; virtual COMs now " + vcoms);
			} else {
				vnics.remove(addr);
				int mask = payload.length >= 4 ? ByteBuffer.wrap(payload).getInt() : 0;
				if (add) vnics.put(addr, mask);
				log((add ? "added" : "removed") + " virtual NIC " + ip(addr) + "/" + ip(mask) + "; NICs now " + vnics.size());
			}
			break;
		case 'D':
			if (type == 0) {
				if (!vcoms.contains(addr)) {
					log("data for COM" + addr + ", which was not added: dropped");
					break;
				}
				log("COM" + addr + " <- tool: " + payload.length + " bytes");
				System.out.write(payload);
				System.out.flush();
			} else {
				nicPacket(payload);
			}
			break;
		default:
			log("unknown command '" + cmd + "'");
		}
	}

	// an IP packet the tool hands to the virtual NIC
	static void nicPacket(byte[] pkt) {
		if (pkt.length < 20 || (pkt[0] >> 4) != 4) {
			log("NIC <- tool: " + pkt.length + " bytes, not IPv4");
			return;
		}
		int hl = (pkt[0] & 0x0F) * 4;
		ByteBuffer b = ByteBuffer.wrap(pkt);
		int proto = pkt[9] & 0xFF, src = b.getInt(12), dst = b.getInt(16);
		log("NIC <- tool: IPv4 proto " + proto + " " + ip(src) + " -> " + ip(dst) + ", " + pkt.length + " bytes");
		if (proto == 17 && pkt.length >= hl + 8) {
			System.out.write(pkt, hl + 8, pkt.length - hl - 8);
			System.out.flush();
		}
	}

	static void readStdin() {
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = System.in.read(buf)) > 0) {
				String line = new String(buf, 0, n, StandardCharsets.ISO_8859_1).trim();
				synchronized (VComDriver.class) {
					Matcher m = TARGET.matcher(line);
					if (m.matches()) {
						if (m.group(1) != null) {
							target = Integer.parseInt(m.group(1));
							udpPort = 0;
						} else {
							udpPlc = ip(m.group(2));
							udpPort = Integer.parseInt(m.group(3));
						}
						log("standard input now goes to " + (udpPort > 0 ? "the NIC, UDP to " + line.substring(5) : "COM" + target));
						continue;
					}
					byte[] data = Arrays.copyOf(buf, n);
					if (udpPort > 0 && !vnics.isEmpty()) {
						int nic = (Integer) vnics.keySet().toArray()[vnics.size() - 1];
						send('D', 2, udpPlc, udpPacket(nic, udpPlc, udpPort, data));
						log("NIC " + ip(nic) + " -> " + ip(udpPlc) + ":" + udpPort + ": " + n + " bytes");
					} else if (vcoms.contains(target)) {
						send('D', 0, target, data);
						log("COM" + target + " -> tool: " + n + " bytes");
					} else {
						log("COM" + target + " / NIC not there: " + n + " bytes of input dropped");
					}
				}
			}
		} catch (Exception e) {
			log("stdin: " + e);
		}
	}

	// IPv4 + UDP (UDP checksum 0: none)
	static byte[] udpPacket(int src, int dst, int port, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(28 + data.length);
		b.put((byte) 0x45).put((byte) 0).putShort((short) (28 + data.length)).putShort((short) 0).putShort((short) 0x4000)
				.put((byte) 64).put((byte) 17).putShort((short) 0).putInt(src).putInt(dst);
		int sum = 0;
		for (int i = 0; i < 20; i += 2) sum += b.getShort(i) & 0xFFFF;
		while ((sum >> 16) != 0) sum = (sum & 0xFFFF) + (sum >> 16);
		b.putShort(10, (short) ~sum);
		b.putShort((short) port).putShort((short) port).putShort((short) (8 + data.length)).putShort((short) 0).put(data);
		return b.array();
	}

	static void send(char cmd, int type, int addr, byte[] payload) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(7 + payload.length);
		b.put((byte) 'V').put((byte) cmd).put((byte) type).putInt(addr).put(payload);
		sock.send(new DatagramPacket(b.array(), b.capacity(), TOOL));
	}

	static int ip(String s) throws Exception {
		return ByteBuffer.wrap(InetAddress.getByName(s).getAddress()).getInt();
	}

	static String ip(int a) {
		return ((a >> 24) & 0xFF) + "." + ((a >> 16) & 0xFF) + "." + ((a >> 8) & 0xFF) + "." + (a & 0xFF);
	}

	static void log(String s) {
		System.err.println("[VComDriver] " + s);
	}
}
