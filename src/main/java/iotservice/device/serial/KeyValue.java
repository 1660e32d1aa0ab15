/*
 * Holds one typed value under a key, set through one of three constructors for int, string or
 * boolean data. keyName starts out equal to the key, and type says which value field applies.
 */
package iotservice.device.serial;

public class KeyValue {
	public String key;
	public String keyName;
	public String valueStr;
	public int valueInt;
	public boolean valueBool;
	public int type;																	// number, string, hexString or boolean
	/**
	 * hexShow stays -1 unless the string constructor receives TYPE_STRHEX, which sets it to 0.
	 */
	public int hexShow = -1;
	public static final int TYPE_NUMBER = 0;
	public static final int TYPE_STRSTR = 1;
	public static final int TYPE_STRHEX = 2;
	public static final int TYPE_BOOLEAN = 3;
	
	public KeyValue(String key0, int type0, int value0) {
		key = key0;
		keyName = key0;
		type = type0;
		valueInt = value0;
	}
	
	public KeyValue(String key0, int type0, String value0) {
		key = key0;
		keyName = key0;
		type = type0;
		valueStr = value0;
		if (type0 == TYPE_STRHEX)
			hexShow = 0;
	}
	
	public KeyValue(String key0, int type0, boolean value0) {
		key = key0;
		keyName = key0;
		type = type0;
		valueBool = value0;
	}
}
