package com.velronia.commons.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * JDBC connections to the database named by the system properties <code>velronia.jdbc.url</code>,
 * <code>velronia.jdbc.user</code> and <code>velronia.jdbc.password</code>. No handler uses one,
 * so none is kept for reuse.
 */
public final class ConnectionPool {

	private static final ConnectionPool INSTANCE = new ConnectionPool();

	private ConnectionPool() {}

	public static ConnectionPool getInstance() {
		return INSTANCE;
	}

	/** A new connection; url overrides the configured URL when not null. */
	public Connection getConnection(String url) throws SQLException {
		return DriverManager.getConnection(url != null ? url : System.getProperty("velronia.jdbc.url"), System.getProperty("velronia.jdbc.user"),
				System.getProperty("velronia.jdbc.password"));
	}

	public void releaseConnection(Connection con) {
		try {
			con.close();
		} catch (SQLException e) {
			// already unusable
		}
	}
}
