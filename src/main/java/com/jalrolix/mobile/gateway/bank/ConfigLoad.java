/*
 * Loads connection settings from a properties file into one process-wide instance. At construction
 * a flag chooses between the bank reader, which fills a BankInfo, and the USSD reader, which fills
 * a UssdAppInfo from the same keys. Each reader loads the file and requires the key file used with
 * PassTranformer. It then reads keys in a fixed order: host and port are required, four numeric
 * settings fall back to defaults, and the password and code are decrypted. If a required step
 * fails, the loader logs it and calls System.exit(1), so a constructed instance holds a filled
 * object for its chosen mode.
 */
package com.jalrolix.mobile.gateway.bank;

import com.jalrolix.mobile.gateway.ussd.UssdAppInfo;
import com.jalrolix.security.PassTranformer;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConfigLoad {

    private Logger log = Logger.getLogger(ConfigLoad.class.getSimpleName());

    /**
     * Set once by getInstance. Later calls return it and ignore their arguments, so the first
     * caller decides the path and the mode.
     */
    private static ConfigLoad instance;

    /**
     * Relative path, so it resolves against the working directory. Both readers require this file
     * to exist and pass it to PassTranformer before decrypting.
     */
    public static final String PATH_CONFIG_EN = "../etc/viettelsecurity.properties";
    private Properties prop;
    private String pathConfigMb;
    private String pathConfigussd;

    private BankInfo bank;
    private UssdAppInfo info;

    /**
     * Synchronized, so two threads starting at the same time cannot both construct and load the
     * config.
     */
    public static synchronized ConfigLoad getInstance(String path, boolean isUssd) {
        if (instance == null) {
            instance = new ConfigLoad(path, isUssd);
        }
        return instance;
    }

    /**
     * Public, so callers can bypass the singleton and get a separate loaded instance. The flag
     * picks which reader runs.
     */
    public ConfigLoad(String path, boolean isUssd) {
        if (!isUssd) {
            ConfigLoadMb(path);
        } else {
            ConfigLoadUssd(path);

        }

    }

    /**
     * Resets bank and info to new objects, then reads the file at the given path. On failure the
     * whole JVM exits with status 1 instead of returning.
     */
    public void ConfigLoadMb(String pathConfigMb) {
        log.info("begin read config connection with eBank");
        log.info("Read file :" + pathConfigMb);
        this.pathConfigMb = pathConfigMb;
        bank = new BankInfo();
        // In this mode info stays as freshly constructed; only bank is filled.
        info = new UssdAppInfo();
        if (!readConfig()) {
            log.error("read config for MB bank failed ==> stop system!");
            System.exit(1);
        } else {
            log.info("read config MB bank ok!");
        }
    }

    /**
     * Same steps as ConfigLoadMb, but it fills info instead of bank, and bank stays as freshly
     * constructed.
     */
    public void ConfigLoadUssd(String pathConfigussd) {
        this.pathConfigussd = pathConfigussd;
        bank = new BankInfo();
        info = new UssdAppInfo();
        if (!readConfigUssd()) {
            log.error("read config for ussd failed ==> stop system!");
            System.exit(1);
        } else {
            log.info("read config ussd ok!");
        }
    }

    public BankInfo getBank() {
        return bank;
    }

    /**
     * The instance is shared, so every later getBank caller sees the replacement.
     */
    public void setBank(BankInfo bank) {
        this.bank = bank;
    }

    /**
     * Returns false at the first required setting that is missing or bad. Settings already stored
     * in bank before that point are kept. The loaded Properties stay in prop for the life of the
     * instance.
     */
    private boolean readConfig() {
        if (this.pathConfigMb == null) {
            return false;
        }

        // A null path already returned false above; a missing file returns false here without
        // trying to open it.
        File fileConfig = new File(this.pathConfigMb);
        if (!fileConfig.exists()) {
            log.info("File config not found");
            return false;
        }

        // try-with-resources closes the stream even when load fails. Any read error is logged, and
        // the method returns false.
        try (FileInputStream in = new FileInputStream(fileConfig)) {

            prop = new Properties();
            prop.load(in);

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return false;
        }

        // key file used to decrypt the encrypted config values
        if (!FileUtils.FileExists(PATH_CONFIG_EN)) {
            System.err.println("File config " + PATH_CONFIG_EN + " not exists");
            return false;
        }

        // Set here, ahead of the decrypt calls below.
        PassTranformer.setKeyPath(PATH_CONFIG_EN);

        // getProperty falls back to an empty string, so after trim a missing key and a blank value
        // both count as empty.
        String temp = this.prop.getProperty(BankKey.IP, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.IP + " is empty");
            return false;
        }
        bank.setIp(temp);
        temp = null;

        temp = this.prop.getProperty(BankKey.PORT, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.PORT + " is empty");
            return false;
        }
        try {
            // A non-numeric port such as 80a makes parseInt throw, which fails the load. There is
            // no range check, so 0, negative values or 70000 are accepted.
            bank.setPort(Integer.parseInt(temp));
        } catch (Exception e) {
            log.error("error can't parse data  ", e);
            return false;
        }
        temp = null;

        // For the optional numbers, an empty value first sets the default and then still reaches
        // parseInt. parseInt of an empty string throws NumberFormatException, so the catch logs a
        // second error and sets the same default again. For example, 30000 is stored as it is,
        // while abc gives 40000.
        temp = this.prop.getProperty(BankKey.TIMEOUT, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.TIMEOUT + " is empty");
            log.warn("Config timeout is default 40000 minisecord");
            bank.setTimeout(40000);
        }
        try {
            bank.setTimeout(Integer.parseInt(temp));
        } catch (Exception e) {
            log.error("error can't parse data  ", e);
            log.warn("Config timeout is default 40000 minisecord");
            bank.setTimeout(40000);
        }
        temp = null;

        // Same pattern as the timeout: the value becomes 60 when it is empty or not numeric.
        temp = this.prop.getProperty(BankKey.SESSION_IDLE, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.SESSION_IDLE + " is empty");
            log.warn("Config SESSION_IDLE is default 60 second");
            bank.setSessionidle(60);
        }
        try {
            bank.setSessionidle(Integer.parseInt(temp));
        } catch (Exception e) {
            log.error("error can't parse data  ", e);
            log.warn("Config SESSION_IDLE is default 60 second");
            bank.setSessionidle(60);
        }
        temp = null;
        // Same pattern: the value becomes 3 when it is empty or not numeric.
        temp = this.prop.getProperty(BankKey.MAX_CONNECTION, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.MAX_CONNECTION + " is empty");
            log.warn("Config MAX_CONNECTION is default 3 second");
            bank.setMaxconnection(3);
        }
        try {
            bank.setMaxconnection(Integer.parseInt(temp));
        } catch (Exception e) {
            log.error("error can't parse data  ", e);
            log.warn("Config MAX_CONNECTION is default 3 second");
            bank.setMaxconnection(3);
        }
        temp = null;
        // Same pattern: the value becomes 9 when it is empty or not numeric.
        temp = this.prop.getProperty(BankKey.SECKEY, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.SECKEY + " is empty");
            log.warn("Config SECKEY is default 9 second");
            bank.setSeckey(9);
        }
        try {
            bank.setSeckey(Integer.parseInt(temp));
        } catch (Exception e) {
            log.error("error can't parse data  ", e);
            log.warn("Config SECKEY is default 9 second");
            bank.setSeckey(9);
        }
        temp = null;
        // The password and code are required and are stored only in decrypted form. A blank value,
        // or any exception from decrypt, fails the load.
        temp = this.prop.getProperty(BankKey.PASSWORD, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.PASSWORD + " is empty");
            return false;
        }
        try {
            bank.setPassword(PassTranformer.decrypt(temp));
        } catch (Exception e) {
            log.error(BankKey.PASSWORD + " decrypt failed", e);
            return false;
        }

        temp = null;
        temp = this.prop.getProperty(BankKey.USERCODE, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.USERCODE + " is empty");
            return false;
        }
        try {
            bank.setTelcocode(PassTranformer.decrypt(temp));
        } catch (Exception e) {
            log.error(BankKey.USERCODE + " decrypt failed", e);
            return false;
        }

        // Reached only when host, port, password and code are all present and valid. Each of the
        // four numeric settings ends with either a parsed value or its default.
        return true;
    }

    /**
     * Same checks, keys, order and defaults as readConfig, but every value goes into info and bank
     * is not touched.
     */
    private boolean readConfigUssd() {
        if (this.pathConfigussd == null) {
            return false;
        }

        File fileConfig = new File(this.pathConfigussd);
        if (!fileConfig.exists()) {
            log.info("File config not found");
            return false;
        }

        try (FileInputStream in = new FileInputStream(fileConfig)) {

            prop = new Properties();
            prop.load(in);

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return false;
        }

        // key file used to decrypt the encrypted config values
        if (!FileUtils.FileExists(PATH_CONFIG_EN)) {
            System.err.println("File config " + PATH_CONFIG_EN + " not exists");
            return false;
        }

        PassTranformer.setKeyPath(PATH_CONFIG_EN);

        String temp = this.prop.getProperty(BankKey.IP, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.IP + " is empty");
            return false;
        }
        info.setIp(temp);
        temp = null;

        temp = this.prop.getProperty(BankKey.PORT, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.PORT + " is empty");
            return false;
        }
        try {
            info.setPort(Integer.parseInt(temp));
        } catch (Exception e) {
            log.error("error can't parse data  ", e);
            return false;
        }
        temp = null;

        temp = this.prop.getProperty(BankKey.TIMEOUT, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.TIMEOUT + " is empty");
            log.warn("Config timeout is default 40000 minisecord");
            info.setTimeout(40000);
        }
        try {
            info.setTimeout(Integer.parseInt(temp));
        } catch (Exception e) {
            log.error("error can't parse data  ", e);
            log.warn("Config timeout is default 40000 minisecord");
            info.setTimeout(40000);
        }
        temp = null;

        temp = this.prop.getProperty(BankKey.SESSION_IDLE, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.SESSION_IDLE + " is empty");
            log.warn("Config SESSION_IDLE is default 60 second");
            info.setSessionidle(60);
        }
        try {
            info.setSessionidle(Integer.parseInt(temp));
        } catch (Exception e) {
            log.error("error can't parse data  ", e);
            log.warn("Config SESSION_IDLE is default 60 second");
            info.setSessionidle(60);
        }
        temp = null;
        temp = this.prop.getProperty(BankKey.MAX_CONNECTION, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.MAX_CONNECTION + " is empty");
            log.warn("Config MAX_CONNECTION is default 3 second");
            info.setMaxconnection(3);
        }
        try {
            info.setMaxconnection(Integer.parseInt(temp));
        } catch (Exception e) {
            log.error("error can't parse data  ", e);
            log.warn("Config MAX_CONNECTION is default 3 second");
            info.setMaxconnection(3);
        }
        temp = null;
        temp = this.prop.getProperty(BankKey.SECKEY, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.SECKEY + " is empty");
            log.warn("Config SECKEY is default 9 second");
            info.setSeckey(9);
        }
        try {
            info.setSeckey(Integer.parseInt(temp));
        } catch (Exception e) {
            log.error("error can't parse data  ", e);
            log.warn("Config SECKEY is default 9 second");
            info.setSeckey(9);
        }
        temp = null;
        temp = this.prop.getProperty(BankKey.PASSWORD, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.PASSWORD + " is empty");
            return false;
        }
        try {
            info.setPassword(PassTranformer.decrypt(temp));
        } catch (Exception e) {
            log.error(BankKey.PASSWORD + " decrypt failed", e);
            return false;
        }

        temp = null;
        temp = this.prop.getProperty(BankKey.USERCODE, "").trim();
        if (temp.isEmpty()) {
            log.error(BankKey.USERCODE + " is empty");
            return false;
        }
        try {
            info.setTelcocode(PassTranformer.decrypt(temp));
        } catch (Exception e) {
            log.error(BankKey.USERCODE + " decrypt failed", e);
            return false;
        }

        return true;
    }

    /**
     * In bank mode this is the unfilled object created by ConfigLoadMb.
     */
    public UssdAppInfo getInfo() {
        return info;
    }

    /**
     * The instance is shared, so every later getInfo caller sees the replacement.
     */
    public void setInfo(UssdAppInfo info) {
        this.info = info;
    }
}
