/*
 * Converts device settings between their labels or values and list indices, and builds
 * route-target name lists from a Device's sockets and UARTs. Each setting has a static option
 * array, a fallback index, a cnvFrom method that searches the array and returns the fallback on a
 * miss, a cnvTo method that reads the array and returns the fallback entry for an out-of-range
 * index, and a getStr method. Where the options depend on device type, product ID or version, a
 * selector picks the array for the given arguments. An index only means something against the
 * array chosen for the same arguments. The getStr methods hand out the static arrays themselves,
 * so writing into a returned array changes every later conversion.
 */
package iotservice.device;

import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;

import util.EUtil;

public class DevHelper {
	//--- "Enable" "Disable"
	private static String strEnable[] = {
		"Enable", "Disable",
	};
	/**
	 * Returns the position of en in strEnable, so "Enable" gives 0 and "Disable" gives 1. Any
	 * other string falls back to 0. en must not be null, because equals is called on it.
	 */
	public static int cnvFromEnable(String en) {
		int num;

		num = strEnable.length;
		for( int i = 0; i < num; i++ ) {
			if( en.equals(strEnable[i]) ) return i;
		}
		return 0;
	}
	/**
	 * Follows the strEnable index convention: true maps to 0 ("Enable") and false maps to 1
	 * ("Disable").
	 */
	public static int cnvFromBool(boolean en) {
		if( en == true ) return 0;
		return 1;
	}
	/**
	 * Any index outside 0 to 1, negative ones included, comes back as "Enable".
	 */
	public static String cnvToEnable(int idx) {
		int num;
		num = strEnable.length;
		if( idx >= 0 && idx < num ) return strEnable[idx];
		return strEnable[0];
	}
	/**
	 * Reverses cnvFromBool: only index 0 reads as true, so 1 or any unexpected index gives false.
	 */
	public static boolean cnvToBool(int idx) {
		if( idx == 0 )
			return true;
		return false;
	}
	public static String[] getStrEnable() {
		return strEnable;
	}

	//--- "Disable" "FlowCtrl" "Half-Duplex"
	private static String strFlowCtrl[] = {
		"Disable", "FlowCtrl", "Half-Duplex",
	};
	/**
	 * Index 0, "Disable", is returned both for unknown labels and for out-of-range indices.
	 */
	private static int dftFcIdx = 0;
	/**
	 * A null fc matches nothing and returns the default instead of failing, unlike the Enable,
	 * UART protocol and CLI lookups.
	 */
	public static int cnvFromFlowCtrl(String fc) {
		int num;

		num = strFlowCtrl.length;
		for( int i = 0; i < num; i++ ) {
			if( fc!=null && fc.equals(strFlowCtrl[i]) )
				return i;
		}
		return dftFcIdx;  // default: 0
	}
	public static String cnvToFlowCtrl(int idx) {
		int num;
		num = strFlowCtrl.length;
		if( idx >= 0 && idx < num ) return strFlowCtrl[idx];
		return strFlowCtrl[dftFcIdx];  // default
	}
	public static String[] getStrFlowCtrl() {
		return strFlowCtrl;
	}

