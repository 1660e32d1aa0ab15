/*
 * Holds one device's status and settings (system, UART, socket and Modbus setups) and sends it
 * jcmd commands through ItfManager. Most do* methods follow one pattern: a Jcmd helper packs the
 * command, any packing failure goes straight to the callback, and otherwise a waiting entry for
 * cid+1 is registered before the command is sent. Replies come back through didRecvJcmd(String),
 * which completes that entry. File-style reads (config XML, script, nlog) also gather reply bytes
 * in a temp buffer guarded by a semaphore: it is created before sending, filled by
 * didRecvJcmd(byte[]), drained by getTempBuffer and dropped by the matching didGet* call. Upgrade
 * flags allow one upgrade at a time, and a timer clears them.
 */
package iotservice.device;

import iotservice.device.firmware.FirmwareInfo;
import iotservice.device.firmware.FirmwareInfoManag;
import iotservice.device.jcmd.Jcmd;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.jcmd.JcmdConfigScript;
import iotservice.device.jcmd.JcmdConfigXml;
import iotservice.device.jcmd.JcmdFlashPara;
import iotservice.device.jcmd.JcmdGetConfig;
import iotservice.device.jcmd.JcmdGetNlog;
import iotservice.device.jcmd.JcmdGetStatus;
import iotservice.device.jcmd.JcmdInfo;
import iotservice.device.jcmd.JcmdModbus;
import iotservice.device.jcmd.JcmdOther;
import iotservice.device.jcmd.JcmdSetConfig;
import iotservice.device.jcmd.JcmdWaiting;
import iotservice.device.jcmd.JcmdWifiScan;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;
import iotservice.device.setup.Status;
import iotservice.device.setup.SysSetup;
import iotservice.device.setup.UartSetup;
import iotservice.device.setup.UartStatus;
import iotservice.device.setup.WifiScanItem;
import iotservice.device.setup.modbus.ModbusAttr;
import iotservice.device.setup.modbus.ModbusDev;
import iotservice.itf.ItfManager;
import iotservice.protocol.BridgeProto;
import iotservice.ui.DlgHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;

import util.EUtil;

public class Device {
	
	/**
	 * Number of fixed sockets created for GPort products; with 3, the naming loops in deleteSocket
	 * produce A, B and C, the same set isSockLegel accepts.
	 */
	private static final int GPORT_SOCK_NUMBER = 3;

	public boolean isLocal = false;
	public boolean isOnline = false;
	public String localIp = "";
    public String wanIp = "";
    public long lastLocalTime = 0;
	
	public Status status = new Status();
	public SysSetup sysSetup = new SysSetup();
	public UartSetup uartSetup[];
	public ArrayList<SockSetup> sockSetupList = new ArrayList<SockSetup>();
	public ArrayList<ModbusDev> modbusDevList = new ArrayList<ModbusDev>();

	private JcmdWaiting jcmdWaiting = new JcmdWaiting();
	/**
	 * Null means no transfer is in progress, and putTempBuffer then drops incoming chunks;
	 * otherwise it holds the received byte chunks in arrival order.
	 */
	private ArrayList<byte[]> remainTempBuf = null;
	/**
	 * Single permit, so at most one thread at a time touches remainTempBuf in the temp-buffer
	 * methods.
	 */
	private Semaphore semaphore = new Semaphore(1);
	public String xmlFileName = "";
	public String scriptFileName = "";
	public String nlogFileName = "";
	public String location_en = "";
	public String location_cn = "";

	public boolean upgrading = false;
	public boolean upgradingWeb = false;
	public boolean upgrading4G = false;
	
	
	public String flashPara = "";
	
	/**
	 * Set in both constructors; the upgrade timer task passes it to DlgHelper.
	 */
	private Device instance;
	
	/**
	 * Leaves uartSetup null; copy allocates the UART arrays when the product ID is null or differs
	 * from the source.
	 */
	public Device() {
		instance = this;
		lastLocalTime = EUtil.getNowMillis();
	}
	
