/*
 * Partner stand-in: the pay-app core, the USSD app, the public web service and the SMS gateway are
 * outside servers that can't be had here. It listens, on this machine, as:
 * - one ISO 8583 host per port of ../etc/connector.cfg, answering each request with its response
 *   MTI (third digit + 1), its own fields and response code 00;
 * - an HTTP service at the url of ../etc/ws4public.conf doing the web-service operations that
 *   Ws4Public posts, and at the url of ../etc/sms.properties taking the MTs of MtStub (it shows
 *   alias, number and text and answers 0). Its data are kept in memory.
 * Started by its main, from target/ as the rest: java -cp classes:lib/* partner.PartnerStandIn
 */
package partner;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.mobile.gateway.codec.CodecFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.jpos.iso.ISOMsg;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PartnerStandIn {

    private static final int ID_BATCH = 10;

    private final List<NioSocketAcceptor> acceptors = new ArrayList<NioSocketAcceptor>();
    private final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();

    private final AtomicLong nextRequestId = new AtomicLong(1);
    /** imei|msisdn -> private code, status, tmp data */
    private final Map<String, String[]> logins = new ConcurrentHashMap<String, String[]>();
    /** msisdn -> agentMsisdn;listFile;currCode */
    private final Map<String, String> profiles = new ConcurrentHashMap<String, String>();
    /** alias, number, text of each MT taken */
    private final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

    public static void main(String[] args) throws Exception {
        new PartnerStandIn().start();
        System.out.println("Partner stand-in is listening");
    }

    public void start() throws Exception {
        startIso();
        context(load("../etc/ws4public.conf").getProperty("url"), this::webService);
        context(load("../etc/sms.properties").getProperty("url"), this::smsGateway);
        for (HttpServer server : servers.values()) {
            server.start();
        }
    }

    public void stop() {
        stopIso();
        for (HttpServer server : servers.values()) {
            server.stop(0);
        }
        servers.clear();
    }

    public void startIso() throws Exception {
        Properties conf = load("../etc/connector.cfg");
        for (int i = 1; conf.getProperty("connector." + i + ".name") != null; i++) {
            String[] hosts = conf.getProperty("connector." + i + ".host").trim().split(";");
            String[] ports = conf.getProperty("connector." + i + ".port").trim().split(";");
            for (int j = 0; j < ports.length; j++) {
                NioSocketAcceptor acceptor = new NioSocketAcceptor();
                acceptor.setReuseAddress(true);
                // sessions are closed by dispose: unbind would wait for ever on one accepted while it closes the others
                acceptor.setCloseOnDeactivation(false);
                acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CodecFactory()));
                acceptor.setHandler(new IsoHost());
                acceptor.bind(new InetSocketAddress(hosts[j], Integer.parseInt(ports[j])));
                acceptors.add(acceptor);
            }
        }
    }

    /**
     * Closes the ISO hosts and their sessions, as a partner going down.
     */
    public void stopIso() {
        for (NioSocketAcceptor acceptor : acceptors) {
            acceptor.dispose(true);
        }
        acceptors.clear();
    }

    public List<String[]> getMessages() {
        return messages;
    }

    private static class IsoHost extends IoHandlerAdapter {
        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            IsoObject answer = new IsoObject();
            answer.assignObject((ISOMsg) message);
            answer.setResponseMTI();
            answer.set(39, "00");
            if (answer.hasField(4)) {
                // the wire amount holds cents; the codec expects it dotted again
                answer.set(4, new BigDecimal(answer.getString(4)).movePointLeft(2).toPlainString());
            }
            session.write(answer);
        }
    }

    private void webService(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<String, String>();
        String op = read(exchange, in);
        String key = in.get("imei") + "|" + in.get("msisdn");
        String[] row = logins.get(key);
        String result = "1";
        String message;
        if ("getListRequestIdForPosApp".equals(op)) {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < ID_BATCH; i++) {
                ids.append(i == 0 ? "" : ",").append(nextRequestId.getAndIncrement());
            }
            message = ids.toString();
        } else if ("insertLoginMobileApp".equals(op)) {
            logins.put(key, new String[] {in.get("privateCode"), in.get("status"), null});
            message = "true";
        } else if ("getPrivateCodeLoginMobileApp".equals(op) && row != null && "1".equals(row[1])) {
            message = row[0];
        } else if ("updateTmpDataInLoginMobileapp".equals(op) && row != null) {
            row[2] = in.get("tmpData");
            message = "true";
        } else if ("getTmpDataFromLoginMobileapp".equals(op) && row != null && row[2] != null) {
            message = row[2];
        } else if ("insertCustProfileRequest".equals(op)) {
            profiles.put(in.get("msisdn"), in.get("agentMsisdn") + ";" + in.get("listFile") + ";" + in.get("currCode"));
            message = "profile request accepted";
        } else if ("getProfileByMsisdn".equals(op) && profiles.containsKey(in.get("msisdn"))) {
            message = profiles.get(in.get("msisdn"));
        } else {
            result = "0";
            message = "no data for " + op;
        }
        reply(exchange, "<impl:" + op + "Response xmlns:impl=\"http://impl.bulkSms.ws/\"><result>" + result
                + "</result><message>" + escape(message) + "</message></impl:" + op + "Response>");
    }

    private void smsGateway(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<String, String>();
        read(exchange, in);
        messages.add(new String[] {in.get("sender"), in.get("receiver"), in.get("content")});
        System.out.println("MT from " + in.get("sender") + " to " + in.get("receiver") + ":\n" + in.get("content"));
        reply(exchange, "<mt:sendResponse xmlns:mt=\"http://sendmt/\"><return>0</return></mt:sendResponse>");
    }

    /**
     * Reads the SOAP request: fills in with the text of each element under the operation and
     * returns the operation's name.
     */
    private static String read(HttpExchange exchange, Map<String, String> in) throws IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Element body = (Element) dbf.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("*", "Body").item(0);
            Element op = firstElement(body.getFirstChild());
            for (Element e = firstElement(op.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
                in.put(e.getLocalName(), e.getTextContent());
            }
            return op.getLocalName();
        } catch (Exception e) {
            throw new IOException("bad SOAP request", e);
        }
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static void reply(HttpExchange exchange, String content) throws IOException {
        byte[] body = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + content + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void context(String url, HttpHandler handler) throws IOException {
        URL parsed = new URL(url);
        HttpServer server = servers.get(parsed.getPort());
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(parsed.getHost(), parsed.getPort()), 0);
            servers.put(parsed.getPort(), server);
        }
        server.createContext(parsed.getPath(), handler);
    }

    private static Properties load(String path) throws IOException {
        Properties prop = new Properties();
        FileInputStream in = new FileInputStream(path);
        try {
            prop.load(in);
        } finally {
            in.close();
        }
        return prop;
    }
}
