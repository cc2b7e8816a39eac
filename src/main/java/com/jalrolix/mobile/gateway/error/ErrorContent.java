/*
 * Loads error messages from an XML file of entry elements, each with language, id and msg
 * attributes, into a map from language to id to message, and formats them for callers. getInstance
 * builds one shared object from the first path it is given. Because errorList is static, each
 * direct constructor call reloads the map and replaces it for every instance. getDefaultErrMsg and
 * getVibErrMsg fall back to EN when the language has no map, then put the message, or the raw code
 * when none exists, into a template entry at its %LY_DO% marker.
 */
package com.jalrolix.mobile.gateway.error;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ErrorContent
{
	private static Logger log = Logger.getLogger(ErrorContent.class.getSimpleName());
	private static ErrorContent errContent = null;
	private static HashMap<String, HashMap<String, String>> errorList = null;
	private static final String DEFAULT_LANG = "EN";
	private String path;

	public static synchronized ErrorContent getInstance(String path)
	{
		// The path matters only on the first call; later calls return the same object whatever
		// path they pass.
		if (errContent == null) errContent = new ErrorContent(path);
		return errContent;
	}

	public ErrorContent(String path)
	{
		errorList = new HashMap<String, HashMap<String, String>>();
		this.path = path;
		loadContent();
	}
	
	public String getDefaultErrMsg(String language, String errorCode)
	{
		log.debug("getDefaultErrMsg(" + language + ", " + errorCode + ")");
		String err = "";
		if (language == null || language.equals("")) language = DEFAULT_LANG;
		if (errorList.get(language) != null) err = errorList.get(language).get(errorCode);
		else
		{
			language = DEFAULT_LANG;
			err = errorList.get(DEFAULT_LANG).get(errorCode);
		}
		// Both template ids must exist in the chosen language, since replace is called on the
		// lookup result directly. Example: with no FR map, code E01 whose EN msg is Timeout and an
		// EN DEFAULT_ERROR_MSG of Error: %LY_DO% gives Error: Timeout.
		if (err == null) return errorList.get(language).get("DEFAULT_ERROR_MSG_UNKNOWN").replace("%LY_DO%", errorCode);
		else return errorList.get(language).get("DEFAULT_ERROR_MSG").replace("%LY_DO%", err);
	}

	public String getErrContent(String language, String errorCode)
	{
		log.debug("getErrContent(" + language + ", " + errorCode + ")");
		if (language == null || language.equals("")) language = DEFAULT_LANG;
		String content = "";
		// Unlike the two formatters, this returns the bare message, and null when the id is
		// absent.
		if (errorList.get(language) != null) content = errorList.get(language).get(errorCode);
		else content = errorList.get(DEFAULT_LANG).get(errorCode);
		log.info("CONTENT = " + content);
		return content;
	}

	public String getVibErrMsg(String language, String errorCode)
	{
		log.debug("getVibErrMsg(" + language + ", " + errorCode + ")");
		String err = "";
		if (language == null || language.equals("")) language = DEFAULT_LANG;
		if (errorList.get(language) != null) err = errorList.get(language).get(errorCode);
		else
		{
			language = DEFAULT_LANG;
			err = errorList.get(DEFAULT_LANG).get(errorCode);
		}
		if (err == null) return errorList.get(language).get("DEFAULT_ERROR_MSG_VIB_UNKNOWN").replace("%LY_DO%", errorCode);
		else return errorList.get(language).get("DEFAULT_ERROR_MSG_VIB").replace("%LY_DO%", err);
	}

	public void loadContent()
	{
		try
		{
			log.debug(">>>>> loadContent()");
			// A fresh map on each load means a reload replaces earlier entries rather than merging
			// with them.
			errorList = new HashMap<String, HashMap<String, String>>();
			// Parse the XML
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(read(path).getBytes("utf-8"))));
			NodeList list = doc.getDocumentElement().getElementsByTagName("entry");
			log.debug(">>>>> Error list size = " + list.getLength());
			for (int i = 0; i < list.getLength(); i++)
			{
				Element e = (Element) list.item(i);
				// A missing attribute reads as an empty string, so such entries land under an
				// empty language or id. A repeated id within one language keeps the last msg.
				if (errorList.get(e.getAttribute("language")) == null)
				{
					HashMap<String, String> sub = new HashMap<String, String>();
					errorList.put(e.getAttribute("language"), sub);
					log.debug("Create new language error list: " + e.getAttribute("language"));
				}
				errorList.get(e.getAttribute("language")).put(e.getAttribute("id"), e.getAttribute("msg"));
				log.debug("Put: " + e.getAttribute("language") + "|" + e.getAttribute("id") + "|" + e.getAttribute("msg"));
			}
		}
		catch (Exception e)
		{
			log.error("Cannot load error content", e);
			// Rethrowing makes the constructor, and so getInstance, fail without storing an
			// instance.
			throw new IllegalStateException(e);
		}
	}
	
	public String read(String filePath) throws IOException
	{
		StringBuilder text = new StringBuilder();
		String NL = System.getProperty("line.separator");
		Scanner scanner = new Scanner(new FileInputStream(filePath), "UTF-8");
		try
		{
			while (scanner.hasNextLine())
			{
				text.append(scanner.nextLine() + NL);
			}
		}
		finally
		{
			scanner.close();
		}
		return text.toString();
	}
}
