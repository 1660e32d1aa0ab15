/*
 * Reads and writes the fields of command payloads, where each field may appear under a long key
 * such as "SlaveID" or a short key such as "si". Every getter checks the long key first and then
 * the short one, so an object holding both spellings yields the long key's value. A missing key or
 * a JSONException gives a fixed default of "", null, 0 or 0.00, with the stack trace printed.
 * Every setter takes a version string and writes the short key when isSupportSimple finds that
 * version at or above simpleVer, and the long key otherwise.
 */
package iotservice.device.jcmd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JcmdModDevConvert
{
	/**
	 * Compared as text by isSupportSimple, so changing it moves the cutover for every setter at
	 * once.
	 */
	private static final String simpleVer = "1.40"; //lowest version that takes the short keys
	
	/**
	 * True if either spelling is present, whatever the value's type, so a later getter may still
	 * fall back to its default.
	 */
	public static boolean hasName(JSONObject jsonObj)
	{
		if(!jsonObj.has("name") && !jsonObj.has("nm"))
			return false;
		
		return true;
	}
	
	/**
	 * Presence check only; it does not tell whether the value is a config array or a single name.
	 */
	public static boolean hasDataConfig(JSONObject jsonObj)
	{
		if(!jsonObj.has("DataConfig") && !jsonObj.has("dc"))
			return false;
		
		return true;
	}
	
	public static boolean hasTaskConfig(JSONObject jsonObj)
	{
		if(!jsonObj.has("TaskConfig") && !jsonObj.has("tc"))
			return false;
		
		return true;
	}
	
	public static boolean hasTID(JSONObject jsonObj)
	{
		if(!jsonObj.has("TID") && !jsonObj.has("ti"))
			return false;
		
		return true;
	}
	
	/**
	 * Returns "" both when neither key exists and when the value can't be read as a string, so
	 * callers can't tell the two cases apart.
	 */
	public static String getName(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("name"))
				return jsonObj.getString("name");
			else if(jsonObj.has("nm"))
				return jsonObj.getString("nm");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		
		return "";
	}
	
	/**
	 * Marks the object with the value 1 under "del" or "Delete"; no other key in the object is
	 * removed.
	 */
	public static void setDelete(String ver, JSONObject jsonObj)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("del", 1);
			else
				jsonObj.put("Delete", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only one spelling is written and any key of the other spelling stays on the object: if it
	 * already holds "name" and ver picks "nm", getName still returns the old "name" value.
	 */
	public static void setName(String ver, JSONObject jsonObj, String name)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("nm", name);
			else
				jsonObj.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses String.compareTo, which compares character by character: "1.5" against "1.40" first
	 * differs at '5' versus '4', so it counts as greater and short keys are chosen, while "1.39"
	 * is smaller and gets long keys. A null ver throws NullPointerException, which the setters'
	 * JSONException handlers don't catch.
	 */
	private static boolean isSupportSimple(String ver)
	{
		if(ver.compareTo(simpleVer)>=0) //ver>=simpleVer
			return true;
		else
			return false;
	}
	
	/**
	 * A missing or unreadable port returns 0, the same as a stored port of 0.
	 */
	public static int getPort(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("Port"))
				return jsonObj.getInt("Port");
			else if(jsonObj.has("pt"))
				return jsonObj.getInt("pt");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		
		return 0;
	}
	
	/**
	 * Like every setter, a JSONException is only printed, so the object may come back without the
	 * key.
	 */
	public static void setPort(String ver, JSONObject jsonObj, int port)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("pt", port);
			else
				jsonObj.put("Port", port);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when the key is absent or unreadable.
	 */
	public static int getSlaveID(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("SlaveID"))
				return jsonObj.getInt("SlaveID");
			else if(jsonObj.has("si"))
				return jsonObj.getInt("si");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		
		return 0;
	}
	
	public static void setSlaveID(String ver, JSONObject jsonObj, int slaveID)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("si", slaveID);
			else
				jsonObj.put("SlaveID", slaveID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the same "DataConfig"/"dc" key as getDataConfigName but expects an array; if the key
	 * holds a single name, this logs the exception and returns null.
	 */
	public static JSONArray getDataConfig(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("DataConfig"))
				return jsonObj.getJSONArray("DataConfig");
			else if(jsonObj.has("dc"))
				return jsonObj.getJSONArray("dc");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return null;
	}
	
	/**
	 * Used when the key holds one config name, as in the payloads built through the String
	 * overload of setDataConfig.
	 */
	public static String getDataConfigName(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("DataConfig"))
				return jsonObj.getString("DataConfig");
			else if(jsonObj.has("dc"))
				return jsonObj.getString("dc");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return null;
	}
	
	/**
	 * Returns null, not an empty array, when neither "DataValue" nor "dv" exists or the value
	 * isn't an array.
	 */
	public static JSONArray getDataValue(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("DataValue"))
				return jsonObj.getJSONArray("DataValue");
			else if(jsonObj.has("dv"))
				return jsonObj.getJSONArray("dv");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return null;
	}
	
	/**
	 * Array overload: stores a list of configs under "dc" or "DataConfig".
	 */
	public static void setDataConfig(String ver, JSONObject jsonObj, JSONArray dataConfig)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("dc", dataConfig);
			else
				jsonObj.put("DataConfig", dataConfig);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * String overload: stores one config name under the same key the array overload uses.
	 */
	public static void setDataConfig(String ver, JSONObject jsonObj, String dataConfig)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("dc", dataConfig);
			else
				jsonObj.put("DataConfig", dataConfig);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The device name is written as given; getDevice reads it back from "Device" first, then
	 * "dev".
	 */
	public static void setDevice(String ver, JSONObject jsonObj, String device)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("dev", device);
			else
				jsonObj.put("Device", device);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the text as it is; JcmdModbus uses this to insert a placeholder that is later swapped
	 * for raw numbers in the serialized text.
	 */
	public static void setDataValue(String ver, JSONObject jsonObj, String value)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("dv", value);
			else
				jsonObj.put("DataValue", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void setDataValue(String ver, JSONObject jsonObj, JSONArray value)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("dv", value);
			else
				jsonObj.put("DataValue", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the key is absent or not an array.
	 */
	public static JSONArray getTaskConfig(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("TaskConfig"))
				return jsonObj.getJSONArray("TaskConfig");
			else if(jsonObj.has("tc"))
				return jsonObj.getJSONArray("tc");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return null;
	}
	
	public static void setTaskConfig(String ver, JSONObject jsonObj, JSONArray taskConfig)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("tc", taskConfig);
			else
				jsonObj.put("TaskConfig", taskConfig);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing or unreadable type returns 0, which parseRead in JcmdModbus treats as the boolean
	 * type.
	 */
	public static int getDataType(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("DataType"))
				return jsonObj.getInt("DataType");
			else if(jsonObj.has("dt"))
				return jsonObj.getInt("dt");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		
		return 0;
	}
	
	public static void setDataType(String ver, JSONObject jsonObj, int dataType)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("dt", dataType);
			else
				jsonObj.put("DataType", dataType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to 0 when the key is absent or unreadable.
	 */
	public static int getByteOrder(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("ByteOrder"))
				return jsonObj.getInt("ByteOrder");
			else if(jsonObj.has("bo"))
				return jsonObj.getInt("bo");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		
		return 0;
	}
	
	/**
	 * Returns "" rather than null when no device key exists.
	 */
	public static String getDevice(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("Device"))
				return jsonObj.getString("Device");
			else if(jsonObj.has("dev"))
				return jsonObj.getString("dev");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		
		return "";
	}
	
	public static void setByteOrder(String ver, JSONObject jsonObj, int byteOrder)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("bo", byteOrder);
			else
				jsonObj.put("ByteOrder", byteOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to 0 when the key is absent or unreadable.
	 */
	public static int getFunction(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("Function"))
				return jsonObj.getInt("Function");
			else if(jsonObj.has("fn"))
				return jsonObj.getInt("fn");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		
		return 0;
	}
	
	public static void setFunction(String ver, JSONObject jsonObj, int function)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("fn", function);
			else
				jsonObj.put("Function", function);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to 0, the same as a real register address of 0.
	 */
	public static int getRegisterAddr(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("RegisterAddr"))
				return jsonObj.getInt("RegisterAddr");
			else if(jsonObj.has("ra"))
				return jsonObj.getInt("ra");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		
		return 0;
	}
	
	public static void setRegisterAddr(String ver, JSONObject jsonObj, int registerAddr)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("ra", registerAddr);
			else
				jsonObj.put("RegisterAddr", registerAddr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to 0 when the key is absent or unreadable.
	 */
	public static int getNumOfRegister(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("NumOfRegister"))
				return jsonObj.getInt("NumOfRegister");
			else if(jsonObj.has("nr"))
				return jsonObj.getInt("nr");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		
		return 0;
	}
	
	public static void setNumOfRegister(String ver, JSONObject jsonObj, int numOfRegister)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("nr", numOfRegister);
			else
				jsonObj.put("NumOfRegister", numOfRegister);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a double; 0.00 for a missing or unreadable value looks the same as a stored limit of
	 * zero.
	 */
	public static double getMax(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("Max"))
				return jsonObj.getDouble("Max");
			else if(jsonObj.has("mx"))
				return jsonObj.getDouble("mx");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0.00;
		}
		
		return 0.00;
	}
	
	public static void setMax(String ver, JSONObject jsonObj, double max)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("mx", max);
			else
				jsonObj.put("Max", max);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same fallback as getMax: 0.00 for a missing or unreadable key.
	 */
	public static double getMin(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("Min"))
				return jsonObj.getDouble("Min");
			else if(jsonObj.has("mn"))
				return jsonObj.getDouble("mn");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0.00;
		}
		
		return 0.00;
	}
	
	public static void setMin(String ver, JSONObject jsonObj, double min)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("mn", min);
			else
				jsonObj.put("Min", min);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to 0 when neither "TID" nor "ti" can be read.
	 */
	public static int getTID(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("TID"))
				return jsonObj.getInt("TID");
			else if(jsonObj.has("ti"))
				return jsonObj.getInt("ti");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	public static void setTID(String ver, JSONObject jsonObj, int TID)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("ti", TID);
			else
				jsonObj.put("TID", TID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to 0 when the key is absent or unreadable.
	 */
	public static int getInterval(JSONObject jsonObj)
	{
		try {
			if(jsonObj.has("Interval"))
				return jsonObj.getInt("Interval");
			else if(jsonObj.has("in"))
				return jsonObj.getInt("in");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		
		return 0;
	}
	
	public static void setInterval(String ver, JSONObject jsonObj, int Interval)
	{
		try {
			if(isSupportSimple(ver))
				jsonObj.put("in", Interval);
			else
				jsonObj.put("Interval", Interval);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Short-key versions get a numeric code under "dr" and others get a text name under "Driver",
	 * so the two formats differ in value type as well as key spelling.
	 */
	public static void setDriver(String ver, JSONObject jsonObj, String Driver)
	{
		try {
			if(isSupportSimple(ver))
				{
					int driver = 0;
					if(Driver.equalsIgnoreCase("MODBUS-RTU"))
						driver = 0;
					else
						driver = 0;
					jsonObj.put("dr", driver);
				}
			else
				{
					if(Driver.equalsIgnoreCase("MODBUS-RTU"))
						Driver = "MODBUS-RTU";
					else
						Driver = "MODBUS-RTU";
					jsonObj.put("Driver", Driver);
				}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
