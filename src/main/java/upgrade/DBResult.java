/*
 * Records upgrade results per device MAC in the DBResult table through the shared DBUpgradeHelper,
 * storing the upgrade flags as integers. addUpdate inserts a row for a new MAC or updates the
 * supplied fields of an existing one, stamping the Date column each time. clear marks every
 * uncleared row for a ProductID/CustID pair with Cleard=1. getSuccessNum counts the rows for that
 * pair that are still uncleared, so clear resets that count to zero.
 */
package upgrade;

import java.sql.ResultSet;
import java.sql.SQLException;

import util.EUtil;

public class DBResult {
	private static String table = "DBResult";
	
	public static void createTable() {
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		if (!helper.isTableExist(table)) {
			String sql = "create table " + table + "(" +
					"ID INTEGER PRIMARY KEY autoincrement,"+
	                "DevMac varchar(20)," +
	                "ProductID varchar(32)," +
	                "CustID varchar(32)," +
	                "Date varchar(100)," +
	                "AppUpgrade int," +
	                "WebUpgrade int," + 
	                "CfgUpgrade int," +
	                "ScriptUpgrade int,"+
	                "Cleard int)";
			helper.update(sql);
		}
	}
	
	/**
	 * Date is taken from EUtil.getTimeString(null), null flags are stored as 0, and Cleard always
	 * starts at 0.
	 */
	private static boolean inster(String DevMac, 
							String ProductID, 
							String CustID, 
							Integer AppUpgrade, 
							Integer WebUpgrade, 
							Integer CfgUpgrade, 
							Integer ScriptUpgrade) {
		String sDevMac = getSString(DevMac);
		String sProductID = getSString(ProductID);
		String sCustID = getSString(CustID);
		String sDate = getSString(EUtil.getTimeString(null));;
		String sAppUpgrade = getSString(AppUpgrade);
		String sWebUpgrade = getSString(WebUpgrade);
		String sCfgUpgrade = getSString(CfgUpgrade);
		String sScriptUpgrade = getSString(ScriptUpgrade);
		String sCleard = getSString(0);
	
		String sql = "insert into " + table + "(DevMac,ProductID,CustID,Date,AppUpgrade,WebUpgrade,CfgUpgrade,ScriptUpgrade,Cleard) values";;
		sql += "(" + sDevMac + "," +
				sProductID + "," + 
				sCustID + "," + 
				sDate + "," +
				sAppUpgrade + "," +
				sWebUpgrade + "," +
				sCfgUpgrade + "," +
				sScriptUpgrade + "," +
				sCleard + ")";
		
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		helper.update(sql);
		return true;
	}

	// doubles single quotes so a value cannot leave its SQL string literal
	private static String escape(String str) {
		return str == null ? null : str.replace("'", "''");
	}

	private static String getSString(String str) {
		if (DBUpgradeHelper.isBlank(str)) {
			return "''";
		} else {
			return "'" + escape(str) + "'";
		}
	}
	
	/**
	 * Both null and 0 become "0"; any other value is written unquoted, so 5 becomes "5".
	 */
	private static String getSString(Integer ii) {
		if (ii==null || ii==0) {
			return "0";
		} else {
			return "" + ii;
		}
	}
	
	/**
	 * A blank DevMac returns false. Date is always refreshed, and only non-null fields are added
	 * to the SET list. Every row with this DevMac is updated.
	 */
	private static boolean update(String DevMac, 
									String ProductID, 
									String CustID, 
									Integer AppUpgrade, 
									Integer WebUpgrade, 
									Integer CfgUpgrade, 
									Integer ScriptUpgrade,
									Integer Cleard) {
		if (DBUpgradeHelper.isBlank(DevMac)) {
			return false;
		}
		
		String sets = "";
		if (ProductID != null) {
			sets = addFeild(sets, "ProductID", ProductID);
		}
		if (CustID != null) {
			sets = addFeild(sets, "CustID", CustID);
		}
		sets = addFeild(sets, "Date", EUtil.getTimeString(null));
		
		if (AppUpgrade != null) {
			sets = addFeild(sets, "AppUpgrade", AppUpgrade);
		}
		if (WebUpgrade != null) {
			sets = addFeild(sets, "WebUpgrade", WebUpgrade);
		}
		if (CfgUpgrade != null) {
			sets = addFeild(sets, "CfgUpgrade", CfgUpgrade);
		}
		if (ScriptUpgrade != null) {
			sets = addFeild(sets, "ScriptUpgrade", ScriptUpgrade);
		}
		if (Cleard != null) {
			sets = addFeild(sets, "Cleard", Cleard);
		}
		
		String sql = "update " + table + " set " + sets + " where DevMac='" + escape(DevMac)  + "'";
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();
		helper.update(sql);
		return true;
	}
	
	private static String addFeild(String in, String key, String val) {
		if (in.equals("")) {
			return key + "='" + escape(val) + "'";
		} else {
			return in + "," + key + "='" + escape(val) + "'";
		}
	}
	/**
	 * Numeric values are left unquoted, so adding AppUpgrade 1 appends ,AppUpgrade=1 to the list.
	 */
	private static String addFeild(String in, String key, Integer val) {
		if (in.equals("")) {
			return key + "=" + val;
		} else {
			return in + "," + key + "=" + val;
		}
	}
	
	/**
	 * A null result set, a missing row or an SQLException leads to inster. That method takes no
	 * Cleard argument, so a new row always starts with Cleard=0 whatever value was passed.
	 */
	public static void addUpdate(String DevMac, 
			String ProductID, 
			String CustID, 
			Integer AppUpgrade, 
			Integer WebUpgrade, 
			Integer CfgUpgrade, 
			Integer ScriptUpgrade,
			Integer Cleard) {
		ResultSet ret = null;
		String sql = "select * from " + table + " where DevMac='" + escape(DevMac) + "'";
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();;
		ret = helper.query(sql);
		try {
			if (ret!=null && ret.next()) {
				update(DevMac, 
						ProductID, 
						CustID, 
						AppUpgrade, 
						WebUpgrade, 
						CfgUpgrade, 
						ScriptUpgrade,
						Cleard);
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		inster(DevMac, 
				ProductID, 
				CustID, 
				AppUpgrade, 
				WebUpgrade, 
				CfgUpgrade, 
				ScriptUpgrade);
	}
	
	/**
	 * Each uncleared row is rewritten by its DevMac with Cleard=1, which also refreshes its Date
	 * and rewrites ProductID and CustID. This happens while the selecting result set is still
	 * being read.
	 */
	public static void clear(String ProductID, String CustID) {
		String sql = "select * from " + table + " where ProductID='" + escape(ProductID) + "' and CustID='" + escape(CustID) + "' and Cleard=" + 0;
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();;
		ResultSet ret = helper.query(sql);
		try {
			while (ret!=null && ret.next()) {
				String DevMac = ret.getString("DevMac");
				update(DevMac, ProductID, CustID, null, null, null, null, 1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts matching rows by stepping through the result set. A null result gives 0, and an
	 * SQLException returns the count reached so far.
	 */
	public static int getSuccessNum(String ProductID, String CustID) {
		String sql = "select * from " + table + " where ProductID='" + escape(ProductID) + "' and CustID='" + escape(CustID) + "' and Cleard=" + 0;
		DBUpgradeHelper helper = DBUpgradeHelper.sharedInstance();;
		ResultSet ret = helper.query(sql);
		int num = 0;
		try {
			while (ret!=null && ret.next()) {
				num++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return num;
	}
}
