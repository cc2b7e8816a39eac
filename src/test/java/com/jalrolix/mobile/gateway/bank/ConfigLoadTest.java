/*
 * Checks that ConfigLoad reads the shared ../etc/payapp.properties into a BankInfo. With false,
 * the host, port, limits and secrets are expected in getBank; with true, they are expected in
 * getInfo and getBank is left unfilled. One case copies the file to a temporary file with a
 * timeout that is not a number and expects the default 40000.
 */
package com.jalrolix.mobile.gateway.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ConfigLoadTest {

    /**
     * The path is relative, so it resolves against the working directory the tests run from.
     */
    private static final String SETTINGS = "../etc/payapp.properties";

    @Test
    public void bankModeReadsHostAndDecryptsSecrets() {
        BankInfo bank = new ConfigLoad(SETTINGS, false).getBank();
        assertEquals("127.0.0.1", bank.getIp());
        assertEquals(19001, bank.getPort());
        assertEquals(40000, bank.getTimeout());
        assertEquals(2, bank.getMaxconnection());
        assertEquals("paypass123", bank.getPassword());
        assertEquals("mobileapp", bank.getTelcocode());
    }

    @Test
    public void timeoutThatIsNotANumberFallsBackTo40000() throws Exception {
        File settings = File.createTempFile("payapp", ".properties");
        settings.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get(SETTINGS)), StandardCharsets.ISO_8859_1);
        // The copy is read and written as ISO-8859-1, the encoding java.util.Properties reads, so
        // every other byte stays as it was; the replace needs the exact line payapp.timeout=40000
        // in the shared file.
        Files.write(settings.toPath(), text.replace("payapp.timeout=40000", "payapp.timeout=40s").getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(40000, new ConfigLoad(settings.getPath(), false).getBank().getTimeout());
    }

    @Test
    public void ussdModeFillsInfoFromTheSameFile() {
        ConfigLoad config = new ConfigLoad(SETTINGS, true);
        assertEquals("127.0.0.1", config.getInfo().getIp());
        assertEquals(19001, config.getInfo().getPort());
        assertEquals("paypass123", config.getInfo().getPassword());
        assertEquals("mobileapp", config.getInfo().getTelcocode());
        // In USSD mode the bank fields are not filled, so the bank's IP stays null.
        assertNull(config.getBank().getIp());
    }
}
