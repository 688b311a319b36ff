package com.velronia.commons.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A pool of JDBC connections to the database named by the system properties
 * <code>velronia.jdbc.url</code>, <code>velronia.jdbc.user</code> and
 * <code>velronia.jdbc.password</code>; at most 10 idle connections are kept.
 */
public final class ConnectionPool {

	private static final ConnectionPool INSTANCE = new ConnectionPool();

	private final Deque<Connection> idle = new ArrayDeque<>();

	private ConnectionPool() {}

	public static ConnectionPool getInstance() {
		return INSTANCE;
	}

	/** An idle connection that is still valid, else a new one; url overrides the configured URL when not null. */
	public Connection getConnection(String url) throws SQLException {
		if (url == null) {
			synchronized (idle) {
				while (!idle.isEmpty()) {
					Connection c = idle.pop();
					if (c.isValid(2)) {
						return c;
					}
					close(c);
				}
			}
		}
		String u = url != null ? url : System.getProperty("velronia.jdbc.url");
		if (u == null || u.isEmpty()) {
			throw new SQLException("No database configured (velronia.jdbc.url)");
		}
		return DriverManager.getConnection(u, System.getProperty("velronia.jdbc.user"), System.getProperty("velronia.jdbc.password"));
	}

	/** Returns the connection to the pool, or closes it when the pool is full or it is closed. */
	public void releaseConnection(Connection con) {
		if (con == null) {
			return;
		}
		synchronized (idle) {
			try {
				if (!con.isClosed() && idle.size() < 10) {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
					idle.push(con);
					return;
				}
			} catch (SQLException e) {
				// fall through and close it
			}
		}
		close(con);
	}

	private static void close(Connection c) {
		try {
			c.close();
		} catch (SQLException e) {
			// already unusable
		}
	}
}
