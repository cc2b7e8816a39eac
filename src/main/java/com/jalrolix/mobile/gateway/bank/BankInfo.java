/*
 * Mutable holder for the bank connection settings that ConfigLoad fills from a properties file. It
 * carries the host, port, timing limits, connection count, an integer key setting, and the
 * decrypted password and code. Nothing is validated here, and int fields that were never set read
 * as 0.
 */
package com.jalrolix.mobile.gateway.bank;

public class BankInfo {

    private String ip;
    private int port;
    /**
     * ConfigLoad stores 40000 here when the config value is missing or not a number.
     */
    private int timeout;
    private int sessionidle;
    private int maxconnection;
    private int seckey;
    /**
     * Holds the decrypted value, not the text from the file.
     */
    private String password;
    /**
     * Filled from the decrypted payapp.telcocode entry.
     */
    private String telcocode;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getSessionidle() {
        return sessionidle;
    }

    public void setSessionidle(int sessionidle) {
        this.sessionidle = sessionidle;
    }

    public int getMaxconnection() {
        return maxconnection;
    }

    public void setMaxconnection(int maxconnection) {
        this.maxconnection = maxconnection;
    }

    public int getSeckey() {
        return seckey;
    }

    public void setSeckey(int seckey) {
        this.seckey = seckey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelcocode() {
        return telcocode;
    }

    public void setTelcocode(String telcocode) {
        this.telcocode = telcocode;
    }
}