	/**
	 * The UART count from DevType sizes status.uartStatus and uartSetup in parallel, so index i in
	 * one matches index i in the other.
	 */
	public Device(String devMac, String hostName, String moduleType, String custId, 
			String version, boolean online, String wanIp, String location_en, String location_cn) {
		status.mac = devMac;
		status.hostName = hostName;
		status.productID = moduleType;
		status.custID = custId;
		int uartNo = DevType.getUartNumber(moduleType);
		status.uartStatus = new UartStatus[uartNo];
		uartSetup = new UartSetup[uartNo];
		for (int i=0; i<uartNo; i++) {
			status.uartStatus[i] = new UartStatus();
			uartSetup[i] = new UartSetup();
		}
        status.swVer = version;
        this.isOnline = online;
        this.isLocal = false;
        this.location_en = location_en;
        this.location_cn = location_cn;
        this.wanIp = wanIp;
        instance = this;
        lastLocalTime = EUtil.getNowMillis();
       
        // Must run after productID is set, because it seeds the fixed GPort sockets based on the
        // product type.
        deleteSocket();
	}
	
	/**
	 * Builds an empty Device and fills it through copy, so every rule of copy applies here too.
	 */
	public static Device clone(Device dev) {
		Device cln = new Device();
		cln.copy(dev);
		return cln;
	}
	
	/**
	 * Copies state from dev into this object, keeping the non-empty location strings of this
	 * object when dev's are empty.
	 */
	public void copy(Device dev) {
		this.isLocal = dev.isLocal;
		this.isOnline = dev.isOnline;
		this.localIp = dev.localIp;
        this.wanIp = dev.wanIp;
        this.lastLocalTime = dev.lastLocalTime;
        if (!dev.location_en.equals(""))
        	this.location_en = dev.location_en;
        if (!dev.location_cn.equals(""))
        	this.location_cn = dev.location_cn;
        // A product change means a different UART count, so both arrays are rebuilt at the
        // source's length before the values are copied in.
        if (this.status.productID == null || !this.status.productID.equals(dev.status.productID)) {
        	this.status.productID = dev.status.productID;
        	this.status.uartStatus = new UartStatus[dev.uartSetup.length];
			this.uartSetup = new UartSetup[dev.uartSetup.length];
			for (int i=0; i<dev.uartSetup.length; i++) {
				this.status.uartStatus[i] = new UartStatus();
				this.uartSetup[i] = new UartSetup();
			}
        }
		this.status.custID = dev.status.custID;
		this.status.copy(dev.status);
		this.sysSetup.copy(dev.sysSetup);
		// When the product ID is unchanged but the array lengths differ, the UART setups are left
		// as they are.
		if (uartSetup != null && uartSetup.length == dev.uartSetup.length) {
			for (int i=0; i<dev.uartSetup.length; i++) {
				this.uartSetup[i].copy(dev.uartSetup[i]);
			}
		}
		
		// Socket setups are cloned one by one with the source's product ID, so later edits to this
		// list do not touch dev's sockets.
		this.sockSetupList = new ArrayList<SockSetup>();
		int num = dev.sockSetupList.size();
		for (int i=0; i<num; i++) {
			SockSetup sock = dev.sockSetupList.get(i);
			SockSetup cln = SockSetup.clone(sock, dev.status.productID);
			this.sockSetupList.add(cln);
		}
		
		// The list is new, but it holds the same ModbusDev objects as dev, so changing an entry
		// shows up in both devices.
		if (dev.modbusDevList != null) {
			this.modbusDevList = new ArrayList<ModbusDev>();
			for (int i=0; i<dev.modbusDevList.size(); i++) {
				ModbusDev md = dev.modbusDevList.get(i);
				this.modbusDevList.add(md);
			}
		} else {
			this.modbusDevList = null;
		}
	}
	