	//--- baudrate
	// "...", "2400", "4800", "9600", "19200", "38400",
	//	"57600", "115200", "230400", "460800", "921600"
	private static String strBaudrate1[] = {
		"600", "1200", "2400", "4800", "9600", "19200",
		"38400", "57600", "115200", "230400", "460800", "921600"
	};
	private static String strBaudrate2[] = {
		"600", "1200", "2400", "4800", "9600", "19200",
		"38400", "57600", "115200", "230400", "460800"
	};
	private static String strBaudrate3[] = {
		"2400", "4800", "9600", "19200",
		"38400", "57600", "115200", "230400", "460800"
	};
	private static String strBaudrate4[] = {
		"300", "600", "1200", "2400", "4800", "9600", "19200",
		"38400", "57600", "115200", "230400"
	};
	private static String strBaudrate5[] = {
		"1200", "2400", "4800", "9600", "19200",
		"38400", "57600", "115200", "230400", "460800"
	};
	private static String strBaudrate6[] = {
		"600", "1200", "2400", "4800", "9600",
		"19200", "38400", "57600", "115200", "230400"
	};
	/**
	 * Each default index pairs with the list of the same number, and the trailing comments give
	 * the rate it lands on. strBaudrate3 starts at 2400, so index 6 is 115200, while strBaudrate4
	 * starts at 300 and needs index 9 for the same rate.
	 */
	private static int dftBaudrateIdx1 = 8;//115200
	private static int dftBaudrateIdx2 = 8;//115200
	private static int dftBaudrateIdx3 = 6;//115200
	private static int dftBaudrateIdx4 = 9;//115200
	private static int dftBaudrateIdx5 = 7;//115200
	/**
	 * In strBaudrate6 (600, 1200, 2400, 4800, 9600, 19200, 38400, ...) index 6 is 38400, so this
	 * group's default is lower than the others.
	 */
	private static int dftBaudrateIdx6 = 6;//38400
	/**
	 * Chooses the list by exact, case-sensitive model string, and any model not named gets
	 * strBaudrate4. devType must not be null.
	 */
	private static String[] strBaudrateByType(String devType) {
		if(devType.equals("E10")) {
			return strBaudrate1;
		}
		else if(devType.equals("HF5111S") ||
				devType.equals("HF5111B") || devType.equals("HF6508") || devType.equals("E30") ||
				devType.equals("EE10") || devType.equals("EE11"))
		{
			return strBaudrate2;
		}
		else if(devType.equals("EP40") || devType.equals("EE20") || devType.equals("EE21") ||
				devType.equals("EP10")  || devType.equals("EP20") ||
				devType.equals("HF5111A")) {
			return strBaudrate3;
		}
		else if(devType.equals("HF9610") || devType.equals("HF6208")|| devType.equals("HF2211") || devType.equals("HF2221") || devType.equals("HF9624") ||
				devType.equals("EG45") || devType.equals("HF2421")|| devType.equals("HF2421G") || devType.equals("HF2321") ||
				devType.equals("EW10") || devType.equals("EW11")) {
			return strBaudrate4;
		}

		else if(devType.equals("HF2111A") || devType.equals("EG10") ||
				devType.equals("EG11") || devType.equals("G10") || devType.equals("G11") || devType.equals("G12") || devType.equals("EG46")) {
			return strBaudrate5;
		}

		else if(devType.equals("HF2611") || devType.equals("HF2411") || devType.equals("G43") || devType.equals("EG41") || devType.equals("HF6408")) {
			return strBaudrate6;
		}
		else {
			return strBaudrate4; //default
		}
	}

	/**
	 * Must group the models exactly as strBaudrateByType does, because the returned index is used
	 * to read that method's list. If a model sat in different groups in the two methods, its list
	 * could be paired with a foreign index: index 9 (dftBaudrateIdx4) read from the nine-entry
	 * strBaudrate3 is out of bounds.
	 */
	private static int baudrateIdxByType(String devType) {
		if(devType.equals("E10")) {
			return dftBaudrateIdx1;
		}
		else if(devType.equals("HF5111S") ||
				devType.equals("HF5111B") || devType.equals("HF6508") || devType.equals("E30") ||
				devType.equals("EE10") || devType.equals("EE11"))
		{
			return dftBaudrateIdx2;
		}
		else if(devType.equals("EP40") || devType.equals("EE20") || devType.equals("EE21") ||
				devType.equals("EP10")  || devType.equals("EP20") ||
				devType.equals("HF5111A")) {
			return dftBaudrateIdx3;
		}
		else if(devType.equals("HF9610") || devType.equals("HF6208") || devType.equals("HF2211") || devType.equals("HF2221") || devType.equals("HF9624") ||
				devType.equals("EG45") || devType.equals("HF2421")|| devType.equals("HF2421G")|| devType.equals("HF2321") ||
				devType.equals("EW10") || devType.equals("EW11")) {
			return dftBaudrateIdx4;
		}

		else if(devType.equals("HF2111A") || devType.equals("G10") || devType.equals("EG10") || devType.equals("EG11") || devType.equals("G11") || devType.equals("G12") || devType.equals("EG46")) {
			return dftBaudrateIdx5;
		}

		else if(devType.equals("HF2611") || devType.equals("HF2411") || devType.equals("G43") || devType.equals("EG41") || devType.equals("HF6408")) {
			return dftBaudrateIdx6;
		}
		else {
			return dftBaudrateIdx4; //default
		}
	}

