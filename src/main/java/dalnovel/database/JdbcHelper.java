package dalnovel.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Logger;

/**
 * 一个同步的JDBC连接: query返回与连接脱离的结果集(CachedRowSet),
 * 调用者可以晚关或不关, 多个线程共用一个连接。
 * DBHelper(MariaDB), DBLiteHelper(SQLite内存库)以及文件上的SQLite库都基于它。
 */
public class JdbcHelper {
	private static Logger logger = Logger.getLogger(JdbcHelper.class);
	
	private String url;
	private String user;
	private String password;
	private Connection conn = null;
	
	public JdbcHelper(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}
	
	private Connection getConn() throws SQLException {
		if (conn == null || conn.isClosed()) {
			if (user == null) {
				conn = DriverManager.getConnection(url);
			} else {
				conn = DriverManager.getConnection(url, user, password);
			}
		}
		return conn;
	}
	
	public synchronized boolean isTableExist(String table) {
		try (ResultSet rs = getConn().getMetaData().getTables(null, null, table, null)) {
			return rs.next();
		} catch (SQLException e) {
			logger.error("isTableExist " + table + ":" + e);
		}
		return false;
	}
	
	public synchronized int update(String sql) {
		try (Statement st = getConn().createStatement()) {
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			logger.error("update " + sql + ":" + e);
		}
		return -1;
	}
	
	/**
	 * 返回查询结果的脱机副本; 出错时返回空结果集, 从不返回null。
	 */
	public synchronized ResultSet query(String sql) {
		CachedRowSet crs = null;
		try {
			crs = RowSetProvider.newFactory().createCachedRowSet();
			try (Statement st = getConn().createStatement();
					ResultSet rs = st.executeQuery(sql)) {
				crs.populate(rs);
			}
		} catch (SQLException e) {
			logger.error("query " + sql + ":" + e);
		}
		return crs;
	}
	
	public void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logger.error(e);
			}
		}
	}
}
