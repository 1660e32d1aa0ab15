/*
 * Answers, for a device model string, which features, limits, timeouts and picture file the
 * platform should use, and keeps a shared registry of the newest firmware version record for each
 * model. Most predicates check whether the type belongs to a fixed group of TYPE_ constants.
 * Version-dependent ones pass the reported firmware version to checkVersion with a (major, minor)
 * threshold taken from the VERCH_ constants or written inline. The static list newVersions is
 * written by setNewVersion and setNewAppVer and read by getNowVersion, getNowAppVer and
 * getNewGver, and every one of these goes through isLeagel first. Apart from the blank checks in
 * maxSockClientNum and maxSockNum, methods call equals directly on their string arguments, so a
 * null type, fileType or custId throws NullPointerException.
 */
package iotservice.device;

import common.ModuleVer;

import java.util.ArrayList;

import util.EUtil;

/**
 * 设备类型相关函数, 升级协议版本也在这里维护
 */
public class DevType {
	/**
	 * File-type tags read by getUpgradeTime: APP is matched exactly and GUART ignoring case; any
	 * other value, Web included, takes the 20-second default there.
	 */
	public final static String FILETYPE_APP = "APP";
	public final static String FILETYPE_WEB = "Web";
	public final static String FILETYPE_GUART = "GUART";
	
	/**
	 * Model identifiers as devices report them. Most methods compare with case-sensitive equals,
	 * but getConfigTimeout, getBufferSize and getLocalTimeout compare most names ignoring case. A
	 * new model normally has to be added to isLeagel, getModuleTypeList and pictureFile, plus
	 * whichever feature groups apply.
	 */
	public final static String TYPE_G10 = "G10";
	public final static String TYPE_G11= "G11";
	public final static String TYPE_HF2111A="HF2111A"; 
	public final static String TYPE_G12="G12";
	public final static String TYPE_E10 = "E10";
	public final static String TYPE_EE10 = "EE10";
	public final static String TYPE_EE11 = "EE11";
	public final static String TYPE_E20 = "E20";
	public final static String TYPE_E20_PIN = "E20-PIN";
	public final static String TYPE_EP10 = "EP10";
	public final static String TYPE_EP40 = "EP40";
	
	public final static String TYPE_EE20 = "EE20";
	public final static String TYPE_EE21 = "EE21";
	public final static String TYPE_E30 = "E30";
	
	public final static String TYPE_EP20 = "EP20";
	public final static String TYPE_EP20_PIN = "EP20-PIN";
	public final static String TYPE_HF5111A = "HF5111A";
	public final static String TYPE_HF5111B = "HF5111B";
	public final static String TYPE_HF5111S = "HF5111S";
	public final static String TYPE_HF2211 = "HF2211";
	public final static String TYPE_HF9610 = "HF9610";
	public final static String TYPE_EW10 = "EW10";
	public final static String TYPE_EW11 = "EW11";
	public final static String TYPE_HF2111 = "HF2111";
	public final static String TYPE_EG10 = "EG10";
	public final static String TYPE_EG11 = "EG11";
	public final static String TYPE_HF2411 = "HF2411";
	public final static String TYPE_HF2611 = "HF2611";
	public final static String TYPE_G43 = "G43";
	public final static String TYPE_EG41 = "EG41";
	public final static String TYPE_HF6408 = "HF6408";
	public final static String TYPE_HF2421 = "HF2421";
	public final static String TYPE_EG45 = "EG45";
	public final static String TYPE_EG46 = "EG46";
	public final static String TYPE_HF9624 = "HF9624";
	public final static String TYPE_HF2421G = "HF2421G";
	public final static String TYPE_HF8104 = "HF8104";
	public final static String TYPE_HF8102 = "HF8102";
	public final static String TYPE_HF8104W = "HF8104W";
	public final static String TYPE_HF8104G = "HF8104G";
    public final static String TYPE_HF2321="HF2321";
    public final static String TYPE_HF9111="HF9111";
    public final static String TYPE_HF5122="HF5122";
	public final static String TYPE_HF2221="HF2221";
	public final static String TYPE_HF5142A="HF5142A";
	public final static String TYPE_HF5142B="HF5142B";
	public final static String TYPE_HF5182="HF5182";
    public final static String TYPE_HF6208 ="HF6208";
    public final static String TYPE_HF6508 ="HF6508";

    /**
     * Customer-id fragments, not model types: pictureFile searches custId for them as substrings
     * before it looks at the type at all.
     */
    public final static String TYPE_CUST6108 = "6108";
    public final static String TYPE_CUST6208 = "6208";
    public final static String TYPE_CUST6508 = "6508";

    public final static String TYPE_CUST6008 = "6008";

	/**
	 * Holds one ModuleVer per legal model as long as writes go through setNewVersion and
	 * setNewAppVer. Entries keep insertion order, and setNewVersion moves a replaced model to the
	 * end.
	 */
	public static ArrayList<ModuleVer> newVersions = new ArrayList<ModuleVer>();
	
	/**
	 * 以下版本号为各类设备开始支持Proto2.0协议的最低版本 (主版本号, 次版本号)
	 */
	
	/**
	 * E30 系列支持Proto2.0的版本
	 */
	final private static int VERCH_PROTO2_1_E30 = 1;
	/**
	 * Each VERCH pair is a (major, minor) threshold for checkVersion: 1 and 34 accept 1.34, 1.40
	 * and 2.0 and reject 1.33. This pair covers the first group in SockProto2Support, which
	 * includes HF6508, HF5111S, HF5111B, E10, E20, EE10, EE11 and HF5142B.
	 */
	final private static int VERCH_PROTO2_2_E30 = 34;
	