	//--- baudrate
	// "600", "1200", "2400", "4800", "9600", "19200",
	//	"38400", "57600", "115200", "230400", "460800", "921600"
	public static boolean isBaudLeagel(int baud, String devType) {
		if( baud == 0 ) return false;
		String[] baudList = strBaudrateByType(devType);
		for( int i = 0; i < baudList.length; i++ ) {
			if(EUtil.strToi(baudList[i]) == baud) return true;
		}
		return false;
	}
	public static int cnvFromBaudrate(int baud, String devType) {
		String[] strBaudrate = null;

		// A null or empty type skips the lists and returns 9, the strBaudrate4 default, whose
		// entry is 115200.
		if( devType != null && !devType.equals("") ) {
			strBaudrate = strBaudrateByType(devType);
		}
		else  {
			return dftBaudrateIdx4;
		}

		int num = strBaudrate.length;
		for( int i = 0; i < num; i++ ) {
			if( baud == EUtil.strToInt(strBaudrate[i]) ) return i;
		}
		// An unlisted rate gets the type's default index, e.g. 1000 for "HF2611" yields 6, which
		// reads back as 38400.
		return baudrateIdxByType(devType); //default
	}
	public static int cnvToBaudrate(int idx, String devType) {
		String[] strBaudrate = null;
		if( devType!=null && !devType.equals("") ) {
			strBaudrate = strBaudrateByType(devType);
		}
		else
			return 115200;

		int num = strBaudrate.length;
		if( idx >= 0 && idx < num )
			return EUtil.strToInt(strBaudrate[idx]);

		// For an out-of-range index, cnvToBaudrate(20, "HF2611") reads strBaudrate6[6] and returns
		// 38400.
		return EUtil.strToInt(strBaudrate[baudrateIdxByType(devType)]); //default
	}
	/**
	 * Returns null for a null or empty type, so callers must check before using the array.
	 */
	public static String[] getStrBaudrate(String devType) {
		String[] strBaudrate = null;
		if( devType!=null && !devType.equals("") ) {
			strBaudrate = strBaudrateByType(devType);
			return strBaudrate;
		}
		return null;
	}

