/*
 * Reads SMS gateway settings from a properties file into an SmsInfo, builds an MtStub from them,
 * and sends texts through it. readConfig must succeed before init runs. If any setting is missing
 * or blank, or the password cannot be decrypted, the process exits with status 1. sendSms turns
 * %n% markers into newlines and picks the sender alias by passing the number through
 * validateBenMsisdn, isViettelMobile and formatMobile.
 */
package com.jalrolix.mobile.gateway.sms;

import com.jalrolix.mobile.gateway.bank.FileUtils;
import com.jalrolix.security.PassTranformer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

import sendmt.MtStub;

public class SmsConfig {
	private Logger log = Logger.getLogger(SmsConfig.class);
	private String path;

	private static final String PATH_CONFIG_EN = "../etc/viettelsecurity.properties";
	public MtStub stub;

	private SmsInfo info;

	public static SmsConfig instance;

	/**
	 * Only the first path counts; later calls return the existing object.
	 */
	public static synchronized SmsConfig getInstance(String path) {
		if (instance == null) {
			instance = new SmsConfig(path);
		}
		return instance;
	}

	public SmsConfig(String path) {
		this.path = path;
		setInfo(new SmsInfo());

		if (!readConfig()) {
			log.error("read config sms faild, system will exit");
			System.exit(1);
		}
		init();
	}

	//****************** Init mt config ***************

	private void init() {
		stub = new MtStub(this.getInfo().getUrl(), this.getInfo().getXmlns(), this.getInfo().getUsername(), this.getInfo().getPassword());
	}

	//**************** Read Config *******************
	private boolean readConfig() {
		if (path == null) {
			return false;
		}

		File fileConfig = new File(path);
		if (!fileConfig.exists()) {
			log.info("File config not found");
			return false;
		}

		Properties prop;
		try (FileInputStream in = new FileInputStream(fileConfig)) {
			prop = new Properties();
			prop.load(in);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return false;
		}
		//******************Read URL*************
		if (!FileUtils.FileExists(PATH_CONFIG_EN)) {
			System.err.println("File config " + PATH_CONFIG_EN + " not exists");
			return false;
		}
		// Set before the password is decrypted below.
		PassTranformer.setKeyPath(PATH_CONFIG_EN);
		// A blank value counts as missing, because the default is empty and the value is trimmed.
		String temp = prop.getProperty(SmsKey.URL, "").trim();
		if (temp.isEmpty()) {
			log.error(SmsKey.URL + " is empty");
			return false;
		}
		this.getInfo().setUrl(temp);
		temp = null;
		//*************** Read XMLNS **************
		temp = prop.getProperty(SmsKey.XMLNS, "").trim();
		if (temp.isEmpty()) {
			log.error(SmsKey.XMLNS + " is empty");
			return false;
		}
		this.getInfo().setXmlns(temp);
		temp = null;
		//******************Read Username*************
		temp = null;
		temp = prop.getProperty(SmsKey.USERNAME, "").trim();
		if (temp.isEmpty()) {
			log.error(SmsKey.USERNAME + " is empty");
			return false;
		}
		this.getInfo().setUsername(temp);
		temp = null;
		//****************** read Passs*************
		temp = prop.getProperty(SmsKey.PASSWORD, "").trim();
		if (temp.isEmpty()) {
			log.error(SmsKey.PASSWORD + " is empty");
			return false;
		}

		try {
			// The decrypted password is what SmsInfo keeps and what init passes to MtStub.
			this.getInfo().setPassword(PassTranformer.decrypt(temp));
		} catch (Exception e) {
			log.error("payapp.password decrypt failed", e);
			return false;
		}
		temp = null;
		//******************Read ALiasMetfone*************
		temp = prop.getProperty(SmsKey.ALIAS_METFONE, "").trim();
		if (temp.isEmpty()) {
			log.error(SmsKey.ALIAS_METFONE + " is empty");
			return false;
		}
		this.getInfo().setAliasMetfone(temp);
		temp = null;
		//******************Read Alias not Metfone *********
		temp = prop.getProperty(SmsKey.ALIAS_NOT_METFONE, "").trim();
		if (temp.isEmpty()) {
			log.error(SmsKey.ALIAS_NOT_METFONE + " is empty");
			return false;
		}
		this.getInfo().setAliasNotMetfone(temp);
		return true;
	}

