/*
 * Sends SOAP requests over HTTP to one endpoint read from a config file, and turns the result and
 * message elements of each reply into return values. The constructor loads the config and builds a
 * pooled HttpClient. Each public call builds its envelope by string concatenation with escaped
 * arguments, posts it, and pulls values out of the reply by plain substring search. Two pieces of
 * state are shared: the httpClient field, which is replaced after any failure, and queueSeq, a
 * queue of request ids that getListRequestIdForPosApp fills and getSeq drains under mutex.
 */
package com.jalrolix.mobile.gateway.database.connection;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.log4j.Logger;

import utils.BlockQueue;
import utils.Queue;

public class Ws4Public {
	/**
	 * Created lazily by getInstance. The constructor is public, so other code can still build
	 * separate instances, and each one has its own pool and its own id queue.
	 */
	private static Ws4Public instance;
	private static final Logger log = Logger.getLogger(Ws4Public.class
			.getSimpleName());
	/**
	 * Read from the config and passed only to Protocol. Requests take their address from
	 * protocolPayment.getUrl(), not from this field.
	 */
	private String url = "";
	/**
	 * Prefix joined to each operation name to form the SOAPAction header. For example, a prefix of
	 * ns/ gives ns/getSeq-style values such as ns/getListRequestIdForPosApp.
	 */
	private String xmls = "";
	/**
	 * Reassigned in every catch block, so a thread may see a different client between calls. Every
	 * replacement shares multiThreadConnectionMgr.
	 */
	private HttpClient httpClient;
	private Protocol protocolPayment;
	/**
	 * Holds pending request ids as strings. It is read or written only inside synchronized (mutex)
	 * blocks.
	 */
	private Queue queueSeq = new BlockQueue();
	private final Object mutex = new Object();

	/**
	 * Created once per instance. It owns the pooled connections and their timeout and limit
	 * settings, so these survive every replacement of httpClient.
	 */
	private MultiThreadedHttpConnectionManager multiThreadConnectionMgr;
	private int maxConnectionPerHost;

	/**
	 * Synchronized so that concurrent first calls create only one instance. If the constructor
	 * throws IllegalStateException, instance stays null and the next call tries construction
	 * again.
	 */
	public static synchronized Ws4Public getInstance() {
		if (instance == null) {
			instance = new Ws4Public();
		}
		return instance;
	}

