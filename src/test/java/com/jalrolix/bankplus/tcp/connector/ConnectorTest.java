/*
 * Runs the connectors against a partner server that the Partner rule starts once for the class.
 * Checks that answers land in HashResponse or HashUssdResponse under the request id. Checks that a
 * request sent while the partner is down is answered in place with code 813, and that the
 * connector reconnects afterwards. Checks that pings reset timeouts without storing answers or
 * dropping the session. Waiting assertions go through Partner.await, so asynchronous results are
 * polled rather than read at once.
 */
package com.jalrolix.bankplus.tcp.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static partner.Partner.await;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.bankplus.core.beans.IsoRequest;
import com.jalrolix.mobile.gateway.codec.CodecFactory;
import com.jalrolix.mobile.gateway.connection.IsoMesage;
import com.jalrolix.mobile.gateway.connection.SocketHandler;
import com.jalrolix.mobile.gateway.msg.HashResponse;
import com.jalrolix.mobile.gateway.msg.HashUssdResponse;
import com.jalrolix.mobile.gateway.msg.ProcessCode;

import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.util.Properties;

import javax.management.ObjectName;

import org.junit.ClassRule;
import org.junit.Test;

import partner.Partner;

public class ConnectorTest {

    /**
     * A ClassRule, so one partner is started before the first test and serves all of them.
     */
    @ClassRule
    public static final Partner partner = new Partner();

    private static IsoRequest balanceRequest() {
        IsoRequest request = new IsoRequest();
        request.setIso(IsoMesage.getInstance().getAgentGetBalance(ProcessCode.GET_BALANCE, "840", "85512345678", "1234"));
        return request;
    }

    @Test
    public void payAppRequestIsAnsweredIntoHashResponse() throws Exception {
        IsoRequest request = balanceRequest();
        String reqId = request.getIso().getReqId();
        Connector.getInstance().onRequest(request);

        IsoObject[] answer = new IsoObject[1];
        // A one-element array lets the lambda store the answer it found for the assertions after
        // it.
        assertTrue(await(() -> (answer[0] = HashResponse.getInstance().get(reqId)) != null));
        assertEquals("0410", answer[0].getMTI());
        assertEquals("00", answer[0].getString(39));
        // The connector also puts the answer into the request object, replacing the message it was
        // given.
        assertTrue(await(() -> request.getIso() == answer[0]));
        assertTrue(ManagementFactory.getPlatformMBeanServer()
                .queryNames(new ObjectName("*:type=CHANNEL,name=Connector"), null).size() == 1);
    }

    @Test
    public void ussdRequestIsAnsweredIntoHashUssdResponse() throws Exception {
        IsoRequest request = balanceRequest();
        String reqId = request.getIso().getReqId();
        ConnectorUssdApp.getInstance().onRequest(request);

        IsoObject[] answer = new IsoObject[1];
        assertTrue(await(() -> (answer[0] = HashUssdResponse.getInstance().get(reqId)) != null));
        assertEquals("0410", answer[0].getMTI());
        assertEquals("00", answer[0].getString(39));
        assertTrue(await(() -> request.getIso() == answer[0]));
    }

    @Test
    public void partnerDownIsAnsweredInPlaceWith813ThenReconnects() throws Exception {
        // The singleton is created first so it is connected before the partner's ISO side is
        // stopped. The sleep gives it time to see the loss.
        Connector.getInstance();
        partner.get().stopIso();
        Thread.sleep(1000);
        IsoRequest request = balanceRequest();
        IsoObject sent = request.getIso();
        Connector.getInstance().onRequest(request);
        // With no partner, the same message object is turned into a response in place: its code
        // becomes 813, its MTI becomes 0410, and the request still holds it.
        assertTrue(await(() -> "813".equals(sent.getString(39))));
        assertEquals("0410", sent.getMTI());
        assertSame(sent, request.getIso());

        partner.get().startIso();
        String code = null;
        // Retries up to 20 times, half a second apart, because reconnection takes an unknown time.
        // Each try must still be answered, either by the partner or in place.
        for (int i = 0; i < 20 && !"00".equals(code); i++) {
            IsoRequest next = balanceRequest();
            Connector.getInstance().onRequest(next);
            assertTrue(await(() -> next.getIso().isResponse()));
            code = next.getIso().getString(39);
            Thread.sleep(500);
        }
        assertEquals("00", code);
    }

    private static TCPConnector payAppConnector(String name, long maxTimeout, long maxcountping) throws Exception {
        Connector.getInstance(); // installs the ping template
        Properties conf = new Properties();
        conf.load(new FileInputStream("../etc/connector.cfg"));
        return new TCPConnector(name, conf.getProperty("connector.1.host"),
                Integer.parseInt(conf.getProperty("connector.1.port")), 100, maxTimeout, maxcountping, new SocketHandler(), new CodecFactory());
    }

    @Test
    public void pingAfterMaxTimeoutResetsTimeoutsAndIsNotStored() throws Exception {
        TCPConnector connector = payAppConnector("ping-test", 2, 5);
        try {
            // Two timeouts already reach maxTimeout 2, so the first cycle after start is expected
            // to ping and clear the count.
            connector.addTimeout("a");
            connector.addTimeout("b");
            assertEquals(2, connector.getNumberTimeout());
            connector.start();
            assertTrue(await(() -> connector.getNumberTimeout() == 0));
            // Checks that ids 1 to 20 are absent from HashResponse, so ping answers are not stored
            // there.
            for (int id = 1; id <= 20; id++) {
                assertFalse(HashResponse.getInstance().lookup(String.valueOf(id)));
            }
        } finally {
            connector.stop();
        }
    }

    @Test
    public void answeredPingsKeepTheSessionWhenMaxTimeoutIsZero() throws Exception {
        TCPConnector connector = payAppConnector("ping-every-cycle", 0, 3);
        try {
            connector.start();
            // A marker entry in sendReq shows whether the session was dropped during the wait.
            connector.getSendReq().put("pending", "pending");
            Thread.sleep(1500);
            // a session dropped after maxcountping pings clears sendReq
            assertTrue(connector.getSendReq().containsKey("pending"));
        } finally {
            connector.stop();
        }
    }
}
