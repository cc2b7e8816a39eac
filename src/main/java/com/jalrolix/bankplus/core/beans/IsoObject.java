/*
 * Wraps a jPOS ISOMsg so gateway code can read and write message fields by meaning instead of by
 * number. Each accessor looks up its field number in CoreFieldMap and calls the inherited
 * getString or set. Changing a number there moves every accessor that uses it. Apart from the
 * accessors, assignObject copies another message into this one, and isRequest, isResponse and
 * setResponseMTI read or step the third MTI digit. No state is kept beyond the inherited field
 * map.
 */
package com.jalrolix.bankplus.core.beans;

import com.jalrolix.mobile.gateway.connection.CoreFieldMap;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

/**
 * An ISO 8583 message with one accessor per CoreFieldMap field that the gateway reads or writes.
 * A null value unsets the field.
 */
public class IsoObject extends ISOMsg {

    /**
     * Copies the MTI and every field of msg.
     */
    public void assignObject(ISOMsg msg) throws ISOException {
        // Runs from 0 to getMaxField inclusive, so the highest present field is not missed. Field
        // 0, the MTI, is copied through set like any other field. Fields already on this message
        // that msg lacks are left as they are, so the result is a merge, not a replacement.
        for (int i = 0; i <= msg.getMaxField(); i++) {
            // Gaps in msg's bitmap are skipped, and values are copied as strings through
            // getString.
            if (msg.hasField(i)) {
                set(i, msg.getString(i));
            }
        }
    }

    /**
     * The third MTI digit tells a request (even: 0200, 0400, 0800) from its response (odd).
     */
    public boolean isRequest() throws ISOException {
        // Takes the third MTI character as a digit and tests its parity. For 0200 the digit is
        // '0', and 0 % 2 == 0, so it is a request. For 0410 the digit is '1', and 1 % 2 == 1, so
        // it is a response. The MTI must be set and hold at least three characters.
        return (getMTI().charAt(2) - '0') % 2 == 0;
    }

    /**
     * Exactly the negation of isRequest, so every MTI is one or the other. ConnectorTest waits on
     * this to see that a connector has answered a request.
     */
    public boolean isResponse() throws ISOException {
        return !isRequest();
    }

    /**
     * Turns a request MTI into its response MTI: 0400 becomes 0410.
     */
    public void setResponseMTI() throws ISOException {
        // The MTI is rebuilt from three pieces: the first two characters, the third raised by one,
        // and the rest unchanged.
        String mti = getMTI();
        // Adding one to the character code steps the digit: for 0200, '0' becomes '1' and the
        // result is 0210. Call it once, on a request. A second call turns 0210 into 0220, which
        // isRequest reads as a request again.
        setMTI(mti.substring(0, 2) + (char) (mti.charAt(2) + 1) + mti.substring(3));
    }

    /**
     * Write-only here, like several setters below. Read such a field back with getString and its
     * CoreFieldMap number.
     */
    public void setAccountName(String value) throws ISOException {
        set(CoreFieldMap.ACCOUNT_NAME.getFldNo(), value);
    }

    /**
     * Each getter returns the inherited getString of its field, which is null when the field is
     * not set.
     */
    public String getAccountNumber() {
        return getString(CoreFieldMap.ACCOUNT_NUMBER.getFldNo());
    }

    public void setAccountNumber(String value) throws ISOException {
        set(CoreFieldMap.ACCOUNT_NUMBER.getFldNo(), value);
    }

    public void setAccountType(String value) throws ISOException {
        set(CoreFieldMap.ACCOUNT_TYPE.getFldNo(), value);
    }

    public void setAgentCode(String value) throws ISOException {
        set(CoreFieldMap.AGENT_CODE.getFldNo(), value);
    }

    public void setAgentName(String value) throws ISOException {
        set(CoreFieldMap.AGENT_NAME.getFldNo(), value);
    }

    public void setBalance(String value) throws ISOException {
        set(CoreFieldMap.BALANCE.getFldNo(), value);
    }

    public String getBankBranch() {
        return getString(CoreFieldMap.BANK_BRANCH.getFldNo());
    }