	/**
	 * Steps run in order: load the properties, build the pool manager and Protocol, create the
	 * client, then set the pool parameters. Any exception in these steps is caught below.
	 */
	public Ws4Public() {
		try {
			log.info("Khoi tao ServicePaymentBusiness");
			Properties prop = new Properties();
			// The path is resolved against the process working directory. If the file cannot be
			// read, the exception is logged and construction fails with it.
			try (FileInputStream in = new FileInputStream("../etc/ws4public.conf")) {
				prop.load(in);
			}
			// A missing key yields null here and is passed on unchanged.
			url = prop.getProperty("url");
			xmls = prop.getProperty("xmls");
			// cauhinh ke ket noi
			maxConnectionPerHost = Integer.parseInt(prop.getProperty(
					"max_connection_per_host", "2"));
			// Must exist before the client, because the client and every later replacement are
			// built on it.
			multiThreadConnectionMgr = new MultiThreadedHttpConnectionManager();
			protocolPayment = new Protocol(url);
			httpClient = new HttpClient(multiThreadConnectionMgr);

			// set timeout 60s
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setSoTimeout(60000);
			// ANY_HOST_CONFIGURATION applies the limit to every host. Once that many connections
			// are in use, a further call waits for one to be released.
			httpClient.getHttpConnectionManager().getParams()
					.setMaxConnectionsPerHost(
							HostConfiguration.ANY_HOST_CONFIGURATION,
							maxConnectionPerHost);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Wrapping as an unchecked exception lets getInstance propagate the failure without
			// declaring it.
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Returns nothing. Its only effect is adding ids to queueSeq, and getSeq calls it when the
	 * queue is empty.
	 */
	public void getListRequestIdForPosApp() {
		long timeStart = System.currentTimeMillis();

		// A fresh PostMethod is created for each call and released in finally, so no method object
		// is shared between threads.
		PostMethod post = new PostMethod(protocolPayment.getUrl());
		String response = "";
		try {
			log.info("getListRequestIdForPosApp ");
			String soapAction = xmls + "getListRequestIdForPosApp";
			String reqContent = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.bulkSms.ws/\">"
					+ "  <soapenv:Header/>"
					+ "  <soapenv:Body>"
					+ "    <impl:getListRequestIdForPosApp/>"
					+ "  </soapenv:Body>"
					+ "</soapenv:Envelope>";

			// This value is added as SOAPAction and then replaced at the setRequestHeader call
			// below. Only xmls plus the operation name is sent.
			String soapHeadAction = "POST " + "/" + protocolPayment.getServer()
					+ " HTTP/1.1";
			post.addRequestHeader("Content-Type", "text/xml");
			post.addRequestHeader("CharSet", "UTF-8");
			post.addRequestHeader("User-Agent",
					"Jakarta Commons-HttpClient/3.0.1");
			post.addRequestHeader("SOAPAction", soapHeadAction);
			// Sets Host explicitly from Protocol's ip and port instead of leaving it to the
			// library.
			post.addRequestHeader("Host", protocolPayment.getIp() + ":"
					+ protocolPayment.getPort());
			post.setRequestHeader("SOAPAction", soapAction);

			RequestEntity entity = new StringRequestEntity(reqContent,
					"text/xml", "UTF-8");
			post.setRequestEntity(entity);

			// The returned HTTP status is not checked, so the body is parsed whatever the status
			// code is.
			httpClient.executeMethod(post);
			response = post.getResponseBodyAsString();
			log.info("Respose tra ve: ");
			// Takes the text from the first opening tag to the last closing tag. For example,
			// <result>1</result> gives 1. If the tag is absent, indexOf gives -1, so start is 7
			// while end is -1; substring then throws, and the catch block runs.
			int start = response.indexOf("<result>") + "<result>".length();
			int end = response.lastIndexOf("</result>");
			String errString = response.substring(start, end);
			log.debug(" String RESULT = " + errString);
			// Needs an exact match. A value such as " 1" with a space, or "0", leaves the queue
			// unchanged.
			if ("1".equals(errString)) {
				int startMsg = response.indexOf("<message>")
						+ "<message>".length();
				int endMsg = response.lastIndexOf("</message>");

				String msg = response.substring(startMsg, endMsg);
				// Example: a message of 5,,6, splits into 5, empty and 6, because trailing empty
				// strings are dropped. The empty middle piece is skipped below, so only 5 and 6
				// are queued.
				String[] arr = msg.split(",");
				// Holding the lock keeps this batch from interleaving with getSeq's isEmpty and
				// dequeue pair.
				synchronized (mutex) {
					for (int i = 0; i < arr.length; i++) {
						String reqId = arr[i];
						if (reqId != null && !"".equals(reqId))
							queueSeq.enqueue(reqId);
					}
				}
			}
		} catch (Exception ex) {
			// Reached by network errors and by parse failures such as a missing tag. The response
			// is logged so a bad reply can be inspected.
			log.error(ex.getMessage(), ex);
			log.error("response content:" + response);
			// tạo lại http
			httpClient = new HttpClient(multiThreadConnectionMgr);
			// set timeout 60s
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setSoTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setMaxConnectionsPerHost(
							HostConfiguration.ANY_HOST_CONFIGURATION,
							maxConnectionPerHost);
		} finally {
			// Returns the connection to the pool on success and on failure alike. Without this,
			// the per-host limit would be used up and later calls would wait.
			post.releaseConnection();
		}
		// Elapsed time is measured in milliseconds from before the PostMethod was created.
		log.info("Result getRequestId : - Time : "
				+ (System.currentTimeMillis() - timeStart));

	}

	/**
	 * Returns the message text when result is "1". It returns null for any other result or when
	 * the call fails.
	 */
	public String getPrivateCodeLoginMobileApp(String imei, String msisdn) {
		long timeStart = System.currentTimeMillis();

		PostMethod post = new PostMethod(protocolPayment.getUrl());
		String response = "";
		String result = null;
		try {
			log.info("getPrivateCodeLoginMobileApp " + msisdn);
			String soapAction = xmls + "getPrivateCodeLoginMobileApp";
			String reqContent = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.bulkSms.ws/\">"
					+ "  <soapenv:Header/>"
					+ "  <soapenv:Body>"
					+ "    <impl:getPrivateCodeLoginMobileApp>"
					+ "       <imei>" + escapeXml(imei) + "</imei>"
					+ "       <msisdn>" + escapeXml(msisdn) + "</msisdn>"
					+ "    </impl:getPrivateCodeLoginMobileApp>"
					+ "  </soapenv:Body>" + "</soapenv:Envelope>";

			String soapHeadAction = "POST " + "/" + protocolPayment.getServer()
					+ " HTTP/1.1";
			post.addRequestHeader("Content-Type", "text/xml");
			post.addRequestHeader("CharSet", "UTF-8");
			post.addRequestHeader("User-Agent",
					"Jakarta Commons-HttpClient/3.0.1");
			post.addRequestHeader("SOAPAction", soapHeadAction);
			post.addRequestHeader("Host", protocolPayment.getIp() + ":"
					+ protocolPayment.getPort());
			post.setRequestHeader("SOAPAction", soapAction);

			RequestEntity entity = new StringRequestEntity(reqContent,
					"text/xml", "UTF-8");
			post.setRequestEntity(entity);

			httpClient.executeMethod(post);
			response = post.getResponseBodyAsString();
			log.info("Respose tra ve: ");
			int start = response.indexOf("<result>") + "<result>".length();
			int end = response.lastIndexOf("</result>");
			String errString = response.substring(start, end);
			log.debug(" String RESULT = " + errString);
			if ("1".equals(errString)) {
				int startMsg = response.indexOf("<message>")
						+ "<message>".length();
				int endMsg = response.lastIndexOf("</message>");

				// Returned as it appears in the XML. Entities such as &amp; are not turned back
				// into characters.
				result = response.substring(startMsg, endMsg);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			log.error("response content:" + response);
			// tạo lại http
			httpClient = new HttpClient(multiThreadConnectionMgr);
			// set timeout 60s
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setSoTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setMaxConnectionsPerHost(
							HostConfiguration.ANY_HOST_CONFIGURATION,
							maxConnectionPerHost);
		} finally {
			post.releaseConnection();
		}
		log.info("Result getPrivateCodeLoginMobileApp : - Time : "
				+ (System.currentTimeMillis() - timeStart));
		return result;
	}

	/**
	 * Returns false both when result is not "1" and when the call throws, so callers cannot tell
	 * those cases apart.
	 */
	public boolean insertLoginMobileApp(String imei, String msisdn,
			String privateCode, String status) {
		long timeStart = System.currentTimeMillis();

		PostMethod post = new PostMethod(protocolPayment.getUrl());
		String response = "";
		boolean result = false;
		try {
			log.info("insertLoginMobileApp " + imei + " " + msisdn);
			String soapAction = xmls + "insertLoginMobileApp";
			String reqContent = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.bulkSms.ws/\">"
					+ "  <soapenv:Header/>"
					+ "  <soapenv:Body>"
					+ "    <impl:insertLoginMobileApp>"
					+ "       <imei>"
					+ escapeXml(imei)
					+ "</imei>"
					+ "       <msisdn>"
					+ escapeXml(msisdn)
					+ "</msisdn>"
					+ "       <privateCode>"
					+ escapeXml(privateCode)
					+ "</privateCode>"
					+ "       <status>"
					+ escapeXml(status)
					+ "</status>"
					+ "    </impl:insertLoginMobileApp>"
					+ "  </soapenv:Body>" + "</soapenv:Envelope>";

			String soapHeadAction = "POST " + "/" + protocolPayment.getServer()
					+ " HTTP/1.1";
			post.addRequestHeader("Content-Type", "text/xml");
			post.addRequestHeader("CharSet", "UTF-8");
			post.addRequestHeader("User-Agent",
					"Jakarta Commons-HttpClient/3.0.1");
			post.addRequestHeader("SOAPAction", soapHeadAction);
			post.addRequestHeader("Host", protocolPayment.getIp() + ":"
					+ protocolPayment.getPort());
			post.setRequestHeader("SOAPAction", soapAction);

			RequestEntity entity = new StringRequestEntity(reqContent,
					"text/xml", "UTF-8");
			post.setRequestEntity(entity);

			httpClient.executeMethod(post);
			response = post.getResponseBodyAsString();
			log.info("Respose tra ve: ");
			int start = response.indexOf("<result>") + "<result>".length();
			int end = response.lastIndexOf("</result>");
			String errString = response.substring(start, end);
			log.debug(" String RESULT = " + errString);
			if ("1".equals(errString)) {
				int startMsg = response.indexOf("<message>")
						+ "<message>".length();
				int endMsg = response.lastIndexOf("</message>");

				String msg = response.substring(startMsg, endMsg);
				// Boolean.valueOf is true only for "true" in any letter case. For example, "TRUE"
				// gives true, while "1" or "yes" gives false.
				result = Boolean.valueOf(msg);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			log.error("response content:" + response);
			// tạo lại http
			httpClient = new HttpClient(multiThreadConnectionMgr);
			// set timeout 60s
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setSoTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setMaxConnectionsPerHost(
							HostConfiguration.ANY_HOST_CONFIGURATION,
							maxConnectionPerHost);
		} finally {
			post.releaseConnection();
		}
		log.info("Result insertLoginMobileApp : - Time : "
				+ (System.currentTimeMillis() - timeStart));
		return result;
	}

	/**
	 * Same flow and result rules as insertLoginMobileApp, with tmpData sent as a third element.
	 */
	public boolean updateTmpDataInLoginMobileapp(String imei, String msisdn,
			String tmpData) {
		long timeStart = System.currentTimeMillis();

		PostMethod post = new PostMethod(protocolPayment.getUrl());
		String response = "";
		boolean result = false;
		try {
			// Logs tmpData in full at info level.
			log.info("updateTmpDataInLoginMobileapp " + imei + " " + msisdn +" "+ tmpData);
			String soapAction = xmls + "updateTmpDataInLoginMobileapp";
			String reqContent = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.bulkSms.ws/\">"
					+ "  <soapenv:Header/>"
					+ "  <soapenv:Body>"
					+ "    <impl:updateTmpDataInLoginMobileapp>"
					+ "       <imei>"
					+ escapeXml(imei)
					+ "</imei>"
					+ "       <msisdn>"
					+ escapeXml(msisdn)
					+ "</msisdn>"
					+ "       <tmpData>"
					+ escapeXml(tmpData)
					+ "</tmpData>"
					+ "    </impl:updateTmpDataInLoginMobileapp>"
					+ "  </soapenv:Body>" + "</soapenv:Envelope>";

			String soapHeadAction = "POST " + "/" + protocolPayment.getServer()
					+ " HTTP/1.1";
			post.addRequestHeader("Content-Type", "text/xml");
			post.addRequestHeader("CharSet", "UTF-8");
			post.addRequestHeader("User-Agent",
					"Jakarta Commons-HttpClient/3.0.1");
			post.addRequestHeader("SOAPAction", soapHeadAction);
			post.addRequestHeader("Host", protocolPayment.getIp() + ":"
					+ protocolPayment.getPort());
			post.setRequestHeader("SOAPAction", soapAction);

			RequestEntity entity = new StringRequestEntity(reqContent,
					"text/xml", "UTF-8");
			post.setRequestEntity(entity);

			httpClient.executeMethod(post);
			response = post.getResponseBodyAsString();
			log.info("Respose tra ve: ");
			int start = response.indexOf("<result>") + "<result>".length();
			int end = response.lastIndexOf("</result>");
			String errString = response.substring(start, end);
			log.debug(" String RESULT = " + errString);
			if ("1".equals(errString)) {
				int startMsg = response.indexOf("<message>")
						+ "<message>".length();
				int endMsg = response.lastIndexOf("</message>");

				String msg = response.substring(startMsg, endMsg);
				result =  Boolean.valueOf(msg);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			log.error("response content:" + response);
			// tạo lại http
			httpClient = new HttpClient(multiThreadConnectionMgr);
			// set timeout 60s
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setSoTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setMaxConnectionsPerHost(
							HostConfiguration.ANY_HOST_CONFIGURATION,
							maxConnectionPerHost);
		} finally {
			post.releaseConnection();
		}
		log.info("Result updateTmpDataInLoginMobileapp : - Time : "
				+ (System.currentTimeMillis() - timeStart));
		return result;
	}

	/**
	 * Same parsing as getPrivateCodeLoginMobileApp. The message text is returned only when result
	 * is "1", and null otherwise or on failure.
	 */
	public String getTmpDataFromLoginMobileapp(String imei, String msisdn) {
		long timeStart = System.currentTimeMillis();

		PostMethod post = new PostMethod(protocolPayment.getUrl());
		String response = "";
		String result = null;
		try {
			log.info("getTmpDataFromLoginMobileapp " + msisdn);
			String soapAction = xmls + "getTmpDataFromLoginMobileapp";
			String reqContent = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.bulkSms.ws/\">"
					+ "  <soapenv:Header/>"
					+ "  <soapenv:Body>"
					+ "    <impl:getTmpDataFromLoginMobileapp>"
					+ "       <imei>" + escapeXml(imei) + "</imei>"
					+ "       <msisdn>" + escapeXml(msisdn) + "</msisdn>"
					+ "    </impl:getTmpDataFromLoginMobileapp>"
					+ "  </soapenv:Body>" + "</soapenv:Envelope>";

			String soapHeadAction = "POST " + "/" + protocolPayment.getServer()
					+ " HTTP/1.1";
			post.addRequestHeader("Content-Type", "text/xml");
			post.addRequestHeader("CharSet", "UTF-8");
			post.addRequestHeader("User-Agent",
					"Jakarta Commons-HttpClient/3.0.1");
			post.addRequestHeader("SOAPAction", soapHeadAction);
			post.addRequestHeader("Host", protocolPayment.getIp() + ":"
					+ protocolPayment.getPort());
			post.setRequestHeader("SOAPAction", soapAction);

			RequestEntity entity = new StringRequestEntity(reqContent,
					"text/xml", "UTF-8");
			post.setRequestEntity(entity);

			httpClient.executeMethod(post);
			response = post.getResponseBodyAsString();
			log.info("Respose tra ve: ");
			int start = response.indexOf("<result>") + "<result>".length();
			int end = response.lastIndexOf("</result>");
			String errString = response.substring(start, end);
			log.debug(" String RESULT = " + errString);
			if ("1".equals(errString)) {
				int startMsg = response.indexOf("<message>")
						+ "<message>".length();
				int endMsg = response.lastIndexOf("</message>");

				result = response.substring(startMsg, endMsg);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			log.error("response content:" + response);
			// tạo lại http
			httpClient = new HttpClient(multiThreadConnectionMgr);
			// set timeout 60s
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setSoTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setMaxConnectionsPerHost(
							HostConfiguration.ANY_HOST_CONFIGURATION,
							maxConnectionPerHost);
		} finally {
			post.releaseConnection();
		}
		log.info("Result getTmpDataFromLoginMobileapp : - Time : "
				+ (System.currentTimeMillis() - timeStart));
		return result;
	}
	/**
	 * Returns a list whose first entry is the result text and second is the message, for any
	 * result value. The list is empty if the call or parsing fails.
	 */
	public List<String> getProfileByMsisdn(String msisdn, String id ) {
		List<String> resultList = new ArrayList<>();
		long timeStart = System.currentTimeMillis();

		PostMethod post = new PostMethod(protocolPayment.getUrl());
		String response = "";
		try {
			log.info("getProfileByMsisdn " + msisdn);
			String soapAction = xmls + "getProfileByMsisdn";
			// This envelope uses newlines and optional-element comments. Both elements are always
			// sent, and a null id becomes the text null.
			String reqContent = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.bulkSms.ws/\">\n"
					+ "   <soapenv:Header/>\n"
					+ "   <soapenv:Body>\n"
					+ "      <impl:getProfileByMsisdn>\n"
					+ "         <!--Optional:-->\n"
					+ "         <msisdn>" + escapeXml(msisdn) + "</msisdn>\n"
					+ "         <!--Optional:-->\n"
					+ "         <idNo>" + escapeXml(id) + "</idNo>\n"
					+ "      </impl:getProfileByMsisdn>\n"
					+ "   </soapenv:Body>\n" + "</soapenv:Envelope>";

			String soapHeadAction = "POST " + "/" + protocolPayment.getServer()
					+ " HTTP/1.1";
			post.addRequestHeader("Content-Type", "text/xml");
			post.addRequestHeader("CharSet", "UTF-8");
			post.addRequestHeader("User-Agent",
					"Jakarta Commons-HttpClient/3.0.1");
			post.addRequestHeader("SOAPAction", soapHeadAction);
			post.addRequestHeader("Host", protocolPayment.getIp() + ":"
					+ protocolPayment.getPort());
			post.setRequestHeader("SOAPAction", soapAction);

			RequestEntity entity = new StringRequestEntity(reqContent,
					"text/xml", "UTF-8");
			post.setRequestEntity(entity);

			httpClient.executeMethod(post);
			response = post.getResponseBodyAsString();
			// Unlike the other calls, this logs the whole response body at info level.
			log.info("Respose tra ve: " + response);
			int start = response.indexOf("<result>") + "<result>".length();
			int end = response.lastIndexOf("</result>");
			log.info("start:" + start);
			log.info("end:" + end);
			String errString = response.substring(start, end);
			log.debug(" String RESULT = " + errString);

				// No check on the result value here. The message is extracted whenever both tags
				// are found, and a missing message tag throws before anything is added to the
				// list.
				int startMsg = response.indexOf("<message>")
						+ "<message>".length();
				int endMsg = response.lastIndexOf("</message>");

				String msg = response.substring(startMsg, endMsg);
				log.info("msg:" + msg);
				// Adding result first and message second fixes the order callers must read: index
				// 0, then index 1.
				resultList.add(errString);
				resultList.add(msg);


		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			log.error("response content:" + response);
			// tạo lại http
			httpClient = new HttpClient(multiThreadConnectionMgr);
			// set timeout 60s
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setSoTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setMaxConnectionsPerHost(
							HostConfiguration.ANY_HOST_CONFIGURATION,
							maxConnectionPerHost);
		} finally {
			post.releaseConnection();
		}
		log.info("Result getProfileByMsisdn : - Time : "
				+ (System.currentTimeMillis() - timeStart));
		return resultList;
	}
	/**
	 * Same list contract as getProfileByMsisdn: [result, message] when both tags parse, and an
	 * empty list otherwise. The currency argument is sent in the currCode element.
	 */
	public List<String> insertCustProfileRequest(String msisdn, String agentMsisdn, String listFile, String currency ) {

		List<String> resultList = new ArrayList<>();
		long timeStart = System.currentTimeMillis();

		PostMethod post = new PostMethod(protocolPayment.getUrl());
		String response = "";
		try {
			log.info("insertCustProfileRequest " + msisdn);
			String soapAction = xmls + "insertCustProfileRequest";
			String reqContent = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.bulkSms.ws/\">\n"
					+ "   <soapenv:Header/>\n"
					+ "   <soapenv:Body>\n"
					+ "      <impl:insertCustProfileRequest>\n"
					+ "         <!--Optional:-->\n" + "         <msisdn>" + escapeXml(msisdn) + "</msisdn>\n"
					+ "         <!--Optional:-->\n"
					+ "         <agentMsisdn>" + escapeXml(agentMsisdn) + "</agentMsisdn>\n"
					+ "         <!--Optional:-->\n"
					+ "         <listFile>" + escapeXml(listFile) + "</listFile>\n"
					+ "         <!--Optional:-->\n"
					+ "         <currCode>" + escapeXml(currency) + "</currCode>\n"
					+ "      </impl:insertCustProfileRequest>\n" + "   </soapenv:Body>\n"
					+ "</soapenv:Envelope>";

			String soapHeadAction = "POST " + "/" + protocolPayment.getServer()
					+ " HTTP/1.1";
			post.addRequestHeader("Content-Type", "text/xml");
			post.addRequestHeader("CharSet", "UTF-8");
			post.addRequestHeader("User-Agent",
					"Jakarta Commons-HttpClient/3.0.1");
			post.addRequestHeader("SOAPAction", soapHeadAction);
			post.addRequestHeader("Host", protocolPayment.getIp() + ":"
					+ protocolPayment.getPort());
			post.setRequestHeader("SOAPAction", soapAction);

			RequestEntity entity = new StringRequestEntity(reqContent,
					"text/xml", "UTF-8");
			post.setRequestEntity(entity);

			httpClient.executeMethod(post);
			response = post.getResponseBodyAsString();
			log.info("Respose tra ve: ");
			int start = response.indexOf("<result>") + "<result>".length();
			int end = response.lastIndexOf("</result>");
			String errString = response.substring(start, end);
			log.debug(" String RESULT = " + errString);

				int startMsg = response.indexOf("<message>")
						+ "<message>".length();
				int endMsg = response.lastIndexOf("</message>");

				String msg = response.substring(startMsg, endMsg);
				log.info("msg:" + msg);
				resultList.add(errString);
				resultList.add(msg);



		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			log.error("response content:" + response);
			// tạo lại http
			httpClient = new HttpClient(multiThreadConnectionMgr);
			// set timeout 60s
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setSoTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setMaxConnectionsPerHost(
							HostConfiguration.ANY_HOST_CONFIGURATION,
							maxConnectionPerHost);
		} finally {
			post.releaseConnection();
		}
		log.info("Result insertCustProfileRequest : - Time : "
				+ (System.currentTimeMillis() - timeStart));
		return resultList;
	}

	/**
	 * Returns the next queued id, refilling the queue from the service once if it is empty. It
	 * returns -1 when no id can be obtained.
	 */
	public long getSeq() {
		long reqId = -1;
		synchronized (mutex) {
			if (!queueSeq.isEmpty())
				reqId = Long.parseLong(queueSeq.dequeue().toString());
		}
		// The refill runs outside the lock so other threads are not blocked during the HTTP call.
		// Two threads that both find the queue empty may each trigger a refill.
		if (reqId == -1) {
			getListRequestIdForPosApp();
			synchronized (mutex) {
				if (!queueSeq.isEmpty())
					reqId = Long.parseLong(queueSeq.dequeue().toString());
			}
		}

		// -1 is the only value that signals failure. A queued id of -1 would look the same to
		// callers.
		return reqId;
	}

	// escape XML special characters in a value placed inside a SOAP element
	private static String escapeXml(String value) {
		// Null passes through unchanged; the callers then concatenate it as the text null.
		if (value == null)
			return null;
		// Ampersand must be replaced first; otherwise the ampersands of the entities added after
		// it would be escaped again. Example: a<b&c becomes a&lt;b&amp;c, not
		// a&amp;lt;b&amp;amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

}
