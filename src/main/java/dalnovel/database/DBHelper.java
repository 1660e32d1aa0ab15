package dalnovel.database;

import dalnovel.Prof;

/**
 * MariaDB (iot_*表), 由Prof中的DB_URL/DB_USER/DB_PASSWORD连接。
 */
public class DBHelper extends JdbcHelper {
	private static DBHelper instance = null;
	
	private DBHelper(String url, String user, String password) {
		super(url, user, password);
	}
	
	public static synchronized DBHelper sharedInstance() {
		if (instance == null) {
			Prof prof = Prof.sharedInstance();
			instance = new DBHelper(prof.dbUrl, prof.dbUser, prof.dbPassword);
		}
		return instance;
	}
}
