/*
 * Pads an amount string to two decimals, e.g. "125" to "125.00" and "12.5" to "12.50"; any other
 * form returns "".
 */
package com.jalrolix.mobile.gateway.codec;

public class MsgValidator {

  public static String getFormatTransAmount(String trans_amount) {
    String rs = "";
    
    if (trans_amount.matches("\\d{1,8}")) {
      rs = trans_amount + ".00";
    } else if (trans_amount.matches("\\d{1,6}+\\.\\d")) {
      rs = trans_amount + "0";
    } else if (trans_amount.matches("\\d{1,6}+\\.\\d{2}")) {
      rs = trans_amount;
    }
    
    return rs;
  }
}
