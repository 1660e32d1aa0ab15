package upgrade;

import iotservice.main.Resource;

import dalnovel.database.JdbcHelper;

import util.EUtil;

/**
 * The upgrade program's SQLite file upgrade.db in the res folder (FirmwareTable, DBResult).
 */
public class DBUpgradeHelper extends JdbcHelper {
	private static DBUpgradeHelper instance = null;

	private DBUpgradeHelper() {
		super("jdbc:sqlite:" + Resource.resFold + "upgrade.db", null, null);
	}

	public static synchronized DBUpgradeHelper sharedInstance() {
		if (instance == null) {
			instance = new DBUpgradeHelper();
		}
		return instance;
	}

	public static boolean isBlank(String str) {
		return EUtil.isBlank(str);
	}
}
