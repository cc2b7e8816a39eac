/*
 * Sets up console logging for the process and writes the fields of an ISO message to the log, one
 * line per field present, between header and footer lines. Both password fields are always left
 * out of the listing.
 */
package com.jalrolix.manager;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.mobile.gateway.connection.CoreFieldMap;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOUtil;

public class Main {

    /**
     * Relative path, so it resolves against the process working directory.
     */
    public static final String XML_FILE_PATH = "../etc/ISO87-BankPlus.xml";
    
    private static Logger log = Logger.getLogger(Main.class);

    public static void main(String[] args) throws ISOException {
      
        // Configures log4j from in-memory properties instead of a file. Every logger at DEBUG and
        // above goes to stdout, and each line shows the time, the thread name padded or cut to 12
        // characters, the level to 5 and the logger name to 40.
        Properties prop = new Properties();
        prop.put("log4j.rootLogger","DEBUG, CONSOLE");
        prop.put("log4j.appender.CONSOLE","org.apache.log4j.ConsoleAppender");
        prop.put("log4j.appender.CONSOLE.layout","org.apache.log4j.PatternLayout");
        prop.put("log4j.appender.CONSOLE.layout.ConversionPattern","%d{HH:mm:ss} [%12.12t] %5.5p %40.40c: %m%n");
        PropertyConfigurator.configure(prop);
        }
    
    public static void print(IsoObject iso) {
        try {
            // The two checks are independent, so both headers, one or none may be printed,
            // depending on what the object reports.
            if (iso.isRequest()) {
                log.info("---------------REQUEST TO  EGATE----------------");
            }
            if (iso.isResponse()) {
                log.info("----------------RESPONSE FROM EGATE----------------");
            }
            // Walks every known field in enum order and prints only those the message holds. The
            // password and new-password fields are skipped by number, so they never reach the log.
            // Names are right-aligned in 30 columns, and each value is wrapped in colons so
            // leading or trailing spaces stay visible.
            for (CoreFieldMap field : CoreFieldMap.values()) {
                if (iso.hasField(field.getFldNo()) && field.getFldNo() != CoreFieldMap.PASSWORD.getFldNo() && field.getFldNo() != CoreFieldMap.PASSWORD_NEW.getFldNo()) {
                    log.info(ISOUtil.padleft(field.getFldName(), 30, ' ') + " :" + iso.getValue(field.getFldNo()) + ":");
                }
            }
            log.info("--------------------------------------------------");
        } catch (ISOException ex) {
            log.info("LogReceivedMessage.ISOException", ex);
        }
    }
}
