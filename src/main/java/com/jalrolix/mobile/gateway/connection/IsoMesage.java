/*
 * Builds and signs the request messages the gateway sends as IsoObject instances, with one builder
 * method per operation. A typical builder creates a fresh IsoObject and sets its process code. It
 * then lets initIsoObject2PayApp stamp the client id, a new request id from genRequestId,
 * transaction type 2 and a yyyyMMddHHmmss timestamp, sets the MTI and the operation's fields, and
 * calls signMessage last. signMessage joins the present fields named in the static signList, adds
 * a fixed suffix, hashes the result with MD5 and stores the lowercase hex as the MAC. Builders log
 * any exception and return null instead of throwing.
 */
package com.jalrolix.mobile.gateway.connection;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.mobile.gateway.database.connection.Ws4Public;
import com.jalrolix.mobile.gateway.msg.MTI;
import com.jalrolix.mobile.gateway.msg.ProcessCode;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.jpos.iso.ISOException;

/**
 * Reached through getInstance as one shared object. It declares no instance fields, so every
 * builder's result depends only on its arguments, the static fields and the sequence value that
 * genRequestId reads.
 */
public class IsoMesage {

	private static final String ZERO = "0";
	/**
	 * ISO 4217 numeric code for the US dollar. Builders that take an int currency pick it when
	 * that argument is exactly 0.
	 */
	private static final String USD = "840";
	/**
	 * ISO 4217 numeric code for the Cambodian riel. Builders that take an int currency pick it for
	 * any non-zero argument, so 1, 2 and -1 all end up here.
	 */
	private static final String KHR = "116";

	private static Logger log = Logger.getLogger(IsoMesage.class.getSimpleName());

	/**
	 * Field numbers that getRawSignText feeds into the MAC. Membership alone decides inclusion and
	 * the field number decides the position, so adding or removing a number here changes the MAC
	 * of every message that carries that field.
	 */
	public static ArrayList<Integer> signList = new ArrayList<>(Arrays.asList(0, 3, 4, 5, 7, 32, 40, 44, 54, 55, 60, 62, 63, 100, 101, 102, 103, 123, 125));
	/**
	 * Set once by getInstance and never replaced afterwards.
	 */
	private static IsoMesage instance;
	private static SimpleDateFormat sdfBdCore = new SimpleDateFormat("ddMMyyyy");
	private static SimpleDateFormat sdfBdMobile = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Creates the instance on the first call and returns that same object afterwards. The
	 * synchronized modifier keeps two threads from both seeing null and each building their own
	 * instance.
	 */
	public static synchronized IsoMesage getInstance() {
		if (instance == null) {
			instance = new IsoMesage();
		}
		return instance;
	}

	/**
	 * Returns today's yyMMdd, then the literal 22, then a seven-digit sequence, which gives
	 * fifteen characters for any sequence of up to eight digits. For sequence 12345 the tail is
	 * 0012345. For 98765432 the first digit is dropped, which leaves 8765432. A sequence of nine
	 * or more digits is neither cut nor padded, so the id then grows past fifteen characters.
	 */
	public String genRequestId() {

		// A new formatter is made on each call. It formats the current time in the JVM's default
		// time zone, so the date part follows that zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		String id = sdf.format(Calendar.getInstance().getTime());

		id += "22";

		// The sequence comes from Ws4Public and is only turned into its decimal text here.
		// Whatever uniqueness the id has therefore rests on that source.
		String seq = String.valueOf(Ws4Public.getInstance().getSeq());
		// Only an exactly eight-digit value loses its leading digit, which keeps the tail at seven
		// characters after padding.
		if (seq.length() == 8) {
			seq = seq.substring(1, 8);
		}
		// Left-pads with zeros to seven characters. padLeft never shortens, so the earlier cut is
		// the only thing that limits the length.
		id += padLeft(seq, 7, '0');

		return id;
	}

	/**
	 * Pads text on the left with paddingChar up to totalWidth characters.
	 */
	public String padLeft(String text, int totalWidth, Character paddingChar){
		// A null text throws NullPointerException at the length check below. A null paddingChar
		// only throws if padding is actually needed.
		String strReturn = text;

		// Text already at or over totalWidth comes back unchanged, never truncated. For example,
		// 12345678 with width 7 stays eight characters long.
		if(text.length() < totalWidth){
			int numAdd = totalWidth - text.length();
			for(int i =0; i<numAdd; i++){
				// Prepends one pad character per pass. For text 42, width 5 and '0', the three
				// passes give 042, 0042 and then 00042.
				strReturn = paddingChar.toString() + strReturn;
			}
		}

		return strReturn;
	}

	/**
	 * Returns the same object with its MAC set. If none of the signList fields is present, it
	 * returns the object without a MAC. It returns null, after logging, if building the text or
	 * hashing throws. Any field set after this call is not covered by the MAC, so callers sign
	 * last.
	 */
	public IsoObject signMessage(IsoObject isoObj) {
		try {
			String rawtext = getRawSignText(isoObj);
			// An empty raw text means none of the signed fields is present. In that case no MAC is
			// attached, rather than a hash of the suffix alone.
			if (!"".equals(rawtext)) {
				// getBytes() with no argument uses the platform default charset. Non-ASCII field
				// values therefore hash to bytes that depend on that JVM setting.
				String md5text = iMD5(rawtext.getBytes());
				isoObj.setMAC(md5text);
			}
			return isoObj;
		} catch (Exception e) {
			log.error("", e);
			return null;
		}
	}

	/**
	 * Runs the whole array through Bouncy Castle's MD5Digest and returns 32 lowercase hex
	 * characters, because MD5 yields 16 bytes. An empty array still produces a digest, while a
	 * null array throws at data.length.
	 */
	public String iMD5(byte[] data) throws Exception {

		MD5Digest md5digest = new MD5Digest();
		md5digest.reset();
		md5digest.update(data, 0, data.length);
		int length = md5digest.getDigestSize();
		byte[] md5 = new byte[length];
		// doFinal writes the 16-byte result into md5 starting at offset 0 and leaves the digest
		// reset.
		md5digest.doFinal(md5, 0);
		return byteArrayToHexString(md5);
	}

	/**
	 * Turns each byte into two lowercase hex characters, high nibble first, so the bytes 0x0A and
	 * 0xF3 become 0af3. Null or empty input returns null rather than an empty string. iMD5 never
	 * passes such input, because its digest array always holds 16 bytes.
	 */
	public String byteArrayToHexString(byte[] byteValues) {
		if (byteValues != null && byteValues.length > 0) {
			final String entries[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
			byte singleChar = 0x00;
			StringBuffer out = new StringBuffer(byteValues.length * 2);

			for (int i = 0; i < byteValues.length; i++) {
				singleChar = (byte) (byteValues[i] & 0xf0);
				singleChar = (byte) (singleChar >>> 4);
				// The masked byte is widened to a sign-extended int before the unsigned shift. For
				// 0xA7, the mask gives 0xA0, the shift gives 0x0FFFFFFA, and the cast back gives
				// 0xFA, which is -6. This final 0x0f mask brings it to 10, which indexes 'a'.
				// Without the mask the array index would be negative.
				singleChar = (byte) (singleChar & 0x0f);
				out.append(entries[singleChar]);

				// A single mask is enough for the low nibble, because the result always lies
				// between 0 and 15.
				singleChar = (byte) (byteValues[i] & 0x0f);
				out.append(entries[singleChar]);
			}

			return new String(out);
		} else {
			return null;
		}
	}

	// Concatenates the signed fields (amount padded to 12 digits) followed by the shared secret
	public String getRawSignText(IsoObject isoObj) {
		// The text is assembled in ascending field number from 0 up to getMaxField, skipping
		// absent fields and fields not in signList. Its order therefore comes from field
		// numbering, not from the order in which a builder called its setters.
		String text = "";
		for (int i = 0; i <= isoObj.getMaxField(); i++) {
			// hasField is checked first, so getString only runs for fields that are present.
			if (isoObj.hasField(i) && signList.contains(i)) {

				if(i == CoreFieldMap.TRANS_AMOUNT.getFldNo()) {
					// The transaction amount gets two zeros appended and is then left-padded to
					// twelve characters. Amount 150 becomes 15000 and then 000000015000. A value
					// of eleven or more characters comes out longer than twelve, because padLeft
					// never truncates.
					text += padLeft(isoObj.getString(i) + "00", 12, '0');
				}
				else {
					// Every other signed field is appended as its string value with no separator,
					// so adjacent values run straight into each other.
					text += isoObj.getString(i);
				}
			}
		}
		// When no signed field is present the result is empty, and signMessage then leaves the MAC
		// unset. Otherwise a fixed literal suffix is appended to the joined values.
		if (text.length() > 0) {
			return text + "SIGN_SECRET_PLACEHOLDER";
		} else {
			return "";
		}
	}

	/**
	 * Stamps a new request id, transaction type 2 and the current timestamp on the object it is
	 * given, but sets no client id, unlike initIsoObject2PayApp. It returns that same object, or
	 * null after logging if a setter throws ISOException.
	 */
	public IsoObject initIsoObject2PayApp4Bill(IsoObject isoObj) {
		try {

			isoObj.setReqId(genRequestId());
			isoObj.setTransType("2");
			isoObj.setTransDate(getCurrentDateFullString());
			return isoObj;
		} catch (ISOException ex) {
			log.error("Error when initIsoObject2PayApp", ex);
			return null;
		}
	}

	/**
	 * Shared header for most builders: client id mobileapp, a request id, transaction type 2 and
	 * the timestamp. It sets no process code, MTI or currency, so each caller sets those itself.
	 * On ISOException it logs and returns null. The caller's next setter call on that null then
	 * throws into the caller's own catch, which also returns null.
	 */
	public IsoObject initIsoObject2PayApp(IsoObject isoObj) {
		try {

			isoObj.setClientId("mobileapp");
			isoObj.setReqId(genRequestId());
			isoObj.setTransType("2");
			isoObj.setTransDate(getCurrentDateFullString());
			return isoObj;
		} catch (ISOException ex) {
			log.error("Error when initIsoObject2PayApp", ex);
			return null;
		}
	}

	/**
	 * Builds a ping with process code 0400 and MTI.PING, stamped by the shared header and signed.
	 * It carries no account, amount or currency fields.
	 */
	public IsoObject getPingMessage() {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("0400");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.PING);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Builds a query about one subscriber with the default MTI. It carries only the caller's
	 * process code and the mobile number, with no currency, amount or PIN.
	 */
	public IsoObject getCheckStateSub(String msisdn, String ProcessCode) {
		try {

			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(msisdn);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}


	/**
	 * Builds an agent transfer. It carries the amount, the agent number as sender and the client
	 * number as receiver, the agent PIN as password, the bank code, the currency, the service
	 * indicator and the content. The clientSender value goes into the transaction-number field.
	 */
	public IsoObject agentSendNonMoenyToNonMoney(String ProcessCode,
												 String transactionAmount,
												 String agentPhoneNumber,
												 String clientPhoneNumber,
												 String agentPin,
												 String ViettelBankCode,
												 int CurrencyCode,
												 String serviceIndicator,
												 String clientSender,
												 String content,
												 boolean isNonOtp, String otp) {

		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transactionAmount);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setMobileNumberReceiver(clientPhoneNumber);
			isoObj.setPassword(agentPin);
			isoObj.setBankCode(ViettelBankCode);
			// CurrencyCode 0 selects USD and any other value selects KHR. Every builder here that
			// takes an int currency applies this same two-way rule.
			if (CurrencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setServiceIndicator(serviceIndicator);
			isoObj.setTransNumber(clientSender);
			isoObj.setContentDescService(content);
			// When isNonOtp is false the otp argument is never read, so the OTP field stays unset
			// and takes no part in the MAC.
			if (isNonOtp) {
				isoObj.setOtp(otp);
			}

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentTopup", e);
			return null;
		}
	}

	/**
	 * Sets the same fields as agentSendNonMoenyToNonMoney except the transaction-number field, and
	 * sets the content before the currency. Setter order does not affect the MAC, which follows
	 * field numbers.
	 */
	public IsoObject agentSendNonMoneyToCore(String ProcessCode,
											 String transactionAmount,
											 String agentPhoneNumber,
											 String clientPhoneNumber,
											 String agentPin,
											 String ViettelBankCode,
											 String content,
											 int CurrencyCode,
											 String serviceIndicator,
											 boolean isNonOtp, String otp) {

		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transactionAmount);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setMobileNumberReceiver(clientPhoneNumber);
			isoObj.setPassword(agentPin);
			isoObj.setBankCode(ViettelBankCode);
			isoObj.setContentDescService(content);
			if (CurrencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setServiceIndicator(serviceIndicator);
			if (isNonOtp) {
				isoObj.setOtp(otp);
			}
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentTopup", e);
			return null;
		}
	}

