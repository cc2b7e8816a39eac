package com.jalrolix.mobile.gateway.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.ClassRule;
import org.junit.Test;

import partner.Partner;

public class SmsSenderTest {

    @ClassRule
    public static final Partner partner = new Partner();

    @Test
    public void queueDropsRepeatsAndNumbersOutsideTheFilter() {
        SmsQueue queue = new SmsQueue();
        queue.enQueue(new SmsObj("85512345678", "hello"));
        queue.enQueue(new SmsObj("85512345678", "hello"));
        // 12345 does not match 855\d+, so this SMS is dropped.
        queue.enQueue(new SmsObj("12345", "hello", "855\\d+"));
        assertEquals(1, queue.size());
        assertEquals("85512345678", queue.deQueue().getMsisdn());
    }

    @Test
    public void queuedSmsReachTheGatewayOnceWithTheirAlias() throws Exception {
        SmsConfig config = SmsConfig.getInstance("../etc/sms.properties");
        assertEquals("smspass", config.getInfo().getPassword());
        StringWriter log = new StringWriter();
        Logger.getLogger(SmsSender.class).setLevel(Level.INFO);
        Logger.getLogger(SmsSender.class).addAppender(new WriterAppender(new SimpleLayout(), log));

        SmsQueue queue = new SmsQueue();
        queue.enQueue(new SmsObj("85512345678", "A%n%B"));
        // This SMS has no pattern, so it is sent even though 12345 would fail the first test's
        // pattern.
        queue.enQueue(new SmsObj("12345", "short"));
        SmsSender sender = new SmsSender(queue, config);
        sender.start();
        List<String[]> mts = partner.get().getMessages();
        // Waits up to ten seconds for both MTs, then 300 ms more, so a repeated post would show in
        // the count.
        for (int i = 0; i < 100 && mts.size() < 2; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        sender.stop();

        assertEquals(2, mts.size());
        // The %n in the text arrives as a newline, and the two numbers get different sender
        // aliases.
        assertArrayEquals(new String[] {"Metfone", "85512345678", "A\nB"}, mts.get(0));
        assertArrayEquals(new String[] {"BankPlus", "12345", "short"}, mts.get(1));
        assertTrue(log.toString(), log.toString().contains("Status : 0"));
    }
}
