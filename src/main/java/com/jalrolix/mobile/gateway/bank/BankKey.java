/*
 * Property names that ConfigLoad looks up in both the bank and the USSD config files. USERCODE
 * names the entry that fills the telcocode setting after decryption.
 */
package com.jalrolix.mobile.gateway.bank;

public class BankKey {

    public static final String IP = "payapp.host";
    public static final String PORT = "payapp.port";
    public static final String TIMEOUT = "payapp.timeout";
    public static final String SESSION_IDLE = "payapp.sessionidle";
    public static final String MAX_CONNECTION = "payapp.maxconnection";
    public static final String SECKEY = "payapp.seckey";
    public static final String PASSWORD = "payapp.password";
    public static final String USERCODE = "payapp.telcocode";
}
