/*
 * Looks up rows of the iot_user table through the shared DBHelper. One method maps a numeric id to
 * its userKey; the other reports whether a userKey exists. Each builds SQL text, reads only the
 * first row, and hands the ResultSet back to DBHelper for closing on every exit path.
 */
package dalnovel.database;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DB_iot_user {
	// user
	private static String table = "iot_user";
	
	
	private static void closeResultSet(ResultSet rs){
    	if (rs!=null){
    		DBHelper helper = DBHelper.sharedInstance();
    		helper.closeResultSet(rs);
    	}
	}
	
	// Escapes a value for use inside a single-quoted SQL literal
	private static String escape(String s){
		if (s==null){
			return null;
		}
		// Quotes are doubled and backslashes doubled, so a value stays inside its single-quoted
		// literal; for example a'b becomes a''b.
		return s.replace("\\", "\\\\").replace("'", "''");
	}
	
	
	public static String getUserKeyByUserId(int userId){
		
		ResultSet ret = null;
		
		String sql = "select * from " + table + " where id=" + userId;
		
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query(sql);
		
		try {
			if ((ret!=null) && ret.next()){
				String userKey = ret.getString("userKey"); 
				closeResultSet(ret);			
				return userKey;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		closeResultSet(ret);
		
		return null;
	}
	
	/**
	 * Returns 0 when at least one row has this userKey, and -10005 when none does, when the query
	 * yields null or when reading throws.
	 */
	public static int isExist(String userKey){
		
		ResultSet ret = null;
		
		String sql = "select * from " + table + " where userKey='" + escape(userKey) + "'";
		
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query(sql);
		
		try {
			if ((ret!=null) && ret.next()){
				
				closeResultSet(ret);
				
				return 0;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		closeResultSet(ret);
		
		return -10005;
	}

}