	/**
	 * Adds a beneficiary bank code to the transfer fields. When isNonOtp is true, both the OTP and
	 * the beneficiary bank name from BeneficaryName are attached. When it is false, neither is.
	 */
	public IsoObject agentSendMoneyCoreCore(String ProcessCode,
											String transactionAmount,
											String agentPhoneNumber,
											String clientPhoneNumber,
											String agentPin,
											String ViettelBankCode,
											String beneficiaryBankCode,
											String content,
											int CurrencyCode,
											String serviceIndicator,
											boolean isNonOtp, String otp, String BeneficaryName) {

		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transactionAmount);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setMobileNumberReceiver(clientPhoneNumber);
			isoObj.setPassword(agentPin);
			isoObj.setBankCode(ViettelBankCode);
			isoObj.setBeneficiaryBankCode(beneficiaryBankCode);
			isoObj.setContentDescService(content);
			if (CurrencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setServiceIndicator(serviceIndicator);
			if (isNonOtp) {
				isoObj.setOtp(otp);
				isoObj.setBenBankName(BeneficaryName);
			}
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentTopup", e);
			return null;
		}
	}

	/**
	 * Builds a bill payment with the amount, the payer number, accountReceiver in the
	 * customer-code field, the PIN as password, the bank code and the currency. The OTP is added
	 * only when isNonOtp is true. The service indicator is set in every case.
	 */
	public IsoObject billPayment(String processCode, String telcoCode,
			String transAmount, String MobileNum, String agentpin,
			boolean isNonOtp, String vietBankCode, int currencyCode,
			String svIndicator, String otpCode, String accountReceiver) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transAmount);
			isoObj.setMobileNumber(MobileNum);
			isoObj.setCustomerCodeVt(accountReceiver);
			isoObj.setPassword(agentpin);
			isoObj.setBankCode(vietBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			if (isNonOtp) {
				isoObj.setOtp(otpCode);
			}
			isoObj.setServiceIndicator(svIndicator);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when billPayment", e);
			return null;
		}
	}

	/**
	 * Builds a top-up sent by an agent. typeOfSub goes into the service indicator and
	 * msisdnReceiverMoney into the customer-code field. The OTP is included only when isNonOtp is
	 * true.
	 */
	public IsoObject agentTopup(String ProcessCode, String transactionAmount,
			String agentPhoneNumber, String agentPin, String ViettelBankCode,
			int CurrencyCode, String typeOfSub, String msisdnReceiverMoney,
			boolean isNonOtp, String otpCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transactionAmount);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setPassword(agentPin);
			isoObj.setBankCode(ViettelBankCode);
			if (CurrencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			if (isNonOtp) {
				isoObj.setOtp(otpCode);
			}
			isoObj.setServiceIndicator(typeOfSub);
			isoObj.setCustomerCodeVt(msisdnReceiverMoney);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentTopup", e);
			return null;
		}
	}

	/**
	 * Builds an agent-led registration. It sets the location, shop and staff codes, birthday,
	 * currency and customer name. The agent number is the sender and the customer number the
	 * receiver, with the agent PIN in the new-password field. It also sets the account number,
	 * gender, id type, idNo, bank code, and agent code and name.
	 */
	public IsoObject registerAgentCardNotOtp(String ProcessCode,
			String provinceCode, String accountType, String vtShopCode,
			String vtStaffCode, String birthDay, int CurrencyCode,
			String customerName, String AgentPhoneNumber,
			String custumerPhoneNumber, String pinCodeAgent,
			String accountAgentNumber, int sex, int idType,
			String identifiedNumber, String viettelBankCode,
			boolean isUseCard, String cardNumber, String agentCode, String agentName, String idNo) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProvinceCode(provinceCode);
			isoObj.setAccountType(accountType);
			isoObj.setVtShopCode(vtShopCode);
			isoObj.setVtStaffCode(vtStaffCode);
			isoObj.setBirthDay(birthDay);
			if (CurrencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setCustomerName(customerName);
			isoObj.setMobileNumber(AgentPhoneNumber);
			isoObj.setPasswordNew(pinCodeAgent);
			isoObj.setMobileNumberReceiver(custumerPhoneNumber);
			isoObj.setAccountNumber(accountAgentNumber);
			// Gender collapses to two codes: sex 0 sends 0, and any other value, such as 1 or 2,
			// sends 1.
			if (sex == 0) {
				isoObj.setCustomerGender("0");
			} else {
				isoObj.setCustomerGender("1");
			}
			isoObj.setIdNumber(idNo);
			isoObj.setIdType(String.valueOf(idType));
			// The card number is attached only when isUseCard is true. Otherwise cardNumber is
			// ignored, even if it is non-null.
			if (isUseCard) {
				isoObj.setCardNumber(cardNumber);
			}
			isoObj.setBankCode(viettelBankCode);
			isoObj.setAgentCode(agentCode);
			isoObj.setAgentName(agentName);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getVirtualFmcRegOnlineInfoMessageByAgent", e);
			return null;
		}
	}

	/**
	 * Customer self-registration. The customer's number is the only mobile number, and no PIN,
	 * account number or card is set. The OTP is attached only when isOtp is true, and gender
	 * follows the same 0-or-1 collapse as the agent variants.
	 */
	public IsoObject registerCusCard(String ProcessCode,
			String provinceCode, String accountType, String vtShopCode,
			String vtStaffCode, String birthDay, int CurrencyCode,
			String customerName,
			String custumerPhoneNumber, int sex, int idType,
			String viettelBankCode, boolean isOtp, String Otp, String idNo) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProvinceCode(provinceCode);
			isoObj.setAccountType(accountType);
			isoObj.setVtShopCode(vtShopCode);
			isoObj.setVtStaffCode(vtStaffCode);
			isoObj.setBirthDay(birthDay);
			if (CurrencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setCustomerName(customerName);
			isoObj.setMobileNumber(custumerPhoneNumber);
			if (sex == 0) {
				isoObj.setCustomerGender("0");
			} else {
				isoObj.setCustomerGender("1");
			}
			isoObj.setIdNumber(idNo);
			isoObj.setIdType(String.valueOf(idType));
			if(isOtp) {
				isoObj.setOtp(Otp);
			}
			isoObj.setBankCode(viettelBankCode);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getVirtualFmcRegOnlineInfoMessageByAgent", e);
			return null;
		}
	}

	/**
	 * Sets the same fields as registerAgentCardNotOtp, including the conditional card number and
	 * the gender collapse, except that no agent code or agent name is set.
	 */
	public IsoObject registerAgentCard(String ProcessCode,
			String provinceCode, String accountType, String vtShopCode,
			String vtStaffCode, String birthDay, int CurrencyCode,
			String customerName, String AgentPhoneNumber,
			String custumerPhoneNumber, String pinCodeAgent,
			String accountAgentNumber, int sex, int idType,
			String identifiedNumber, String viettelBankCode,
			boolean isUseCard, String cardNumber, String idNo) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProvinceCode(provinceCode);
			isoObj.setAccountType(accountType);
			isoObj.setVtShopCode(vtShopCode);
			isoObj.setVtStaffCode(vtStaffCode);
			isoObj.setBirthDay(birthDay);
			if (CurrencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setCustomerName(customerName);
			isoObj.setMobileNumber(AgentPhoneNumber);
			isoObj.setPasswordNew(pinCodeAgent);
			isoObj.setMobileNumberReceiver(custumerPhoneNumber);
			isoObj.setAccountNumber(accountAgentNumber);
			if (sex == 0) {
				isoObj.setCustomerGender("0");
			} else {
				isoObj.setCustomerGender("1");
			}
			isoObj.setIdNumber(idNo);
			isoObj.setIdType(String.valueOf(idType));
			if (isUseCard) {
				isoObj.setCardNumber(cardNumber);
			}
			isoObj.setBankCode(viettelBankCode);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getVirtualFmcRegOnlineInfoMessageByAgent", e);
			return null;
		}
	}

	/**
	 * Writes the header by hand instead of calling initIsoObject2PayApp, using the same client id,
	 * request id, type 2 and timestamp, so a change to that helper does not reach this method.
	 * Location, shop and staff codes are the literal mobileapp, the bank code is FMC and the
	 * account type is 0. The currency arrives as a string and is passed through without the int
	 * mapping.
	 */
	public IsoObject getAddAccountCardOtp(String processCode, String agentPin,
			String agentMsisdn, String custMsisdn, String idNo,
			String cardNo, String currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProcessCode(processCode);
			isoObj.setClientId("mobileapp");
			isoObj.setReqId(genRequestId());
			isoObj.setTransType("2");
			isoObj.setTransDate(getCurrentDateFullString());
			isoObj.setPasswordNew(agentPin);

			isoObj.setProvinceCode("mobileapp");
			isoObj.setBankCode("FMC");
			isoObj.setAccountType("0");
			isoObj.setVtShopCode("mobileapp");
			isoObj.setVtStaffCode("mobileapp");
			isoObj.setMobileNumber(agentMsisdn);
			isoObj.setMobileNumberReceiver(custMsisdn);
			isoObj.setIdNumber(idNo);

			// The card number fills both the card field and the account-number field.
			isoObj.setCardNumber(cardNo);
			isoObj.setAccountNumber(cardNo);
			isoObj.setCurrencyCode(currencyCode);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getAddAccountCardOtp", e);
			return null;
		}
	}

	/**
	 * Uses the same hand-written header as getAddAccountCardOtp. The PIN goes into the password
	 * field rather than the new-password field. Birthday, name, gender and id type are added
	 * exactly as the caller's strings, without the 0-or-1 gender collapse, and the card number
	 * again fills both card and account fields.
	 */
	public IsoObject getAddAccountCard(String processCode, String cardNo,
			String birthDay, String currencyCode, String customerName,
			String agentNumber, String custNumber, String pinCode,
			String custGender, String idType, String idNo) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setCardNumber(cardNo);
			isoObj.setProcessCode(processCode);
			isoObj.setTransDate(getCurrentDateFullString());
			isoObj.setProvinceCode("mobileapp");
			isoObj.setClientId("mobileapp");
			isoObj.setAccountType("0");
			isoObj.setVtShopCode("mobileapp");
			isoObj.setVtStaffCode("mobileapp");
			isoObj.setBirthDay(birthDay);
			isoObj.setCurrencyCode(currencyCode);
			isoObj.setReqId(genRequestId());
			isoObj.setCustomerName(customerName);
			isoObj.setMobileNumber(agentNumber);
			isoObj.setMobileNumberReceiver(custNumber);
			isoObj.setPassword(pinCode);
			isoObj.setAccountNumber(cardNo);
			isoObj.setCustomerGender(custGender);
			isoObj.setIdType(idType);
			isoObj.setIdNumber(idNo);
			isoObj.setBankCode("FMC");
			isoObj.setTransType("2");
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getAddAccountCard", e);
			return null;
		}
	}

	/**
	 * Card-free variant of getAddAccountCardOtp. It has the same hand-written header and fixed
	 * codes and puts the agent PIN in the new-password field, but sets no card or account number.
	 */
	public IsoObject getAddAccountNonCardOtp(String processCode,
			String agentPin, String agentMsisdn, String custMsisdn,
			String idNo, String currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProcessCode(processCode);
			isoObj.setClientId("mobileapp");
			isoObj.setReqId(genRequestId());
			isoObj.setTransType("2");
			isoObj.setTransDate(getCurrentDateFullString());
			isoObj.setPasswordNew(agentPin);

			isoObj.setProvinceCode("mobileapp");
			isoObj.setBankCode("FMC");
			isoObj.setAccountType("0");
			isoObj.setVtShopCode("mobileapp");
			isoObj.setVtStaffCode("mobileapp");
			isoObj.setMobileNumber(agentMsisdn);
			isoObj.setMobileNumberReceiver(custMsisdn);
			isoObj.setIdNumber(idNo);
			isoObj.setCurrencyCode(currencyCode);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getAddAccountNonCardOtp", e);
			return null;
		}
	}

	/**
	 * Sets the same fields as getAddAccountNonCardOtp, with the agent PIN placed later in the
	 * sequence. getRawSignText walks field numbers, so this reordering does not change the MAC.
	 */
	public IsoObject getAddAccountNonCard(String processCode, String agentPin,
			String agentMsisdn, String custMsisdn, String idNo,
			String currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProcessCode(processCode);
			isoObj.setClientId("mobileapp");
			isoObj.setReqId(genRequestId());
			isoObj.setTransType("2");
			isoObj.setTransDate(getCurrentDateFullString());

			isoObj.setProvinceCode("mobileapp");
			isoObj.setBankCode("FMC");
			isoObj.setAccountType("0");
			isoObj.setVtShopCode("mobileapp");
			isoObj.setVtStaffCode("mobileapp");
			isoObj.setMobileNumber(agentMsisdn);
			isoObj.setMobileNumberReceiver(custMsisdn);
			isoObj.setPasswordNew(agentPin);
			isoObj.setIdNumber(idNo);
			isoObj.setCurrencyCode(currencyCode);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getAddAccountNonCard", e);
			return null;
		}
	}

	/**
	 * Builds a cash-out for a customer with the amount, the agent and customer numbers,
	 * privateNumber as password, the bank code, the service indicator and the currency. The OTP is
	 * added only when isOtp is true, and the beneficiary name is set in every case.
	 */
	public IsoObject customerCashout(String ProcessCode,
			String transactionAmount, String agentPhoneNumber,
			String mobileCustumer, String privateNumber,
			String viettelBankCode, int currencyCode, boolean isOtp,
			String beneficiaryName, String svIndicator, String otp) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transactionAmount);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setMobileNumberReceiver(mobileCustumer);
			isoObj.setPassword(privateNumber);
			isoObj.setBankCode(viettelBankCode);
			isoObj.setServiceIndicator(svIndicator);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			if (isOtp) {
				isoObj.setOtp(otp);
			}
			isoObj.setBeneficiaryName(beneficiaryName);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Here privateNumber goes into the new-password field, unlike customerCashout. No OTP field is
	 * ever set. When isOtp is false, the customer name, beneficiary name, original request id and
	 * transaction number are added. When it is true, none of them is sent.
	 */
	public IsoObject agentCashout(String ProcessCode,
			String transactionAmount, String agentPhoneNumber,
			String mobileCustumer, String privateNumber,
			String viettelBankCode, int currencyCode, boolean isOtp,
			String custumerName, String beneficiaryName,
			String OriginalRequestId, String transNumber) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transactionAmount);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setMobileNumberReceiver(mobileCustumer);
			isoObj.setPasswordNew(privateNumber);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			if (!isOtp) {
				isoObj.setCustomerName(custumerName);
				isoObj.setBeneficiaryName(beneficiaryName);
				isoObj.setOringinalRequestId(OriginalRequestId);
				isoObj.setTransNumber(transNumber);
			}
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Builds a cash-in from the agent to a customer, including a beneficiary bank code. The
	 * service indicator is always sent, and the OTP only when isOTP is true.
	 */
	public IsoObject agentCashIn(String ProcessCode, String amout,
			String agentPhoneNumber, String mobileCustumer, String password,
			String viettelBankCode, String beneficiaryBankCode,
			int currencyCode, String serviceIndicator, boolean isOTP,
			String otp) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amout);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setMobileNumberReceiver(mobileCustumer);
			isoObj.setPassword(password);
			isoObj.setBankCode(viettelBankCode);
			isoObj.setBeneficiaryBankCode(beneficiaryBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setServiceIndicator(serviceIndicator);
			if (isOTP) {
				isoObj.setOtp(otp);
			}
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Builds a lookup of nearby agents. It carries no amount or PIN; the agent number, bank code
	 * and currency identify the caller, and the coordinates travel in the content field.
	 */
	public IsoObject getNearestAgent(String ProcessCode,
			String agentPhoneNumber, String viettelBankCode, int currencyCode,
			String longtidute, String latidute, boolean isOTP, String otp) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			if (isOTP) {
				isoObj.setOtp(otp);
			}
			// Joins longitude first and latitude second with a semicolon, so 1.5 and 2.5 become
			// 1.5;2.5. A null argument shows up as the text null.
			isoObj.setContentDescService(longtidute + ";" + latidute);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getNearestAgent", e);
			return null;
		}
	}

	/**
	 * isOTP selects between two field sets. With it, the OTP, beneficiary number and beneficiary
	 * name are sent and the service indicator is left out. Without it, only the service indicator
	 * is added.
	 */
	public IsoObject agentRequestCash(String ProcessCode, String amout,
			String agentPhoneNumber, String password, String viettelBankCode,
			String beneficiaryBankCode, int currencyCode,
			String serviceIndicator, boolean isOTP, String otp,
			String benMsisdn, String benName) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amout);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setPassword(password);
			isoObj.setBankCode(viettelBankCode);
			isoObj.setBeneficiaryBankCode(beneficiaryBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			if (isOTP) {
				isoObj.setOtp(otp);
				isoObj.setMobileNumberReceiver(benMsisdn);
				isoObj.setBeneficiaryName(benName);
			} else {
				isoObj.setServiceIndicator(serviceIndicator);
			}
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Does not call the shared header, so this ping carries a request id and timestamp but no
	 * client id or transaction type. The process code and MTI come from the ProcessCode and MTI
	 * constants.
	 */
	public IsoObject pingUssdApp() {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode.PING);
			isoObj.setReqId(genRequestId());
			isoObj.setMTI(MTI.PING_USSD);
			isoObj.setTransDate(getCurrentDateFullString());
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Runs the shared header, then replaces its transaction type 2 with the 3 held in the local
	 * OTP variable. This only works because the header runs first: calling it afterwards would
	 * reset the type to 2. The OTP field is fixed at 1, the language at KH, and contentDescService
	 * supplies the message text.
	 */
	public IsoObject sendOTP(String msisdn, String contentDescService) {
		try {
			String OTP = "3";
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode.AGENT_OTP_USSD);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.OTP_USSD);
			isoObj.setMobileNumber(msisdn);
			isoObj.setTransType(OTP);
			isoObj.setContentDescService(contentDescService);
			isoObj.setOtp("1");
			isoObj.setCustomerLanguage("KH");
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Uses the hand-written header with client id mobileapp and type 2, the FMC bank code and the
	 * currency string as given. The report criteria travel in the content field, and no PIN is
	 * sent.
	 */
	public IsoObject getAgentReport(String processCode, String currencyCode,
			String agentNumber, String contentDesc) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProcessCode(processCode);
			isoObj.setTransDate(getCurrentDateFullString());
			isoObj.setClientId("mobileapp");
			isoObj.setReqId(genRequestId());
			isoObj.setMobileNumber(agentNumber);
			isoObj.setBankCode("FMC");
			isoObj.setCurrencyCode(currencyCode);
			isoObj.setTransType("2");
			isoObj.setContentDescService(contentDesc);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getAgentReport", e);
			return null;
		}
	}

	/**
	 * Puts the current PIN in the password field and the new PIN in the new-password field, with
	 * the same hand-written header and FMC bank code as getAgentReport.
	 */
	public IsoObject getAgentChangePin(String processCode,
			String currencyCode, String agentNumber, String pinCode,
			String newPinCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProcessCode(processCode);
			isoObj.setTransDate(getCurrentDateFullString());
			isoObj.setClientId("mobileapp");
			isoObj.setReqId(genRequestId());
			isoObj.setMobileNumber(agentNumber);
			isoObj.setBankCode("FMC");
			isoObj.setCurrencyCode(currencyCode);
			isoObj.setTransType("2");
			isoObj.setPassword(pinCode);
			isoObj.setPasswordNew(newPinCode);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getAgentChangePin", e);
			return null;
		}
	}

	/**
	 * Sets the same fields as getAgentGetBalance. Which operation runs depends only on the
	 * processCode the caller passes.
	 */
	public IsoObject getAgentGetHis(String processCode, String currencyCode,
			String agentNumber, String pinCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProcessCode(processCode);
			isoObj.setTransDate(getCurrentDateFullString());
			isoObj.setClientId("mobileapp");
			isoObj.setReqId(genRequestId());
			isoObj.setMobileNumber(agentNumber);
			isoObj.setBankCode("FMC");
			isoObj.setCurrencyCode(currencyCode);
			isoObj.setTransType("2");
			isoObj.setPassword(pinCode);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getAgentGetHis", e);
			return null;
		}
	}

	/**
	 * Builds a balance query with the agent number, the FMC bank code, the currency string and the
	 * PIN. The hand-written header replaces initIsoObject2PayApp.
	 */
	public IsoObject getAgentGetBalance(String processCode,
			String currencyCode, String agentNumber, String pinCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProcessCode(processCode);
			isoObj.setTransDate(getCurrentDateFullString());
			isoObj.setClientId("mobileapp");
			isoObj.setReqId(genRequestId());
			isoObj.setMobileNumber(agentNumber);
			isoObj.setBankCode("FMC");
			isoObj.setCurrencyCode(currencyCode);
			isoObj.setTransType("2");
			isoObj.setPassword(pinCode);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getAgentGetBalance", e);
			return null;
		}
	}

	/**
	 * Builds an inquiry before a service payment. It sends serviceCode and puts paymentCode in the
	 * customer-code field, with no amount, PIN or OTP.
	 */
	public IsoObject getDebit(String ProcessCode, String agentPhoneNumber,
			String viettelBankCode, int currencyCode, String serviceCode, String paymentCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setServiceCode(serviceCode);
			isoObj.setCustomerCodeVt(paymentCode);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * First step of a service payment. It adds the amount, mini-statement data, service indicator,
	 * content and receiver number to the getDebit fields, but still sends no PIN or OTP.
	 */
	public IsoObject servicePaymentOtp(String ProcessCode, String agentPhoneNumber,
			String viettelBankCode, int currencyCode, String serviceCode, String paymentCode,
			String miniData, String contentDesc, String serviceIndicator, String mobileNumberReceiver, String amount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			isoObj.setTransAmount(amount);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setServiceCode(serviceCode);
			isoObj.setCustomerCodeVt(paymentCode);
			isoObj.setMiniStatementData(miniData);
			isoObj.setServiceIndicator(serviceIndicator);
			isoObj.setContentDescService(contentDesc);
			isoObj.setMobileNumberReceiver(mobileNumberReceiver);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Confirming step of a service payment. It sends the same fields as servicePaymentOtp plus the
	 * OTP, the fee and the PIN, and sets the amount last. The OTP is always set here, even when
	 * null is passed.
	 */
	public IsoObject servicePayment(String ProcessCode, String agentPhoneNumber,
			String viettelBankCode, int currencyCode, String serviceCode, String paymentCode,
			String miniData, String contentDesc, String serviceIndicator, String mobileNumberReceiver,
			String otp, String transFee, String pin, String transAmount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setServiceCode(serviceCode);
			isoObj.setCustomerCodeVt(paymentCode);
			isoObj.setMiniStatementData(miniData);
			isoObj.setServiceIndicator(serviceIndicator);
			isoObj.setContentDescService(contentDesc);
			isoObj.setMobileNumberReceiver(mobileNumberReceiver);
			isoObj.setOtp(otp);
			isoObj.setTransFee(transFee);
			isoObj.setPassword(pin);
			isoObj.setTransAmount(transAmount);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Sets the same fields as servicePayment, and in addition takes a customer number and an
	 * invoice number out of miniData. These go into the content-trans and partner-request-id
	 * fields.
	 */
	public IsoObject servicePaymentPPWSA(String ProcessCode, String agentPhoneNumber,
			String viettelBankCode, int currencyCode, String serviceCode, String paymentCode,
			String miniData, String contentDesc, String serviceIndicator, String mobileNumberReceiver,
			String otp, String transFee, String pin, String transAmount) {
		try {

			String cusNo = "";
			String invoiceNo = "";

			// Parsing applies only when miniData contains ppwsa in any letter case. It needs at
			// least five semicolon-separated parts, and the fifth must split into exactly two
			// pieces on #. For example, PPWSA;x;y;z;C01#INV9 yields C01 and INV9.
			if(miniData != null && miniData.toLowerCase().contains("ppwsa")) {
				String[] tmps = miniData.split(";");
				if(tmps.length >= 5) {
					tmps = tmps[4].split("#");
					if(tmps.length == 2) {
						cusNo = tmps[0];
						invoiceNo = tmps[1];
					}
				}
			}

			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setServiceCode(serviceCode);
			isoObj.setCustomerCodeVt(paymentCode);
			isoObj.setMiniStatementData(miniData);
			isoObj.setServiceIndicator(serviceIndicator);
			isoObj.setContentDescService(contentDesc);
			isoObj.setMobileNumberReceiver(mobileNumberReceiver);
			isoObj.setOtp(otp);
			isoObj.setTransFee(transFee);
			isoObj.setPassword(pin);
			isoObj.setTransAmount(transAmount);

			// Both setters run even when the parse did not match. In that case they receive the
			// initial empty strings.
			isoObj.setPartnerRequestId(invoiceNo);

			isoObj.setContentTrans(cusNo);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Overload of servicePayment with one extra argument. contentDescTran is written to the
	 * content-trans field after all the other fields.
	 */
	public IsoObject servicePayment(String ProcessCode, String agentPhoneNumber,
			String viettelBankCode, int currencyCode, String serviceCode, String paymentCode,
			String miniData, String contentDesc, String serviceIndicator, String mobileNumberReceiver,
			String otp, String transFee, String pin, String transAmount, String contentDescTran) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setServiceCode(serviceCode);
			isoObj.setCustomerCodeVt(paymentCode);
			isoObj.setMiniStatementData(miniData);
			isoObj.setServiceIndicator(serviceIndicator);
			isoObj.setContentDescService(contentDesc);
			isoObj.setMobileNumberReceiver(mobileNumberReceiver);
			isoObj.setOtp(otp);
			isoObj.setTransFee(transFee);
			isoObj.setPassword(pin);
			isoObj.setTransAmount(transAmount);

			isoObj.setContentTrans(contentDescTran);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Builds an overseas code check. The PIN goes into the password field, the code into the
	 * new-password field, and the amount is passed on exactly as given.
	 */
	public IsoObject checkCodeOversea(String ProcessCode, String agentPhoneNumber,
			String viettelBankCode, int currencyCode, String code, String pin, String amount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setPassword(pin);
			isoObj.setPasswordNew(code);
			isoObj.setTransAmount(amount);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Sets the same fields as checkCodeOversea but without any amount.
	 */
	public IsoObject OverseaPaymentOtp(String ProcessCode, String agentPhoneNumber,
			String viettelBankCode, int currencyCode, String code, String pin) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setPassword(pin);
			isoObj.setPasswordNew(code);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Final overseas payment step. The amount is reformatted according to the chosen currency, and
	 * contentDesc is added.
	 */
	public IsoObject OverseaPayment(String ProcessCode, String agentPhoneNumber,
			String viettelBankCode, int currencyCode, String code, String pin, String amount, String contentDesc) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setPassword(pin);
			isoObj.setPasswordNew(code);

			log.info("XXXXkieuhoi:" + amount);

			// The currency set just above decides the format. USD keeps two decimals, so 12.5
			// becomes 12.50. KHR rounds to a whole number, so 4000.6 becomes 4001. A non-numeric
			// amount throws NumberFormatException, which the catch turns into null. String.format
			// uses the default locale's decimal sign.
			if(isoObj.getCurrencyCode().equals(USD))
				isoObj.setTransAmount(String.format("%.2f", Double.valueOf(amount)));
			else
				isoObj.setTransAmount(String.format("%.0f", Double.valueOf(amount)));

			isoObj.setContentDescService(contentDesc);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Savings inquiry carrying only the number, bank code and currency, with no PIN.
	 */
	public IsoObject getMicroSavingInquiryMessage(String ProcessCode, String agentPhoneNumber,
			String viettelBankCode, int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getTransPrintMessage", e);
			return null;
		}
	}

	/**
	 * Adds the PIN to the fields of getMicroSavingInquiryMessage.
	 */
	public IsoObject getMicroSavingAccountMessage(String ProcessCode, String agentPhoneNumber,
			String viettelBankCode, int currencyCode, String pin) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(viettelBankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getTransPrintMessage", e);
			return null;
		}
	}

	/**
	 * First step of opening a savings account. It sends the amount, PIN, bank code, duration,
	 * interest type, currency, and issue date and place. getMicroSavingCreateAccountMessage later
	 * copies these same fields out of an IsoObject.
	 */
	public IsoObject getMicroSavingCreateOTPMessage(String ProcessCode, String phoneNumber,
			String viettelBankCode, int currencyCode, String pin, String amount,
			String duration, String interestType, String issueDate, String issuePlace) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(viettelBankCode);
			isoObj.setSavingDuration(duration);
			isoObj.setInterestType(interestType);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setDateOfIssue(issueDate);
			isoObj.setPlaceOfIssue(issuePlace);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getMicroSavingCreateOTPMessage", e);
			return null;
		}
	}

	/**
	 * Agent variant of getMicroSavingCreateOTPMessage that also sets the receiver number.
	 * getAgentMicroSavingCreateAccountMessage copies that number back later.
	 */
	public IsoObject getAgentMicroSavingCreateOTPMessage(String processCode, String phoneNumber, String receiverPhone,
			String viettelBankCode, int currencyCode, String pin, String amount,
			String duration, String interestType, String issueDate, String issuePlace) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setMobileNumberReceiver(receiverPhone);
			isoObj.setPassword(pin);
			isoObj.setBankCode(viettelBankCode);
			isoObj.setSavingDuration(duration);
			isoObj.setInterestType(interestType);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setDateOfIssue(issueDate);
			isoObj.setPlaceOfIssue(issuePlace);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getAgentMicroSavingCreateOTPMessage", e);
			return null;
		}
	}

	/**
	 * First step of an agent transfer into savings. It sends the amount, sender and receiver
	 * numbers, PIN, bank code, account number and currency.
	 */
	public IsoObject getAgentMicroSavingTransferOTPMessage(String processCode, String phoneNumber, String receiverPhone,
			String viettelBankCode, String accountNumber, int currencyCode, String pin, String amount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setMobileNumberReceiver(receiverPhone);
			isoObj.setPassword(pin);
			isoObj.setBankCode(viettelBankCode);
			isoObj.setAccountNumber(accountNumber);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getMicroSavingTransferOTPMessage", e);
			return null;
		}
	}

	/**
	 * Customer variant of the savings transfer step, with no receiver number. Its arguments put
	 * the amount before the phone number, unlike the agent variant.
	 */
	public IsoObject getMicroSavingTransferOTPMessage(String processCode, String amount, String phoneNumber,
			String pin, String bankCode, String accountNumber, int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			isoObj.setAccountNumber(accountNumber);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getMicroSavingTransferOTPMessage", e);
			return null;
		}
	}

	/**
	 * First step of closing savings. It has no amount, and the account number is set after the
	 * currency.
	 */
	public IsoObject getMicroSavingCloseOTPMessage(String processCode, String phoneNumber,
			String pin,String bankCode, String accountNumber, int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setAccountNumber(accountNumber);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getMicroSavingCloseOTPMessage", e);
			return null;
		}
	}

	/**
	 * Sets the same fields as getMicroSavingCloseOTPMessage. Only the process code the caller
	 * passes tells the two apart.
	 */
	public IsoObject getMicroSavingTransPrintMessage(String processCode, String phoneNumber,
			String pin, String bankCode, String accountNumber, int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setAccountNumber(accountNumber);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getTransPrintMessage", e);
			return null;
		}
	}

	/**
	 * Also sets the same number, PIN, bank code, currency and account fields. Only processCode
	 * decides the operation.
	 */
	public IsoObject getMicroSavingAccountInquiryMessage(String processCode, String phoneNumber,
			String pin, String bankCode, String accountNumber, int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setAccountNumber(accountNumber);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getMicroSavingAccountInquiryMessage", e);
			return null;
		}
	}

	/**
	 * Second step of opening a savings account. It copies the number, password, bank code,
	 * duration, interest type, currency, and issue date and place from isoResp. Only the amount
	 * comes from the caller, and no OTP is copied. A null isoResp throws, and the result is null.
	 */
	public IsoObject getMicroSavingCreateAccountMessage(String ProcessCode, String amount, IsoObject isoResp) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(isoResp.getMobileNumber());
			isoObj.setPassword(isoResp.getPassword());
			isoObj.setBankCode(isoResp.getBankCode());
			isoObj.setSavingDuration(isoResp.getSavingDuration());
			isoObj.setInterestType(isoResp.getInterestType());
			isoObj.setCurrencyCode(isoResp.getCurrencyCode());
			isoObj.setDateOfIssue(isoResp.getDateOfIssue());
			isoObj.setPlaceOfIssue(isoResp.getPlaceOfIssue());
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getMicroSavingOtpMessage", e);
			return null;
		}
	}

	/**
	 * Agent variant of getMicroSavingCreateAccountMessage that also copies the receiver number
	 * from isoResp.
	 */
	public IsoObject getAgentMicroSavingCreateAccountMessage(String processCode, String amount, IsoObject isoResp) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(isoResp.getMobileNumber());
			isoObj.setMobileNumberReceiver(isoResp.getMobileNumberReceiver());
			isoObj.setPassword(isoResp.getPassword());
			isoObj.setBankCode(isoResp.getBankCode());
			isoObj.setSavingDuration(isoResp.getSavingDuration());
			isoObj.setInterestType(isoResp.getInterestType());
			isoObj.setCurrencyCode(isoResp.getCurrencyCode());
			isoObj.setDateOfIssue(isoResp.getDateOfIssue());
			isoObj.setPlaceOfIssue(isoResp.getPlaceOfIssue());
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getMicroSavingOtpMessage", e);
			return null;
		}
	}

	/**
	 * Second step of an agent savings transfer. It copies the sender, receiver, password, bank
	 * code, account number and currency from isoResp and takes the new amount from the caller.
	 */
	public IsoObject getAgentMicroSavingTransferMessage(String processCode, String amount, IsoObject isoResp) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(isoResp.getMobileNumber());
			isoObj.setMobileNumberReceiver(isoResp.getMobileNumberReceiver());
			isoObj.setPassword(isoResp.getPassword());
			isoObj.setBankCode(isoResp.getBankCode());
			isoObj.setAccountNumber(isoResp.getAccountNumber());
			isoObj.setCurrencyCode(isoResp.getCurrencyCode());
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getMicroSavingTransferMessage", e);
			return null;
		}
	}

	/**
	 * Customer variant of the transfer step. It copies the same fields minus the receiver number.
	 */
	public IsoObject getMicroSavingTransferMessage(String processCode, String amount, IsoObject isoResp) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(isoResp.getMobileNumber());
			isoObj.setPassword(isoResp.getPassword());
			isoObj.setBankCode(isoResp.getBankCode());
			isoObj.setAccountNumber(isoResp.getAccountNumber());
			isoObj.setCurrencyCode(isoResp.getCurrencyCode());
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getMicroSavingTransferMessage", e);
			return null;
		}
	}

	/**
	 * Second step of closing savings. Unlike the other second steps, it copies the OTP from
	 * isoResp, and it takes no amount.
	 */
	public IsoObject getMicroSavingCloseAccountMessage(String processCode, IsoObject isoResp) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(isoResp.getMobileNumber());
			isoObj.setPassword(isoResp.getPassword());
			isoObj.setOtp(isoResp.getOtp());
			isoObj.setBankCode(isoResp.getBankCode());
			isoObj.setCurrencyCode(isoResp.getCurrencyCode());
			isoObj.setAccountNumber(isoResp.getAccountNumber());
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getMicroSavingOtpMessage", e);
			return null;
		}
	}

	/**
	 * Agent money-transfer first step. senderPhone fills both the receiver and transaction-number
	 * fields. status is sent as given and picks the extra fields. Status 1 adds the credit account
	 * and beneficiary name. Status 2 adds the credit account, beneficiary bank code and branch.
	 * Status 3 adds the mobile contact and beneficiary name. Any other status adds none.
	 */
	public IsoObject getAgentOtpTransToVnMessage(String processCode, String phoneNumber,String pin, String bankCode, int currencyCode,
			String transAmount, String senderPhone, String senderName, String senderId, String receiverName, String contentDescService, String status,
			String creditAccountNumber, String beneficiaryBankCode, String bankBranch, String mobileContact, String serviceIndicator) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transAmount);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setMobileNumberReceiver(senderPhone);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setServiceIndicator(serviceIndicator);
			isoObj.setCustomerName(senderName);
			isoObj.setIdNumber(senderId);
			isoObj.setContentDescService(contentDescService);
			isoObj.setStatus(status);
			isoObj.setTransNumber(senderPhone);
			if ("1".equals(status)) {
				isoObj.setCreditAccountNumber(creditAccountNumber);
				isoObj.setBeneficiaryName(receiverName);
			}
			if ("2".equals(status)) {
				isoObj.setCreditAccountNumber(creditAccountNumber);
				isoObj.setBeneficiaryBankCode(beneficiaryBankCode);
				isoObj.setBankBranch(bankBranch);
			}
			if ("3".equals(status)) {
				isoObj.setMobileContact(mobileContact);
				isoObj.setBeneficiaryName(receiverName);
			}
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAgentOtpTransToVnMessage", e);
			return null;
		}
	}

	/**
	 * Rebuilds the agent transfer from request. The beneficiary name is copied whatever the
	 * status, and the request's receiver number goes into the transaction-number field. The status
	 * extras follow the same 1, 2, 3 split, and interest amount and content-trans are copied too.
	 * The MTI is set before the header, which works the same way because the header leaves the MTI
	 * alone.
	 */
	public IsoObject getAgentTransToVnMessage(String processCode, String amount, IsoObject request) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(request.getMobileNumber());
			isoObj.setMobileNumberReceiver(request.getMobileNumberReceiver());
			isoObj.setPassword(request.getPassword());
			isoObj.setServiceIndicator(request.getServiceIndicator());
			isoObj.setBankCode(request.getBankCode());
			isoObj.setCurrencyCode(request.getCurrencyCode());
			isoObj.setCustomerName(request.getCustomerName());
			isoObj.setIdNumber(request.getIdNumber());
			isoObj.setBeneficiaryName(request.getBeneficiaryName());
			isoObj.setContentDescService(request.getContentDescService());
			isoObj.setStatus(request.getStatus());
			isoObj.setTransNumber(request.getMobileNumberReceiver());
			if ("1".equals(request.getStatus())) {
				isoObj.setCreditAccountNumber(request.getCreditAccountNumber());
			}
			if ("2".equals(request.getStatus())) {
				isoObj.setCreditAccountNumber(request.getCreditAccountNumber());
				isoObj.setBeneficiaryBankCode(request.getBeneficiaryBankCode());
				isoObj.setBankBranch(request.getBankBranch());
			}
			if ("3".equals(request.getStatus())) {
				isoObj.setMobileContact(request.getMobileContact());
			}
			isoObj.setInterestAmount(request.getInterestAmount());
			isoObj.setContentTrans(request.getContentTrans());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAgentTransToVnMessage", e);
			return null;
		}
	}

	/**
	 * Customer variant of the first step with no sender name or id. The customer's own number goes
	 * into the transaction-number field. The status branches match getAgentOtpTransToVnMessage.
	 */
	public IsoObject getOtpTransToVnMessage(String processCode, String phoneNumber, String pin, String bankCode, int currencyCode,
			String transAmount, String receiverName, String contentDescService, String status, String creditAccountNumber,
			String beneficiaryBankCode, String bankBranch, String mobileContact, String serviceIndicator) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transAmount);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setServiceIndicator(serviceIndicator);
			isoObj.setContentDescService(contentDescService);
			isoObj.setStatus(status);
			isoObj.setTransNumber(phoneNumber);
			if ("1".equals(status)) {
				isoObj.setCreditAccountNumber(creditAccountNumber);
				isoObj.setBeneficiaryName(receiverName);
			}
			if ("2".equals(status)) {
				isoObj.setCreditAccountNumber(creditAccountNumber);
				isoObj.setBeneficiaryBankCode(beneficiaryBankCode);
				isoObj.setBankBranch(bankBranch);
			}
			if ("3".equals(status)) {
				isoObj.setBeneficiaryName(receiverName);
				isoObj.setMobileContact(mobileContact);
			}
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getOtpTransToVnMessage", e);
			return null;
		}
	}

	/**
	 * Rebuilds the customer transfer from request. Its own mobile number fills the
	 * transaction-number field, and interest amount and content-trans are copied unconditionally.
	 */
	public IsoObject getTransToVnMessage(String processCode, String amount, IsoObject request) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(request.getMobileNumber());
			isoObj.setPassword(request.getPassword());
			isoObj.setBankCode(request.getBankCode());
			isoObj.setCurrencyCode(request.getCurrencyCode());
			isoObj.setBeneficiaryName(request.getBeneficiaryName());
			isoObj.setContentDescService(request.getContentDescService());
			isoObj.setStatus(request.getStatus());
			isoObj.setTransNumber(request.getMobileNumber());
			isoObj.setServiceIndicator(request.getServiceIndicator());
			if ("1".equals(request.getStatus())) {
				isoObj.setCreditAccountNumber(request.getCreditAccountNumber());
			}
			if ("2".equals(request.getStatus())) {
				isoObj.setCreditAccountNumber(request.getCreditAccountNumber());
				isoObj.setBeneficiaryBankCode(request.getBeneficiaryBankCode());
				isoObj.setBankBranch(request.getBankBranch());
			}
			if ("3".equals(request.getStatus())) {
				isoObj.setMobileContact(request.getMobileContact());
			}
			isoObj.setInterestAmount(request.getInterestAmount());
			isoObj.setContentTrans(request.getContentTrans());

			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getTransToVnMessage", e);
			return null;
		}
	}

	/**
	 * First step of cancelling a transfer. privateCode goes into the new-password field next to
	 * the PIN in the password field.
	 */
	public IsoObject getOtpCancelTransToVnMessage(String processCode, String phoneNumber, String pin, String bankCode, int currencyCode,
			String transAmount, String privateCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transAmount);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setPasswordNew(privateCode);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getOtpCancelTransToVnMessage", e);
			return null;
		}
	}

	/**
	 * Second step of the cancel. It copies the private code and the original request id from
	 * request and always sends the fixed service indicator 980000.
	 */
	public IsoObject getCancelTransToVnMessage(String processCode, String amount, IsoObject request) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(request.getMobileNumber());
			isoObj.setPassword(request.getPassword());
			isoObj.setBankCode(request.getBankCode());
			isoObj.setCurrencyCode(request.getCurrencyCode());
			isoObj.setPasswordNew(request.getPasswordNew());
			isoObj.setOringinalRequestId(request.getOringinalRequestId());
			isoObj.setServiceIndicator("980000");
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getCancelTransToVnMessage", e);
			return null;
		}
	}

	/**
	 * Agent variant of the cancel first step. It adds senderPhone as the receiver number and
	 * senderId as the id number.
	 */
	public IsoObject getOtpAgentCancelTransToVnMessage(String processCode, String phoneNumber, String pin, String bankCode,
			int currencyCode, String senderId, String senderPhone, String transAmount, String privateCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transAmount);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setMobileNumberReceiver(senderPhone);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setPasswordNew(privateCode);
			isoObj.setIdNumber(senderId);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getOtpCancelTransToVnMessage", e);
			return null;
		}
	}

	/**
	 * Agent variant of the cancel second step. It also copies the receiver number, and it keeps
	 * the fixed service indicator 980000.
	 */
	public IsoObject getAgentCancelTransToVnMessage(String processCode, String amount, IsoObject request) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setMobileNumber(request.getMobileNumber());
			isoObj.setMobileNumberReceiver(request.getMobileNumberReceiver());
			isoObj.setPassword(request.getPassword());
			isoObj.setBankCode(request.getBankCode());
			isoObj.setCurrencyCode(request.getCurrencyCode());
			isoObj.setPasswordNew(request.getPasswordNew());
			isoObj.setOringinalRequestId(request.getOringinalRequestId());
			isoObj.setServiceIndicator("980000");
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getCancelTransToVnMessage", e);
			return null;
		}
	}

	/**
	 * Minimal OTP request carrying only the number, PIN, bank code and currency. Which payment it
	 * is for depends on processCode.
	 */
	public IsoObject getOtpPaymentMessage(String processCode, String phoneNumber, String pin, String bankCode,
			int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getOtpPaymentMessage", e);
			return null;
		}
	}

	/**
	 * E-wallet card registration check with process code 110011 and reopen type 0. The PIN goes
	 * into the new-password field, and the fixed FMC, 0 and mobileapp codes are used. Gender and
	 * id type are sent as decimal text without the 0-or-1 collapse used by the registration
	 * builders.
	 */
	public IsoObject getCheckFmcRegEwalletCardByAgent(String phoneNumber,
			String pin, int currencyCode, String customerPhoneNumber, String customerName, String idNumber,
			int idType, String birthday, int gender, String serial) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("110011");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setCardReopenType("0");
			isoObj.setPasswordNew(pin);
			isoObj.setBankCode("FMC");
			isoObj.setAccountType("0");
			isoObj.setVtShopCode("mobileapp");
			isoObj.setVtStaffCode("mobileapp");
			isoObj.setCardReopenType("0");
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setMobileNumberReceiver(customerPhoneNumber);
			isoObj.setCustomerName(customerName);
			isoObj.setIdNumber(idNumber);
			isoObj.setIdType(String.valueOf(idType));
			isoObj.setBirthDay(birthday);
			isoObj.setCustomerGender(String.valueOf(gender));
			isoObj.setCardSerialNumber(serial);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getVirtualFmcRegOnlineInfoMessageByAgent", e);
			return null;
		}
	}

	/**
	 * Commit step for 1834, with process code 110001 and reopen type 0. The new password, numbers,
	 * name, id details, birthday, gender, card serial and currency are all copied from request.
	 */
	public IsoObject getFmcRegEwalletCardByAgent(IsoObject request) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("110001");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setCardReopenType("0");
			isoObj.setPasswordNew(request.getPasswordNew());
			isoObj.setBankCode("FMC");
			isoObj.setAccountType("0");
			isoObj.setVtShopCode("mobileapp");
			isoObj.setVtStaffCode("mobileapp");
			isoObj.setMobileNumber(request.getMobileNumber());
			isoObj.setMobileNumberReceiver(request.getMobileNumberReceiver());
			isoObj.setCustomerName(request.getCustomerName());
			isoObj.setIdNumber(request.getIdNumber());
			isoObj.setIdType(request.getIdType());
			isoObj.setBirthDay(request.getBirthDay());
			isoObj.setCustomerGender(request.getCustomerGender());
			isoObj.setCardSerialNumber(request.getCardSerialNumber());
			isoObj.setCurrencyCode(request.getCurrencyCode());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getVirtualFmcRegOnlineMessageByAgent", e);
			return null;
		}
	}

	/**
	 * Card registration check with 110011 and reopen type 1. privateCode goes into the password
	 * field and the PIN into the new-password field. No name, id type, birthday or gender is sent.
	 */
	public IsoObject getCheckFmcRegCardByAgent(String privateCode, String phoneNumber,
			String pin, int currencyCode, String customerPhoneNumber, String idNumber, String serial) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("110011");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setCardReopenType("1");
			isoObj.setPassword(privateCode);
			isoObj.setPasswordNew(pin);
			isoObj.setBankCode("FMC");
			isoObj.setAccountType("0");
			isoObj.setVtShopCode("mobileapp");
			isoObj.setVtStaffCode("mobileapp");
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setMobileNumberReceiver(customerPhoneNumber);
			isoObj.setIdNumber(idNumber);
			isoObj.setCardSerialNumber(serial);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getVirtualFmcRegOnlineInfoMessageByAgent", e);
			return null;
		}
	}

	/**
	 * Commit step with 110001 and reopen type 1. It copies both passwords and the personal fields
	 * from request. The shop and staff codes here are the literal ussdapp.
	 */
	public IsoObject getFmcRegCardByAgent(IsoObject request) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("110001");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setCardReopenType("1");
			isoObj.setPassword(request.getPassword());
			isoObj.setPasswordNew(request.getPasswordNew());
			isoObj.setBankCode("FMC");
			isoObj.setAccountType("0");
			isoObj.setVtShopCode("ussdapp");
			isoObj.setVtStaffCode("ussdapp");
			isoObj.setMobileNumber(request.getMobileNumber());
			isoObj.setMobileNumberReceiver(request.getMobileNumberReceiver());
			isoObj.setCustomerName(request.getCustomerName());
			isoObj.setIdNumber(request.getIdNumber());
			isoObj.setIdType(request.getIdType());
			isoObj.setBirthDay(request.getBirthDay());
			isoObj.setCustomerGender(request.getCustomerGender());
			isoObj.setCardSerialNumber(request.getCardSerialNumber());
			isoObj.setCurrencyCode(request.getCurrencyCode());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getVirtualFmcRegOnlineMessageByAgent", e);
			return null;
		}
	}

	/**
	 * Card-lock check with process code 120011, carrying the number, PIN, bank code and currency.
	 * getLockCardMessage sends the confirmation.
	 */
	public IsoObject getCheckLockCardMessage(String phoneNumber, String pin,
			String bankCode, int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("120011");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Lock confirmation with 120001. It copies the number, password, bank code and currency from
	 * msg, which therefore needs them set already.
	 */
	public IsoObject getLockCardMessage(IsoObject msg) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("120001");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(msg.getPassword());
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Card-unlock check with 130011, using the same fields as the lock check.
	 */
	public IsoObject getCheckUnlockCardMessage(String phoneNumber, String pin,
			String bankCode, int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("130011");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Unlock confirmation with 130001. It copies the same four fields from msg.
	 */
	public IsoObject getUnlockCardMessage(IsoObject msg) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("130001");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(msg.getPassword());
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Card-destroy check with 160011, using the same four fields as the lock check.
	 */
	public IsoObject getCheckDestroyCardMessage(String phoneNumber, String pin,
			String bankCode, int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("160011");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Destroy confirmation with 160001, copying the four fields from msg.
	 */
	public IsoObject getDestroyCardMessage(IsoObject msg) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("160001");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(msg.getPassword());
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Online-use check with 150011 and reopen type 0. It shares its process code with the
	 * unlock-on-internet check, so the reopen type is what tells the two apart.
	 */
	public IsoObject getCheckLockCardOnInternetMessage(String phoneNumber, String pin,
			String bankCode, int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("150011");
			isoObj.setCardReopenType("0");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Confirmation with 150001 and reopen type 0, copying the four fields from msg.
	 */
	public IsoObject getLockCardOnInternetMessage(IsoObject msg) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("150001");
			isoObj.setCardReopenType("0");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(msg.getPassword());
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Online-use check with 150011 and reopen type 1, the counterpart of
	 * getCheckLockCardOnInternetMessage.
	 */
	public IsoObject getCheckUnlockCardOnInternetMessage(String phoneNumber, String pin,
			String bankCode, int currencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("150011");
			isoObj.setCardReopenType("1");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Confirmation with 150001 and reopen type 1, copying the four fields from msg.
	 */
	public IsoObject getUnlockCardOnInternetMessage(IsoObject msg) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("150001");
			isoObj.setCardReopenType("1");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(msg.getPassword());
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Card-activation check with 140011, which also sends the card serial.
	 */
	public IsoObject getCheckActiveCardMessage(String phoneNumber, String pin,
			String bankCode, int currencyCode, String cardSerial) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("140011");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setCardSerialNumber(cardSerial);

			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * Activation confirmation with 140001. It copies the card serial from msg together with the
	 * four usual fields.
	 */
	public IsoObject getActiveCardMessage(IsoObject msg) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("140001");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(msg.getPassword());
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			isoObj.setCardSerialNumber(msg.getCardSerialNumber());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getQueryBalanceMessage", e);
			return null;
		}
	}

	/**
	 * First step of a PIN-code purchase with process code 991300 and the fixed service indicator
	 * 000000. It sends the amount and the caller's service code.
	 */
	public IsoObject getPinCodeOtpMessage(String phoneNumber, String pin,
			String bankCode, int currencyCode, String amount, String serviceCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("991300");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setServiceIndicator("000000");
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setServiceCode(serviceCode);

			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getPinCodeOtpMessage", e);
			return null;
		}
	}

	/**
	 * Second step with 991400. The amount comes from the caller, and the OTP and service code are
	 * copied from msg.
	 */
	public IsoObject getPinCodeMessage(IsoObject msg, String amount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("991400");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setServiceIndicator("000000");
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(msg.getPassword());
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setOtp(msg.getOtp());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			isoObj.setServiceCode(msg.getServiceCode());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getPinCodeMessage", e);
			return null;
		}
	}

	/**
	 * First step with 991500. It adds the receiver number and a fixed service code literal.
	 */
	public IsoObject getAnyPayOtpMessage(String phoneNumber, String pin,
			String bankCode, int currencyCode, String amount,
			String receiveNumber) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("991500");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setServiceIndicator("000000");
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setMobileNumberReceiver(receiveNumber);
			isoObj.setServiceCode("ANYPAY");

			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAnyPayOtpMessage", e);
			return null;
		}
	}

	/**
	 * Second step with 991600. It copies the OTP and the receiver number from msg and sets the
	 * same fixed service code.
	 */
	public IsoObject getAnyPayMessage(IsoObject msg, String amount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("991600");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(amount);
			isoObj.setServiceIndicator("000000");
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(msg.getPassword());
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setOtp(msg.getOtp());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			isoObj.setMobileNumberReceiver(msg.getMobileNumberReceiver());
			isoObj.setServiceCode("ANYPAY");
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getPinCodeMessage", e);
			return null;
		}
	}

	/**
	 * Lottery purchase first step with 991700. It sends the caller's service indicator, the
	 * receiver number and the content, with a fixed service code.
	 */
	public IsoObject getBuyLottoOtpMessage(String phoneNumber, String pin,
			String bankCode, int currencyCode, String receiveNumber,
			String serviceIndicator, String contentDesc) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("991700");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setServiceIndicator(serviceIndicator);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setMobileNumberReceiver(receiveNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setServiceCode("LOTTO");
			isoObj.setContentDescService(contentDesc);

			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAnyPayOtpMessage", e);
			return null;
		}
	}

	/**
	 * Lottery purchase second step with 991800. The amount is not passed in but derived from msg,
	 * and the OTP, receiver, content and discount percent are copied.
	 */
	public IsoObject getBuyLottoMessage(IsoObject msg) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("991800");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			// Divides msg's amount by 100 and prints it in plain notation, so 12345 becomes 123.45
			// and 1500 becomes 15.0. A null or non-numeric amount throws, and the result is null.
			Double transAmount = Double.valueOf(msg.getTransAmount()) / 100;
			isoObj.setTransAmount(BigDecimal.valueOf(transAmount).toPlainString());
			isoObj.setServiceIndicator(msg.getServiceIndicator());
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(msg.getPassword());
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setOtp(msg.getOtp());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			isoObj.setMobileNumberReceiver(msg.getMobileNumberReceiver());
			isoObj.setServiceCode("LOTTO");
			isoObj.setContentDescService(msg.getContentDescService());
			isoObj.setDiscountPercent(msg.getDiscountPercent());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getPinCodeMessage", e);
			return null;
		}
	}

	/**
	 * Draw-result query with 991900. It always uses USD, sends no PIN, and carries the caller's
	 * service indicator and content.
	 */
	public IsoObject getLottoDrawResultMessage(String phoneNumber,
			String bankCode, String serviceIndicator, String contentDesc) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("991900");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setServiceIndicator(serviceIndicator);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setBankCode(bankCode);
			isoObj.setCurrencyCode(USD);
			isoObj.setContentDescService(contentDesc);

			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAnyPayOtpMessage", e);
			return null;
		}
	}

	/**
	 * Payout first step with 992000, sending the service indicator, PIN and content.
	 */
	public IsoObject getPayOutLottoOtpMessage(String phoneNumber, String pin,
			String bankCode, int currencyCode, String serviceIndicator,
			String contentDesc) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("992000");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setServiceIndicator(serviceIndicator);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setContentDescService(contentDesc);

			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAnyPayOtpMessage", e);
			return null;
		}
	}

	/**
	 * Payout second step with 992100. Like getBuyLottoMessage it halves nothing but divides msg's
	 * amount by 100, so 2500 is sent as 25.0. It copies the OTP, content and discount percent.
	 */
	public IsoObject getPayOutLottoMessage(IsoObject msg) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("992100");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			Double transAmount = Double.valueOf(msg.getTransAmount()) / 100;
			isoObj.setTransAmount(BigDecimal.valueOf(transAmount).toPlainString());
			isoObj.setServiceIndicator(msg.getServiceIndicator());
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(msg.getPassword());
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setOtp(msg.getOtp());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			isoObj.setContentDescService(msg.getContentDescService());
			isoObj.setDiscountPercent(msg.getDiscountPercent());
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getPayOutLottoMessage", e);
			return null;
		}
	}

	/**
	 * Ticket-booking first step with 992300. It sends the number, bank code, currency and total
	 * amount, but no PIN.
	 */
	public IsoObject getBookTicketOtpMessage(String phoneNumber,
			String bankCode, int currencyCode, String totalAmout) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("992300");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(phoneNumber);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setTransAmount(totalAmout);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAnyPayOtpMessage", e);
			return null;
		}
	}

	/**
	 * Ticket-booking second step with 992400. The amount is msg's amount divided by 100, as in the
	 * lottery steps. The PIN comes from the argument rather than from msg, the passenger name goes
	 * into the content field and the flight information into content-trans.
	 */
	public IsoObject getBookTicketMessage(IsoObject msg, String pin,
			String sPaxName, String flightInfo) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("992400");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			Double transAmount = Double.valueOf(msg.getTransAmount()) / 100;
			isoObj.setTransAmount(BigDecimal.valueOf(transAmount).toPlainString());
			isoObj.setMobileNumber(msg.getMobileNumber());
			isoObj.setPassword(pin);
			isoObj.setBankCode(msg.getBankCode());
			isoObj.setOtp(msg.getOtp());
			isoObj.setCurrencyCode(msg.getCurrencyCode());
			isoObj.setDiscountPercent(msg.getDiscountPercent());
			isoObj.setContentDescService(sPaxName);
			isoObj.setContentTrans(flightInfo);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getPayOutLottoMessage", e);
			return null;
		}
	}

	/**
	 * Cash-out information request. It sends the agent and customer numbers, privateNumber in the
	 * new-password field and the bank code, with no currency or amount.
	 */
	public IsoObject agentCashoutInfo(String processCode,
			String agentPhoneNumber, String mobileCustomer,
			String privateNumber, String viettelBankCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setMobileNumberReceiver(mobileCustomer);
			isoObj.setPasswordNew(privateNumber);
			isoObj.setBankCode(viettelBankCode);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentCashoutInfo", e);
			return null;
		}
	}

	/**
	 * Current local time as a fourteen-character yyyyMMddHHmmss string. Every header uses it for
	 * the transaction date.
	 */
	public String getCurrentDateFullString() {
		return getDateString(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
	}

	/**
	 * Formats date with a new formatter for the given pattern. An invalid pattern throws
	 * IllegalArgumentException, and a null date throws NullPointerException.
	 */
	public String getDateString(Date date, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(date);
	}

	/**
	 * USSD confirmation request. It uses the same process code, MTI, fixed OTP 1 and KH language
	 * as sendOTP, but with transaction type 2, the same value the header already set.
	 */
	public IsoObject pushUSSDConfirmPayment(String msisdn, String contentDescService) {
		try {
			String confirmType = "2";
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode.AGENT_OTP_USSD);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.OTP_USSD);
			isoObj.setMobileNumber(msisdn);
			isoObj.setTransType(confirmType);
			isoObj.setContentDescService(contentDescService);
			isoObj.setOtp("1");
			isoObj.setCustomerLanguage("KH");
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Bank cash-in first step with process code 640018. hoPhoneNumber is the sender and the agent
	 * number the receiver. The session info goes into content-trans and the invoice id into the
	 * partner-request-id field, under a fixed service code.
	 */
	public IsoObject getBankCashInOTP(String agentPhoneNumber, String hoPhoneNumber,
			String bankCode, int currencyCode, String transAmount,
			String aclSessionInfo, String aclInvoiceId) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("640018");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumberReceiver(agentPhoneNumber);
			isoObj.setMobileNumber(hoPhoneNumber);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setTransAmount(transAmount);
			isoObj.setContentTrans(aclSessionInfo);
			isoObj.setPartnerRequestId(aclInvoiceId);
			isoObj.setServiceCode("ACLEDA");
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAnyPayOtpMessage", e);
			return null;
		}
	}

	/**
	 * Bank cash-in commit with 640008. The MTI is the literal 0200 rather than an MTI constant. It
	 * sends the fee, the agent name as beneficiary and hoSecretKey as password. Session and token,
	 * joined as session;token, go into both the mini-statement and the content-trans fields, and
	 * requestId into the original-request-id field.
	 */
	public IsoObject getBankCashIn(String agentPhoneNumber, String agentName, String hoPhoneNumber,
			String bankCode, int currencyCode, String transAmount, String transFee,
			String hoSecretKey, String contentCashIn, String acledaSessionId, String acledaPaymentTokenId,
			String requestId, String aclInvoiceId) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("640008");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI("0200");
			isoObj.setTransAmount(transAmount);
			isoObj.setTransFee(transFee);
			isoObj.setMobileNumberReceiver(agentPhoneNumber);
			isoObj.setBeneficiaryName(agentName);
			isoObj.setMobileNumber(hoPhoneNumber);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setPassword(hoSecretKey);
			isoObj.setContentDescService(contentCashIn);
			isoObj.setMiniStatementData(String.format("%s;%s", acledaSessionId, acledaPaymentTokenId));
			isoObj.setOringinalRequestId(requestId);
			isoObj.setContentTrans(String.format("%s;%s", acledaSessionId, acledaPaymentTokenId));
			isoObj.setPartnerRequestId(aclInvoiceId);
			isoObj.setServiceCode("ACLEDA");
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAnyPayOtpMessage", e);
			return null;
		}
	}

	/**
	 * Bank cash-out first step with 992500. It sends the caller's service code, the amount and the
	 * invoice id, but no PIN.
	 */
	public IsoObject getBankCashOutOTP(String serviceCode, String agentPhoneNumber,
			String bankCode, int currencyCode, String transAmount, String aclInvoiceId) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("992500");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setTransAmount(transAmount);
			isoObj.setServiceCode(serviceCode);
			isoObj.setPartnerRequestId(aclInvoiceId);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAnyPayOtpMessage", e);
			return null;
		}
	}

	/**
	 * Bank cash-out commit with 992600. It adds the fee and PIN, and session;token goes into
	 * content-trans only.
	 */
	public IsoObject getBankCashOut(String agentPhoneNumber, String pin, String serviceCode,
			String bankCode, int currencyCode, String transAmount, String transFee,
			String aclSessionId, String aclPaymentTokenId, String aclInvoiceId) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("992600");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setTransAmount(transAmount);
			isoObj.setTransFee(transFee);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setServiceCode(serviceCode);
			isoObj.setContentTrans(String.format("%s;%s", aclSessionId, aclPaymentTokenId));
			isoObj.setPartnerRequestId(aclInvoiceId);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAnyPayOtpMessage", e);
			return null;
		}
	}

	/**
	 * Cash-out reversal with 992700. It carries the original request id, the amount, the fee and
	 * session;token in both the mini-statement and content-trans fields, but no PIN.
	 */
	public IsoObject getBankCashOutRevert(String originalRequestId, String agentPhoneNumber,
			String serviceCode, String bankCode, int currencyCode, String transAmount,
			String transFee, String acledaSessionId, String acledaPaymentTokenId, String aclInvoiceId) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode("992700");
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setOringinalRequestId(originalRequestId);
			isoObj.setTransAmount(transAmount);
			isoObj.setTransFee(transFee);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setServiceCode(serviceCode);
			isoObj.setMiniStatementData(String.format("%s;%s", acledaSessionId, acledaPaymentTokenId));
			isoObj.setContentTrans(String.format("%s;%s", acledaSessionId, acledaPaymentTokenId));
			isoObj.setPartnerRequestId(aclInvoiceId);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getAnyPayOtpMessage", e);
			return null;
		}
	}


	/**
	 * Top-up check before agentTopup. It sends only the agent number, bank code, currency and the
	 * receiving number in the customer-code field.
	 */
	public IsoObject agentTopupCheckSub(String ProcessCode, String agentPhoneNumber,
										String ViettelBankCode, int CurrencyCode,
										String msisdnReceiverMoney) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setBankCode(ViettelBankCode);
			if (CurrencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setCustomerCodeVt(msisdnReceiverMoney);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentTopup", e);
			return null;
		}
	}

	/**
	 * Pre-registration check that uses fixed defaults: account type 7, birthday 00000000, USD,
	 * name NONAME, gender 0, id type 0 and id number AUTO. Only the customer number and bank code
	 * come from the caller.
	 */
	public IsoObject checkMsisdnToRegisterAccountOtp(String processCode, String customerPhoneNumber, String viettelBankCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setAccountType("7");
			isoObj.setBirthDay("00000000");
			isoObj.setCurrencyCode(USD);
			isoObj.setCustomerName("NONAME");
			isoObj.setMobileNumber(customerPhoneNumber);
			isoObj.setCustomerGender("0");
			isoObj.setIdType("0");
			isoObj.setIdNumber("AUTO");
			isoObj.setBankCode(viettelBankCode);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentTopup", e);
			return null;
		}
	}

	/**
	 * Quick registration with the same defaults as checkMsisdnToRegisterAccountOtp, plus mobileapp
	 * location, shop and staff codes.
	 */
	public IsoObject registerAccount(String processCode, String customerPhoneNumber, String viettelBankCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProvinceCode("mobileapp");
			isoObj.setAccountType("7");
			isoObj.setVtShopCode("mobileapp");
			isoObj.setVtStaffCode("mobileapp");
			isoObj.setBirthDay("00000000");
			isoObj.setCurrencyCode(USD);
			isoObj.setCustomerName("NONAME");
			isoObj.setMobileNumber(customerPhoneNumber);
			isoObj.setCustomerGender("0");
			isoObj.setIdType("0");
			// The id number is AUTO followed by the request id the header has just set. The header
			// must therefore run first. A fifteen-character request id gives a nineteen-character
			// id number.
			isoObj.setIdNumber(String.format("AUTO%s", isoObj.getReqId()));
			isoObj.setBankCode(viettelBankCode);

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentTopup", e);
			return null;
		}
	}

	/**
	 * Same as sendOTP, with transaction type 3 replacing the header's 2, except that the caller
	 * supplies the OTP value instead of the fixed 1.
	 */
	public IsoObject ussdOtpCustom(String msisdn, String otp, String contentDescService) {
		try {
			String OTP = "3";
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode.AGENT_OTP_USSD);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.OTP_USSD);
			isoObj.setMobileNumber(msisdn);
			isoObj.setTransType(OTP);
			isoObj.setContentDescService(contentDescService);
			isoObj.setOtp(otp);
			isoObj.setCustomerLanguage("KH");
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when getCheckStateSub", e);
			return null;
		}
	}

	/**
	 * Profile update. It sends the location, shop and staff codes as mobileapp, always uses USD
	 * and passes the caller's birthday, name, gender, id type and number unchanged. imgProfile
	 * travels in the content field, and no account type or PIN is set.
	 */
	public IsoObject updateProfile(String processCode, String customerPhoneNumber, String viettelBankCode, String birthDate, String fullName, String gender, String idType, String idNumber, String imgProfile) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setProvinceCode("mobileapp");
			isoObj.setVtShopCode("mobileapp");
			isoObj.setVtStaffCode("mobileapp");
			isoObj.setBirthDay(birthDate);
			isoObj.setCurrencyCode(USD);
			isoObj.setCustomerName(fullName);
			isoObj.setMobileNumber(customerPhoneNumber);
			isoObj.setCustomerGender(gender);
			isoObj.setIdType(idType);
			isoObj.setIdNumber(idNumber);
			isoObj.setBankCode(viettelBankCode);
			isoObj.setContentDescService(imgProfile);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentTopup", e);
			return null;
		}
	}

	/**
	 * Check before a profile upload. It carries only the number, bank code and USD.
	 */
	public IsoObject checkBasicAccountToUploadProfile(String processCode, String customerPhoneNumber, String viettelBankCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setCurrencyCode(USD);
			isoObj.setMobileNumber(customerPhoneNumber);
			isoObj.setBankCode(viettelBankCode);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentTopup", e);
			return null;
		}
	}

	/**
	 * PIN check that adds the PIN as password to the fields of checkBasicAccountToUploadProfile.
	 */
	public IsoObject checkPIN(String processCode, String customerPhoneNumber, String pin, String viettelBankCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setCurrencyCode(USD);
			isoObj.setMobileNumber(customerPhoneNumber);
			isoObj.setPassword(pin);
			isoObj.setBankCode(viettelBankCode);
			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when agentTopup", e);
			return null;
		}
	}

	/**
	 * Linked-status query with the number, bank code and mapped currency, with no PIN.
	 */
	public IsoObject getMbLinkedStatus(String ProcessCode, String agentPhoneNumber,
			String ViettelBankCode, int CurrencyCode) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(ProcessCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(ViettelBankCode);
			isoObj.setMobileNumber(agentPhoneNumber);
			if (CurrencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj = signMessage(isoObj);
			return isoObj;
		} catch (Exception e) {
			log.error("Error when ", e);
			return null;
		}
	}

	/**
	 * Linked-bank cash-in first step. The amount is set before the currency, which has no effect
	 * on the MAC.
	 */
	public IsoObject getMbBankCashInOTP(String processCode, String agentPhoneNumber, String bankCode, int currencyCode,
			String transAmount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(bankCode);
			isoObj.setTransAmount(transAmount);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setMobileNumber(agentPhoneNumber);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getMbBankCashInOTP", e);
			return null;
		}
	}

	/**
	 * Linked-bank cash-in commit. It adds the OTP to the first step's fields but still sends no
	 * PIN.
	 */
	public IsoObject getMbBankCashIn(String processCode, String agentPhoneNumber, String otpCode, String bankCode,
			int currencyCode, String transAmount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setOtp(otpCode);
			isoObj.setTransAmount(transAmount);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getMbBankCashIn", e);
			return null;
		}
	}

	/**
	 * Linked-bank cash-out first step with the amount and no PIN.
	 */
	public IsoObject getMbBankCashOutOTP(String processCode, String agentPhoneNumber, String bankCode, int currencyCode,
			String transAmount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(bankCode);
			isoObj.setTransAmount(transAmount);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setMobileNumber(agentPhoneNumber);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getMbBankCashOutOTP", e);
			return null;
		}
	}

	/**
	 * Linked-bank cash-out commit with the PIN as password. Unlike the cash-in commit, it sends no
	 * OTP.
	 */
	public IsoObject getMbBankCashOut(String processCode, String agentPhoneNumber, String pin, String bankCode,
			int currencyCode, String transAmount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setTransAmount(transAmount);
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setPassword(pin);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getMbBankCashOut", e);
			return null;
		}
	}

	/**
	 * Account-link first step. It sends the account number and account name with no PIN or OTP.
	 */
	public IsoObject getMbLinkAccountOTP(String processCode, String agentPhoneNumber, String bankCode, int currencyCode,
			String accountNumber, String accountName) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setAccountNumber(accountNumber);
			isoObj.setAccountName(accountName);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getMbBankCashOut", e);
			return null;
		}
	}

	/**
	 * Account-link confirmation. It adds the OTP and the PIN to the account number and name.
	 */
	public IsoObject getMbLinkAccountConfirm(String processCode, String agentPhoneNumber, String bankCode, int currencyCode,
			String accountNumber, String accountName, String otp, String pin) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}
			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setAccountNumber(accountNumber);
			isoObj.setAccountName(accountName);
			isoObj.setOtp(otp);
			isoObj.setPassword(pin);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getMbLinkAccountConfirm", e);
			return null;
		}
	}

	/**
	 * Currency-exchange first step with a fixed service code and the amount, but no PIN.
	 */
	public IsoObject getIsoExchangeMoneyOTP(String processCode, String agentPhoneNumber, String bankCode, int currencyCode,
			String transAmount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(bankCode);
			isoObj.setTransAmount(transAmount);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setServiceCode("EXCHANGE_MONEY");
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getIsoExchangeMoneyOTP", e);
			return null;
		}
	}

	/**
	 * Exchange collection step. It adds the fee and PIN, with exchangeRate in the content field
	 * and interestAmount in the interest-amount field.
	 */
	public IsoObject getIsoExchangeMoneyCollect(String processCode, String agentPhoneNumber, String bankCode, int currencyCode,
			String transAmount, String transFee, String pin, String exchangeRate, String interestAmount) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(bankCode);
			isoObj.setTransAmount(transAmount);
			isoObj.setTransFee(transFee);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setServiceCode("EXCHANGE_MONEY");
			isoObj.setPassword(pin);
			isoObj.setContentDescService(exchangeRate);
			isoObj.setInterestAmount(interestAmount);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getIsoExchangeMoneyCollect", e);
			return null;
		}
	}

	/**
	 * Exchange transfer step. sourceTransAmount is carried in the interest-amount field,
	 * sourceBalance in the balance field and sourceRequestId in the original-request-id field.
	 */
	public IsoObject getIsoExchangeMoneyTransfer(String processCode, String agentPhoneNumber, String bankCode, int currencyCode,
			String transAmount, String transFee, String pin, String exchangeRate, String sourceTransAmount,
			String sourceBalance, String sourceRequestId) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(bankCode);
			isoObj.setTransAmount(transAmount);
			isoObj.setTransFee(transFee);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setServiceCode("EXCHANGE_MONEY");
			isoObj.setPassword(pin);
			isoObj.setContentDescService(exchangeRate);
			isoObj.setInterestAmount(sourceTransAmount);
			isoObj.setBalance(sourceBalance);
			isoObj.setOringinalRequestId(sourceRequestId);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getIsoExchangeMoneyTransfer", e);
			return null;
		}
	}

	/**
	 * Request to remove a bank link. It carries the PIN alongside the number, bank code and
	 * currency, with no OTP.
	 */
	public IsoObject getMbRemoveLinkAccountOTP(String processCode, String agentPhoneNumber, String bankCode, int currencyCode,
			String pin) {
		try {
			IsoObject isoObj = new IsoObject();
			isoObj.setProcessCode(processCode);
			isoObj = initIsoObject2PayApp(isoObj);
			isoObj.setMTI(MTI.DEFAULT);
			isoObj.setBankCode(bankCode);
			if (currencyCode == 0) {
				isoObj.setCurrencyCode(USD);
			} else {
				isoObj.setCurrencyCode(KHR);
			}

			isoObj.setMobileNumber(agentPhoneNumber);
			isoObj.setPassword(pin);
			return signMessage(isoObj);
		} catch (Exception e) {
			log.error("Error when getMbBankCashOut", e);
			return null;
		}
	}

}