	/**
	 * Returns true only when no socket setup already uses the port as its localPort.
	 */
	public boolean isPortValid(int port) {
		for (int i=0; i<sockSetupList.size(); i++) {
			SockSetup ss = sockSetupList.get(i);
			if (ss.localPort == port) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns 1 when name and devId are free, -1 on a name clash and -2 on a devId clash. The
	 * except entry is skipped by identity, so an entry being edited does not clash with itself.
	 * Each entry checks the name before the id, so the first conflicting entry decides the result.
	 * An empty or null list returns 1.
	 */
	public int checkModbusDev(String name, int devId, ModbusDev except) {
		if (modbusDevList == null || modbusDevList.size() <= 0) {
			return 1;
		} else {
			for (int i=0; i<modbusDevList.size(); i++) {
				ModbusDev md = modbusDevList.get(i);
				if (except == md) {
					continue;
				}
				
				if (md.name.equals(name)) {
					return -1;
				}

				if (md.devId == devId) {
					return -2;
				}
			}
			return 1;
		}
	}
	
	/**
	 * Returns char 0 when the string ends in a digit, otherwise its last character in lower case;
	 * for example "5b" gives 'b' and "12" gives 0.
	 */
	private char versuffix(String ver) {
		int len = ver.length();
		char suf = ver.toLowerCase().charAt(len-1);
		if (suf >= '0' && suf <= '9')
			return 0;
		else
			return suf;
	}
	
	/**
	 * Returns false only when DevType offers a newer G version. Non-GUart products, a blank gver
	 * and no newer version all return true.
	 */
	public boolean checkGver() {
		if (!DevType.isGUart(status.productID) || 
				EUtil.isBlank(status.gver))
			return true;
		
		String newGver = DevType.getNewGver(status.productID, status.gver);
		if (EUtil.isBlank(newGver))
			return true;
		
		// Only the part after the first dot is compared as an integer; for example "V1.05" against
		// a newer "V1.07" compares 5 with 7 when strToi parses them that way.
		int idx = newGver.indexOf(".");
		newGver = newGver.substring(idx+1);
		idx = status.gver.indexOf(".");
		String nowGver = status.gver.substring(idx+1);
		int inewGver = EUtil.strToi(newGver);
		int inowGver = EUtil.strToi(nowGver);
		if (inewGver > inowGver)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns false when the app version from DevType is newer than the device's swVer, and true
	 * otherwise, including on any missing or malformed value.
	 */
	public boolean checkVersion() {
		if (status.swVer == null || status.swVer.equals("")) {
			return true;
		}
		
		String nowVer = DevType.getNowAppVer(status.productID);
		if (nowVer == null) {
			return true;		
		}
		
		String nvarg[] = nowVer.split("\\.");
		String dvarg[] = status.swVer.split("\\.");	
		// Both versions must have exactly three dot-separated parts; anything else is treated as
		// up to date.
		if (nvarg.length != 3 || dvarg.length != 3)		// error version format.
			return true;
		
		// A trailing letter on the third part is removed before the numeric comparison and
		// compared afterwards.
		char nvsuf = versuffix(nvarg[2]);
		if (nvsuf != 0)
			nvarg[2] = nvarg[2].substring(0, nvarg[2].length()-1);			
		
		char dvsuf = versuffix(dvarg[2]);
		if (dvsuf != 0)
			dvarg[2] = dvarg[2].substring(0, dvarg[2].length()-1);
		
		int len = nvarg.length>dvarg.length?dvarg.length:nvarg.length;
		// The parts are compared from the most significant down, and the first difference decides.
		// A negative result from EUtil.strTopi ends the check with true.
		for (int i=0; i<len; i++) {
			int inv = EUtil.strTopi(nvarg[i]);
			int idv = EUtil.strTopi(dvarg[i]);
			if (inv < 0 || idv < 0)
				return true;
			if (inv > idv)
				return false;
			if (inv < idv)
				return true;
		}
		
		// Reached only when all numbers are equal. For example, now "2.1.5b" against device
		// "2.1.5a" gives false, device "2.1.5" against now "2.1.5a" gives false, and device
		// "2.1.5a" against now "2.1.5" gives true.
		if (nvsuf >= 'a' && nvsuf <= 'z') {
			if (dvsuf >= 'a' && dvsuf <= 'z') {
				if (nvsuf > dvsuf)
					return false;
				else
					return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Returns the first socket with vcomEn 7 that has a non-null vpMacList, or null if there is
	 * none.
	 */
	public SockSetup findSockVPMaster() {
		for (int i=0; i<sockSetupList.size(); i++) {
			SockSetup ss = sockSetupList.get(i);
			if (ss.vcomEn == 7 &&
					ss.vpMacList != null) {
				return ss;
			}
		}
		return null;
	}
	
	public ModbusDev findModbusDev(String mdName) {
		if (modbusDevList == null || modbusDevList.size() <= 0) {
			return null;
		}
		for (int i=0; i<modbusDevList.size(); i++) {
			ModbusDev md = modbusDevList.get(i);
			if (md.name.equals(mdName)) {
				return md;
			}
		}
		return null;
	}
	
	/**
	 * Returns the smallest virtual path index from 1 to 6 that no socket uses as its vcomEn, or 0
	 * when all six are taken; sockets with vcomEn 1 and 3 give 2.
	 */
	public int getVPathIndex() {
		boolean idxList[] = new boolean[6];
		for (int i=0; i<6; i++) {
			idxList[i] = false;
		}
		
		for (int i=0; i<sockSetupList.size(); i++) {
			SockSetup ss = sockSetupList.get(i);
			if (ss.vcomEn >= 1 && ss.vcomEn <= 6) {
				idxList[ss.vcomEn-1] = true;
			}
		}
		
		for (int i=0; i<6; i++) {
			if (!idxList[i]) {
				return (i+1);
			}
		}
		
		return 0;
	}
	
	/**
	 * With false, only the socket status list is cleared; with true, only the setup list is
	 * rebuilt, seeded with the fixed GPort sockets.
	 */
	public void deleteSocket(boolean bSetup) {
		if (!bSetup) {
			this.status.sockStatusList = new ArrayList<SockStatus>();
		} else {
			sockSetupList = new ArrayList<SockSetup>();
			if (DevType.isGPort(this.status.productID)) {
				// i=0 falls to the final else and gets "A", then i=1 gets "B" and i=2 gets "C";
				// the D and E branches are reached only if GPORT_SOCK_NUMBER grows.
				for (int i=0; i<GPORT_SOCK_NUMBER; i++) {
					String sockName = "A";
					if (i == 1) {
						sockName = "B";
					} else if (i == 2) {
						sockName = "C";
					} else if (i == 3) {
						sockName = "D";
					} else if (i == 4) {
						sockName = "E";
					} else {
						sockName = "A";
					}
					SockSetup setup = new SockSetup(sockName, this.status.productID);
					sockSetupList.add(setup);
				}
			}
		}
	}
	
	/**
	 * Clears both the socket setups and the socket statuses, then reseeds the fixed GPort sockets
	 * in the same way as deleteSocket(true).
	 */
	public void deleteSocket() {
		sockSetupList = new ArrayList<SockSetup>();
		this.status.sockStatusList = new ArrayList<SockStatus>();
		
		if (DevType.isGPort(this.status.productID)) {
			for (int i=0; i<GPORT_SOCK_NUMBER; i++) {
				String sockName = "A";
				if (i == 1) {
					sockName = "B";
				} else if (i == 2) {
					sockName = "C";
				} else if (i == 3) {
					sockName = "D";
				} else if (i == 4) {
					sockName = "E";
				} else {
					sockName = "A";
				}
				SockSetup setup = new SockSetup(sockName, this.status.productID);
				sockSetupList.add(setup);
			}
		}
	}
	
	/**
	 * Does nothing when size is zero or negative; otherwise it replaces the buffer with an empty
	 * list and discards any earlier chunks.
	 */
	public void createTempBuffer(int size) {
		if (size <= 0)
			return;
		EUtil.lock(semaphore);
		if (remainTempBuf == null) {
			remainTempBuf = new ArrayList<byte[]>();			
		} else {
			remainTempBuf = new ArrayList<byte[]>();
		}
		EUtil.unlock(semaphore);
	}
	
	/**
	 * The chunk is cloned, so a caller that reuses its array does not change data already stored.
	 */
	public void putTempBuffer(byte b[]) {
		System.out.println("putTempBuffer 1");
		EUtil.lock(semaphore);
		if (remainTempBuf != null) {
			byte bb[] = b.clone();
			remainTempBuf.add(bb);
			System.out.println("putTempBuffer 2");
		}
		EUtil.unlock(semaphore);
	}
	
	/**
	 * Hands over the chunks gathered so far and leaves an empty list in place, so the transfer
	 * keeps collecting; returns null when no buffer exists.
	 */
	public ArrayList<byte[]> getTempBuffer() {
		ArrayList<byte[]> tmp = null;
		EUtil.lock(semaphore);
		if (remainTempBuf != null) {
			tmp = remainTempBuf;
			remainTempBuf = new ArrayList<byte[]>();
		}
		EUtil.unlock(semaphore);
		return tmp;
	}
	
	/**
	 * Counts chunks, not bytes; returns 0 when no buffer exists.
	 */
	public int getTempBufferLen() {
		int ret = 0;
		EUtil.lock(semaphore);
		if (remainTempBuf != null) {
			ret = remainTempBuf.size();
		}
		EUtil.unlock(semaphore);
		return ret;
	}
	
	/**
	 * Setting the buffer to null makes later putTempBuffer calls drop their data until
	 * createTempBuffer runs again.
	 */
	private void destroyTempBuffer() {
		EUtil.lock(semaphore);
		remainTempBuf = null;
		EUtil.unlock(semaphore);
	}

	/**
	 * Returns false only when the text cannot be parsed. A final reply with a cid above 10000
	 * completes the waiting entry that a do* method registered as cid+1, passing along its error
	 * code. Any command string the parser produces is sent back to the device.
	 */
	public boolean didRecvJcmd(String cmd) {
		JcmdInfo info = Jcmd.parse(cmd, this);
    	if (info != null && info.cid > 10000 && !info.hasRemain) {
    		jcmdWaiting.reset(info.cid, info.errCode);
    	} else if (info == null) {
    		jcmdWaiting.updateWaiting();
    		return false;
    	}
    	
	    if (info != null && !EUtil.isBlank(info.strCmd)) {
	    	ItfManager itfMan = ItfManager.sharedInstance();
	    	itfMan.sendJcmd(info.strCmd, this);
	    }
	    return true;
	}
	
	/**
	 * Binary reply data is only stored in the temp buffer here; it goes nowhere else.
	 */
	public void didRecvJcmd(byte b[]) {
		System.out.println("putTempBuffer");
		putTempBuffer(b);
	}
	
	/**
	 * Drops the buffer first, then completes the waiting entry under the fixed id 10008 with the
	 * given state.
	 */
	public void didGetCongifXml(int state) {
		destroyTempBuffer();
		jcmdWaiting.reset(10008, state);
	}
	
	/**
	 * Same pattern as didGetCongifXml, with waiting id 10014.
	 */
	public void didGetConfigScript(int state) {
		destroyTempBuffer();
		jcmdWaiting.reset(10014, state);
	}

	/**
	 * Same pattern, with waiting id 10024.
	 */
	public void didGetNLog(int state) {
		destroyTempBuffer();
		jcmdWaiting.reset(10024, state);
	}
	
	/**
	 * A null pack reports 1 to the callback. A nonzero errCode or a blank command reports errCode,
	 * so a blank command with errCode 0 reaches the callback as 0. Only a good command is awaited
	 * and sent.
	 */
	public void doGetStatus(int timeout, JcmdCB cb) {
		JcmdInfo info = JcmdGetStatus.pack(this);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	// Registered before sending so that a fast reply finds the entry; the reply id is cid+1,
    	// and the wait length comes from DevType for this product.
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	public void doGetConfig(int timeout, JcmdCB cb) {
		JcmdInfo info = JcmdGetConfig.pack(this);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	@SuppressWarnings("deprecation")
	public void doModbusAttrWrite(ModbusDev md, ModbusAttr ma, int timeout, JcmdCB cb) {
		if (ma.value == null)
			return;
		JcmdInfo info = null;
		if (ma.type == 1) {
			int value[] = (int[])ma.value;
			info = JcmdModbus.packWrite(md, ma, value, status.swVer);
		} else if (ma.type == 2) {
			double value[] = (double[])ma.value;
			info = JcmdModbus.packWrite(md, ma, value, status.swVer);
		} else {
			boolean value[] = (boolean[])ma.value;
			info = JcmdModbus.packWrite(md, ma, value, status.swVer);
		}
			
		if (info == null) {
			cb.cb(1);
    		return;
		}
		
		if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	@SuppressWarnings("deprecation")
	public void doModbusAttrRead(ModbusDev md, ModbusAttr ma, int timeout, JcmdCB cb) {
		JcmdInfo info = JcmdModbus.packRead(md, ma, status.swVer);
			
		if (info == null) {
			cb.cb(1);
    		return;
		}
		
		if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Requests Modbus status with the standard pack, check, wait and send sequence.
	 */
	public void doGetModbusStatus(int timeout, JcmdCB cb) {
		JcmdInfo info = JcmdGetStatus.packModbus(this);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Requests the Modbus configuration the same way.
	 */
	public void doGetModbusConfig(int timeout, JcmdCB cb) {
		JcmdInfo info = JcmdGetConfig.packModbus(this);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * isDel chooses between packing a delete and packing a set for the named Modbus device; the
	 * sending steps are the same either way.
	 */
	public void doSetModbusConfig(int timeout, JcmdCB cb, String modbusDevName, boolean isDel) {
		JcmdInfo info = null;
		if (!isDel)
			info = JcmdSetConfig.packSetModbus(this, modbusDevName);
		else
			info = JcmdSetConfig.packDelModbus(this, modbusDevName);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Packs a delete of the named socket.
	 */
	public void doDelSock(int timeout, JcmdCB cb, String sockName) {
		JcmdInfo info = JcmdSetConfig.packDelSock(this, sockName);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Packs an add of the given socket setup.
	 */
	public void doAddSock(int timeout, JcmdCB cb, SockSetup sock) {
		JcmdInfo info = JcmdSetConfig.packAddSock(this, sock);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * newDev carries the target settings, which JcmdSetConfig packs against this device's current
	 * state.
	 */
	public void doSetConfig(int timeout, JcmdCB cb, Device newDev) {
		JcmdInfo info = JcmdSetConfig.packSetConfig(this, newDev);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Packs a reload command.
	 */
	public void doReload(int timeout, JcmdCB cb) {
		JcmdInfo info = JcmdOther.packReload(this);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Sends an APP-type upgrade that points at url; doUpgrade(String) uses it with a null
	 * callback.
	 */
	public void doUpgrade(int timeout, JcmdCB cb, String url) {
		JcmdInfo info = JcmdOther.packUpgrade(this, "APP", url);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Packs a restart command.
	 */
	public void doRestart(int timeout, JcmdCB cb) {
		JcmdInfo info = JcmdOther.packRestart(this);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}

	public void doGetConfigXml(int timeout, JcmdCB cb, String fileName) {
		// The file name is stored on the device before packing, because the pack helpers receive
		// only the device.
		xmlFileName = fileName;
		JcmdInfo info = JcmdConfigXml.packGet(this);
		if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	// The XML read waits four times the usual config timeout.
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID)*4, cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	// The buffer is created before sending so that the first reply chunks are not dropped; the
    	// size only has to be positive.
    	createTempBuffer(1024*20);
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Setting the XML needs no temp buffer, since no file data comes back; it keeps the longer
	 * four-times wait.
	 */
	public void doSetConfigXml(int timeout, JcmdCB cb, String fileName) {
		xmlFileName = fileName;
		JcmdInfo info = JcmdConfigXml.packSet(this);
		if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID)*4, cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}

	/**
	 * Same flow as doGetConfigXml, but with the normal timeout and the nlog file name.
	 */
	public void doGetNLog(int timeout, JcmdCB cb, String fileName) {
		nlogFileName = fileName;
		JcmdInfo info = JcmdGetNlog.pack(this);
		if (info == null) {
			cb.cb(1);
			return;
		}

		if (info.errCode != 0 ||
				EUtil.isBlank(info.strCmd)) {
			cb.cb(info.errCode);
			return;
		}

		jcmdWaiting.setWaiting(info.cid +1, DevType.getConfigTimeout(status.productID), cb);

		ItfManager itfMan = ItfManager.sharedInstance();
		createTempBuffer(1024*20);
		itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * The script read gathers reply chunks in a fresh temp buffer, like the XML read.
	 */
	public void doGetConfigScript(int timeout, JcmdCB cb, String fileName) {
		scriptFileName = fileName;
		JcmdInfo info = JcmdConfigScript.packGet(this);
		if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	createTempBuffer(1024*20);
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * The script file name is stored before packSet reads the device.
	 */
	public void doSetConfigScript(int timeout, JcmdCB cb, String fileName) {
		scriptFileName = fileName;
		JcmdInfo info = JcmdConfigScript.packSet(this);
		if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Reads the flash parameters with the standard pack, check, wait and send sequence.
	 */
	public void doGetFlashPara(int timeout, JcmdCB cb) {
		JcmdInfo info = JcmdFlashPara.packGet(this);
		if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * paraList is handed to JcmdFlashPara for packing as given.
	 */
	public void doSetFlashPara(int timeout, JcmdCB cb, JSONArray paraList) {
		JcmdInfo info = JcmdFlashPara.packSet(this, paraList);
		if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Packs port-forward settings from newDev against this device.
	 */
	public void doUpdatePortForward(int timeout, Device newDev, JcmdCB cb) {
		JcmdInfo info = JcmdSetConfig.packSetPortForward(this, newDev);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	public ArrayList<WifiScanItem> wifiScanList = new ArrayList<WifiScanItem>();
	/**
	 * Packs a WiFi scan request.
	 */
	public void doWifiScan(int timeout, JcmdCB cb) {
		JcmdInfo info = JcmdWifiScan.pack(this);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * isSet is passed to packFSetting to choose the form of the command.
	 */
	public void doFsetting(boolean isSet, int timeout, JcmdCB cb) {
		JcmdInfo info = JcmdOther.packFSetting(this, isSet);
		
    	if (info == null) {
    		cb.cb(1);
    		return;
    	}
    	
    	if (info.errCode != 0 ||
    			EUtil.isBlank(info.strCmd)) {
    		cb.cb(info.errCode);
    		return;
    	}
    	
    	jcmdWaiting.setWaiting(info.cid+1, DevType.getConfigTimeout(status.productID), cb);
    	
    	ItfManager itfMan = ItfManager.sharedInstance();
    	itfMan.sendJcmd(info.strCmd, this);
	}
	
	/**
	 * Does nothing while any upgrade flag is set or when the type is unknown. "APP" and "Web" must
	 * match exactly, while "GUART" ignores case.
	 */
	public void doUpgrade(String fileType) {
		if (upgrading || upgradingWeb || upgrading4G)
			return;
		if (fileType.equals("APP")) {
			upgrading = true;
		} else if (fileType.equals("Web")) {
			upgradingWeb = true;
		} else if (fileType.equalsIgnoreCase("GUART")) {
			upgrading4G = true;
		} else {
			return;
		}
		
		// The timer starts before the request is sent, so the flags clear after the product's
		// upgrade time even if no reply arrives.
		startUpgradeTimer(fileType);
		
		FirmwareInfoManag fiMan = FirmwareInfoManag.sharedIntance();
		FirmwareInfo fi = fiMan.findByDevType(status.productID);
		// An APP upgrade with known firmware info goes to the device as a jcmd with the firmware
		// URL. Every other case asks the server to upgrade this MAC.
		if (fi != null && fileType.equals("APP")) {
			doUpgrade(20000, null, fi.url);
		} else {
			ArrayList<String> macList = new ArrayList<String>();
			macList.add(status.mac);
			String subType = "";
			// subType "HZ" is chosen for a GUart product whose gver contains "V1." or starts with
			// "1."; for example "1.20" qualifies.
			if (DevType.isGUart(status.productID) && !EUtil.isBlank(status.gver) && 
					(status.gver.indexOf("V1.") >= 0 || status.gver.indexOf("1.") == 0))
				subType = "HZ";
        	String cmd = BridgeProto.packIndModuleUpgrade(macList, fileType, subType);
        	ItfManager itfMan = ItfManager.sharedInstance();
    		itfMan.sendServ(cmd);
		}
	}
	
	/**
	 * Each Device owns its own java.util.Timer, which runs scheduled tasks on a background thread.
	 */
	private Timer upgradeTimer = new Timer();
	/**
	 * After the product's upgrade time in milliseconds, all three flags are cleared. For a 4G
	 * upgrade, the dialog is refreshed before its flag is cleared.
	 */
	private void startUpgradeTimer(String fileType) {
		int upgradeTime = DevType.getUpgradeTime(this.status.productID, fileType);
		
		upgradeTimer.schedule(new TimerTask() {
            public void run() {
            	upgrading = false;
            	upgradingWeb = false;
            	if (upgrading4G) {
            		DlgHelper.udpateDlgStatus(instance);
            		upgrading4G = false;
            	}
            }
        }, upgradeTime);
	}
	
	/**
	 * Updates an existing status with the same name in place, so references held elsewhere see the
	 * change; an unknown name is appended.
	 */
	public void updateSockStatus(SockStatus sock) {
		SockStatus tmp = findSockStatus(sock.name);
		if (tmp == null) {
			this.status.sockStatusList.add(sock);
		} else {
			tmp.copy(sock);
		}
	}
	
	/**
	 * Same update-or-append rule as updateSockStatus, applied to socket setups.
	 */
	public void updateSockSetup(SockSetup sock) {
		SockSetup tmp = findSockSetup(sock.name);
		if (tmp == null) {
			this.sockSetupList.add(sock);
		} else {
			tmp.copy(sock);
		}
	}
	
	/**
	 * Returns the first setup with an exactly matching name, or null.
	 */
	public SockSetup findSockSetup(String sockName) {
		for (int i=0; i<sockSetupList.size(); i++) {
			SockSetup sock = sockSetupList.get(i);
			if (sock.name.equals(sockName)) {
				return sock;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first status with an exactly matching name, or null.
	 */
	public SockStatus findSockStatus(String sockName) {
		for (int i=0; i<status.sockStatusList.size(); i++) {
			SockStatus sock = status.sockStatusList.get(i);
			if (sock.name.equals(sockName)) {
				return sock;
			}
		}
		return null;
	}
	
	/**
	 * GPort products have a fixed socket set and never count as full; other products are full at
	 * five setups.
	 */
	public boolean isSocketFull() {
		if (DevType.isGPort(status.productID))
			return false;
		else if (sockSetupList.size() < 5)
			return false;
		else
			return true;
	}
	
	/**
	 * GPort products accept only socket names A, B and C; other products accept any name.
	 */
	public boolean isSockLegel(String sockName) {
		if (DevType.isGPort(status.productID)) {
			if (!sockName.equals("A") && !sockName.equals("B") && !sockName.equals("C"))
				return false;
		}
		return true;
	}
	
	/**
	 * Returns true when any socket other than exceptName uses WEBSOCKET, MQTT or ALI-IOT, ignoring
	 * case; a blank exceptName excludes no socket.
	 */
	public boolean hasNewSockType(String exceptName) {
		if (sockSetupList == null) {
			return false;
		}
		for (int i=0; i<sockSetupList.size(); i++) {
			SockSetup ss = sockSetupList.get(i);
			if (!EUtil.isBlank(exceptName) && ss.name.equals(exceptName))
				continue;
			if (ss.protocol.equalsIgnoreCase("WEBSOCKET") || 
					ss.protocol.equalsIgnoreCase("MQTT") ||
					ss.protocol.equalsIgnoreCase("ALI-IOT")) {
				return true;
			}
		}
		return false;
	}
}
