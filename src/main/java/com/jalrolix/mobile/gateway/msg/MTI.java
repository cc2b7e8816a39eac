/*
 * Message type values; DEFAULT and PING share 0400, so they cannot be told apart.
 */
package com.jalrolix.mobile.gateway.msg;

public class MTI {
	public static final String DEFAULT = "0400";
	public static final String PING = "0400";
	public static final String PING_USSD = "0810";
	public static final String OTP_USSD = "0200";
}