	//--- Data Bits: databits
	// "8", "7", "6", "5"
	private static String strDatabits1[] = {
		"8", "7", "6", "5",
	};
	private static String strDatabits2[] = { // 8
		"8",
	};
	private static String strDatabits3[] = { // 8 7
		"8", "7",
	};
	private static String strDatabits4[] = { // 8 7 6
		"8", "7", "6",
	};
	/**
	 * Index 0 is "8" in all four data-bit lists, so one default serves every type.
	 */
	private static int dftDatabitsIdx = 0; //8 default
	/**
	 * The model groups here differ from the baud-rate groups: "EG46" takes strDatabits3 here but
	 * strBaudrate5 there, and "HF2611" shares the full 8-to-5 list with "E10". Unlisted types get
	 * strDatabits3. Unlike the baud-rate converters, the data-bit converters make no null or empty
	 * check on devType.
	 */
	private static String[] strDatabitsByType(String devType) {
		if(devType.equals("HF2611") || devType.equals("HF2411") || devType.equals("G43") || devType.equals("EG41") || devType.equals("HF6408") ||
				devType.equals("E10") ||
				devType.equals("EE10") || devType.equals("EE11") ||
				devType.equals("HF5111S") || devType.equals("HF5111B") || devType.equals("HF6508") ||
				devType.equals("E30"))
		{
			return strDatabits1;
		}
		else if(devType.equals("EP40") || devType.equals("EE20") || devType.equals("EE21") ||
				devType.equals("EP10")  || devType.equals("EP20") ||
				devType.equals("HF5111A")) {
			return strDatabits2;
		}
		else if(devType.equals("HF9610") || devType.equals("HF6208") || devType.equals("HF2211")|| devType.equals("EW10") || devType.equals("EW11")||
				devType.equals("HF2221") || devType.equals("HF9624") || devType.equals("EG45")|| devType.equals("EG46") || devType.equals("HF2421")|| devType.equals("HF2421G") || devType.equals("HF2321")) {
			return strDatabits3;
		}
		else if(devType.equals("HF2111A") || devType.equals("G10") || devType.equals("EG10") || devType.equals("EG11") || devType.equals("G11") || devType.equals("G12")) {
			return strDatabits4;
		}
		else {
			return strDatabits3; //default
		}
	}
	/**
	 * Unknown bit counts map to index 0, i.e. 8 bits, e.g. 7 on an "EP40" (whose list holds only
	 * "8") returns 0.
	 */
	public static int cnvFromDatabits(int db, String devType) {
		String[] strDatabits = strDatabitsByType(devType);
		int num = strDatabits.length;
		for( int i = 0; i < num; i++ ) {
			if( db == EUtil.strToInt(strDatabits[i]) ) return i;
		}
		return dftDatabitsIdx; //default 8
	}
	/**
	 * An index past the list, e.g. 2 on an "EP10", returns 8.
	 */
	public static int cnvToDatabits(int idx, String devType) {
		String[] strDatabits = strDatabitsByType(devType);
		int num = strDatabits.length;
		if( idx >= 0 && idx < num )
			return EUtil.strToInt(strDatabits[idx]);
		return EUtil.strToInt(strDatabits[dftDatabitsIdx]);
	}
	public static String[] getStrDatabits(String devType) {
		return strDatabitsByType(devType);
	}

	//--- Stop Bits
	// "1", "2"
	private static String strStopbits[] = {
		"1", "2",
	};
	private static int dftStopbitsIdx = 0; //1 default
	/**
	 * Any value other than 1 or 2 maps to index 0, i.e. one stop bit.
	 */
	public static int cnvFromStopbits(int sb) {
		int num = strStopbits.length;
		for( int i = 0; i < num; i++ ) {
			if( sb == EUtil.strToInt(strStopbits[i]) ) return i;
		}
		return dftStopbitsIdx;  // 1 default
	}
	public static int cnvToStopbits(int idx) {
		int num;
		num = strStopbits.length;
		if( idx >= 0 && idx < num ) return EUtil.strToInt(strStopbits[idx]);
		return EUtil.strToInt(strStopbits[dftStopbitsIdx]);
	}
	public static String[] getStrStopbits() {
		return strStopbits;
	}

	//--- Parity
	// "NONE", "EVEN", "ODD"
	private static String strParity[] = {
		"NONE", "EVEN", "ODD",
	};
	private static int dftParityIdx = 0;
	/**
	 * A null is caught first, so a missing parity reads as "NONE" at index 0.
	 */
	public static int cnvFromParity(String p) {
		int num;
		if( p == null ) return dftParityIdx;
		num = strParity.length;
		for( int i = 0; i < num; i++ ) {
			if( p.equals(strParity[i]) ) return i;
		}
		return dftParityIdx;
	}
	public static String cnvToParity(int idx) {
		int num;
		num = strParity.length;
		if( idx >= 0 && idx < num ) return strParity[idx];
		return strParity[dftParityIdx];
	}
	public static String[] getStrParity() {
		return strParity;
	}

