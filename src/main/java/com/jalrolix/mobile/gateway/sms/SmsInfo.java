/*
 * Plain holder of the SMS gateway's url, XML namespace, credentials and two sender aliases, filled
 * through setters and read back unchanged.
 */
package com.jalrolix.mobile.gateway.sms;

/**
 * SMS gateway settings read by SmsConfig under the SmsKey names; the password is decrypted.
 */
public class SmsInfo {

    /**
     * The url is stored as given, neither parsed nor checked.
     */
    private String url;
    private String xmlns;
    private String username;
    /**
     * Nothing here decrypts; the setter stores whatever string it is given.
     */
    private String password;
    /**
     * The two alias fields are independent, and this class does not choose between them.
     */
    private String aliasMetfone;
    private String aliasNotMetfone;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAliasMetfone() {
        return aliasMetfone;
    }

    public void setAliasMetfone(String aliasMetfone) {
        this.aliasMetfone = aliasMetfone;
    }

    public String getAliasNotMetfone() {
        return aliasNotMetfone;
    }

    public void setAliasNotMetfone(String aliasNotMetfone) {
        this.aliasNotMetfone = aliasNotMetfone;
    }
}
