/*
 * Checks that Main.print logs a message's fields but leaves out both password fields.
 */
package com.jalrolix.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.bankplus.core.beans.IsoObject;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class MainTest {

    @Test
    public void printLogsTheFieldsButNeverThePasswords() throws Exception {
        StringWriter log = new StringWriter();
        Logger logger = Logger.getLogger(Main.class);
        logger.setLevel(Level.INFO);
        // Capturing Main's logger at INFO into a StringWriter lets the test read exactly what
        // print wrote.
        logger.addAppender(new WriterAppender(new SimpleLayout(), log));
        IsoObject iso = new IsoObject();
        iso.setMTI("0400");
        iso.setMobileNumber("85512345678");
        // Both passwords contain "secret", so one absence check covers the two fields.
        iso.setPassword("secret-pin");
        iso.setPasswordNew("secret-new");

        Main.print(iso);

        String text = log.toString();
        assertTrue(text, text.contains("REQUEST TO  EGATE"));
        // The mobile number must appear between colons, the form the test expects print to use for
        // a field value.
        assertTrue(text, text.contains(":85512345678:"));
        assertFalse(text, text.contains("secret"));
    }
}
