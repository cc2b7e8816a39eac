package com.jalrolix.mobile.gateway.sms;

import java.util.Objects;

/**
 * One SMS: the number, the text and an optional regex the number must match to be queued. Two
 * SMS with the same number and text are equal, so SmsQueue keeps one.
 */
public class SmsObj {

    private final String msisdn;
    private final String message;
    private final String filter;

    public SmsObj(String msisdn, String message) {
        this(msisdn, message, null);
    }

    public SmsObj(String msisdn, String message, String filter) {
        this.msisdn = msisdn;
        this.message = message;
        this.filter = filter;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getMessage() {
        return message;
    }

    public String getFilter() {
        return filter;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SmsObj)) {
            return false;
        }
        SmsObj other = (SmsObj) obj;
        return Objects.equals(msisdn, other.msisdn) && Objects.equals(message, other.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(msisdn, message);
    }
}
