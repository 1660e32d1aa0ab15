/*
 * Appends one history row per online change, storing the device id, the online flag and the
 * current time to the second.
 */
package dalnovel.database;

import util.EUtil;

public class DB_iot_device_online {

	private static String table = "iot_device_online";

	public static boolean insert(int deviceId, int online) {
		String sql = "insert into " +table+ "(deviceId,online,time) values" +
				"(" +deviceId+ "," +online+ ",'" +EUtil.getTimeSecString(null)+ "')";
				DBHelper helper = DBHelper.sharedInstance();
				helper.update( sql );
				return true;
	}
}
