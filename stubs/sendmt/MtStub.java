/*
 * Stand-in for the SMS gateway's client (sendmt.MtStub), which is not published: posts each MT as a
 * SOAP "send" call to the gateway url, with the user and password, and returns the gateway's
 * numeric answer (the "return" element), or -1 when there is none.
 */
package sendmt;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.log4j.Logger;

public class MtStub {

    private static final Logger log = Logger.getLogger(MtStub.class);

    private final String url;
    private final String xmlns;
    private final String username;
    private final String password;
    private final HttpClient httpClient = new HttpClient();

    public MtStub(String url, String xmlns, String username, String password) {
        this.url = url;
        this.xmlns = xmlns;
        this.username = username;
        this.password = password;
    }

    public int send(String sessionId, String serviceId, String sender, String receiver, String contentType,
            String content, String status) {
        String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mt=\""
                + escape(xmlns) + "\"><soapenv:Body><mt:send>"
                + element("user", username) + element("password", password)
                + element("sessionId", sessionId) + element("serviceId", serviceId) + element("sender", sender)
                + element("receiver", receiver) + element("contentType", contentType)
                + element("content", content) + element("status", status)
                + "</mt:send></soapenv:Body></soapenv:Envelope>";
        PostMethod post = new PostMethod(url);
        try {
            post.setRequestHeader("SOAPAction", xmlns + "send");
            post.setRequestEntity(new StringRequestEntity(body, "text/xml", "UTF-8"));
            httpClient.executeMethod(post);
            String response = post.getResponseBodyAsString();
            int start = response.indexOf("<return>") + "<return>".length();
            return Integer.parseInt(response.substring(start, response.indexOf("</return>")).trim());
        } catch (Exception e) {
            log.error("send MT to " + receiver + " failed", e);
            return -1;
        } finally {
            post.releaseConnection();
        }
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
