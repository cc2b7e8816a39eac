/*
 * Six-digit process codes naming request operations. Several names share a value, so a received
 * code alone cannot always tell which operation was meant.
 */
package com.jalrolix.mobile.gateway.msg;

public class ProcessCode {
	public static final String PING = "000000";
	public static final String CHECK_SUB = "002800";

	public static final String REGISTRATION_USE_CARD_OTP = "021003";
	public static final String REGISTRATION_USE_CARD = "040001";
	public static final String REGISTRATION_NO_CARD_OTP = "021002";
	public static final String REGISTRATION_NO_CARD = "020001";
	/**
	 * Same value as AGENT_TRANFER_CORE_CORE_OTP.
	 */
	public static final String AGENT_CASHIN_OTP = "642000";
	public static final String AGENT_CASHOUT_OTP = "653110";
	public static final String AGENT_CASHOUT = "653100";
	public static final String AGENT_CASHIN = "654000";
	public static final String AGENT_OTP_USSD = "009900";

	public static final String ADD_ACCOUNT_OTP = "021004";
	public static final String ADD_ACCOUNT = "041001";
	public static final String ADD_ACCOUNT_NO_CARD_OTP = "021005";
	public static final String ADD_ACCOUNT_NO_CARD = "021007";

	/**
	 * The report codes run from 600001 to 600005, next to the 600000 shared by CUS_CASHOUT_OTP and
	 * both non-money transfer OTP codes.
	 */
	public static final String REPORT_TRANS = "600001";
	public static final String REPORT_REG = "600002";
	public static final String REPORT_TRANSFER = "600003";

	public static final String REPORT_CASH_IN = "600004";
	public static final String REPORT_CASH_OUT = "600005";

	public static final String CHANGE_PIN = "002600";
	public static final String GET_HISTORY = "002500";

	public static final String GET_BALANCE = "002400";

	public static final String AGENT_REQUESTCASH = "654002";

	public static final String CUS_CASHOUT_OTP = "600000";
	public static final String CUS_CASHOUT = "652001";

	/**
	 * AGENT_BILLPM_OTP and AGENT_BILLPM equal AGENT_TOPUP_OTP and AGENT_TOPUP, which are 001600
	 * and 001500.
	 */
	public static final String AGENT_BILLPM_OTP = "001600";
	public static final String AGENT_BILLPM = "001500";

	public static final String CUS_REGIS_OTP = "021001";
	public static final String CUS_REGIS = "020002";

	public static final String AGENT_TOPUP_OTP = "001600";
	public static final String AGENT_TOPUP = "001500";

	/**
	 * The final code 640000 is unique, though its OTP code is not.
	 */
	public static final String AGENT_TRANFER_CORE_CORE_OTP = "642000";
	public static final String AGENT_TRANFER_CORE_CORE = "640000";

	/**
	 * This and AGENT_TRANFER_NON_MONEY_TO_NON_MONEY_OTP both equal CUS_CASHOUT_OTP, while their
	 * final codes 652000 and 656000 differ.
	 */
	public static final String AGENT_TRANFER_NON_MONEY_TO_CORE_OTP = "600000";
	public static final String AGENT_TRANFER_NON_MONEY_TO_CORE = "652000";

	public static final String AGENT_TRANFER_NON_MONEY_TO_NON_MONEY_OTP = "600000";
	public static final String AGENT_TRANFER_NON_MONEY_TO_NON_MONEY = "656000";

}
