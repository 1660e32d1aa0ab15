package dalnovel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import dalnovel.database.DBHelper;

/**
 * The server started once per test run from its own start (DalnoVel.start) on a test database
 * dalnovel_test made from the shipped schema db/dalnovel.sql, on ports of its own.
 */
public class TestServer {
	public static final String USER_KEY = "TESTUSERKEY00001";
	public static final String SERV_ID = "TESTSERV0001";
	public static final int UDP_PORT = 49799;
	public static final int TCP_PORT = 49798;
	public static final int HTTP_PORT = 49797;
	public static final int LOCATE_PORT = 49795;

	/**
	 * This guard and the synchronized start let several test classes share one server per JVM.
	 */
	private static boolean started = false;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
				Statement st = c.createStatement()) {
			// The test database is rebuilt on every run, so rows from the last run (devices,
			// firmware) cannot change the results.
			st.execute("DROP DATABASE IF EXISTS dalnovel_test");
			st.execute("CREATE DATABASE dalnovel_test");
			st.execute("USE dalnovel_test");
			String schema = new String(Files.readAllBytes(Paths.get("db/dalnovel.sql")), StandardCharsets.UTF_8);
			// This splits on every ';' after dropping whole-line '--' comments, so the schema must
			// have no ';' inside a string or a trailing comment.
			for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
				String s = sql.trim();
				// The schema's own CREATE DATABASE and USE are skipped so that every table lands
				// in dalnovel_test.
				if (s.isEmpty() || s.toUpperCase().startsWith("CREATE DATABASE") || s.toUpperCase().startsWith("USE ")) {
					continue;
				}
				st.execute(s);
			}
			st.execute("INSERT INTO iot_user(userKey) VALUES('" + USER_KEY + "')");
			// LAST_INSERT_ID() is the iot_user row just inserted on this connection, so this
			// insert must follow it directly.
			st.execute("INSERT INTO iot_user_service(userId, serviceKey) VALUES(LAST_INSERT_ID(), '" + SERV_ID + "')");
			st.execute("INSERT INTO iot_firmware(moduleType, type, version, url) VALUES"
					+ "('HF-LPB100', 0, '2.0.0', 'http://127.0.0.1/fw/lpb100-2.0.0.bin'),"
					+ "('HF-LPB100', 1, '1.1', 'http://127.0.0.1/fw/lpb100-web-1.1.bin')");
		}
		// The settings are overridden before DalnoVel.start so the server uses the test database
		// and these ports.
		Prof prof = Prof.sharedInstance();
		prof.dbUrl = "jdbc:mariadb://127.0.0.1:3306/dalnovel_test";
		prof.udpPort = UDP_PORT;
		prof.tcpPort = TCP_PORT;
		prof.httpPort = HTTP_PORT;
		prof.servIp = "127.0.0.1";
		prof.locateUrl = "http://127.0.0.1:" + LOCATE_PORT + "/locate";
		if (!DalnoVel.start()) {
			throw new IllegalStateException("server did not start");
		}
		started = true;
	}

	/** First column of the first row of a query on the test database, or null. */
	public static String sql(String sql) throws Exception {
		ResultSet rs = DBHelper.sharedInstance().query(sql);
		return rs.next() ? rs.getString(1) : null;
	}
}