	//--- UART Protocol
	// "NONE", "Modbus", "Frame"
	private static String strUartProto[] = {
		"NONE", "Modbus", "Frame",
	};
	/**
	 * Extends strUartProto with "Device" at index 3 and keeps indices 0 to 2 identical, so those
	 * indices mean the same protocol in both lists.
	 */
	private static String strUartProtoModbus[] = {
		"NONE", "Modbus", "Frame", "Device",
	};
	private static int dftUartProtoIdx = 0;
	/**
	 * p must not be null. Both branches fall back to 0, "NONE".
	 */
	public static int cnvFromUartProto(String p, String prodId) {
		int num;
		if( DevType.isSupportModbus(prodId) == true ) {
			num = strUartProtoModbus.length;
			for( int i = 0; i < num; i++ ) {
				if( p.equals(strUartProtoModbus[i]) ) return i;
			}
			return dftUartProtoIdx;
		}

		num = strUartProto.length;
		for( int i = 0; i < num; i++ ) {
			if( p.equals(strUartProto[i]) ) return i;
		}
		return dftUartProtoIdx;
	}
	/**
	 * Index 3 means "Device" only for Modbus-capable products. For other products it falls outside
	 * the three-entry list and returns "NONE".
	 */
	public static String cnvToUartProto(int idx, String prodId) {
		int num;
		if( DevType.isSupportModbus(prodId) == true ) {
			num = strUartProtoModbus.length;
			if( idx >= 0 && idx < num ) return strUartProtoModbus[idx];
			return strUartProtoModbus[dftUartProtoIdx];
		}

		num = strUartProto.length;
		if( idx >= 0 && idx < num ) return strUartProto[idx];
		return strUartProto[dftUartProtoIdx];
	}
	public static String[] getStrUartProto(String prodId) {
		if( DevType.isSupportModbus(prodId) == true )
			return strUartProtoModbus;
		return strUartProto;
	}

	//--- "Disable" "Serial-String" "Always"
	private static String strCliGetin[] = {
		"Disable", "Serial-String", "Always",
	};
	private static int dftCliGetinIdx = 0;
	/**
	 * getin must not be null. Unmatched strings give 0, "Disable".
	 */
	public static int cnvFromCliGetin(String getin) {
		int num;

		num = strCliGetin.length;
		for( int i = 0; i < num; i++ ) {
			if( getin.equals(strCliGetin[i]) ) return i;
		}
		return dftCliGetinIdx;  // default: 0
	}
	public static String cnvToCliGetin(int idx) {
		int num;
		num = strCliGetin.length;
		if( idx >= 0 && idx < num ) return strCliGetin[idx];
		return strCliGetin[dftCliGetinIdx];  // default
	}
	public static String[] getStrCliGetin() {
		return strCliGetin;
	}

	//--- "AP" "STA" "APSTA"
	// productID
	private static String strWifiMode1[] = {
		"AP", "STA", "APSTA", "OFF",
	};
	private static String strWifiMode2[] = {
		"AP", "STA", "APSTA",
	};
	private static String strWifiMode3[] = {
		"AP", "OFF",
	};
	/**
	 * Index 1 is "STA" in strWifiMode1 and strWifiMode2 but "OFF" in strWifiMode3, so the fallback
	 * mode depends on which list is chosen.
	 */
	private static int dftWifiModeIdx = 1;
	/**
	 * APSTA support is tested before the HF2421 check, so a product matching both gets the
	 * four-entry list. The same three-way choice is repeated in cnvToWifiMode and getStrWifiMode
	 * and must stay identical in all three for indices to round-trip. mode must not be null.
	 */
	public static int cnvFromWiFiMode(String mode, String pid) {
		int num;
		String[] strWifiMode = null;
		if( DevType.isSupportAPSTA(pid) == true )
			strWifiMode = strWifiMode1;
		else if( DevType.isHF2421Serial(pid))
			strWifiMode = strWifiMode3;
		else strWifiMode = strWifiMode2;
		num = strWifiMode.length;
		for( int i = 0; i < num; i++ ) {
			if( mode.equals(strWifiMode[i]) ) return i;
		}
		return dftWifiModeIdx;
	}
	/**
	 * For example, index 5 for an HF2421-series product without APSTA support returns
	 * strWifiMode3[1], "OFF".
	 */
	public static String cnvToWifiMode(int idx, String pid) {
		int num;
		String[] strWifiMode = null;
		if( DevType.isSupportAPSTA(pid) == true )
			strWifiMode = strWifiMode1;
		else if( DevType.isHF2421Serial(pid))
			strWifiMode = strWifiMode3;
		else strWifiMode = strWifiMode2;
		num = strWifiMode.length;
		if( idx >= 0 && idx < num ) return strWifiMode[idx];
		return strWifiMode[dftWifiModeIdx];
	}
	public static String[] getStrWifiMode(String pid) {
		String[] strWifiMode = null;
		if( DevType.isSupportAPSTA(pid) == true )
			strWifiMode = strWifiMode1;
		else if( DevType.isHF2421Serial(pid))
			strWifiMode = strWifiMode3;
		else strWifiMode = strWifiMode2;
		return strWifiMode;
	}

