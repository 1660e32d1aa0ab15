/*
 * Reads the iot_user_service table, which links a serviceKey to a userId, through the shared
 * DBHelper. One method returns that userId; the other joins with iot_user to fetch the owning
 * user's userKey in a single query. Both quote the serviceKey via escape, use only the first
 * matching row and close the ResultSet before returning.
 */
package dalnovel.database;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DB_iot_user_service {
	private static String table = "iot_user_service";
	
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
		return s.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Returns 0 when no row matches, when the query yields null or when reading fails, so callers
	 * cannot tell those cases apart.
	 */
	public static int getUserIdByServId(String servId){
		ResultSet ret = null;
		
		String sql = "select * from " + table + " where serviceKey='" + escape(servId) + "'";
		
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query(sql);
		
		try {
			if ((ret!=null) && ret.next()){
				int userId = ret.getInt("userId");
				
				closeResultSet(ret);
				
				return userId;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		closeResultSet(ret);
		
		return 0;
	}
	
	// Such as "SELECT iot_user.* FROM iot_user,iot_user_service  
	//    WHERE iot_user_service.serviceKey ='58B6000001'   
	//	       AND iot_user_service.userId=iot_user.id;"
	public static String getUserKeyByServId(String servId){
		
		String sql = "select iot_user.* from iot_user,iot_user_service where " + 
				"iot_user_service.serviceKey='" + escape(servId) + "' and iot_user_service.userId=iot_user.id";
		
		ResultSet ret = null;
		
		DBHelper helper = DBHelper.sharedInstance();
		ret = helper.query(sql);
		
		try {
			// A null result here covers no match, a null ResultSet and an SQLException alike.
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

}
