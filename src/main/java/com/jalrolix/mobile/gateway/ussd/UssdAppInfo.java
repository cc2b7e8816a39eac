package com.jalrolix.mobile.gateway.ussd;

import com.jalrolix.mobile.gateway.bank.BankInfo;

/**
 * Connection settings of the USSD app, filled by ConfigLoad in USSD mode.
 */
public class UssdAppInfo extends BankInfo {
}