	/**
	 * HF2211 系列支持Proto2.0的版本
	 */
	final private static int VERCH_PROTO2_1_HF2211 = 1;
	/**
	 * Used by SockProto2Support for HF9610, HF6208, HF2211 and HF2221, which all need firmware
	 * 1.34 or later.
	 */
	final private static int VERCH_PROTO2_2_HF2211 = 34;
	
	/**
	 * HF2411 系列支持Proto2.0的版本
	 */
	final private static int VERCH_PROTO2_1_HF2411 = 1;
	/**
	 * Threshold 1.1, applied by SockProto2Support to HF2411, G43, EG41 and HF6408.
	 */
	final private static int VERCH_PROTO2_2_HF2411 = 1;
	
	/**
	 * HF2611 支持Proto2.0的版本
	 */
	final private static int VERCH_PROTO2_1_HF2611 = 3;
	/**
	 * Threshold 3.1: because majors compare first, any HF2611 firmware 2.x is rejected whatever
	 * its minor number.
	 */
	final private static int VERCH_PROTO2_2_HF2611 = 1;
	
	/**
	 * G10 系列支持Proto2.0的版本
	 */
	final private static int VERCH_PROTO2_1_G10 = 1;
	/**
	 * Threshold 1.6 for G10, G11, G12, EG10, EG11 and HF2111A. Minors compare as numbers, so 1.10
	 * passes while 1.5 fails.
	 */
	final private static int VERCH_PROTO2_2_G10 = 6;
	
	/**
	 * HF2421 系列支持Proto2.0的版本
	 */
	final private static int VERCH_PROTO2_1_HF2421 = 1;
	final private static int VERCH_PROTO2_2_HF2421 = 61;
	
	/**
	 * EW11 系列支持Proto2.0的版本
	 */
	final private static int VERCH_PROTO2_1_EW11 = 1;
	/**
	 * EW10 and EW11 both need 1.41 or later.
	 */
	final private static int VERCH_PROTO2_2_EW11 = 41;
	
	/**
	 * HF5111A 系列支持Proto2.0的版本
	 */
	final private static int VERCH_PROTO2_1_HF5111A = 1;
	/**
	 * HF5111A, EP40, EP10 and EP20 share this 1.36 threshold.
	 */
	final private static int VERCH_PROTO2_2_HF5111A = 36 ;
	
	/**
	 * HF2411从 2.1 开始支持nlog特性
	 */
	final private static int VERCH_NLOG_1_HF2411 = 2;
	/**
	 * Also applied to G43, EG41 and HF6408 in nlogSupport, while HF2611 passes there with no
	 * version check.
	 */
	final private static int VERCH_NLOG_2_HF2411 = 1;
	
	/**
	 * HF2111 从 1.8 开始支持vptag特性, 
	 */
	final private static int VERCH_VPTAG_1_HF2111 = 1;
	/**
	 * In vpTagSupport this 1.8 threshold covers HF2111A, EG10, EG11, G10, G11 and G12.
	 */
	final private static int VERCH_VPTAG_2_HF2111 = 8;
	
	
	/**
	 * HF2421 系列从 1.62 开始支持高吞吐特性, 
	 */
	final private static int VERCH_HIGHTHROUGHPUT_1_HF2421 = 1;
	/**
	 * Shared in supportHighThroughPut by EG45, EG46, HF2421 and HF2421G.
	 */
	final private static int VERCH_HIGHTHROUGHPUT_2_HF2421 = 62;
	
