package dalnovel.database;

import common.DBStrHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

/**
 * 定位结果(delayTask写入): 每个IP或经纬度每种语言一行, 设备列表中的Address由它组成。
 */
public class DB_geo_location {

	private static String table = "iot_geo_location";
	
	private static final double GPS_DELTA = 0.000005;
	
	private static void closeResultSet( ResultSet rs ) {
		if ( rs != null ) {
			DBHelper helper = DBHelper.sharedInstance();
			helper.closeResultSet( rs );
		}
	}
	
	private static String escape( String s ) {
		if ( s == null )
			return "";
		return s.replace( "\\", "\\\\" ).replace( "'", "''" );
	}
	
	private static String whereIp( String wanIp ) {
		return "ip='" +escape( wanIp )+ "'";
	}
	
	private static String wherePoint( double lon, double lat ) {
		return "ip='' and abs(longitude-(" +lon+ "))<" +GPS_DELTA+ " and abs(latitude-(" +lat+ "))<" +GPS_DELTA;
	}
	
	public static void getGeoLocation( JSONObject dev, String wanIp ) {
		if ( EUtil.isBlank( wanIp ) )
			return;
		addAddress( dev, whereIp( wanIp ) );
	}
	
	public static void getGeoLocation( JSONObject dev, double lon, double lat ) {
		addAddress( dev, wherePoint( lon, lat ) );
	}
	
	private static void addAddress( JSONObject dev, String where ) {
		String sql = "select * from " +table+ " where " +where+ " order by id";
		DBHelper helper = DBHelper.sharedInstance();
		ResultSet ret = helper.query( sql );
		try {
			JSONArray address = new JSONArray();
			while ( ret != null && ret.next() ) {
				JSONObject addr = new JSONObject();
				addr.put( "Language", ret.getString( "language" ) );
				addr.put( "Country", ret.getString( "country" ) );
				addr.put( "Province", ret.getString( "province" ) );
				addr.put( "City", ret.getString( "city" ) );
				address.put( addr );
			}
			if ( address.length() > 0 )
				dev.put( "Address", address );
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		closeResultSet( ret );
	}
	
	/**
	 * 保存一次定位的结果: 按IP(wanIp非空)或按经纬度, address为[{Language,Country,Province,City}]。
	 */
	public static void setGeoLocation( String wanIp, double lon, double lat, JSONArray address,
			double geoLongitude, double geoLatitude ) {
		String where;
		if ( EUtil.isBlank( wanIp ) ) {
			wanIp = "";
			where = wherePoint( lon, lat );
		}
		else {
			lon = 0;
			lat = 0;
			where = whereIp( wanIp );
		}
		DBHelper helper = DBHelper.sharedInstance();
		helper.update( "delete from " +table+ " where " +where );
		for ( int i = 0; i < address.length(); i++ ) {
			JSONObject addr = address.optJSONObject( i );
			if ( addr == null )
				continue;
			String[] list = new String[2];
			list[0] = "";
			list[1] = "";
			DBStrHelper.addKV( list, "ip", wanIp );
			DBStrHelper.addKV( list, "longitude", lon );
			DBStrHelper.addKV( list, "latitude", lat );
			DBStrHelper.addKV( list, "language", EUtil.jsonGetString( addr, "Language" ) );
			DBStrHelper.addKV( list, "country", EUtil.jsonGetString( addr, "Country" ) );
			DBStrHelper.addKV( list, "province", EUtil.jsonGetString( addr, "Province" ) );
			DBStrHelper.addKV( list, "city", EUtil.jsonGetString( addr, "City" ) );
			DBStrHelper.addKV( list, "geoLongitude", geoLongitude );
			DBStrHelper.addKV( list, "geoLatitude", geoLatitude );
			DBStrHelper.addKV( list, "time", EUtil.getTimeString( null ) );
			helper.update( "insert into " +table+ "(" +list[0]+ ") values(" +list[1]+ ")" );
		}
	}
}
