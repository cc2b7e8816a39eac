package com.jalrolix.mobile.gateway.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static partner.Partner.await;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.mobile.gateway.bank.ConfigLoad;
import com.jalrolix.mobile.gateway.msg.HashResponse;
import com.jalrolix.mobile.gateway.msg.HashUssdResponse;
import com.jalrolix.mobile.gateway.msg.ProcessCode;

import org.apache.mina.core.session.IoSession;
import org.junit.ClassRule;
import org.junit.Test;

import partner.Partner;

public class ConnectionPoolTest {

    private static final String SETTINGS = "../etc/payapp.properties";

    @ClassRule
    public static final Partner partner = new Partner();

    private static IsoObject balanceRequest() {
        // The request carries a request id, and each test looks the answer up by it.
        return IsoMesage.getInstance().getAgentGetBalance(ProcessCode.GET_BALANCE, "840", "85512345678", "1234");
    }

    @Test
    public void bankPoolSessionIsAnsweredIntoHashResponse() throws Exception {
        ConnectionPool pool = new ConnectionPool(new ConfigLoad(SETTINGS, false).getBank());
        IoSession session = (IoSession) pool.borrowObject();
        assertTrue(session.isConnected());
        IsoObject request = balanceRequest();
        session.write(request);
        // A one-element array lets the lambda store what it finds, since a local captured by a
        // lambda must be effectively final.
        IsoObject[] answer = new IsoObject[1];
        // await polls every 100 ms for up to ten seconds. A bank-pool answer is expected in
        // HashResponse, and a USSD-pool answer in HashUssdResponse.
        assertTrue(await(() -> (answer[0] = HashResponse.getInstance().get(request.getReqId())) != null));
        assertEquals("0410", answer[0].getMTI());
        assertEquals("00", answer[0].getString(CoreFieldMap.RESPONSE_CODE.getFldNo()));

        // The counts are read around returnObject: one more idle and none active means the session
        // went back to the pool.
        int idle = pool.getNumberIdleObject();
        pool.returnObject(session);
        assertEquals(idle + 1, pool.getNumberIdleObject());
        assertEquals(0, pool.getNumberActivedObject());
    }

    @Test
    public void ussdPoolSessionIsAnsweredIntoHashUssdResponse() throws Exception {
        ConnectionPool pool = new ConnectionPool(new ConfigLoad(SETTINGS, true).getInfo());
        // This test takes the session with getObject rather than borrowObject and returns it the
        // same way.
        IoSession session = (IoSession) pool.getObject();
        assertTrue(session.isConnected());
        IsoObject request = balanceRequest();
        session.write(request);
        IsoObject[] answer = new IsoObject[1];
        assertTrue(await(() -> (answer[0] = HashUssdResponse.getInstance().get(request.getReqId())) != null));
        assertEquals("0410", answer[0].getMTI());
        assertEquals("00", answer[0].getString(CoreFieldMap.RESPONSE_CODE.getFldNo()));
        pool.returnObject(session);
    }
}
