/*
 * Property names that readConfig looks up; each must hold a non-blank value or startup stops.
 */
package com.jalrolix.mobile.gateway.sms;

public class SmsKey {

	public static final String URL = "url";
	public static final String XMLNS = "xmlns";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String ALIAS_METFONE = "aliasMetfone";
	public static final String ALIAS_NOT_METFONE = "aliasNotMetfone";
	
}
