/*
 * Keeps a single-partition BoneCP pool for one database. The pool is configured from a properties
 * file in the constructor and built only on the first getConnection call. Callers take a
 * connection, use it, and then pass the connection, statement and result set to the close helpers,
 * which ignore null and log instead of throwing.
 */
package com.jalrolix.bonecp;

import com.jolbox.bonecp.BoneCP;
import com.jolbox.bonecp.BoneCPConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A BoneCP pool over the database of a settings file (url, username, password,
 * minConnections, maxConnections). A pool that cannot be opened is tried again by the next
 * getConnection, which waits at most a few seconds for a free connection.
 */
public class DbProcess {

    private final BoneCPConfig config = new BoneCPConfig();
    private final Logger log;
    private BoneCP pool;

    public DbProcess(String path, Logger log) throws IOException {
        this.log = log;
        Properties prop = new Properties();
        // The stream is closed in finally, so a malformed file still releases it. A missing file
        // throws from the constructor.
        FileInputStream in = new FileInputStream(path);
        try {
            prop.load(in);
        } finally {
            in.close();
        }
        config.setJdbcUrl(prop.getProperty("url"));
        config.setUsername(prop.getProperty("username"));
        config.setPassword(prop.getProperty("password"));
        config.setPartitionCount(1);
        // Absent counts default to 1 and 5 per partition; with one partition these are the pool's
        // totals. A non-numeric value throws NumberFormatException here.
        config.setMinConnectionsPerPartition(Integer.parseInt(prop.getProperty("minConnections", "1")));
        config.setMaxConnectionsPerPartition(Integer.parseInt(prop.getProperty("maxConnections", "5")));
        config.setConnectionTimeout(5, TimeUnit.SECONDS);
    }

    /**
     * Returns null, logged, when no connection can be had.
     */
    public synchronized Connection getConnection() {
        try {
            // Pool creation sits inside the synchronized method and inside the try. Concurrent
            // callers therefore build at most one pool, and a failed build leaves pool null so the
            // next call tries again.
            if (pool == null) {
                pool = new BoneCP(config);
            }
            return pool.getConnection();
        } catch (Exception e) {
            log.error("Cannot get a connection to " + config.getJdbcUrl(), e);
            return null;
        }
    }

    public void closePreStatement(PreparedStatement pre) {
        try {
            if (pre != null) {
                pre.close();
            }
        } catch (Exception e) {
            log.error("closePreStatement", e);
        }
    }

    public void closeResultSet(ResultSet set) {
        try {
            if (set != null) {
                set.close();
            }
        } catch (Exception e) {
            log.error("closeResultSet", e);
        }
    }

    public void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            log.error("closeConnection", e);
        }
    }
}