    public void setBankBranch(String value) throws ISOException {
        set(CoreFieldMap.BANK_BRANCH.getFldNo(), value);
    }

    public String getBankCode() {
        return getString(CoreFieldMap.VIETTEL_BANK_CODE.getFldNo());
    }

    public void setBankCode(String value) throws ISOException {
        set(CoreFieldMap.VIETTEL_BANK_CODE.getFldNo(), value);
    }

    public void setBenBankName(String value) throws ISOException {
        set(CoreFieldMap.BEN_BANK_NAME.getFldNo(), value);
    }

    public String getBeneficiaryBankCode() {
        return getString(CoreFieldMap.BENEFICIARY_BANK_CODE.getFldNo());
    }

    public void setBeneficiaryBankCode(String value) throws ISOException {
        set(CoreFieldMap.BENEFICIARY_BANK_CODE.getFldNo(), value);
    }

    public String getBeneficiaryName() {
        return getString(CoreFieldMap.BENEFICIARY_NAME.getFldNo());
    }

    public void setBeneficiaryName(String value) throws ISOException {
        set(CoreFieldMap.BENEFICIARY_NAME.getFldNo(), value);
    }

    /**
     * Dates such as the birthday and the date of issue are plain strings, and no format is checked
     * here.
     */
    public String getBirthDay() {
        return getString(CoreFieldMap.BIRTHDAY.getFldNo());
    }

    public void setBirthDay(String value) throws ISOException {
        set(CoreFieldMap.BIRTHDAY.getFldNo(), value);
    }

    public void setCardNumber(String value) throws ISOException {
        set(CoreFieldMap.CARD_NUMBER.getFldNo(), value);
    }

    public void setCardReopenType(String value) throws ISOException {
        set(CoreFieldMap.CARD_REOPEN_TYPE.getFldNo(), value);
    }

    public String getCardSerialNumber() {
        return getString(CoreFieldMap.CARD_SERIAL_NUMBER.getFldNo());
    }

    public void setCardSerialNumber(String value) throws ISOException {
        set(CoreFieldMap.CARD_SERIAL_NUMBER.getFldNo(), value);
    }

    /**
     * Writes the TELCO_CODE field; the method name and the constant differ.
     */
    public void setClientId(String value) throws ISOException {
        set(CoreFieldMap.TELCO_CODE.getFldNo(), value);
    }

    public String getContentDescService() {
        return getString(CoreFieldMap.CONTENT_DESC_SERVICE.getFldNo());
    }

    public void setContentDescService(String value) throws ISOException {
        set(CoreFieldMap.CONTENT_DESC_SERVICE.getFldNo(), value);
    }

    public String getContentTrans() {
        return getString(CoreFieldMap.CONTENT_TRANS.getFldNo());
    }

    public void setContentTrans(String value) throws ISOException {
        set(CoreFieldMap.CONTENT_TRANS.getFldNo(), value);
    }

    public String getCreditAccountNumber() {
        return getString(CoreFieldMap.CREDIT_ACCOUNT_NUMBER.getFldNo());
    }

    public void setCreditAccountNumber(String value) throws ISOException {
        set(CoreFieldMap.CREDIT_ACCOUNT_NUMBER.getFldNo(), value);
    }

    public String getCurrencyCode() {
        return getString(CoreFieldMap.CURRENCY_CODE.getFldNo());
    }

    public void setCurrencyCode(String value) throws ISOException {
        set(CoreFieldMap.CURRENCY_CODE.getFldNo(), value);
    }

    public void setCustomerCodeVt(String value) throws ISOException {
        set(CoreFieldMap.CUSTOMER_CODE_VT.getFldNo(), value);
    }

    public String getCustomerGender() {
        return getString(CoreFieldMap.CUSTOMER_GENDER.getFldNo());
    }

    public void setCustomerGender(String value) throws ISOException {
        set(CoreFieldMap.CUSTOMER_GENDER.getFldNo(), value);
    }

    public void setCustomerLanguage(String value) throws ISOException {
        set(CoreFieldMap.CUSTOMER_LANGUAGE.getFldNo(), value);
    }