	//**************** Send Sms func**********
	public int sendSms(String msg, String msisdn) {
		// Example: Hello%n%World becomes Hello, a newline, then World. split drops trailing empty
		// pieces, so A%n% becomes just A.
		String[] param = msg.split("%n%");
		msg = param[0];
		if (param.length > 1) {
			for (int i = 1; i < param.length; i++) {
				msg += "\n" + param[i];
			}
		}
		log.info("sendSMS(" + msisdn + ", " + msg);
		// Numbers that pass validation go out with aliasMetfone, and all others with
		// aliasNotMetfone.
		if (!this.validateBenMsisdn(msisdn)) {
			log.info("sendSMS to METFONE");
			return this.stub.send("0", "warning", this.getInfo().getAliasNotMetfone(), msisdn, "0", msg, "1");
		} else {
			log.info("sendSMS to VIETTEL FONE:");
			return this.stub.send("0", "warning", this.getInfo().getAliasMetfone(), msisdn, "0", msg, "1");
		}
	}

	public static final String listViettel = "";

	public boolean validateBenMsisdn(String string) {
		log.info("validateBenMsisdn(" + string + ")");
		if ((string != null) && (!(string.equals("")))) {
			// Lengths from 8 to 13 inclusive pass. The length is measured on the raw input, before
			// any prefix is added.
			if ((string.length() > 13) || (string.length() < 8)) {
				return false;
			}
			if (!this.isViettelMobile(string)) {
				log.info("Khach hang nhap benMsisdn khong phai so Viettel");
				return false;
			}
		} else {
			log.info("Khach hang khong nhap benMsisdn");
			return false;
		}
		return true;
	}


	public boolean checkNumber(String param) {
		// Digits only; the empty string also matches, since zero digits are allowed.
		return param.matches("[0-9]{0,}");
	}

	//******Check number viettel************
	public boolean isViettelMobile(String msisdn) {
		if (!this.checkNumber(msisdn)) {
			return false;
		}
		msisdn = formatMobile(msisdn);
		List<String> list = listViettelNumber();
		for (int i = 0; i < list.size(); i++) {
			// An indexOf result of 0 means the formatted number starts with that prefix.
			if (msisdn.indexOf(list.get(i)) == 0) {
				return true;
			}
		}
		return false;
	}

	public List<String> listViettelNumber() {
		String viettel = SmsConfig.listViettel;
		List<String> vietelNumberList = new ArrayList<String>();
		// listViettel is empty, so split gives one empty piece, which is formatted to 855. Every
		// digits-only number then matches, because formatMobile always yields a number starting
		// with 855 while isViettel is false.
		String[] viettelList = viettel.split(";");
		for (String element : viettelList) {
			vietelNumberList.add(formatMobile(element));
		}
		return vietelNumberList;
	}

	private static boolean isViettel = false;

	public String formatMobile(String msisdn) {
		String strResult;
		// Example with isViettel false: 012345678 becomes 85512345678, 85512345678 stays as it is,
		// and 12345678 becomes 85512345678.
		if (isViettel) {
			if (msisdn.startsWith("0")) {
				strResult = "84" + msisdn.substring(1);
			} else if (msisdn.startsWith("84")) {
				strResult = msisdn;
			} else {
				strResult = "84" + msisdn;
			}
		} else if (msisdn.startsWith("0")) {
			strResult = "855" + msisdn.substring(1);
		} else
			strResult = msisdn.startsWith("855") ? msisdn : "855" + msisdn;

		return strResult;
	}

	public SmsInfo getInfo() {
		return this.info;
	}

	public void setInfo(SmsInfo info) {
		this.info = info;
	}

}
