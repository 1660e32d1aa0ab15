package iotservice.device.vpath;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import util.EUtil;

/**
 * Frames of the virtual paths.
 *
 * Module link (tool <-> module: UDP between VPATH_UDP_PORT and the socket the module opens, or, through
 * the cloud, inside common.LowProto channel 2 / 3):
 *   data            the bytes as they are (serial data, TCP / UDP payload, an IP packet for a virtual NIC)
 *   module command  9 bytes: "hfvcmd" (ASCII), cmd (1 byte), vpIdx (1 byte), flags (1 byte)
 *     'H' heartbeat, tool -> module, flags 0; the module answers with a confirm
 *     'C' confirm ("moduleConfirm"), module -> tool, when it opens the path and as the answer to each
 *         heartbeat; vpIdx is the path's index on the module; flags bit 0 set: the module carries the
 *         data over VCOM-TCP (TCP to VComTcpServer from its local port + 1) instead of this link
 *
 * Driver link (virtual COM / NIC driver: tool UDP 127.0.0.1:28988 <-> driver 127.0.0.1:28989):
 *   [0] 'V'  [1] cmd  [2] type: 0 virtual COM, 2 virtual NIC  [3..6] address, big-endian  [7..] payload
 *     'D' data: type 0: address = COM number, payload = the COM's data (both ways);
 *         type 2: payload = an IP packet; driver -> tool: address = the PLC's IPv4 (the packet's
 *         destination), the tool gives it to the VNet of that PLC; tool -> driver: address 0
 *     'H' heartbeat, tool -> driver every 5 s, type 0, address 0; the driver answers with 'H'
 *     'E' enumerate: tool -> driver asks for the COM ports; driver -> tool: type 0, payload = 5 bytes a
 *         port: COM number (4 bytes, big-endian) and kind (1 byte: 0 physical, 1 virtual)
 *     'A' add / 'R' remove, tool -> driver: type 0: the virtual COM <address>;
 *         type 2: the virtual NIC with IPv4 <address>, payload = its mask (4 bytes)
 */
public class VPathProto {
	private static final byte[] MODULE_HEAD = EUtil.stringToByte("hfvcmd", "utf-8");
	private static final int MODULE_CMD_LEN = MODULE_HEAD.length + 3;
	private static final byte DRIVER_HEAD = 'V';
	private static final int DRIVER_HEAD_LEN = 7;

	private static final byte CMD_DATA = 'D';
	private static final byte CMD_HEARTBEAT = 'H';
	private static final byte CMD_ENUM = 'E';
	private static final byte CMD_ADD = 'A';
	private static final byte CMD_REMOVE = 'R';
	private static final byte CMD_CONFIRM = 'C';

	private static final int TYPE_VCOM = 0;
	private static final int TYPE_VNET = 2;

	public String method;
	public int type;
	public int comNo;
	public int vpIdx;
	public boolean localHFVCOM = false;
	public byte[] dataSend;
	public ArrayList<VcomEnum> vcomEnumList;
	public String vnetPlcIp;

	private static VPathProto driverFrame(byte cmd, int type, int addr, byte[] payload) {
		VPathProto proto = new VPathProto();
		ByteBuffer buf = ByteBuffer.allocate(DRIVER_HEAD_LEN + payload.length);
		buf.put(DRIVER_HEAD).put(cmd).put((byte) type).putInt(addr).put(payload);
		proto.type = type;
		proto.dataSend = buf.array();
		return proto;
	}

	public static VPathProto dataCfgDriver(String action, int comNo) {
		byte cmd = action.equals("add") ? CMD_ADD : CMD_REMOVE;
		return driverFrame(cmd, TYPE_VCOM, comNo, new byte[0]);
	}