	//--- "TCP-SERVER", "TCP-CLIENT", "UDP-SERVER", "UDP-CLIENT", "HTTP"
	private static String strSockProto1[] = {
		"TCP-SERVER", "TCP-CLIENT", "UDP-SERVER", "UDP-CLIENT",
		"HTTP", "TELNETD"
	};
	private static String strSockProto2[] = {
		"TCP-SERVER", "TCP-CLIENT", "UDP-SERVER", "UDP-CLIENT",
		"HTTP", "TELNETD", "WEBSOCKET", "MQTT", "ALI-IOT",
	};
	private static String strGPSockProto1[] = {
		"TCP-CLIENT", "UDP-CLIENT", "HTTP",
		"OFF",
	};
	private static String strGPSockProto2[] = {
		"TCP-CLIENT", "UDP-CLIENT", "HTTP",
		"WEBSOCKET", "MQTT", "ALI-IOT",
		"OFF",
	};
	private static String strSockProto3[] = { // wdap
		"TCP-CLIENT", "UDP-CLIENT", "HTTP",
		"DCTCP", "DCUDP",
		"OFF",
	};
	private static String strSockProto4[] = { // wdap
		"TCP-CLIENT", "UDP-CLIENT", "HTTP",
		"DCTCP", "DCUDP", "WEBSOCKET",
		"MQTT", "ALI-IOT",
		"OFF",
	};
	/**
	 * Index 0 is "TCP-SERVER" in the plain lists but "TCP-CLIENT" in the GPort and wdap lists, so
	 * the fallback protocol differs by product family.
	 */
	private static int dftSockProtoIdx = 0;

	/**
	 * GPort products get client-only lists that end in "OFF", and wdap support among them adds
	 * "DCTCP" and "DCUDP". The extended entries (WEBSOCKET, MQTT, ALI-IOT) are used only when
	 * SockProto2Support holds and bNewSock is false, so bNewSock true always yields the shorter
	 * list.
	 */
	private static String[] strSockProto(String productId, String version, boolean bNewSock) {
		if( DevType.isGPort(productId) ) {
			if( DevType.WdapSupport(productId) ) { // wdap
				if( DevType.SockProto2Support(productId,version) && !bNewSock )
					return strSockProto4;
				return strSockProto3;
			}
			if( DevType.SockProto2Support(productId,version) && !bNewSock )
				return strGPSockProto2;
			return strGPSockProto1;
		}

		// else
		if( DevType.SockProto2Support(productId,version) && !bNewSock )
			return strSockProto2;
		return strSockProto1;
	}
	/**
	 * Always selects with bNewSock false, so its indices are positions in the list getStrSockProto
	 * returns for bNewSock false. proto must not be null.
	 */
	public static int cnvFromSockProto(String proto, String productId, String version) {
		String[] strSockProto = strSockProto(productId,version,false);

		int num = strSockProto.length;
		for( int i = 0; i < num; i++ ) {
			if( proto.equals(strSockProto[i]) ) return i;
		}
		return dftSockProtoIdx;
	}
	public static String cnvToSockProto(int idx, String productId, String version) {
		String[] strSockProto = strSockProto(productId,version,false);
		int num = strSockProto.length;
		if( idx >= 0 && idx < num ) return strSockProto[idx];
		return strSockProto[dftSockProtoIdx];
	}
	/**
	 * With bNewSock true the list can be shorter and ordered differently. For a wdap GPort product
	 * with extended support, "OFF" is index 5 here, while index 5 is "WEBSOCKET" in the list the
	 * converters use, so such an index does not round-trip through cnvToSockProto.
	 */
	public static String[] getStrSockProto(String productId, String version, boolean bNewSock) {
		String[] strSockProto = strSockProto(productId,version,bNewSock);
		return strSockProto;
	}