    public String getCustomerName() {
        return getString(CoreFieldMap.CUSTOMER_NAME.getFldNo());
    }

    public void setCustomerName(String value) throws ISOException {
        set(CoreFieldMap.CUSTOMER_NAME.getFldNo(), value);
    }

    public String getDateOfIssue() {
        return getString(CoreFieldMap.DATE_OF_ISSUE.getFldNo());
    }

    public void setDateOfIssue(String value) throws ISOException {
        set(CoreFieldMap.DATE_OF_ISSUE.getFldNo(), value);
    }

    public String getDiscountPercent() {
        return getString(CoreFieldMap.DISCOUNT_PERCENT.getFldNo());
    }

    public void setDiscountPercent(String value) throws ISOException {
        set(CoreFieldMap.DISCOUNT_PERCENT.getFldNo(), value);
    }

    public String getIdNumber() {
        return getString(CoreFieldMap.ID_NUMBER.getFldNo());
    }

    public void setIdNumber(String value) throws ISOException {
        set(CoreFieldMap.ID_NUMBER.getFldNo(), value);
    }

    public String getIdType() {
        return getString(CoreFieldMap.ID_TYPE.getFldNo());
    }

    public void setIdType(String value) throws ISOException {
        set(CoreFieldMap.ID_TYPE.getFldNo(), value);
    }

    public String getInterestAmount() {
        return getString(CoreFieldMap.INTEREST_AMOUNT.getFldNo());
    }

    public void setInterestAmount(String value) throws ISOException {
        set(CoreFieldMap.INTEREST_AMOUNT.getFldNo(), value);
    }

    public String getInterestType() {
        return getString(CoreFieldMap.INTEREST_TYPE.getFldNo());
    }

    public void setInterestType(String value) throws ISOException {
        set(CoreFieldMap.INTEREST_TYPE.getFldNo(), value);
    }

    /**
     * The MAC is written as given; nothing in this class computes or checks it.
     */
    public void setMAC(String value) throws ISOException {
        set(CoreFieldMap.MAC.getFldNo(), value);
    }

    public void setMiniStatementData(String value) throws ISOException {
        set(CoreFieldMap.MINI_STATEMENT_DATA.getFldNo(), value);
    }

    public String getMobileContact() {
        return getString(CoreFieldMap.MOBILE_CONTACT.getFldNo());
    }

    public void setMobileContact(String value) throws ISOException {
        set(CoreFieldMap.MOBILE_CONTACT.getFldNo(), value);
    }

    /**
     * MainTest sets the mobile number and expects Main.print to log it between colons.
     */
    public String getMobileNumber() {
        return getString(CoreFieldMap.MOBILE_NUMBER.getFldNo());
    }

    public void setMobileNumber(String value) throws ISOException {
        set(CoreFieldMap.MOBILE_NUMBER.getFldNo(), value);
    }

    public String getMobileNumberReceiver() {
        return getString(CoreFieldMap.MOBILE_NUMBER_RECEIVER.getFldNo());
    }

    public void setMobileNumberReceiver(String value) throws ISOException {
        set(CoreFieldMap.MOBILE_NUMBER_RECEIVER.getFldNo(), value);
    }

    /**
     * Getter and setter share the ORINGINAL_REQUEST_ID field.
     */
    public String getOringinalRequestId() {
        return getString(CoreFieldMap.ORINGINAL_REQUEST_ID.getFldNo());
    }

    public void setOringinalRequestId(String value) throws ISOException {
        set(CoreFieldMap.ORINGINAL_REQUEST_ID.getFldNo(), value);
    }

    public String getOtp() {
        return getString(CoreFieldMap.OTP.getFldNo());
    }

    public void setOtp(String value) throws ISOException {
        set(CoreFieldMap.OTP.getFldNo(), value);
    }

    /**
     * Writes the BANK_TRANS_ID field; there is no getter under the partner-request name.
     */
    public void setPartnerRequestId(String value) throws ISOException {
        set(CoreFieldMap.BANK_TRANS_ID.getFldNo(), value);
    }

