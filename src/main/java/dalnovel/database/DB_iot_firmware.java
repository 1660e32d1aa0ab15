/*
 * Reads firmware rows from iot_firmware for a module type and packs them into a ModuleVer. That
 * object serves download urls to DB_iot_device.getFirmwareUrl and version summaries through
 * getVerList. Each lookup runs a fresh query through the shared DBHelper and closes its ResultSet
 * before returning.
 */
package dalnovel.database;

import common.ModuleVer;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class DB_iot_firmware {
	
	private static void closeResultSet( ResultSet rs ) {
		if ( rs != null ) {
			DBHelper helper = DBHelper.sharedInstance();
			helper.closeResultSet( rs );
		}
	}

	/**
	 * Returns the url ModuleVer picks for fileType and subType, or an empty string when the lookup
	 * failed.
	 */
	public static String getUrlByteModuleType(String moduleType,
			String fileType, String subType) {
		ModuleVer mv = getVerByModuleType( moduleType );
		if ( mv == null ) {
			return "";
		}
		return mv.getUrl( fileType, subType );
	}
	
	/**
	 * moduleType must not be null because replace is called on it before the query. Rows of type 0
	 * set the app version, type 2 is stored as Guart, and every other type as Web. No rows still
	 * yields an empty ModuleVer; only a SQLException yields null.
	 */
	private static ModuleVer getVerByModuleType( String moduleType ) {
		ResultSet ret = null;
		String sql = "select * from iot_firmware where moduleType='%moduleType%'";
		// Doubles backslashes and single quotes before splicing the value into the quoted
		// placeholder.
		sql = sql.replace("%moduleType%", moduleType.replace("\\", "\\\\").replace("'", "''"));
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query( sql );
		try {
			ModuleVer mv = new ModuleVer( moduleType );
			while ( ret != null && ret.next() ) {
				int id = ret.getInt( "id" );
				int type = ret.getInt( "type" );
				String ver = ret.getString( "version" );
				String url = ret.getString( "url" );
				if ( type == 0 )
					mv.putAppVer( id, ver, url );
				else {
					String strType = "Web";
					if ( type == 2 )
						strType = "Guart";
					mv.addOtherVer( id, strType, ver, url );
				}
			}
			closeResultSet( ret );
			return mv;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		closeResultSet( ret );
		
		return null;
	}

	/**
	 * Builds one JSON entry per module type that could be read. Version is an empty string when no
	 * app version exists, and an Others array is added only when other versions exist. A JSON
	 * error drops just that entry.
	 */
	public static JSONArray getVerList(String[] moduleTypeList) {
		JSONArray jsonModuleVerList = new JSONArray();
		for ( int i=0; i<moduleTypeList.length; i++ ) {
			ModuleVer mv = getVerByModuleType( moduleTypeList[i] );
			if ( mv != null ) {
				JSONObject jsonModuleVer = new JSONObject();
				try {
					jsonModuleVer.put( "ModuleType", mv.moduleType );
					jsonModuleVer.put( "Version", EUtil.isBlank( mv.appVer ) ? "" : mv.appVer );
					if ( mv.otherVerList.size() > 0 ) {
						JSONArray jsonOthers = new JSONArray();
						jsonModuleVer.put( "Others", jsonOthers );
						for ( int j=0; j<mv.otherVerList.size(); j++ ) {
							JSONObject other = new JSONObject();
							other.put( "Type", mv.getOtherType( j ) );
							other.put( "SubType", mv.getOtherSubType( j ) );
							other.put( "Ver", mv.getOtherVer( j ) );
							jsonOthers.put( other );
						}
					}
					jsonModuleVerList.put( jsonModuleVer );
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonModuleVerList;
	}
}
