/*
 * Builds Modbus read and write commands for a device and stores read results in the device's
 * attribute objects. packRead and each packWrite overload get a payload from readModbusCmd or
 * writeModbusCmd and wrap it in an envelope with CID, JCMD set to 1 and PL, then pass the JSON
 * text to a new JcmdInfo; a JSONException makes them return null. Payload keys come from
 * JcmdModDevConvert, so the version string picks the long or short spellings. parseRead works in
 * the other direction: it finds the named device and attribute on a Device and fills the
 * attribute's value array from the payload.
 */
package iotservice.device.jcmd;

import iotservice.device.Device;
import iotservice.device.setup.modbus.ModbusAttr;
import iotservice.device.setup.modbus.ModbusDev;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JcmdModbus
{
	//parse jcmd PL
	public static JcmdInfo parseRead(JcmdInfo cmd, Device dev, JSONObject jsonPL) throws JSONException
	{
		// cmd is never changed here; it is returned as given on every path, whether or not a value
		// was stored.
		String mdName, maName;
		
		mdName = JcmdModDevConvert.getDevice(jsonPL);
		maName = JcmdModDevConvert.getDataConfigName(jsonPL);
		
		ModbusDev md = dev.findModbusDev(mdName);
		if(md == null)
			return cmd;
		
		ModbusAttr ma = md.findModbusAttr(maName);
		if(ma == null)
			return cmd;

		// The new array always has the attribute's register count: with registNum 4 and dv [1,2],
		// len drops to 2 and an int attribute gets {1,2,0,0}, while with dv [1,2,3,4,5] the fifth
		// element is ignored.
		int len = ma.registNum;
		// jsonVal is shared by the three type branches below; a type other than 0, 1 or 2 matches
		// none of them and keeps its earlier value.
		JSONArray jsonVal = JcmdModDevConvert.getDataValue(jsonPL);
		
		//type 0: bool, 1: int, 2: float
		 if (ma.type == 0) {
			boolean[] val;
			val = new boolean[len];
			if (len > jsonVal.length())
				len = jsonVal.length();

			for (int i = 0; i < val.length; i++) {
				if (i < len)
					val[i] = jsonVal.getBoolean(i);
				else
					val[i] = false;

				System.out.println("MA Val:" + val[i]);
			}

			// A new array replaces ma.value rather than filling the old one, so any holder of the
			// previous array keeps the old readings.
			ma.value = val;
			
		} else if (ma.type == 1) {
			int[] val;
			val = new int[len];
			if (len > jsonVal.length())
				len = jsonVal.length();

			for (int i = 0; i < val.length; i++) {
				if (i < len)
					val[i] = jsonVal.getInt(i);
				else
					val[i] = 0;
			}

			ma.value = val;
		} else if (ma.type == 2) {
			double[] val;
			val = new double[len];
			if (len > jsonVal.length())
				len = jsonVal.length();

			for (int i = 0; i < val.length; i++) {
				if (i < len)
					val[i] = jsonVal.getDouble(i);
				else
					val[i] = 0;
			}

			ma.value = val;
		}
	
		return cmd;
	}
	
	//pack jcmd
	public static JcmdInfo packRead(ModbusDev md, ModbusAttr ma, String ver)
	{
		JSONObject jsonCmd = new JSONObject();
        try {
			int cid = 20009;
			// A read uses cid 20009, which goes both into the JSON body and into JcmdInfo.
			JSONObject jsonPL = JcmdModbus.readModbusCmd(md, ma, ver);
			if(jsonPL == null)
				return null;
			
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);
			jsonCmd.put("PL", jsonPL);
			
			JcmdInfo cmd = new JcmdInfo(cid, 0, jsonCmd.toString());
			return cmd;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static JcmdInfo packWrite(ModbusDev md, ModbusAttr ma, int[] value, String ver)
	{
		JSONObject jsonCmd = new JSONObject();
        try {
			// Writes use cid 20011 for all three value types; only the payload builder differs.
			int cid = 20011;
			JSONObject jsonPL = JcmdModbus.writeModbusCmd(md, ma, value, ver);
			if(jsonPL == null)
				return null;
			
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);
			jsonCmd.put("PL", jsonPL);
			
			JcmdInfo cmd = new JcmdInfo(cid, 0, jsonCmd.toString());
			return cmd;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static JcmdInfo packWrite(ModbusDev md, ModbusAttr ma, boolean[] value, String ver)
	{
		JSONObject jsonCmd = new JSONObject();
        try {
			int cid = 20011;
			JSONObject jsonPL = JcmdModbus.writeModbusCmd(md, ma, value, ver);
			if(jsonPL == null)
				return null;
			
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);
			jsonCmd.put("PL", jsonPL);
			
			JcmdInfo cmd = new JcmdInfo(cid, 0, jsonCmd.toString());
			return cmd;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static JcmdInfo packWrite(ModbusDev md, ModbusAttr ma, double[] value, String ver)
	{
		JSONObject jsonCmd = new JSONObject();
        try {
			int cid = 20011;
			JSONObject jsonPL = JcmdModbus.writeModbusCmd(md, ma, value, ver);
			if(jsonPL == null)
				return null;
			
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);
			jsonCmd.put("PL", jsonPL);
			// swap the "xxxx" placeholder for the plain number array
			String str = jsonCmd.toString();
			// Truncated to registNum as in the int and boolean builders: registNum 2 and {1.0,
			// 2.0, 3.0} give [1.0,2.0].
			int len = value.length;
			if (len > ma.registNum){
				len = ma.registNum;
			}
			String val = "[";
			for (int i=0; i<len; i++){
				if(i==0){
					val += value[i];
				}else{
					val += "," + value[i];
				}
			}
			val += "]";
			// replace swaps every occurrence of the quoted placeholder in the whole command text,
			// not only the value field.
			str = str.replace("\"xxxx\"", val);			
			
			JcmdInfo cmd = new JcmdInfo(cid, 0, str);
			return cmd;
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Values past registNum are dropped; a shorter array is sent as it is, without the padding
	 * that parseRead adds on reads.
	 */
	private static JSONObject writeModbusCmd(ModbusDev md, ModbusAttr ma, int value[], String ver) throws JSONException
	{
		int len;
		JSONObject jsonPL = new JSONObject();
		JcmdModDevConvert.setDevice(ver, jsonPL, md.name);
		JcmdModDevConvert.setDataConfig(ver, jsonPL, ma.name);
		JSONArray jsonVal = new JSONArray();
		
		len = value.length;
		if(len > ma.registNum)
			len = ma.registNum;
		
		for(int i=0; i<len; i++)
			jsonVal.put(value[i]);
		
		JcmdModDevConvert.setDataValue(ver, jsonPL, jsonVal);
				
		return jsonPL;
	}
	
	/**
	 * Same truncation rule as the int overload, with JSON booleans in place of numbers.
	 */
	private static JSONObject writeModbusCmd(ModbusDev md, ModbusAttr ma, boolean value[], String ver) throws JSONException
	{
		int len;
		JSONObject jsonPL = new JSONObject();
		JcmdModDevConvert.setDevice(ver, jsonPL, md.name);
		JcmdModDevConvert.setDataConfig(ver, jsonPL, ma.name);
		JSONArray jsonVal = new JSONArray();
		
		len = value.length;
		if(len > ma.registNum)
			len = ma.registNum;
		
		for(int i=0; i<len; i++)
			jsonVal.put(value[i]);
		
		JcmdModDevConvert.setDataValue(ver, jsonPL, jsonVal);
				
		return jsonPL;
	}
	
	/**
	 * Only packWrite(double[]) calls this, and the payload carries real values only after that
	 * caller replaces the placeholder text.
	 */
	private static JSONObject writeModbusCmd(ModbusDev md, ModbusAttr ma, double value[], String ver) throws JSONException
	{
		JSONObject jsonPL = new JSONObject();
		JcmdModDevConvert.setDevice(ver, jsonPL, md.name);
		JcmdModDevConvert.setDataConfig(ver, jsonPL, ma.name);
		
		// placeholder, replaced by the caller with the values
		JcmdModDevConvert.setDataValue(ver, jsonPL, "xxxx");
				
		return jsonPL;
	}

	/**
	 * A read payload holds just the device and config names and has no value key.
	 */
	private static JSONObject readModbusCmd(ModbusDev md, ModbusAttr ma, String ver) throws JSONException
	{
		JSONObject jsonPL = new JSONObject();
		JcmdModDevConvert.setDevice(ver, jsonPL, md.name);
		JcmdModDevConvert.setDataConfig(ver, jsonPL, ma.name);
		
		return jsonPL;
	}
}
