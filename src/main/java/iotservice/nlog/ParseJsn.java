/*
 * Holds one rule from the JSON rule file, which maps an entry type, kid and value to the text
 * template written for matching entries.
 */
package iotservice.nlog;

import org.json.JSONException;
import org.json.JSONObject;

class ParseJsn{                               //解析条目
	String type="";
	int kid;
	int value;
	String word="";
	
	/**
	 * Returns null when any of the four keys is missing or has the wrong type.
	 */
	static ParseJsn parse(JSONObject jsn){
		try {
			ParseJsn pj = new ParseJsn();
			pj.type = jsn.getString("type");
			pj.kid = jsn.getInt("kid");
			pj.value = jsn.getInt("value");
			pj.word = jsn.getString("word");
			return pj;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//value>=0xFF时匹配任意值
	boolean match(String type,int kid,int value) {
		if(this.type.equals(type) && this.kid==kid){
			if(this.value>=0xFF){
				return true;
			}else if(this.value==value){
				return true;
			}
		}
		return false;
	}
}