    /**
     * Password and new password travel in their own fields. MainTest requires Main.print to keep
     * both values out of the log.
     */
    public String getPassword() {
        return getString(CoreFieldMap.PASSWORD.getFldNo());
    }

    public void setPassword(String value) throws ISOException {
        set(CoreFieldMap.PASSWORD.getFldNo(), value);
    }

    public String getPasswordNew() {
        return getString(CoreFieldMap.PASSWORD_NEW.getFldNo());
    }

    public void setPasswordNew(String value) throws ISOException {
        set(CoreFieldMap.PASSWORD_NEW.getFldNo(), value);
    }

    public String getPlaceOfIssue() {
        return getString(CoreFieldMap.PLACE_OF_ISSUE.getFldNo());
    }

    public void setPlaceOfIssue(String value) throws ISOException {
        set(CoreFieldMap.PLACE_OF_ISSUE.getFldNo(), value);
    }

    /**
     * Process code, province code and response code below are written only through setters in this
     * class.
     */
    public void setProcessCode(String value) throws ISOException {
        set(CoreFieldMap.PROCESS_CODE.getFldNo(), value);
    }

    public void setProvinceCode(String value) throws ISOException {
        set(CoreFieldMap.PROVINCE_CODE.getFldNo(), value);
    }

    /**
     * The request id is the key under which answers are looked up. BalanceInquiry and
     * ConnectorTest read it before sending and poll HashResponse with it, so it must be set before
     * the request is sent.
     */
    public String getReqId() {
        return getString(CoreFieldMap.VT_REQUEST_ID.getFldNo());
    }

    public void setReqId(String value) throws ISOException {
        set(CoreFieldMap.VT_REQUEST_ID.getFldNo(), value);
    }

    public void setResponseCode(String value) throws ISOException {
        set(CoreFieldMap.RESPONSE_CODE.getFldNo(), value);
    }

    public String getSavingDuration() {
        return getString(CoreFieldMap.SAVING_DURATION.getFldNo());
    }

    public void setSavingDuration(String value) throws ISOException {
        set(CoreFieldMap.SAVING_DURATION.getFldNo(), value);
    }

    public String getServiceCode() {
        return getString(CoreFieldMap.SERVICE_CODE.getFldNo());
    }

    public void setServiceCode(String value) throws ISOException {
        set(CoreFieldMap.SERVICE_CODE.getFldNo(), value);
    }

    public String getServiceIndicator() {
        return getString(CoreFieldMap.SERVICE_INDICATOR.getFldNo());
    }

    public void setServiceIndicator(String value) throws ISOException {
        set(CoreFieldMap.SERVICE_INDICATOR.getFldNo(), value);
    }

    public String getStatus() {
        return getString(CoreFieldMap.STATUS.getFldNo());
    }

    public void setStatus(String value) throws ISOException {
        set(CoreFieldMap.STATUS.getFldNo(), value);
    }

    /**
     * Amounts such as the transaction amount are kept as strings exactly as set; nothing here
     * parses or formats them.
     */
    public String getTransAmount() {
        return getString(CoreFieldMap.TRANS_AMOUNT.getFldNo());
    }

    public void setTransAmount(String value) throws ISOException {
        set(CoreFieldMap.TRANS_AMOUNT.getFldNo(), value);
    }

    /**
     * The remaining transaction, shop and staff setters have no matching getters.
     */
    public void setTransDate(String value) throws ISOException {
        set(CoreFieldMap.TRANS_DATE.getFldNo(), value);
    }

    public void setTransFee(String value) throws ISOException {
        set(CoreFieldMap.TRANS_FEE.getFldNo(), value);
    }

    public void setTransNumber(String value) throws ISOException {
        set(CoreFieldMap.TRANS_NUMBER.getFldNo(), value);
    }

    public void setTransType(String value) throws ISOException {
        set(CoreFieldMap.TRANS_TYPE.getFldNo(), value);
    }

    public void setVtShopCode(String value) throws ISOException {
        set(CoreFieldMap.VT_SHOP_CODE.getFldNo(), value);
    }

    public void setVtStaffCode(String value) throws ISOException {
        set(CoreFieldMap.VT_STAFF_CODE.getFldNo(), value);
    }
}
