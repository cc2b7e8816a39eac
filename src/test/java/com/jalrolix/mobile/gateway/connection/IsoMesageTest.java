package com.jalrolix.mobile.gateway.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.mobile.gateway.msg.ProcessCode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.ClassRule;
import org.junit.Test;

import partner.Partner;

public class IsoMesageTest {

    @ClassRule
    public static final Partner partner = new Partner();

    @Test
    public void balanceRequestIsSignedWithAnIdFromTheWebService() throws Exception {
        IsoMesage builder = IsoMesage.getInstance();
        IsoObject iso = builder.getAgentGetBalance(ProcessCode.GET_BALANCE, "840", "85512345678", "1234");

        assertEquals("0400", iso.getMTI());
        assertEquals(ProcessCode.GET_BALANCE, iso.getString(CoreFieldMap.PROCESS_CODE.getFldNo()));
        String day = new SimpleDateFormat("yyMMdd").format(new Date());
        // The id is today's date as yyMMdd, then 22, then seven digits; for example, 181226 plus
        // 22 plus 0000001 gives 181226220000001.
        assertTrue(iso.getReqId(), iso.getReqId().matches(day + "22\\d{7}"));
        // substring(8) is the seven-digit counter, which must not be all zeros.
        assertTrue("the id comes from the service", Long.parseLong(iso.getReqId().substring(8)) > 0);
        assertEquals(builder.iMD5(builder.getRawSignText(iso).getBytes()), iso.getString(CoreFieldMap.MAC.getFldNo()));

        IsoObject next = builder.getAgentGetBalance(ProcessCode.GET_BALANCE, "840", "85512345678", "1234");
        assertNotEquals(iso.getReqId(), next.getReqId());
    }

    @Test
    public void lottoPurchaseKeepsEveryDigitOfALargeAmount() throws Exception {
        IsoObject otpAnswer = new IsoObject();
        otpAnswer.setTransAmount("1234567890");
        // 1234567890 cents reads back as 12345678.9: the last two digits become the fraction and
        // the trailing zero is dropped, with no digit lost to overflow.
        assertEquals("12345678.9", IsoMesage.getInstance().getBuyLottoMessage(otpAnswer).getTransAmount());
    }
}
