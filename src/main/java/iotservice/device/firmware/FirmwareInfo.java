/*
 * Holds one firmware image's metadata as strings, built either from explicit values or from a JSON
 * reply. The constructor normalizes the version string before storing it. parse accepts the reply
 * only when "result" is 0, and then reads every field from the "data" object. Any missing key or
 * malformed JSON is caught, its stack trace printed, and parse returns null, as it also does for a
 * nonzero result.
 */
package iotservice.device.firmware;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class FirmwareInfo {
	public String  fileName        = "";
	public String  productId       = "";
	public String  descript        = "";
	public String  type            = "";
	public String  version         = "";
	public String  url             = "";
	public String  uploadTime      = "";
	public String  uploadUserName  = "";
	public String  md5             = "";
	
	public FirmwareInfo(String fileName, String productId, String descript, 
			            String type, String version, String url, String uploadTime, String uploadUserName, String md5) {
		this.fileName       = fileName;
		this.productId      = productId;
		this.descript       = descript;
		this.type           = type;
		
		// Lowercases the version and strips one leading "v", then trims: "V1.2" becomes "v1.2" and
		// then "1.2"; " v1" keeps its space, since its "v" is not at index 0.
		version = version.toLowerCase();
		if(version.indexOf("v")==0)
			version = version.substring(1).trim();
		this.version        = version;
		
		this.url            = url;
		this.uploadTime     = uploadTime;
		this.uploadUserName = uploadUserName;
		this.md5            = md5; 
	}
	
	public static FirmwareInfo parse(String jsonStr){
		FirmwareInfo fi = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			int result = json.getInt("result");
			
			if(result == 0){
				JSONObject jsonData = json.getJSONObject("data");
				String fileName          = jsonData.getString("fileName");
				String uploaderUserName  = jsonData.getString("uploaderUserName");
				// The reply's moduleType is stored as productId, the key FirmwareInfoManag uses to
				// find and replace records.
				String moduleType        = jsonData.getString("moduleType");
				String description       = jsonData.getString("description");
				long   time              = jsonData.getLong("time");
				// time is taken as epoch milliseconds and turned into display text by
				// EUtil.getTimeString.
				Date   dTime             = new Date(time);
				String uploadTime        = EUtil.getTimeString(dTime);
				String type              = jsonData.getString("type");
				String version           = jsonData.getString("version");
				String url               = jsonData.getString("url");
				String md5               = jsonData.getString("md5");
				
				fi = new FirmwareInfo(fileName, moduleType, description, type, version, url, uploadTime, uploaderUserName, md5);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return fi;
	}
	
}
