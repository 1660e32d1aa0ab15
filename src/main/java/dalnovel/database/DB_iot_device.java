/*
 * Keeps the iot_device table in step with device reports and answers lookups about devices, each
 * row keyed by its mac column. Every public method builds a SQL string, runs it through the shared
 * DBHelper singleton and releases the ResultSet through closeResultSet. addUpdate is the write
 * path: it reads the row by mac, then either updates or inserts it, and logs online changes to
 * DB_iot_device_online under the row id. Ownership lives in the userKey column, which addMacList,
 * delMacList and getMacList filter or change, while oneDevice turns a row into the JSON object the
 * list methods return.
 */
package dalnovel.database;

import common.DBStrHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class DB_iot_device {

	private static Logger logger = Logger.getLogger(DB_iot_device.class);
	
	/**
	 * Table name spliced into every SQL string in this class.
	 */
	private static String table = "iot_device";
	
	/**
	 * Inserts a new row for DevMac with online=1, deleted=0, an empty upTime and the current time.
	 * Returns false and writes nothing when DevMac is blank, otherwise true whatever the database
	 * update does.
	 */
	private static boolean insert( String UserId, String DevMac, String WanIp, Integer WanPort,
			String LocalIp, Integer LocalPort, String ModuleType, String Version, Double Longitude,
			Double Latitude, String HostName, String CustID, Integer protoVer ) {
		if ( EUtil.isBlank( DevMac ) )
			return false;
		// Slot 0 collects the column names and slot 1 the matching values. Both start empty
		// because addKV appends to them, and the insert statement below splices them into its two
		// parentheses.
		String[] list = new String[2];
		list[0] = "";
		list[1] = "";
		DBStrHelper.addKV( list, "deleted", 0 );
		DBStrHelper.addKV( list, "description", (String) null );
		DBStrHelper.addKV( list, "hostName", HostName );
		DBStrHelper.addKV( list, "latitude", Latitude );
		DBStrHelper.addKV( list, "localIp", LocalIp );
		DBStrHelper.addKV( list, "localPort", LocalPort );
		DBStrHelper.addKV( list, "longitude", Longitude );
		DBStrHelper.addKV( list, "mac", DevMac );
		DBStrHelper.addKV( list, "moduleType", ModuleType );
		DBStrHelper.addKV( list, "online", 1 );
		DBStrHelper.addKV( list, "time", EUtil.getTimeString(null) );
		DBStrHelper.addKV( list, "upTime", "" );
		DBStrHelper.addKV( list, "userKey", UserId );
		DBStrHelper.addKV( list, "version", Version );
		DBStrHelper.addKV( list, "wanIp", WanIp );
		DBStrHelper.addKV( list, "wanPort", WanPort );
		DBStrHelper.addKV( list, "customModuleType", CustID );
		DBStrHelper.addKV( list, "protocol", protoVer );
		String sql = "insert into " +table+ "(" +list[0]+ ") values" +"(" +list[1]+ ")";
		DBHelper helper = DBHelper.sharedInstance();
		helper.update( sql );
		return true;
	}
	
	/**
	 * Rewrites the listed columns of the row whose mac equals DevMac and leaves deleted, time and
	 * upTime untouched. A blank DevMac returns false and runs nothing.
	 */
	private static boolean update( String UserId, String DevMac, String WanIp, Integer WanPort,
			String LocalIp, Integer LocalPort, String ModuleType, String Version, Double Longitude,
			Double Latitude, String HostName, String CustID, String descript, Integer online, Integer protoVer ) {
		if ( EUtil.isBlank( DevMac ) )
			return false;
		String sets = "";
		sets = DBStrHelper.addFeild( sets, "description", descript );
		sets = DBStrHelper.addFeild( sets, "hostName", HostName );
		sets = DBStrHelper.addFeild( sets, "latitude", Latitude );
		sets = DBStrHelper.addFeild( sets, "localIp", LocalIp );
		sets = DBStrHelper.addFeild( sets, "localPort", LocalPort );
		sets = DBStrHelper.addFeild( sets, "longitude", Longitude );
		sets = DBStrHelper.addFeild( sets, "moduleType", ModuleType );
		sets = DBStrHelper.addFeild( sets, "online", online );
		sets = DBStrHelper.addFeild( sets, "userKey", UserId );
		sets = DBStrHelper.addFeild( sets, "version", Version );
		sets = DBStrHelper.addFeild( sets, "wanIp", WanIp );
		sets = DBStrHelper.addFeild( sets, "wanPort", WanPort );
		sets = DBStrHelper.addFeild( sets, "customModuleType", CustID );
		sets = DBStrHelper.addFeild( sets, "protocol", protoVer );
		String sql = "update " +table+ " set " +sets+ " where mac='" +escapeSql( DevMac )+ "'";
		DBHelper helper = DBHelper.sharedInstance();
		helper.update( sql );
		return true;
	}
	/**
	 * Sets only userKey on the row for DevMac. Passing an empty UserId, as delMacList does, clears
	 * the owner.
	 */
	private static void updateUserKey(String UserId, String DevMac) {
		if ( EUtil.isBlank( DevMac ) )
			return;
		String sets = "";
		sets = DBStrHelper.addFeild( sets, "userKey", UserId );
		String sql = "update " +table+ " set " +sets+ " where mac='" +escapeSql( DevMac )+ "'";
		DBHelper helper = DBHelper.sharedInstance();
		helper.update( sql );
		return;
	}
	
	/**
	 * Doubles each backslash and each single quote so the value can sit inside a single-quoted SQL
	 * literal, e.g. a\b'c becomes a\\b''c. Null stays null.
	 */
	private static String escapeSql( String s ) {
		if ( s == null )
			return null;
		return s.replace( "\\", "\\\\" ).replace( "'", "''" );
	}
	
	/**
	 * Returns at most one row (limit 1) for the mac. The caller owns the ResultSet and must close
	 * it.
	 */
	private static ResultSet queryByDevMac( String devMac ) {
		ResultSet ret = null;
		String sql = "select * from " +table+ " where mac='" +escapeSql( devMac )+ "' limit 1";
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query( sql );
		return ret;
	}
	
	/**
	 * Joins one mac='...' test per element with or, so {A,B} gives where mac='A' or mac='B'. The
	 * caller closes the result.
	 */
	private static ResultSet queryByDevMacList( String[] devMacList ) {
		ResultSet ret = null;
		String sql = "select * from " +table+ " where ";
		for ( int i = 0; i < devMacList.length; i++ ) {
			if ( i == devMacList.length-1 )
				sql += "mac='" +escapeSql( devMacList[i] )+ "'";
			else
				sql += "mac='" +escapeSql( devMacList[i] )+ "' or ";
		}
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query( sql );
		return ret;
	}
	
	private static ResultSet queryByUserId( String userId ) {
		ResultSet ret = null;
		String sql = "select * from " +table+ " where userKey='" +escapeSql( userId )+ "'";
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query( sql );
		return ret;

	}
	
	/**
	 * Matches on owner and mac together, so a device owned by someone else yields no row.
	 */
	private static ResultSet queryByUserIdMAC( String userId, String mac ) {
		ResultSet ret = null;
		String sql = "select * from " +table+ " where userKey='" +escapeSql( userId )+ "' and mac='" +escapeSql( mac )+ "'";
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query( sql );
		return ret;
	}
	
	private static void closeResultSet( ResultSet rs ) {
		if ( rs != null ) {
			DBHelper helper = DBHelper.sharedInstance();
			helper.closeResultSet( rs );
		}
	}
	
	
	/**
	 * Returns 0 when a row with devMac exists, and -10001 when none does or the query fails. The
	 * lookup is by devMac alone.
	 */
	public static int isExist( String devMac, String userId ) {
		ResultSet ret = queryByDevMac( devMac );
		try {
			if ( ret != null && ret.next() ) {
				closeResultSet( ret );
				return 0;
			}
			else {
				closeResultSet( ret );
				return -10001;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeResultSet( ret );
		return -10001;
	}

	/**
	 * Upserts a device report. If a row for DevMac exists, it is updated with protocol 2, and an
	 * online history row is added only when the stored online value differs from the new one.
	 * Otherwise a row is inserted with online=1 and a history row is always added. A SQLException
	 * on the read falls through to the insert branch.
	 */
	public static void addUpdate(String UserId, String DevMac, String WanIp,
			Integer WanPort, String LocalIp, Integer LocalPort,
			String ModuleType, String Version, Double Longitude,
			Double Latitude, String HostName, String CustID, String descript, Integer online ) {
		ResultSet ret = queryByDevMac( DevMac );
		int deviceId = -1;
		try {
			if ( ret != null && ret.next() ) {
				// Read before update() so the comparison uses the old value, e.g. stored 0 with
				// report 1 logs a change, while 1 with 1 logs nothing.
				int lastOnline = ret.getInt( "online" );
				deviceId = ret.getInt( "id" );
				update( UserId, DevMac, WanIp, WanPort, LocalIp, LocalPort, ModuleType, Version, Longitude,
						Latitude, HostName, CustID, descript, online, 2 );
				closeResultSet( ret );
				// online is unboxed in this comparison, so it must not be null when the row
				// exists.
				if ( lastOnline != online )
					setDeviceOnline( deviceId, online, DevMac );
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeResultSet( ret );
		insert( UserId, DevMac, WanIp, WanPort, LocalIp, LocalPort, ModuleType, Version, Longitude,
				Latitude, HostName, CustID, 2 );
		// deviceId is still -1 here, so setDeviceOnline re-reads the freshly inserted row to learn
		// its id.
		setDeviceOnline( deviceId, online, DevMac );
	}
	
	/**
	 * Appends an online history row for the device. A negative id means the id is first looked up
	 * by mac, and if no row is found nothing is written.
	 */
	private static void setDeviceOnline( int deviceId, int online, String DevMac ) {
		if ( deviceId < 0 ) {
			ResultSet retr = queryByDevMac( DevMac );
			try {
				if ( retr != null && retr.next() ) {
					deviceId = retr.getInt( "id" );
					closeResultSet( retr );
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if ( deviceId >= 0 )
			DB_iot_device_online.insert( deviceId, online );
	}
	
	/**
	 * Marks offline only rows with protocol 2, the value addUpdate writes. Rows with any other
	 * protocol value keep their online flag.
	 */
	public static void setAllDevOffline() {
		String sql = "update " +table+ " set Online=0 where protocol=2";
		DBHelper helper = DBHelper.sharedInstance();
		helper.update( sql );
	}
	
	/**
	 * Writes geoLatitude and geoLongitude only when a row for devMac already exists; otherwise
	 * nothing is written.
	 */
	public static void updateGeoInfo( double geoLatitude, double geoLongitude, String devMac ) {
		ResultSet ret = queryByDevMac( devMac );
		try {
			if ( ret != null && ret.next() ) {
				closeResultSet( ret );
				String sets = "";
				sets = DBStrHelper.addFeild( sets, "geoLatitude", geoLatitude );
				sets = DBStrHelper.addFeild( sets, "geoLongitude", geoLongitude );
				String sql = "update " +table+ " set " +sets+ " where mac='" +escapeSql( devMac )+ "'";
				DBHelper helper = DBHelper.sharedInstance();
				helper.update( sql );
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear, case-sensitive scan. mac must not be null because equals is called on it.
	 */
	private static boolean macInList( String mac, String[] macList ) {
		for ( int i = 0; i < macList.length; i++ ) {
			if ( mac.equals( macList[i] ) )
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the JSON for the row matching both userId and mac, or null when none matches, the
	 * row is deleted or reading fails. The finally block closes the ResultSet on every path,
	 * including the early return.
	 */
	public static JSONObject getJsonOneDev( String userId, String mac ) {
		ResultSet ret = queryByUserIdMAC( userId, mac );
		try {
			if ( ret != null && ret.next() ) {
				JSONObject jsonDev = oneDevice( ret );
				return jsonDev;
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeResultSet( ret );
		}
		return null;
	}

	/**
	 * Finds an already built entry by its DevMac key with a linear scan. Returns null when it is
	 * absent or on a JSON error.
	 */
	private static JSONObject findJsonDev(String mac, JSONArray jsonDevList) {
		try {
			for ( int i=0; i<jsonDevList.length(); i++ ) {
				JSONObject jsonDev = jsonDevList.getJSONObject( i );
				String jsonMac = jsonDev.getString( "DevMac" );
				if ( jsonMac.equals(mac) )
					return jsonDev;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the user's device list, limited to macList unless macList is null. A mac seen twice
	 * keeps only its first row, and deleted rows are left out because oneDevice returns null for
	 * them. Each row triggers a scan of the list built so far, so cost grows with the square of
	 * the row count.
	 */
	public static JSONArray getJsonDevList( String userId, String[] macList ) {
		JSONArray jsonDevList = new JSONArray();
		ResultSet ret = queryByUserId( userId );
		try {
			while ( ret != null && ret.next() ) {
				String mac = ret.getString( "mac" );
				if ( macList == null || macInList( mac, macList ) ) {
					JSONObject jsonDev = findJsonDev( mac, jsonDevList );
					if ( jsonDev == null ) {
						jsonDev =oneDevice( ret );
						if ( jsonDev != null ) {
							jsonDevList.put( jsonDev );
						}
					}
				}
			}
			closeResultSet( ret );
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return jsonDevList;
	}
	
	/**
	 * Maps the current row to keys DevMac, ModuleType, Version, Online, WanIP, Uptime, HostName,
	 * longitude and latitude, then lets DB_geo_location add location data. Returns null for a
	 * deleted row or on any SQL or JSON error. The ResultSet is read but neither advanced nor
	 * closed.
	 */
	private static JSONObject oneDevice(ResultSet ret) {
		JSONObject jsonDev = null;
		try {
			int deleted = ret.getInt( "deleted" );
			if ( deleted != 0 )
				return null;
			String mac = ret.getString( "mac" );
			String moduleType = ret.getString( "moduleType" );
			String version = ret.getString( "version" );
			int online = ret.getInt( "online" );
			String wanIp = ret.getString( "wanIp" );
			double longitude = ret.getDouble( "longitude" );
			double latitude = ret.getDouble( "latitude" );
			String upTime = ret.getString( "upTime" );
			String hostName = ret.getString("hostName");
			
			jsonDev= new JSONObject();
			jsonDev.put( "DevMac", mac );
			jsonDev.put( "ModuleType", moduleType );
			jsonDev.put( "Version", version );
			jsonDev.put( "Online", online );
			jsonDev.put( "WanIP", wanIp );
			jsonDev.put( "Uptime", upTime );
			jsonDev.put( "HostName", hostName );
			jsonDev.put( "longitude", longitude );
			jsonDev.put( "latitude", latitude );
			
			//若果longitude & latitude 接近 0
			//说明 没有从client上获取 该设备的经纬度
			//使用 该设备的IP 获取其经纬度
			if ( longitude <= 0.01 && longitude >= -0.01
					&& latitude <= 0.0 && latitude >= 0.0 )
			{
				// The IP lookup is chosen when longitude is within ±0.01 and latitude is exactly
				// 0, e.g. 0.005,0.0 goes by wanIp while 0.005,0.001 goes by coordinates.
				DB_geo_location.getGeoLocation( jsonDev, wanIp );
			}
			else
			{
				// Every other pair is passed on as coordinates, including longitude 0 with a
				// nonzero latitude.
				DB_geo_location.getGeoLocation( jsonDev, longitude, latitude );
			}
			
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonDev;
	}

	/**
	 * True only when a row exists and its online column is nonzero. A missing row or a query error
	 * gives false.
	 */
	public static boolean isOnline( String devMac ) {
		ResultSet ret = queryByDevMac( devMac );
		try {
			if ( ret != null && ret.next() ) {
				int online = ret.getInt( "online" );
				closeResultSet( ret );
				return online != 0;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeResultSet( ret );
		return false;
	}

	/**
	 * With macList null, returns every mac owned by userId. Otherwise returns the listed macs
	 * whose row has userKey equal to userId, dropping unknown macs and those of other owners. The
	 * result is a new array in row order, empty rather than null when nothing matches.
	 */
	public static String[] getMacList( String userId, String[] macList ) {
		ArrayList<String> macArray = new ArrayList<String>();
		{
			if ( macList == null ) {
				ResultSet ret = queryByUserId( userId );
				try {
					while ( ret != null && ret.next() ) {
						macArray.add( ret.getString( "mac" ) );
					}
					closeResultSet( ret );
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			else {
				ResultSet ret = queryByDevMacList( macList );

				try {
					while ( ret != null && ret.next() ) {
						
						String uid =  ret.getString( "userKey" );
						
						if ( uid != null && uid.equals( userId ) ) {
							
							macArray.add( ret.getString( "mac" ) );
						}
					}
					
				} catch (SQLException e) {
					//do nothing!	
				}
				
				// Sits after the try so it also runs when the read loop throws, since the catch
				// above swallows the error.
				closeResultSet( ret );
			}
		}

		macList = new String[macArray.size()];
		for ( int i = 0; i < macList.length; i++ )
			macList[i] = macArray.get( i );
		return macList;
	}
	
	/**
	 * Claims devices for userId. A listed mac with no owner (null or empty userKey) gets userId
	 * written and is kept, one already owned by userId is kept, and one owned by another user or
	 * with no row is dropped. Returns the kept macs as stored in the table, or null when macList
	 * is null.
	 */
	public static String[] addMacList(String userId, String[] macList) {
		if ( macList == null )
			return null;
		
		ArrayList<String> macArray = new ArrayList<String>();
		
		for ( int i = 0; i < macList.length; i++ ) {
			ResultSet ret = queryByDevMac( macList[i] );
			try {
				if ( ret != null && ret.next() ){
					String uid =  ret.getString( "userKey" );
					if ( uid != null && !uid.equals( "" ) ) {
						if ( uid.equals(userId) ) {
							macArray.add( ret.getString( "mac" ) );
						}
					} else {
						updateUserKey( userId, macList[i] );
						macArray.add( ret.getString( "mac" ) );
					}
				}
				closeResultSet( ret );
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		macList = new String[macArray.size()];
		for ( int i = 0; i < macList.length; i++ )
			macList[i] = macArray.get( i );
		return macList;
		
	}

	/**
	 * Releases devices from userId. A mac owned by userId has its userKey cleared and is kept, an
	 * unowned mac is kept unchanged, and a mac owned by another user or with no row is dropped.
	 * Null in gives null out.
	 */
	public static String[] delMacList(String userId, String[] macList) {
		if ( macList == null )
			return null;
		ArrayList<String> macArray = new ArrayList<String>();
		for ( int i = 0; i < macList.length; i++ ) {
			ResultSet ret = queryByDevMac( macList[i] );
			try {
				if ( ret != null && ret.next() ) {
					String uid =  ret.getString( "userKey" );
					if ( uid == null || uid.equals("") ) {
						macArray.add( ret.getString( "mac" ) );
					} else if ( uid.equals( userId ) ) {
						updateUserKey( "", macList[i] );
						macArray.add( ret.getString( "mac" ) );
					}
				}
				closeResultSet( ret );
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		macList = new String[macArray.size()];
		for ( int i = 0; i < macList.length; i++ )
			macList[i] = macArray.get( i );
		return macList;
	}
	

	

	/**
	 * Returns the row's userKey, which may itself be null, or an empty string when no row exists
	 * or the query fails.
	 */
	public static String getUserId(String mac) {
		ResultSet ret = queryByDevMac( mac );
		try {
			if ( ret != null && ret.next() ) {
				String userId =  ret.getString( "userKey" );
				closeResultSet( ret );
				return userId;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeResultSet( ret );
		return "";
	}

	/**
	 * Resolves the device's moduleType and asks DB_iot_firmware for the matching url. An unknown
	 * mac gives an empty string.
	 */
	public static String getFirmwareUrl(String devMac, String fileType, String subType) {
		ResultSet ret = queryByDevMac( devMac );
		try {
			if ( ret != null && ret.next() ){
				String devType =  ret.getString( "moduleType" );
				logger.info("APP::devType="+devType);
				String url = DB_iot_firmware.getUrlByteModuleType(devType, fileType, subType);
				logger.info("APP::url="+url);
				closeResultSet( ret );
				return url;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeResultSet( ret );
		return "";
	}
	
}
