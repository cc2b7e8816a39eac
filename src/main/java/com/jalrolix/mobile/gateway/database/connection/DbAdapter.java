/*
 * Wraps a DbProcess pool built from a path and runs a few one-statement queries against
 * login_mobileapp and an Oracle sequence. Each method borrows a connection, runs one prepared
 * statement and releases its resources in finally, so nothing is held between calls. A missing
 * connection is logged and signalled only through the return value.
 */
package com.jalrolix.mobile.gateway.database.connection;

import com.jalrolix.bonecp.DbProcess;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class DbAdapter {

	private DbProcess dbOracle;
	private Logger log = Logger.getLogger(DbAdapter.class);
	private static DbAdapter instance;
	private static final String SELECT = "select tap_request_id_seq.nextval from dual";

	/**
	 * Only the first caller's path is used. Later calls return the existing instance, whatever
	 * path they pass.
	 */
	public static synchronized DbAdapter getInstancce(final String path) {
		if (instance == null) {
			instance = new DbAdapter(path);
		}
		return instance;
	}

	/**
	 * Any failure building the pool is logged and rethrown unchecked, so getInstancce never stores
	 * an adapter and a later call can try again.
	 */
	public DbAdapter(final String path) {
		try {
			dbOracle = new DbProcess(path, log);
		} catch (final IOException e) {
			log.error("ERROR", e);
			throw new IllegalStateException(e);
		} catch (final Exception e) {
			log.error("ERROR", e);
			throw new IllegalStateException(e);
		} 
	}

	/**
	 * Returns null when no connection is available, the query fails, or no row comes back. Errors
	 * are logged, not thrown.
	 */
	public String getSequenceId() {
		Connection connection = null;
		PreparedStatement pre = null;
		ResultSet set = null;
		String result = null;
		try {
			connection = dbOracle.getConnection();
			if (null == connection) {
				log.error("getSequenceId get connection null");
				return result;
			}
			pre = connection.prepareStatement(SELECT);
			set = pre.executeQuery();
			if (set.next()) {
				result = set.getString(1);
			}

		} catch (final Exception e) {
			log.error("getSequenceId", e);
		} finally {
			dbOracle.closePreStatement(pre);
			dbOracle.closeResultSet(set);
			dbOracle.closeConnection(connection);
		}
		return result;
	}
	
	/**
	 * Only rows with status 1 match, and only the first match is read. Null means no match or no
	 * connection, while query errors are rethrown after logging.
	 */
	public String getPrivateCodeLoginMobileApp(final String imei, final String msisdn) throws Exception {
		String sql = "select private_code from login_mobileapp where imei = ? and msisdn = ? and status = 1";
		Connection connection = null;
		PreparedStatement pre = null;
		ResultSet set = null;
		String result = null;
		try {
			connection = dbOracle.getConnection();
			if (null == connection) {
				log.error("getPrivateCodeLoginMobileApp get connection null");
				return result;
			}
			pre = connection.prepareStatement(sql);
			pre.setString(1, imei);
			pre.setString(2, msisdn);
			set = pre.executeQuery();
			if (set.next()) {
				result = set.getString(1);
			}

		} catch (Exception e) {
			log.error("getPrivateCodeLoginMobileApp" + e.getMessage(), e);
			throw e;
		} finally {
			dbOracle.closePreStatement(pre);
			dbOracle.closeResultSet(set);
			dbOracle.closeConnection(connection);
		}
		return result;
	}
	
	/**
	 * False only when no connection was obtained. True once executeUpdate returns, without
	 * checking the row count.
	 */
	public boolean insertLoginMobileApp(String imei, String msisdn, String privateCode, int status) throws Exception {
		String sql = "insert into login_mobileapp (imei, msisdn, private_code, status) values(?,?,?,?)";
		Connection connection = null;
		PreparedStatement pre = null;
		boolean result = false;
		try {
			connection = dbOracle.getConnection();
			if (null == connection) {
				log.error("insertLoginMobileApp get connection null");
				return result;
			}
			pre = connection.prepareStatement(sql);
			pre.setString(1, imei);
			pre.setString(2, msisdn);
			pre.setString(3, privateCode);
			pre.setInt(4, status);
			pre.executeUpdate();
			
			result = true;

		} catch (Exception e) {
			log.error("insertLoginMobileApp" + e.getMessage(), e);
			throw e;
		} finally {
			dbOracle.closePreStatement(pre);
			dbOracle.closeConnection(connection);
		}
		return result;
	}

}