	public static VPathProto dataVNetCfgDriver(String action, String ip, String mask) {
		byte cmd = action.equals("add") ? CMD_ADD : CMD_REMOVE;
		byte[] bMask = ByteBuffer.allocate(4).putInt((int) EUtil.strIpToInt(mask)).array();
		return driverFrame(cmd, TYPE_VNET, (int) EUtil.strIpToInt(ip), bMask);
	}

	// module data becomes a driver data frame for the COM comNo; a confirm is parsed
	public static VPathProto dataFromModule(ByteBuffer buf, int comNo) {
		return fromModule(buf, TYPE_VCOM, comNo);
	}

	public static VPathProto dataVNetFromModule(ByteBuffer buf, int addr) {
		return fromModule(buf, TYPE_VNET, addr);
	}

	private static VPathProto fromModule(ByteBuffer buf, int type, int addr) {
		byte[] b = new byte[buf.remaining()];
		buf.get(b);
		if (b.length == 0) {
			return null;
		}
		if (!cmdModuleIsCmd(b)) {
			VPathProto proto = driverFrame(CMD_DATA, type, addr, b);
			proto.method = "data";
			return proto;
		}
		if (b[MODULE_HEAD.length] != CMD_CONFIRM) {
			return null;
		}
		VPathProto proto = new VPathProto();
		proto.method = "moduleConfirm";
		proto.vpIdx = b[MODULE_HEAD.length + 1] & 0xFF;
		proto.localHFVCOM = (b[MODULE_HEAD.length + 2] & 0x01) != 0;
		return proto;
	}

	// the frame carries its COM number or PLC address: the int argument is not used
	public static VPathProto dataFromDriver(ByteBuffer buf, int comNo) {
		if (buf.remaining() < DRIVER_HEAD_LEN || buf.get() != DRIVER_HEAD) {
			return null;
		}
		VPathProto proto = new VPathProto();
		byte cmd = buf.get();
		proto.type = buf.get();
		int addr = buf.getInt();
		byte[] payload = new byte[buf.remaining()];
		buf.get(payload);

		if (cmd == CMD_DATA) {
			proto.method = "data";
			proto.dataSend = payload;
			if (proto.type == TYPE_VNET) {
				proto.vnetPlcIp = ((addr >> 24) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "."
						+ ((addr >> 8) & 0xFF) + "." + (addr & 0xFF);
			} else {
				proto.comNo = addr;
			}
		} else if (cmd == CMD_ENUM) {
			proto.method = "enumerate";
			proto.vcomEnumList = new ArrayList<VcomEnum>();
			ByteBuffer list = ByteBuffer.wrap(payload);
			while (list.remaining() >= 5) {
				proto.vcomEnumList.add(new VcomEnum(list.getInt(), list.get()));
			}
		} else if (cmd == CMD_HEARTBEAT) {
			proto.method = "heartbeat";
		} else {
			return null;
		}
		return proto;
	}

	public static VPathProto dataForHeartBeat(boolean toDriver, int vpIdx) {
		if (toDriver) {
			return driverFrame(CMD_HEARTBEAT, TYPE_VCOM, 0, new byte[0]);
		}
		VPathProto proto = new VPathProto();
		proto.dataSend = new byte[MODULE_CMD_LEN];
		System.arraycopy(MODULE_HEAD, 0, proto.dataSend, 0, MODULE_HEAD.length);
		proto.dataSend[MODULE_HEAD.length] = CMD_HEARTBEAT;
		proto.dataSend[MODULE_HEAD.length + 1] = (byte) vpIdx;
		return proto;
	}

	public static VPathProto dataForEnum() {
		return driverFrame(CMD_ENUM, TYPE_VCOM, 0, new byte[0]);
	}

	public static boolean cmdModuleIsCmd(byte[] b) {
		if (b == null || b.length != MODULE_CMD_LEN) {
			return false;
		}
		for (int i = 0; i < MODULE_HEAD.length; i++) {
			if (b[i] != MODULE_HEAD[i]) {
				return false;
			}
		}
		return true;
	}
}
