/*
 * Records service instances in iot_service, looked up by serviceKey together with serialId.
 * addUpdate reads that pair, then either updates the existing row and marks it online, or inserts
 * a new online row. isExist answers the same lookup with a status code. All SQL is built as
 * strings with values passed through escape and run through the shared DBHelper.
 */
package dalnovel.database;

import common.DBStrHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

import util.EUtil;

public class DB_iot_service {

	private static String table = "iot_service";

	/**
	 * Inserts a row with online=1 and the current date. Returns false and writes nothing when
	 * serviceKey or serialId is blank.
	 */
	private static boolean insert( Double latitude, String localIp, Integer localPort,
			Double longitude, String serialId, String serviceKey, String serviceName,
			String wanIp, Integer wanPort ) {
		if ( EUtil.isBlank( serviceKey ) || EUtil.isBlank( serialId ) )
			return false;
		// Slot 0 gathers column names and slot 1 values, both starting empty for addKV to append
		// to.
		String[] list = new String[2];
		list[0] = "";
		list[1] = "";
		DBStrHelper.addKV( list, "latitude", latitude );
		DBStrHelper.addKV( list, "localIp", localIp );
		DBStrHelper.addKV( list, "localPort", localPort );
		DBStrHelper.addKV( list, "longitude", longitude );
		DBStrHelper.addKV( list, "serialId", serialId );
		DBStrHelper.addKV( list, "serviceKey", serviceKey );
		DBStrHelper.addKV( list, "serviceName", serviceName );
		DBStrHelper.addKV( list, "wanIp", wanIp );
		DBStrHelper.addKV( list, "wanPort", wanPort );
		DBStrHelper.addKV( list, "online", 1 );
		DBStrHelper.addKV( list, "time", EUtil.getDateString(null) );
		String sql = "insert into " +table+ "(" +list[0]+ ") values" +"(" +list[1]+ ")";
		DBHelper helper = DBHelper.sharedInstance();
		helper.update( sql );
		return true;
	}
	
	/**
	 * The where clause matches serviceKey alone, so every row with that key is rewritten, serialId
	 * included, and time is reset to now. A blank serviceKey returns false.
	 */
	private static boolean update( Double latitude, String localIp, Integer localPort,
			Double longitude, String serialId, String serviceKey, String serviceName,
			String wanIp, Integer wanPort, Integer online ) {
		if ( EUtil.isBlank( serviceKey ) )
			return false;
		String sets = "";
		sets = DBStrHelper.addFeild( sets, "latitude", latitude );
		sets = DBStrHelper.addFeild( sets, "localIp", localIp );
		sets = DBStrHelper.addFeild( sets, "localPort", localPort );
		sets = DBStrHelper.addFeild( sets, "longitude", longitude );
		sets = DBStrHelper.addFeild( sets, "serialId", serialId );
		sets = DBStrHelper.addFeild( sets, "serviceName", serviceName );
		sets = DBStrHelper.addFeild( sets, "wanIp", wanIp );
		sets = DBStrHelper.addFeild( sets, "wanPort", wanPort );
		sets = DBStrHelper.addFeild( sets, "time", EUtil.getDateString(null) );
		sets = DBStrHelper.addFeild( sets, "online", online );
		String sql = "update " +table+ " set " +sets+ " where serviceKey='" +escape( serviceKey )+ "'";
		DBHelper helper = DBHelper.sharedInstance();
		helper.update( sql );
		return true;
	}
	
	/**
	 * Doubles backslashes and single quotes for use inside a quoted literal; null passes through
	 * as null.
	 */
	private static String escape( String s ) {
		return s == null ? null : s.replace( "\\", "\\\\" ).replace( "'", "''" );
	}
	
	private static void closeResultSet( ResultSet rs ) {
		if ( rs != null ) {
			DBHelper helper = DBHelper.sharedInstance();
			helper.closeResultSet( rs );
		}
	}
	
	/**
	 * Returns 0 when a row matches both keys, and -10004 when none does or the query fails.
	 */
	public static int isExist( String servId, String serialId ) {
		ResultSet ret = null;
		String sql = "select * from " +table+ " where serviceKey='" +escape( servId )+ "' and serialId='" +
				escape( serialId )+ "'";
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query( sql );
		try {
			if ( ret != null && ret.next() ) {
				closeResultSet( ret );
				return 0;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeResultSet( ret );
		return -10004;
	}

	/**
	 * The existing row's ResultSet is closed before update runs. A SQLException on the read falls
	 * through to an insert.
	 */
	public static void addUpdate(String servId, String serialId, String strIp,
			Integer port, String localIp, Integer localPort, String servName, Double longitude, Double latitude) {
		ResultSet ret = null;
		String sql = "select * from " +table+ " where serviceKey='" +escape( servId )+ "' and serialId='" +
				escape( serialId )+ "'";
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query( sql );
		try {
			if ( ret != null && ret.next() ) {
				closeResultSet( ret );
				update( latitude, localIp, localPort, longitude, serialId, servId, servName,
						strIp, port, 1 );
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeResultSet( ret );
		insert( latitude, localIp, localPort, longitude, serialId, servId, servName,
				strIp, port );
	}
}
