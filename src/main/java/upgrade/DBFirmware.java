/*
 * Keeps one firmware record per DevType/CustID pair in a single table through the shared
 * DBUpgradeHelper. Every statement is built by string concatenation, with single quotes doubled by
 * escape. addUpdate is the write path: it looks the pair up, then either updates that row's
 * non-null columns or inserts a new row. The readers return a file path by kind, app versions,
 * every record as FirmwareInfo, or the customer IDs for a device type. createTable has to have run
 * before any of them.
 */
package upgrade;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBFirmware {
	
	/**
	 * Table name shared by every statement in this class.
	 */
	private static String table = "FirmwareTable";
	
	/**
	 * Runs only when isTableExist reports the table as missing, so an existing table keeps its
	 * columns unchanged.
	 */
	public static void createTable() {
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		if (!helper.isTableExist(table)) {
			String sql = "create table " + table + "(" +
					"ID INTEGER PRIMARY KEY autoincrement,"+
	                "DevType varchar(32)," +
	                "CustID varchar(32)," +
	                "AppVersion varchar(32)," +
	                "AppFile varchar(1024)," +
	                "WebVersion varchar(32)," +
	                "WebFile varchar(1024)," + 
	                "CfgVersion varchar(32)," +
	                "CfgFile varchar(1024)," + 
	                "ScriptFile varchar(1024))";
			helper.update(sql);
			sql = "create index didx on " + table + " (DevID)";
			helper.update(sql);
		}
	}
	
	/**
	 * Every column goes through getSString, so a null or blank value is stored as an empty string
	 * rather than NULL. Returns true whatever helper.update does.
	 */
	private static boolean inster(String DevType, 
							String CustID, 
							String AppVersion, 
							String AppFile, 
							String WebVersion, 
							String WebFile, 
							String CfgVersion, 
							String CfgFile, 
							String ScriptFile) {
		String sDevType = getSString(DevType);
		String sCustID = getSString(CustID);
		String sAppVersion = getSString(AppVersion);
		String sAppFile = getSString(AppFile);
		String sWebVersion = getSString(WebVersion);
		String sWebFile = getSString(WebFile);
		String sCfgVersion = getSString(CfgVersion);
		String sCfgFile = getSString(CfgFile);
		String sScriptFile = getSString(ScriptFile);
		String sql = "insert into " + table + "(DevType,CustID,AppVersion,AppFile,WebVersion,WebFile,CfgVersion,CfgFile,ScriptFile) values";
		sql += "(" + sDevType + "," + sCustID + "," + sAppVersion + "," + sAppFile + "," + sWebVersion + "," + sWebFile + "," + sCfgVersion + "," + sCfgFile + "," + sScriptFile + ")";
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		helper.update(sql);
		return true;
	}

	// doubles single quotes so a value cannot leave its SQL string literal
	private static String escape(String str) {
		return str == null ? null : str.replace("'", "''");
	}

	/**
	 * A blank input becomes the literal ''. Otherwise the value is escaped and quoted, so a'b
	 * becomes 'a''b'.
	 */
	private static String getSString(String str) {
		if (DBUpgradeHelper.isBlank(str)) {
			return "''";
		} else {
			return "'" + escape(str) + "'";
		}
	}
	/**
	 * A blank DevType returns false before any SQL is built. A null argument leaves its column
	 * untouched, while an empty string is written as ''. The row is matched on both DevType and
	 * CustID.
	 */
	private static boolean updateItem(String DevType, 
									String CustID, 
									String AppVersion, 
									String AppFile, 
									String WebVersion, 
									String WebFile, 
									String CfgVersion, 
									String CfgFile, 
									String ScriptFile) {
		if (DBUpgradeHelper.isBlank(DevType)) {
			return false;
		}
		
		String sets = "";
		if (AppVersion != null) {
			sets = addFeild(sets, "AppVersion", AppVersion);
		}
		if (AppFile != null) {
			sets = addFeild(sets, "AppFile", AppFile);
		}
		if (WebVersion != null) {
			sets = addFeild(sets, "WebVersion", WebVersion);
		}
		if (WebFile != null) {
			sets = addFeild(sets, "WebFile", WebFile);
		}
		if (CfgVersion != null) {
			sets = addFeild(sets, "CfgVersion", CfgVersion);
		}
		if (CfgFile != null) {
			sets = addFeild(sets, "CfgFile", CfgFile);
		}
		if (ScriptFile != null) {
			sets = addFeild(sets, "ScriptFile", ScriptFile);
		}
		
		String sql = "update " + table + " set " + sets + " where DevType='" + escape(DevType) + "' and CustID='" + escape(CustID) + "'";
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		helper.update(sql);
		return true;
	}
	
	/**
	 * Appends one quoted assignment to a comma-separated list. Starting from "", AppVersion 1.2
	 * gives AppVersion='1.2', and adding AppFile a.bin then gives
	 * AppVersion='1.2',AppFile='a.bin'.
	 */
	private static String addFeild(String in, String key, String val) {
		if (in.equals("")) {
			return key + "='" + escape(val) + "'";
		} else {
			return in + "," + key + "='" + escape(val) + "'";
		}
	}
	
	/**
	 * If a row exists for the exact DevType and CustID pair, it is updated and the method returns.
	 * If no row is found, or the lookup throws SQLException, a new row is inserted instead.
	 */
	public static void addUpdate(String DevType, 
			String CustID, 
			String AppVersion, 
			String AppFile, 
			String WebVersion, 
			String WebFile, 
			String CfgVersion, 
			String CfgFile, 
			String ScriptFile) {
		ResultSet ret = null;
		String sql = "select * from " + table + " where DevType='" + escape(DevType) + "'" + " and CustID='" + escape(CustID) + "'";
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		ret = helper.query(sql);
		try {
			if (ret.next()) {
				updateItem(DevType, 
						CustID, 
						AppVersion, 
						AppFile, 
						WebVersion, 
						WebFile, 
						CfgVersion, 
						CfgFile, 
						ScriptFile);
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		inster(DevType, 
				CustID, 
				AppVersion, 
				AppFile, 
				WebVersion, 
				WebFile, 
				CfgVersion, 
				CfgFile, 
				ScriptFile);
	}
	
	/**
	 * The kind is matched case-insensitively against app, web, cfg and script. An unknown kind, a
	 * missing row or an SQLException all yield null. Only the first matching row is read.
	 */
	public static String getFile(String DevType, String CustID, String type) {
		System.out.println("getFile DevType:" + DevType + ",CustID:" + CustID);
		ResultSet ret = null;
		String sql = "select * from " + table + " where DevType='" + escape(DevType) + "'" + " and CustID='" + escape(CustID) + "'";
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		ret = helper.query(sql);
		try {
			if (ret.next()) {
				if (type.equalsIgnoreCase("app")) {
					return ret.getString("AppFile");
				} else if (type.equalsIgnoreCase("web")) {
					return ret.getString("WebFile");
				} else if (type.equalsIgnoreCase("cfg")) {
					return ret.getString("CfgFile");
				} else if (type.equalsIgnoreCase("script")) {
					return ret.getString("ScriptFile");
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Collects the AppVersion of every row with this DevType, across all customers, in result-set
	 * order. Rows read before an SQLException are still returned.
	 */
	public static ArrayList<String> getAppVersion(String DevType, String CustID) {
		ResultSet ret = null;
		String sql = "select * from " + table + " where DevType='" + escape(DevType) + "'";
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		ret = helper.query(sql);
		ArrayList<String> verList = new ArrayList<String>();
		try {
			while (ret.next()) {
				String ver = ret.getString("AppVersion");
				verList.add(ver);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return verList;
	}
	
	/**
	 * Maps every row to a FirmwareInfo in result order. If an SQLException occurs, the rows read
	 * so far are returned.
	 */
	public static ArrayList<FirmwareInfo> getFirmwares() {
		ArrayList<FirmwareInfo> list = new ArrayList<FirmwareInfo>();
		ResultSet ret = null;
		String sql = "select * from " + table;
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		ret = helper.query(sql);
		try {
			while (ret.next()) {
				String devType = ret.getString("DevType");
				String custId = ret.getString("CustID");
				String appVer = ret.getString("AppVersion");
				String appFile = ret.getString("AppFile");
				String webVer = ret.getString("WebVersion");
				String webFile = ret.getString("WebFile");
				String cfgVer = ret.getString("CfgVersion");
				String cfgFile = ret.getString("CfgFile");
				String ScriptFile = ret.getString("ScriptFile");
				
				FirmwareInfo info = new FirmwareInfo(devType, 
						custId, 
						appVer, 
						appFile, 
						webVer, 
						webFile, 
						cfgVer, 
						cfgFile, 
						ScriptFile);
				list.add(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * The array has one slot per row plus one. Slot 0 is always "", non-empty CustIDs follow, and
	 * slots left by skipped empty IDs stay null at the end. For example, rows "" and c1 give ["",
	 * "c1", null].
	 */
	public static String[] getCustIDListByDevType(String DevType) {
		ResultSet ret = null;
		String sql = "select * from " + table + " where DevType='" + escape(DevType) + "'";
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		ret = helper.query(sql);
		ArrayList<String> arr = new ArrayList<String>();
		try {
			while (ret.next()) {
				arr.add(ret.getString("CustID"));
			}
		} catch (SQLException e) {
		e.printStackTrace();
		}
		String[] list = new String[arr.size() + 1];
		list[0] = "";
		int idx = 1;
		for (int i=0;i<arr.size();i++) {
			if (!arr.get(i).equals("")) {
				list[idx++] = arr.get(i);
			}
		}
		return list;
	}
	
	/**
	 * Removes every row matching both DevType and CustID.
	 */
	public static void delete(String devType, String custId) {
		String sql = "delete from " + table + " where DevType='" + escape(devType) + "' and CustID='" + escape(custId) + "'";
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		helper.update(sql);
	}
}