	//--- "Disable", "AES", "DES3"
	private static String strSecurity[] = {
		"Disable", "AES", "DES3",
	};
	/**
	 * "TLS" at index 3 exists only in the TCP-client list, and indices 0 to 2 are identical in
	 * both lists.
	 */
	private static String strSecurityTcpClient[] = {
		"Disable", "AES", "DES3", "TLS",
	};
	private static int dftSecurityIdx = 0;

	/**
	 * secu must not be null. For example, "TLS" with isTcpC false finds no match and returns 0,
	 * "Disable".
	 */
	public static int cnvFromSecurity(String secu, boolean isTcpC) {
		int num;
		String[] secuWords = null;
		if( isTcpC == true )
			secuWords = strSecurityTcpClient;
		else
			secuWords = strSecurity;
		num = secuWords.length;
		for( int i = 0; i < num; i++ ) {
			if( secu.equals(secuWords[i]) ) return i;
		}
		return dftSecurityIdx;
	}
	/**
	 * cnvToSecurity(3, false) falls outside the three-entry list and returns "Disable".
	 */
	public static String cnvToSecurity(int idx, boolean isTcpC) {
		int num;
		String[] secuWords = null;
		if( isTcpC == true )
			secuWords = strSecurityTcpClient;
		else
			secuWords = strSecurity;
		num = secuWords.length;
		if( idx >= 0 && idx < num ) return secuWords[idx];
		return secuWords[dftSecurityIdx];
	}
	public static String[] getStrSecurity(boolean isTcpC) {
		if( isTcpC == true )
			return strSecurityTcpClient;
		return strSecurity;
	}

	//--- "Always", "Burst"
	private static String strConnMode[] = {
		"Always", "Burst",
	};
	private static int dftConnModeIdx = 0;
	/**
	 * mode must not be null. Unknown modes give 0, "Always".
	 */
	public static int cnvFromConnMode(String mode) {
		int num;

		num = strConnMode.length;
		for( int i = 0; i < num; i++ ) {
			if( mode.equals(strConnMode[i]) ) return i;
		}
		return dftConnModeIdx;  // default: 0
	}
	public static String cnvToConnMode(int idx) {
		int num;
		num = strConnMode.length;
		if( idx >= 0 && idx < num ) return strConnMode[idx];
		return strConnMode[dftConnModeIdx];  // default
	}
	public static String[] getStrConnMode() {
		return strConnMode;
	}

