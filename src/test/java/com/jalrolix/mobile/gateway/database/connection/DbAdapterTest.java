/*
 * Exercises DbAdapter and the DbProcess pool against the database named in
 * ../etc/database.properties, plus settings written to temporary files. It expects the sequence to
 * grow, and private codes to be read back only for logins stored with status 1. It expects an
 * unreachable database to give a null id rather than an exception. It expects a pool of one
 * connection to give null for a second connection while the first is held.
 */
package com.jalrolix.mobile.gateway.database.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrolix.bonecp.DbProcess;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;

import org.apache.log4j.Logger;
import org.junit.Test;

public class DbAdapterTest {

    private final DbAdapter db = DbAdapter.getInstancce("../etc/database.properties");

    @Test
    public void sequenceIdsGrow() {
        long first = Long.parseLong(db.getSequenceId());
        long second = Long.parseLong(db.getSequenceId());
        assertTrue(first + " then " + second, second > first);
    }

    @Test
    public void privateCodeIsReadOnlyForActiveLogins() throws Exception {
        // nanoTime gives the IMEI a new value on every run, so rows left by earlier runs don't
        // match.
        String imei = "imei-" + System.nanoTime();
        assertTrue(db.insertLoginMobileApp(imei, "85512345678", "code-1", 1));
        assertTrue(db.insertLoginMobileApp(imei, "85587654321", "code-0", 0));
        assertEquals("code-1", db.getPrivateCodeLoginMobileApp(imei, "85512345678"));
        // The status-0 row exists, but its code is expected to come back null.
        assertNull(db.getPrivateCodeLoginMobileApp(imei, "85587654321"));
    }

    @Test
    public void unreachableDatabaseGivesNullId() throws Exception {
        // Port 1 on the local host normally has no listener, so the connection is refused rather
        // than left waiting.
        String settings = settings("url=jdbc:mariadb://127.0.0.1:1/gateway\nusername=gateway\npassword=gateway\n");
        assertNull(new DbAdapter(settings).getSequenceId());
    }

    /**
     * The 10-second timeout turns a wait that never ends into a test failure.
     */
    @Test(timeout = 10000)
    public void busyPoolGivesNullConnectionWithinTheWait() throws Exception {
        // the database's own settings, with the last key winning: a pool of one connection
        String text = new String(Files.readAllBytes(Paths.get("../etc/database.properties")), "UTF-8");
        // Appending makes the file hold maxConnections twice; Properties keeps the last value
        // read, 1.
        DbProcess pool = new DbProcess(settings(text + "\nmaxConnections=1\n"), Logger.getLogger(DbAdapterTest.class));
        Connection held = pool.getConnection();
        try {
            assertNotNull(held);
            assertNull(pool.getConnection());
        } finally {
            // Released in finally so the pool's only connection is closed even when an assertion
            // fails.
            pool.closeConnection(held);
        }
    }

    /**
     * Writes the text to a temporary file that is deleted when the JVM exits and returns its path;
     * FileWriter uses the platform encoding.
     */
    private static String settings(String text) throws IOException {
        File settings = File.createTempFile("database", ".properties");
        settings.deleteOnExit();
        try (FileWriter out = new FileWriter(settings)) {
            out.write(text);
        }
        return settings.getPath();
    }
}
