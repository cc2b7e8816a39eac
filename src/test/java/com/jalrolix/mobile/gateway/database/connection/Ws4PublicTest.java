package com.jalrolix.mobile.gateway.database.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;

import partner.Partner;

public class Ws4PublicTest {

    @ClassRule
    public static final Partner partner = new Partner();

    private final Ws4Public ws = Ws4Public.getInstance();

    @Test
    public void mobileLoginCodeIsKeptAndReadBack() {
        // Each test uses its own imei and number, so no test depends on the rows or the order of
        // another.
        assertTrue(ws.insertLoginMobileApp("imei-1", "85512345678", "code-1", "1"));
        assertEquals("code-1", ws.getPrivateCodeLoginMobileApp("imei-1", "85512345678"));
        // An imei with no stored login is expected to give null rather than an error.
        assertNull(ws.getPrivateCodeLoginMobileApp("imei-unknown", "85512345678"));
    }

    @Test
    public void tmpDataIsUpdatedAndReadBack() {
        ws.insertLoginMobileApp("imei-2", "85512345679", "code-2", "1");
        assertTrue(ws.updateTmpDataInLoginMobileapp("imei-2", "85512345679", "step-2"));
        assertEquals("step-2", ws.getTmpDataFromLoginMobileapp("imei-2", "85512345679"));
    }

    @Test
    public void customerProfileIsRequestedAndFound() {
        assertEquals("1", ws.insertCustProfileRequest("85587654321", "85512345678", "id.jpg", "840").get(0));
        assertEquals(Arrays.asList("1", "85512345678;id.jpg;840"), ws.getProfileByMsisdn("85587654321", "ID1"));
        // A number with no profile request is expected to give "0" as the first item.
        assertEquals("0", ws.getProfileByMsisdn("85500000000", "ID2").get(0));
    }
}