	//--- Get Socket Names
	public static String[] getStatusStrSockName(Device dev) {
		int num;
		num = dev.status.sockStatusList.size();
		String[] strName = new String[num];
		int idx = 0;
		for( int i = 0; i < num; i++ ) {
			SockStatus sock = dev.status.sockStatusList.get(i);
			strName[idx] = sock.name;
			idx++;
		}
		return strName;
	}
	/**
	 * Does the same over the configured sockets and includes those whose protocol is "OFF", unlike
	 * the route lists below.
	 */
	public static String[] getStrSockName(Device dev) {
		int i, num, idx;
		num = dev.sockSetupList.size();
		String[] strName = new String[num];
		idx = 0;
		for( i = 0; i < num; i++ ) {
			SockSetup sock = dev.sockSetupList.get(i);
			strName[idx] = sock.name;
			idx++;
		}
		return strName;
	}
	//--- Get Route List
	public static String[] getStrRout(Device dev, SockSetup sock) {
		int num = getSockNum(dev);
		int uartNo = DevType.getUartNumber(dev.status.productID);
		int strNum = 0;
		// An active sock is among the num counted sockets but skipped below, so the size reduces
		// to num + uartNo here and to num + uartNo + 1 otherwise, the extra slot being "log"
		// before the GNSS, custom and GPort adjustments. Example: with 2 UARTs, three sockets of
		// which one is "OFF", sock active, no GNSS and not GPort, the size is 2 + 2 + 1 = 5:
		// "uart1", "uart2", "log", the other socket, "custom".
		if( (sock != null) && !(sock.protocol.equalsIgnoreCase("OFF")))
			strNum = num + uartNo - 1 + 2 - 1;
		else
			strNum = num + uartNo - 1 + 2;
		boolean gnssSupport = DevType.gnssSupport(dev.status.productID,dev.status.swVer);
		if(gnssSupport) strNum++; // "GNSS"
		strNum++;           // "custom"
		if( DevType.isGPort(dev.status.productID) ) strNum--; // GPort: no "log"
		String[] strRout = new String[strNum];
		int n = 0;
		// A single UART is named plain "uart", and several are numbered from "uart1".
		if(uartNo != 1){
			for(int i = 0; i < uartNo ; i++){
				strRout[n] = "uart" + (i+1);
				n++;
			}
		}else {
			strRout[n] = "uart"; n++;
		}

		if( gnssSupport ) { strRout[n] = "GNSS"; n++; }
		if( !DevType.isGPort(dev.status.productID) ) { strRout[n] = "log"; n++; }
		int idx = n;
		for( int i = 0; i < num; i++ ) {
			SockSetup tmp = dev.sockSetupList.get(i);
			// sock is skipped by name, so the size computed above holds only when sock's name is
			// present in sockSetupList.
			if( sock!=null && tmp.name.equals(sock.name) ) continue;
			if(tmp.protocol.equals("OFF")) continue;
			strRout[idx] = tmp.name;
			idx++;
		}
		// When the counts above agree, idx equals strNum - 1 here, so "custom" fills the last
		// slot.
		strRout[idx] = "custom";
		return strRout;
	}

	/**
	 * Counts sockets whose protocol is not exactly "OFF". Both route builders size their arrays
	 * with this count.
	 */
	private static int getSockNum(Device dev){
		int num = 0;
		for( int i = 0; i < dev.sockSetupList.size(); i++ ) {
			SockSetup tmp = dev.sockSetupList.get(i);
			if(tmp.protocol.equals("OFF")){
				continue;
			} else num++;
		}
		return num;
	}
	/**
	 * Lists only the UART names, using the same single-versus-numbered naming as getStrRout.
	 */
	public static String[] getStrRoutUart(Device dev) {
		int uartNo = DevType.getUartNumber(dev.status.productID);
		String[] strRout = new String[uartNo];
		int n = 0;
		if(uartNo != 1){
			for(int i = 0; i < uartNo ; i++){
				strRout[n] = "uart" + (i+1);
				n++;
			}
		}else {
			strRout[n] = "uart"; n++;
		}
		return strRout;
	}

	/**
	 * Lists the same UARTs and active sockets as getStrRout with a null sock, but without "GNSS",
	 * "log" or "custom", so the size is getSockNum plus uartNo.
	 */
	public static String[] getStrRoutNoLog(Device dev) {
		int num = dev.sockSetupList.size();
		int uartNo = DevType.getUartNumber(dev.status.productID);
		String[] strRout = new String[getSockNum(dev)+uartNo];
		int n = 0;
		if(uartNo != 1){
			for(int i = 0; i < uartNo ; i++){
				strRout[n] = "uart" + (i+1);
				n++;
			}
		}else {
			strRout[n] = "uart"; n++;
		}
		int idx = n;
		for( int i = 0; i < num; i++ ) {
			SockSetup tmp = dev.sockSetupList.get(i);
			if(tmp.protocol.equals("OFF")) continue;
			strRout[idx] = tmp.name;
			idx++;
		}
		return strRout;
	}
}