	/**
	 * HF2211 ,HF6208,HF2221从 1.35 开始支持高吞吐特性, 
	 */
	final private static int VERCH_HIGHTHROUGHPUT_1_HF2211 = 1;
	/**
	 * One minor above the Proto2 threshold for the same models, so HF2211 firmware 1.34 passes
	 * SockProto2Support but fails supportHighThroughPut.
	 */
	final private static int VERCH_HIGHTHROUGHPUT_2_HF2211 = 35;

	
	/**
	 * Compares only the first two dot-separated fields, numerically and major first, against the
	 * threshold. Fields after the second are ignored, and a null version throws at split.
	 */
	private static boolean checkVersion(String version, int verch_1, int verch_2) {
		// split takes a regular expression, so the dot must be escaped; a bare "." would match
		// every character and leave an empty array, making every check false.
		String[] splits = version.split("\\.");
		// A version with fewer than two fields, such as "2" or "", fails every threshold.
		if(splits.length >= 2) {
			int ver_1 = EUtil.strToi(splits[0]);
			int ver_2 = EUtil.strToi(splits[1]);
			// Example with threshold 1.62: "2.0" passes on major 2 > 1, "1.62" and "1.100" pass on
			// equal major and minor ≥ 62, and "1.61" fails.
			if(ver_1 > verch_1
					|| (ver_1 == verch_1 && ver_2 >= verch_2)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True for HF2611 alone.
	 */
	public static boolean isNBSerial(String type) {
		if(type.equals(TYPE_HF2611)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 目前没有PLC系列设备
	 */
	public static boolean isPLCSerial(String type) {
		return false;
	}
	
	/**
	 * Only EG45, EG46, HF2421, HF2421G, HF6208, HF2211, HF2221, HF9610 and HF9624 can return true;
	 * all other types get false without the version being read.
	 */
	public static boolean supportHighThroughPut(String type,String version) {
		
		if(type.equals(TYPE_EG45) || type.equals(TYPE_EG46) || type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G) ) {
			if(checkVersion(version, VERCH_HIGHTHROUGHPUT_1_HF2421, VERCH_HIGHTHROUGHPUT_2_HF2421)) {
				return true;
			}
		}else if(type.equals(TYPE_HF6208) || type.equals(TYPE_HF2211)|| type.equals(TYPE_HF2221) ) {
			if(checkVersion(version, VERCH_HIGHTHROUGHPUT_1_HF2211, VERCH_HIGHTHROUGHPUT_2_HF2211)) {
				return true;
			}
		}else if(type.equals(TYPE_HF9610) || type.equals(TYPE_HF9624) ) {
			// HF9610 and HF9624 qualify with no version check, so their version string is never
			// parsed here.
			return true;
		}
		return false;
	}

	/**
	 * HF2611, HF2411, G43, EG41 and HF6408 need firmware 1.1, the G-port group led by HF2111A
	 * needs 1.8, and every other type returns false.
	 */
	public static boolean vpTagSupport(String type, String version) {
		if(type.equals(TYPE_HF2611) || type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408)) {
			// Inline threshold 1.1, so "1.0" fails and "1.1" passes.
			if(checkVersion(version, 1, 1)) {
				return true;
			}
		} else if(type.equals(TYPE_HF2111A) || type.equals(TYPE_EG10) || type.equals(TYPE_EG11)
				|| type.equals(TYPE_G10) || type.equals(TYPE_G11) || type.equals(TYPE_G12)) {
			if(checkVersion(version, VERCH_VPTAG_1_HF2111, VERCH_VPTAG_2_HF2111)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Maps each model group to its Proto2 threshold through an else-if chain, so a type is judged
	 * only by the first group that lists it. Unlisted types return false, apart from the EG46
	 * override at the end.
	 */
	public static boolean SockProto2Support(String type, String version) {
		if(type.equals(TYPE_HF6508) || type.equals(TYPE_E30)
				|| type.equals(TYPE_HF5111S) || type.equals(TYPE_HF5111B)
				|| type.equals(TYPE_E10) || type.equals(TYPE_E20)
				|| type.equals(TYPE_EE10) || type.equals(TYPE_EE11) 
				|| type.equals(TYPE_HF5142B)) {
			if(checkVersion(version, VERCH_PROTO2_1_E30, VERCH_PROTO2_2_E30)) {
				return true;
			}
		} else if(type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408)) {
			if(checkVersion(version, VERCH_PROTO2_1_HF2411, VERCH_PROTO2_2_HF2411)) {
				return true;
			}
		} else if(type.equals(TYPE_HF2611)) {
			if(checkVersion(version, VERCH_PROTO2_1_HF2611, VERCH_PROTO2_2_HF2611)) {
				return true;
			}
		} else if(type.equals(TYPE_G10) || type.equals(TYPE_G11) ||
				  type.equals(TYPE_G12) || type.equals(TYPE_EG10) || 
				  type.equals(TYPE_EG11) ||  type.equals(TYPE_HF2111A) ) {
			if(checkVersion(version, VERCH_PROTO2_1_G10, VERCH_PROTO2_2_G10)) {
				return true;
			}
		} else if(type.equals(TYPE_HF9610) || type.equals(TYPE_HF6208) || type.equals(TYPE_HF2211)|| type.equals(TYPE_HF2221) ) {
			if(checkVersion(version, VERCH_PROTO2_1_HF2211, VERCH_PROTO2_2_HF2211)) {
				return true;
			}
		} else if(type.equals(TYPE_HF9624) || type.equals(TYPE_EG45) || type.equals(TYPE_EG46) ||
                type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G) || type.equals(TYPE_HF8104) ||
				type.equals(TYPE_HF8102) || type.equals(TYPE_HF8104W) || type.equals(TYPE_HF8104G)) {
			// Inline threshold 1.1 for the HF2421-family models and EG45/EG46.
			if(checkVersion(version, 1, 1)) {
				return true;
			}
		} else if(type.equals(TYPE_EW10) || type.equals(TYPE_EW11)) {
			if(checkVersion(version, VERCH_PROTO2_1_EW11, VERCH_PROTO2_2_EW11)) {
				return true;
			}
		} else if(type.equals(TYPE_HF5111A) || type.equals(TYPE_EP40) || type.equals(TYPE_EP10) || type.equals(TYPE_EP20)) {
			if(checkVersion(version, VERCH_PROTO2_1_HF5111A, VERCH_PROTO2_2_HF5111A)) {
				return true;
			}
		}
		// This runs after the chain and skips checkVersion. EG46 therefore returns true even for
		// "1.0" or a version with fewer than two fields, which the 1.1 group above would reject.
		if(type.equals(TYPE_EG46)) {
			//允许EG46 使用 proto2
			return true;
		}
		return false;
	}
	
	/**
	 * HF2611 qualifies unconditionally; HF2411, G43, EG41 and HF6408 need 2.1, so "1.99" fails and
	 * "2.1" passes.
	 */
	public static boolean nlogSupport(String type, String version) {
		if(type.equals(TYPE_HF2611)) {
			return true;
		}
		if(type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408)) {
			if(checkVersion(version, VERCH_NLOG_1_HF2411, VERCH_NLOG_2_HF2411)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the same five-model set (HF2611, HF2411, G43, EG41, HF6408) as hisSupport and isGUart.
	 */
	public static boolean WdapSupport(String type) {
		if(type.equals(TYPE_HF2611) || type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The test is inverted: the six listed models return false, and every other string returns
	 * true, including types isLeagel rejects.
	 */
	public static boolean XmlSupport(String type) {
		if(type.equals(TYPE_HF2611) || type.equals(TYPE_G10) || type.equals(TYPE_G11) 
				 || type.equals(TYPE_G12) || type.equals(TYPE_EG10) || type.equals(TYPE_EG11)) {
			return false;
		}
		return true;
	}
	
	/**
	 * True for EG11 alone.
	 */
	public static boolean is485(String type) {
		if(type.equals(TYPE_EG11)) {
			return true;
		}
		return false;
	}
	
	public static boolean hisSupport(String type) {
		if(type.equals(TYPE_HF2611) || type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same four-model set as twoLANSupport.
	 */
	public static boolean gpioSupport(String type) {
		if(type.equals(TYPE_HF9624) || type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G) ||
                type.equals(TYPE_HF2321)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A fixed membership test with no version check.
	 */
	public static boolean SIMPinSupport(String type) {
		if(  type.equals(TYPE_HF8102) || type.equals(TYPE_HF8104W) || type.equals(TYPE_HF8104G) ||
				type.equals(TYPE_HF2421G) || type.equals(TYPE_HF2421) || type.equals(TYPE_HF8104) ||
				type.equals(TYPE_EG46)||  type.equals(TYPE_HF9624)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same four-model set as apnSupport, which is the WdapSupport set without HF2611.
	 */
	public static boolean smsSupport(String type) {
		if(type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408)) {
			return true;
		}
		return false;
	}
	
	public static boolean apnSupport(String type) {
		if(type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408)) {
			return true;
		}
		return false;
	}
	
	public static boolean twoLANSupport(String type) {
		if(type.equals(TYPE_HF9624) || type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G) ||
				type.equals(TYPE_HF2321)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The && short-circuits, so the version is parsed only for G12, HF2421G and HF8104G. These
	 * need 1.61 or later, and every other type returns false without checkVersion being called.
	 */
	public static boolean gnssSupport(String type, String version) {
		if((type.equals(TYPE_G12) || type.equals(TYPE_HF2421G) || type.equals(TYPE_HF8104G))&& checkVersion(version, 1, 61)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A membership test only; unlike gnssSupport it takes no version.
	 */
	public static boolean gpsSupport(String type) {
		if(type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408)
				|| type.equals(TYPE_G12)
				|| type.equals(TYPE_HF9624) || type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G)
				|| type.equals(TYPE_HF8102)|| type.equals(TYPE_HF8104)|| type.equals(TYPE_HF8104G)
                || type.equals(TYPE_HF2321)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The G-port set: the five HF2611-group models plus G10, HF2111A, G11, G12, EG10 and EG11.
	 */
	public static boolean isGPort(String type) {
		if(type.equals(TYPE_HF2611) || type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408)
				|| type.equals(TYPE_G10) || type.equals(TYPE_HF2111A) 
				|| type.equals(TYPE_G11) || type.equals(TYPE_G12)
				|| type.equals(TYPE_EG10) || type.equals(TYPE_EG11)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The same five-model set as WdapSupport and hisSupport.
	 */
	public static boolean isGUart(String type) {
		if(type.equals(TYPE_HF2611) || type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A blank type gets 5. The listed models also get 5, HF9610, HF6208, HF2211 and HF2221 get 32,
	 * and any other string, unknown ones included, gets 20.
	 */
	public static int maxSockClientNum(String type) {
		if(EUtil.isBlank(type)) {
			return 5;
		}
		
		if(type.equals(TYPE_HF5111S) || type.equals(TYPE_HF5111S)
				|| type.equals(TYPE_HF5111B)
				|| type.equals(TYPE_E10) || type.equals(TYPE_EE10) || type.equals(TYPE_EE11)
				|| type.equals(TYPE_E20)|| type.equals(TYPE_HF6508)|| type.equals(TYPE_E30)|| type.equals(TYPE_E20_PIN)) {
			return 5;
		} else if(type.equals(TYPE_HF9610) || type.equals(TYPE_HF6208) || type.equals(TYPE_HF2211)|| type.equals(TYPE_HF2221)) {
			return 32;
		}
		return 20;
	}
	
	/**
	 * Only two results are possible: 3 for the listed models, and 5 for everything else, blank
	 * input included.
	 */
	public static int maxSockNum(String type) {
		if(EUtil.isBlank(type)) {
			return 5;
		}
		
		if(type.equals(TYPE_EW11) || type.equals(TYPE_EW10)
				|| type.equals(TYPE_E10) || type.equals(TYPE_E20)|| type.equals(TYPE_HF6508)|| type.equals(TYPE_E30)
				|| type.equals(TYPE_EE10) || type.equals(TYPE_EE11)
				|| type.equals(TYPE_HF5111S) || type.equals(TYPE_HF5111B) || type.equals(TYPE_HF5142B)) {
			return 3;
		} 
		return 5;
	}
	
	/**
	 * True only for HF6208, HF6508 and HF6408.
	 */
	public static boolean isDevIO(String type, String custId) {
		if(type.equals(TYPE_HF6208) || type.equals(TYPE_HF6508) || type.equals(TYPE_HF6408))
			return true;
		return false;
	}

	/**
	 * Uses the same four-model set as isSupportAPSTA.
	 */
	public static boolean isSupportRoaming(String type){
		if(type.equals(TYPE_HF9610) || type.equals(TYPE_HF6208) || type.equals(TYPE_HF2211)|| type.equals(TYPE_HF2221))
			return true;
		return false;
	}

	/**
	 * A membership test with no version check.
	 */
	public static boolean isSupportModbus(String type) {
		if(type.equals(TYPE_HF8102) || type.equals(TYPE_EP40) || type.equals(TYPE_HF9610) || type.equals(TYPE_HF6208)
				|| type.equals(TYPE_HF2211) || type.equals(TYPE_HF2221) || type.equals(TYPE_HF9624)
				|| type.equals(TYPE_EG45) || type.equals(TYPE_EG46) || type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G)
				|| type.equals(TYPE_HF2321)){
			return true;
		}
		return false;
	}

	/**
	 * Only the seven listed models can return true. Their result depends on the firmware: below
	 * 1.61 they are always supported, and from 1.61 on the version string must contain "pa" or
	 * "PA".
	 */
	public static boolean isSupportMqtt(String type, String version) {
		if(type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G) || type.equals(TYPE_HF8102)|| type.equals(TYPE_HF8104)
				|| type.equals(TYPE_HF8104G) || type.equals(TYPE_HF8104W) || type.equals(TYPE_HF2321)){
			// Example: "1.60" skips this block and returns true, while "1.61" enters it and
			// returns false because it contains neither marker.
			if(checkVersion(version, 1, 61)) {
				if(version.indexOf("pa") >= 0 || version.indexOf("PA") >= 0){
					return true;
				}
				return false;
			}
			// Also reached when the version has fewer than two fields, because checkVersion then
			// returns false; so "1" returns true.
			return true;
		}
		return false;
	}

	/**
	 * A membership test; it covers the G-port models plus the cellular HF2421/HF8104 family and
	 * EG45/EG46, but not HF8104W.
	 */
	public static boolean isSupportMobileNet(String type) {
		if(type.equals(TYPE_HF2611) || type.equals(TYPE_HF2411) || type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41) || type.equals(TYPE_HF6408) || type.equals(TYPE_HF9624)
				|| type.equals(TYPE_EG45) || type.equals(TYPE_EG46) || type.equals(TYPE_HF2421)
				|| type.equals(TYPE_HF2421G) || type.equals(TYPE_G10) || type.equals(TYPE_HF2111A)
				|| type.equals(TYPE_G11) || type.equals(TYPE_G12) || type.equals(TYPE_EG10)
				|| type.equals(TYPE_EG11) || type.equals(TYPE_HF8102) || type.equals(TYPE_HF8104)
				|| type.equals(TYPE_HF8104G) || type.equals(TYPE_HF2321)){
			return true;
		}
		return false;
	}

	/**
	 * A membership test with no version check.
	 */
	public static boolean isSupportWifi(String type) {
		if(type.equals(TYPE_EG46) || type.equals(TYPE_HF9610) || type.equals(TYPE_HF6208) || type.equals(TYPE_HF2211)
				|| type.equals(TYPE_EW10) || type.equals(TYPE_EW11) || type.equals(TYPE_HF2221)
				|| type.equals(TYPE_HF9624) || type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G)
				|| type.equals(TYPE_HF8102) || type.equals(TYPE_HF8104) || type.equals(TYPE_HF8104G)
				|| type.equals(TYPE_HF8104W) || type.equals(TYPE_HF2321)){
			return true;
		}
		return false;
	}

	/**
	 * Differs from isSupportAPSTA only by also accepting EW10 and EW11.
	 */
	public static boolean isSupportSTA(String type) {
		if(type.equals(TYPE_HF9610) || type.equals(TYPE_HF6208) || type.equals(TYPE_HF2211)
				|| type.equals(TYPE_EW10) || type.equals(TYPE_EW11)|| type.equals(TYPE_HF2221)){
			return true;
		}
		return false;
	}

	/**
	 * The same four models as isSupportRoaming.
	 */
	public static boolean isSupportAPSTA(String type) {
		if(type.equals(TYPE_HF9610) || type.equals(TYPE_HF6208) || type.equals(TYPE_HF2211)
				|| type.equals(TYPE_HF2221)){
			return true;
		}
		return false;
	}

    /**
     * Uses the same fourteen-model set as isSupportETHWan.
     */
    public static boolean isSupportBridge(String type) {
        if(type.equals(TYPE_HF9610) || type.equals(TYPE_HF6208) || type.equals(TYPE_HF2211)
                || type.equals(TYPE_HF2221) || type.equals(TYPE_HF9624) || type.equals(TYPE_EG45)
                || type.equals(TYPE_EG46) || type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G)
                || type.equals(TYPE_HF8104) || type.equals(TYPE_HF8102) || type.equals(TYPE_HF8104G)
                || type.equals(TYPE_HF8104W) || type.equals(TYPE_HF2321)){
            return true;
        }
        return false;
    }

    /**
     * Uses the same fourteen-model set as isSupportBridge.
     */
    public static boolean isSupportETHWan(String type) {
        if(type.equals(TYPE_HF9610) || type.equals(TYPE_HF6208) || type.equals(TYPE_HF2211)
                || type.equals(TYPE_HF2221) || type.equals(TYPE_HF9624) || type.equals(TYPE_EG45)
                || type.equals(TYPE_EG46) || type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G)
                || type.equals(TYPE_HF8104) || type.equals(TYPE_HF8102) || type.equals(TYPE_HF8104G)
                || type.equals(TYPE_HF8104W) || type.equals(TYPE_HF2321)){
            return true;
        }
        return  false;
	}

	/**
	 * Returns 2 for the first group and 8 for HF5182. The explicit 1 for the second group equals
	 * the fallback, so any unlisted or unknown type also reports one UART.
	 */
	public static int getUartNumber(String type){
		if(type.equals(TYPE_HF5122) || type.equals(TYPE_HF2221) || type.equals(TYPE_HF9624)
				|| type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G) || type.equals(TYPE_HF2321)
                || type.equals(TYPE_G10) || type.equals(TYPE_G11)){
			return 2;
		}else if(type.equals(TYPE_HF5142A) || type.equals(TYPE_HF5142B) || type.equals(TYPE_G12) || type.equals(TYPE_EG10)
				|| type.equals(TYPE_EG11) || type.equals(TYPE_HF8104G) || type.equals(TYPE_HF8104)
				|| type.equals(TYPE_HF8102) || type.equals(TYPE_HF8104W)){
			return 1;
		}else if(type.equals(TYPE_HF5182)) {
			return 8;
		}
			return 1;
	}

    /**
     * A membership test; the set matches the 15-second APP group in getUpgradeTime plus HF5142B.
     */
    public static boolean isFreeRTOS(String type) {
        if(type.equals(TYPE_E10) || type.equals(TYPE_EE10) || type.equals(TYPE_EE11)
                || type.equals(TYPE_E20) || type.equals(TYPE_E20_PIN)|| type.equals(TYPE_HF6508)
                || type.equals(TYPE_E30)|| type.equals(TYPE_HF5111S) || type.equals(TYPE_HF5111B)
                || type.equals(TYPE_HF5142B)) {
            return true;
        }
        return false;
    }

	/**
	 * Groups HF9624, the HF2421 and HF8104 variants, HF8102 and HF2321.
	 */
	public static boolean isHF2421Serial(String type) {
		if(type.equals(TYPE_HF9624) || type.equals(TYPE_HF2421) || type.equals(TYPE_HF2421G) || type.equals(TYPE_HF8104)
				|| type.equals(TYPE_HF8102) || type.equals(TYPE_HF8104G) || type.equals(TYPE_HF8104W)
				|| type.equals(TYPE_HF2321)) {
			return true;
		}
		return false;
	}

    /**
     * Picks a picture file name from custId first and the model type second. Unknown types and
     * unmatched HF5142 ids get "E10.png", and HF2321 shares "HF2421.png".
     */
    public static String pictureFile(String type, String custId) {
		// Any custId containing one of the customer fragments wins over the type. For example,
		// custId "A6208X" yields "HF6208.png" even for an HF5182 device.
		if(custId.indexOf(TYPE_CUST6108) >= 0)
			return "HF6108.png";
		else if(custId.indexOf(TYPE_CUST6208) >= 0)
			return "HF6208.png";
		else if(custId.indexOf(TYPE_CUST6508) >= 0)
			return "HF6508.png";

		if(type.equals(TYPE_HF6208))
			return "HF6208.png";
		else if( type.equals(TYPE_HF6508))
			return "HF6508.png";
		else if(type.equals(TYPE_G10))
			return "G10.png";
		else if(type.equals(TYPE_EG10))
			return "EG10.png";
		else if(type.equals(TYPE_EG11))
			return "EG11.png";
		else if(type.equals(TYPE_HF2111A))
			return "HF2111A.png";
		else if(type.equals(TYPE_G11))
			return "G11.png";
		else if(type.equals(TYPE_G12))
			return "G12.png";
		else if(type.equals(TYPE_E10))
			return "E10.png";
		else if(type.equals(TYPE_EE10))
			return "EE10.png";
		else if(type.equals(TYPE_EE11))
			return "EE11.png";
		else if(type.equals(TYPE_E20))
			return "E20.png";
		else if(type.equals(TYPE_E20_PIN))
			return "E20-PIN.png";
		else if(type.equals(TYPE_EP10))
			return "EP10.png";
		else if(type.equals(TYPE_EE20))
			return "EE20.png";
		else if(type.equals(TYPE_EE21))
			return "EE21.png";
		else if(type.equals(TYPE_EP40))
			return "EP40.png";
		else if(type.equals(TYPE_E30))
			return "E30.png";
		else if(type.equals(TYPE_EP20))
			return "EP20.png";
		else if(type.equals(TYPE_EP20_PIN))
			return "EP20-PIN.png";
		else if(type.equals(TYPE_HF5111A))
			return "HF5111A.png";
		else if(type.equals(TYPE_HF5111B))
			return "HF5111B.png";
		else if(type.equals(TYPE_HF5111S))
			return "HF5111S.png";
		else if(type.equals(TYPE_HF2211))
			return "HF2211.png";
		else if(type.equals(TYPE_HF9610))
			return "HF9610.png";
		else if(type.equals(TYPE_EW10))
			return "EW10.png";
		else if(type.equals(TYPE_EW11))
			return "EW11.png";
		else if(type.equals(TYPE_HF2111))
			return "HF2111.png";
		else if(type.equals(TYPE_HF2411))
			return "HF2411.png";
		else if(type.equals(TYPE_HF2611))
			return "HF2611.png";
		else if(type.equals(TYPE_G43))
			return "G43.png";
		else if(type.equals(TYPE_EG41))
			return "EG41.png";
		else if(type.equals(TYPE_HF6408))
			return "HF6408.png";
		else if(type.equals(TYPE_HF2421G))
			return  "HF2421G.png";
		else if(type.equals(TYPE_HF9624))
			return "HF9624.png";
		else if(type.equals(TYPE_EG45))
			return "EG46.png";
		else if(type.equals(TYPE_EG46))
			return "EG46.png";

        else if(type.equals(TYPE_HF2421) || type.equals(TYPE_HF2321))
            return "HF2421.png";
        else if(type.equals(TYPE_HF8104))
            return "HF8104.png";
        else if(type.equals(TYPE_HF8102))
            return "HF8102.png";
        else if(type.equals(TYPE_HF8104G))
            return "HF8104G.png";
        else if(type.equals(TYPE_HF8104W))
            return "HF8104W.png";
        else if(type.equals(TYPE_HF9111))
            return "HF9111.png";
		else if(type.equals(TYPE_HF5122))
			return "HF5122.png";
		else if(type.equals(TYPE_HF2221))
			return "HF2221.png";
		else if(type.equals(TYPE_HF5142A) || type.equals(TYPE_HF5142B)) {
			// Checked in order by substring, so custId "X-12" matches "-1" first and gets
			// "HF5142A_1.png". HF5142B uses the same images.
			if(custId.indexOf("-1") >= 0)
				return  "HF5142A_1.png";
			else if (custId.indexOf("-2") >= 0)
				return  "HF5142A_2.png";
			else if (custId.indexOf("-3") >= 0)
				return  "HF5142A_3.png";
			else if (custId.indexOf("-4") >= 0)
				return  "HF5142A_4.png";
			else
				return "E10.png";
		}
		else if(type.equals(TYPE_HF5182))
			return "HF5182.png";
		else
        return "E10.png";
	}
	
	/**
	 * The accepted set is the same 49 models that getModuleTypeList returns, so adding a model
	 * means updating both. Every registry method depends on this check.
	 */
	public static boolean isLeagel(String type) {
		if(type.equals(TYPE_G10)
				|| type.equals(TYPE_EG10)
				|| type.equals(TYPE_EG11)
				|| type.equals(TYPE_HF2111A)
				|| type.equals(TYPE_G11) 
				|| type.equals(TYPE_G12) 
				
				|| type.equals(TYPE_E10)
				|| type.equals(TYPE_EE10)
				|| type.equals(TYPE_EE11)
				|| type.equals(TYPE_E20)
				|| type.equals(TYPE_E20_PIN)
				|| type.equals(TYPE_EP40)
				|| type.equals(TYPE_EE20)
				|| type.equals(TYPE_EE21)
				
				|| type.equals(TYPE_EP10)
				|| type.equals(TYPE_HF6508)
				|| type.equals(TYPE_E30)
				|| type.equals(TYPE_EP20)
				|| type.equals(TYPE_EP20_PIN)				
				|| type.equals(TYPE_HF5111A)
				|| type.equals(TYPE_HF5111S)
				|| type.equals(TYPE_HF5111B)
				|| type.equals(TYPE_HF9610)
				|| type.equals(TYPE_HF6208)
				|| type.equals(TYPE_HF2211)				
				|| type.equals(TYPE_EW10)
				|| type.equals(TYPE_EW11)
				|| type.equals(TYPE_HF2111)
				|| type.equals(TYPE_HF2611)
				
				|| type.equals(TYPE_HF2411)
				|| type.equals(TYPE_G43)
				|| type.equals(TYPE_EG41)
				|| type.equals(TYPE_HF6408)
				|| type.equals(TYPE_HF9624)
				|| type.equals(TYPE_EG45)
				|| type.equals(TYPE_EG46)
				|| type.equals(TYPE_HF2421)
				|| type.equals(TYPE_HF2421G)
				|| type.equals(TYPE_HF8104)
				|| type.equals(TYPE_HF8102)
				|| type.equals(TYPE_HF8104G)
				|| type.equals(TYPE_HF8104W)
                || type.equals(TYPE_HF2321)
				|| type.equals(TYPE_HF9111)
				|| type.equals(TYPE_HF5122)
				|| type.equals(TYPE_HF2221)
				|| type.equals(TYPE_HF5142A)
				|| type.equals(TYPE_HF5142B)
				|| type.equals(TYPE_HF5182)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a new list on each call, so callers may change it freely. Its order is the display
	 * order and differs from the order in isLeagel.
	 */
	public static ArrayList<String> getModuleTypeList() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(TYPE_G10);
		list.add(TYPE_EG10);
		list.add(TYPE_EG11);
		list.add(TYPE_G11);
		list.add(TYPE_HF2111A);
		list.add(TYPE_G12);

		list.add(TYPE_E10);
		list.add(TYPE_EE10);
		list.add(TYPE_EE11);
		list.add(TYPE_E20);
		list.add(TYPE_E20_PIN);
		list.add(TYPE_EP10);
		list.add(TYPE_EE20);
		list.add(TYPE_EE21);
		list.add(TYPE_EP40);
		list.add(TYPE_E30);
		list.add(TYPE_HF6508);
		list.add(TYPE_EP20);
		list.add(TYPE_EP20_PIN);
		list.add(TYPE_HF5111A);
		list.add(TYPE_HF5111B);
		list.add(TYPE_HF5111S);
		list.add(TYPE_HF6208);
		list.add(TYPE_HF2211);
		list.add(TYPE_HF9610);
		list.add(TYPE_EW10);
		list.add(TYPE_EW11);
		list.add(TYPE_HF2111);
		list.add(TYPE_HF2411);
		list.add(TYPE_HF2611);
		list.add(TYPE_G43);
		list.add(TYPE_EG41);
		list.add(TYPE_HF6408);
		list.add(TYPE_HF9624);
		list.add(TYPE_HF2421);
		list.add(TYPE_EG45);
		list.add(TYPE_EG46);
		list.add(TYPE_HF2421G);

		list.add(TYPE_HF8104);
		list.add(TYPE_HF8102);
		list.add(TYPE_HF8104G);
		list.add(TYPE_HF8104W);
        list.add(TYPE_HF2321);
		list.add(TYPE_HF9111);
		list.add(TYPE_HF5122);
		list.add(TYPE_HF2221);
		list.add(TYPE_HF5142A);
		list.add(TYPE_HF5142B);
		list.add(TYPE_HF5182);
		return list;
	}
	
	/**
	 * Linear scan that returns the first record whose moduleType equals the argument. It returns
	 * null both for a type isLeagel rejects and for a legal type with no record yet.
	 */
	public static ModuleVer getNowVersion(String moduleType) {
		if(isLeagel(moduleType)) {
			for(int i=0; i<newVersions.size(); i++) {
				ModuleVer mv = newVersions.get(i);
				if(mv.moduleType.equals(moduleType)) {
					return mv;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Same scan as getNowVersion, but returns only appVer. A null result does not tell a missing
	 * record apart from one whose appVer is unset.
	 */
	public static String getNowAppVer(String moduleType) {
		if(isLeagel(moduleType)) {
			for(int i=0; i<newVersions.size(); i++) {
				ModuleVer mv = newVersions.get(i);
				if(mv.moduleType.equals(moduleType)) {
					return mv.appVer;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Replacement is remove-then-append, so the updated model moves to the end of the list.
	 * Because lookup goes through getNowVersion, only types isLeagel accepts can have an earlier
	 * entry found and removed.
	 */
	public static void setNewVersion(ModuleVer mv) {
		// 先删除 
		ModuleVer tmp = getNowVersion(mv.moduleType);
		if(tmp != null) {
			newVersions.remove(tmp);
		}
		
		// 重新添加
		newVersions.add(mv);
	}

	/**
	 * Creates and appends a record only when getNowVersion finds none; otherwise it changes the
	 * existing record in place.
	 */
	public static void setNewAppVer(String moduleType, String newVersion) {
		ModuleVer mv = getNowVersion(moduleType);
		if(mv == null) {
			mv = new ModuleVer(moduleType);
			newVersions.add(mv);
		}
		// Changing the shared object means any caller still holding the record returned by
		// getNowVersion sees the new appVer.
		mv.appVer = newVersion;
	}
	
	/**
	 * Returns null when no record exists. The literal "GUART" equals FILETYPE_GUART, and the
	 * version comparison itself is left to ModuleVer.getOtherVer.
	 */
	public static String getNewGver(String moduleType, String nowVersion) {
		ModuleVer mv = getNowVersion(moduleType);
		if(mv != null) {
			return mv.getOtherVer("GUART", nowVersion);
		}
		return null;
	}
	
	/**
	 * 升级超时时间(毫秒)
	 */
	public static int getUpgradeTime(String moduleType, String fileType) {
		// APP is matched case-sensitively but GUART ignoring case. So "app" falls through to the
		// 20-second default, while "guart" gets the GUART timeout.
		if(fileType.equals(FILETYPE_APP)) {
			if(moduleType.equals(TYPE_E10)
					|| moduleType.equals(TYPE_EE10)
					|| moduleType.equals(TYPE_EE11)
					|| moduleType.equals(TYPE_E20)
					|| moduleType.equals(TYPE_E20_PIN)
					|| moduleType.equals(TYPE_HF6508)
					|| moduleType.equals(TYPE_E30)
					|| moduleType.equals(TYPE_HF5111S)
					|| moduleType.equals(TYPE_HF5111B)) {
				
				return 15000; // 15秒
			}
			else {
				return 30000; // 30秒
			}
		}
		else if(fileType.equalsIgnoreCase(FILETYPE_GUART)) {
			// 480000 / 2 = 240000 ms, which is the four minutes noted.
			return 480000/2; // 4分钟
		}
		else {
			return 20000; // 20秒
		}
	}
	
	/**
	 * The first two groups both return 20 seconds. Most names compare ignoring case, but EE20,
	 * EE21 and HF2111A use exact equals. HF2611 gets 30 seconds and everything else gets 15.
	 */
	public static int getConfigTimeout(String devType) {
		if(devType.equalsIgnoreCase(DevType.TYPE_HF9610)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF6208) 
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2211) 
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2221)
				|| devType.equalsIgnoreCase(DevType.TYPE_EP40)
				|| devType.equals(DevType.TYPE_EE20)
				|| devType.equals(DevType.TYPE_EE21)
				|| devType.equalsIgnoreCase(DevType.TYPE_EP10)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF5111A)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG46)) {
			return 20 * 1000; // 20秒
		}
		else if(devType.equalsIgnoreCase(DevType.TYPE_G10)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG10)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG11)
				|| devType.equals(DevType.TYPE_HF2111A)
				|| devType.equalsIgnoreCase(DevType.TYPE_G11) 
				|| devType.equalsIgnoreCase(DevType.TYPE_G12)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2411) 
				|| devType.equalsIgnoreCase(DevType.TYPE_G43) 
				|| devType.equalsIgnoreCase(DevType.TYPE_EG41)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF6408)) { // modules
			return 20 * 1000; // 20秒
		}
		else if(devType.equals(DevType.TYPE_HF2611)) {
			return 30 * 1000; // NB 比较慢给30秒
		}
		return 15 * 1000; // 15秒
	}
	
	/**
	 * The listed models get an 8192-byte buffer and every other string gets 1400. EE20 and EE21
	 * match only in exact case.
	 */
	public static int getBufferSize(String devType) {
		if(devType.equalsIgnoreCase(DevType.TYPE_HF9610)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF6208) 
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2211) 
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2221) 
				|| devType.equalsIgnoreCase(DevType.TYPE_EP40)
				|| devType.equals(DevType.TYPE_EE20)
				|| devType.equals(DevType.TYPE_EE21)
				|| devType.equalsIgnoreCase(DevType.TYPE_EP10)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF5111A)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF9624)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG45)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG46)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2421)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2421G)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF8104)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF8102)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF8104G)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF8104W)) { // 高吞吐
			return 8192; // 8k 支持高吞吐
		}
		else {
			return 1400;
		}
	}
	
	/**
	 * HF9610, HF6208, HF2211 and HF2221 get 60000 ms, compared ignoring case; all other types get
	 * 40000 ms.
	 */
	public static int getLocalTimeout(String devType) {
		if(devType.equalsIgnoreCase(DevType.TYPE_HF9610) ||
				devType.equalsIgnoreCase(DevType.TYPE_HF6208) ||
				devType.equalsIgnoreCase(DevType.TYPE_HF2211) ||
				devType.equalsIgnoreCase(DevType.TYPE_HF2221)) {
			return 60000; // 60秒
		}
		else {
			return 40000; // 默认40秒
		}
	}
}
