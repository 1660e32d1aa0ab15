package dalnovel.database;

/**
 * SQLite内存库(会话表DBLite_SID): 每个":memory:"连接都是一个独立的空库, 所以全程共用一个连接。
 */
public class DBLiteHelper extends JdbcHelper {
	private static DBLiteHelper instance = null;
	
	private DBLiteHelper() {
		super("jdbc:sqlite::memory:", null, null);
	}
	
	public static synchronized DBLiteHelper sharedInstance() {
		if (instance == null) {
			instance = new DBLiteHelper();
		}
		return instance;
	}
}
