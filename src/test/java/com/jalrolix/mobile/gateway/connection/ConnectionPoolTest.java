package com.jalrolix.mobile.gateway.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.mobile.gateway.bank.ConfigLoad;
import com.jalrolix.mobile.gateway.msg.HashResponse;
import com.jalrolix.mobile.gateway.msg.HashUssdResponse;
import com.jalrolix.mobile.gateway.msg.ProcessCode;

import java.util.concurrent.Callable;

import org.apache.mina.core.session.IoSession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import partner.PartnerStandIn;

public class ConnectionPoolTest {

    private static final String SETTINGS = "../etc/payapp.properties";
    private static PartnerStandIn partner;

    @BeforeClass
    public static void startPartner() throws Exception {
        partner = new PartnerStandIn();
        partner.start();
    }

    @AfterClass
    public static void stopPartner() {
        partner.stop();
    }

    static IsoObject await(Callable<IsoObject> answer) throws Exception {
        for (int i = 0; i < 100; i++) {
            IsoObject iso = answer.call();
            if (iso != null) {
                return iso;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static IsoObject balanceRequest() {
        return IsoMesage.getInstance().getAgentGetBalance(ProcessCode.GET_BALANCE, "840", "85512345678", "1234");
    }

    @Test
    public void bankPoolSessionIsAnsweredIntoHashResponse() throws Exception {
        ConnectionPool pool = new ConnectionPool(new ConfigLoad(SETTINGS, false).getBank());
        IoSession session = (IoSession) pool.borrowObject();
        assertTrue(session.isConnected());
        IsoObject request = balanceRequest();
        session.write(request);
        IsoObject answer = await(() -> HashResponse.getInstance().get(request.getReqId()));
        assertEquals("0410", answer.getMTI());
        assertEquals("00", answer.getString(CoreFieldMap.RESPONSE_CODE.getFldNo()));

        int idle = pool.getNumberIdleObject();
        pool.returnObject(session);
        assertEquals(idle + 1, pool.getNumberIdleObject());
        assertEquals(0, pool.getNumberActivedObject());
    }

    @Test
    public void ussdPoolSessionIsAnsweredIntoHashUssdResponse() throws Exception {
        ConnectionPool pool = new ConnectionPool(new ConfigLoad(SETTINGS, true).getInfo());
        IoSession session = (IoSession) pool.getObject();
        assertTrue(session.isConnected());
        IsoObject request = balanceRequest();
        session.write(request);
        IsoObject answer = await(() -> HashUssdResponse.getInstance().get(request.getReqId()));
        assertEquals("0410", answer.getMTI());
        assertEquals("00", answer.getString(CoreFieldMap.RESPONSE_CODE.getFldNo()));
        pool.returnObject(session);
    }
}
