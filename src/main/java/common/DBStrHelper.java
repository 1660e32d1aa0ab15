/*
 * Builds SQL text from typed values: the addFeild methods append key=value pairs to a
 * comma-separated string and return the new string. The addKV methods fill a two-slot array in
 * place, with column names in slot 0 and matching values in slot 1, so repeated calls give aligned
 * lists.
 */
package common;

import util.EUtil;

public class DBStrHelper {
	/**
	 * A null value returns the input unchanged, so the field is omitted. Otherwise the value is
	 * wrapped in single quotes, or in double quotes if it contains a single quote, and backslashes
	 * and the chosen quote are doubled.
	 */
	public static String addFeild(String in, String key, String val) {
		if(val == null)
			return in;
		
		String sp = "'";
		if(val.indexOf("'") >= 0)
			sp = "\"";
		val = val.replace("\\", "\\\\").replace(sp, sp + sp);
		
		if(in.equals(""))
			return key+"="+sp + val + sp;
		else
			return in + "," + key+"="+sp + val + sp;
	}
	
	public static String addFeild(String in, String key, Integer val) {
		if(val == null)
			return in;
		
		if(in.equals(""))
			return key+"="+ val;
		else
			return in + "," + key+"="+ val;
	}
	
	public static String addFeildBit(String in, String key, Integer val) {
		if(val == null)
			return in;
		
		String sv;
		// Only exactly 1 gives b'1'; 0, 2 or -1 all give b'0'.
		if(val == 1)
			sv = "b'1'";
		else
			sv = "b'0'";
		if(in.equals(""))
			return key+"="+ sv;
		else
			return in + "," + key+"="+ sv;
	}
	
	public static String addFeild(String in, String key, Double val) {
		if(val == null)
			return in;
		
		if(in.equals(""))
			return key+"="+ val;
		else
			return in + "," + key+"="+ val;
	}

	/**
	 * Each call adds one name to list[0] and one value to list[1], with a comma only when that
	 * slot is already non-blank; a blank value is stored as empty quotes.
	 */
	public static void addKV(String[] list, String key, String val) {
		if(EUtil.isBlank(list[0]))
			list[0] += key;
		else
			list[0] += ("," + key);
		String v = null;
		if(EUtil.isBlank(val))
			v = "";
		else
			v = val;
		
		String sp = "'";
		if(v.indexOf("'") >= 0)
			sp = "\"";
		v = v.replace("\\", "\\\\").replace(sp, sp + sp);
		
		if(EUtil.isBlank(list[1]))
			list[1] += (sp + v + sp);
		else
			list[1] += ("," + sp + v + sp);
	}
	
	public static void addKV(String[] list, String key, Integer val) {
		if(EUtil.isBlank(list[0]))
			list[0] += key;
		else
			list[0] += ("," + key);
		String v = null;
		// Unlike addFeild, a null number is written as 0 rather than skipped, so both lists stay
		// the same length.
		if(val == null)
			v = "0";
		else
			v = "" + val;
		
		if(EUtil.isBlank(list[1]))
			list[1] += v;
		else
			list[1] += ("," + v);
	}
	
	public static void addKVBit(String[] list, String key, int val) {
		if(EUtil.isBlank(list[0]))
			list[0] += key;
		else
			list[0] += ("," + key);
		String v = null;
		if(val == 0)
			v = "b'0'";
		else
			v = "b'1'";
		
		if(EUtil.isBlank(list[1]))
			list[1] += v;
		else
			list[1] += ("," + v);
	}
	
	public static void addKV(String[] list, String key, Double val) {
		if(EUtil.isBlank(list[0]))
			list[0] += key;
		else
			list[0] += ("," + key);
		String v = null;
		if(val == null)
			v = "0";
		else
			v = "" + val;
		
		if(EUtil.isBlank(list[1]))
			list[1] += v;
		else
			list[1] += ("," + v);
	}
}
