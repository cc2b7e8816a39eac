/*
 * Round-trips one IsoObject through the CodecFactory encoder and decoder over a
 * ProtocolCodecSession, MINA's in-memory session for testing codecs, with no socket. It checks the
 * framing (four length digits before the body). It checks that amounts go out as twelve-digit
 * cents while the caller's object keeps its dotted value. It checks that each field set on the way
 * in is read back from the decoded ISOMsg.
 */
package com.jalrolix.mobile.gateway.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.mobile.gateway.connection.ConnectionPool;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.jpos.iso.ISOMsg;
import org.junit.Test;

public class CodecFactoryTest {

    /**
     * Shared by encoding and decoding; each output queue is polled right after its call, so it
     * holds one item at a time.
     */
    private final ProtocolCodecSession session = new ProtocolCodecSession();

    private IoBuffer encode(CodecFactory factory, ISOMsg msg) throws Exception {
        factory.getEncoder(session).encode(session, msg, session.getEncoderOutput());
        // encode writes its IoBuffer to the session's encoder output queue instead of returning
        // it, so the buffer is taken from there.
        return (IoBuffer) session.getEncoderOutputQueue().poll();
    }

    @Test
    public void messageSurvivesEncoderAndDecoder() throws Exception {
        CodecFactory factory = new CodecFactory(ConnectionPool.XML_FILE_PATH);
        IsoObject iso = new IsoObject();
        iso.setMTI("0400");
        iso.setProcessCode("002400");
        iso.setTransAmount("12.5");
        iso.setInterestAmount("3.25");
        iso.setReqId("181226220000001");
        iso.setContentDescService("bill 42");

        IoBuffer wire = encode(factory, iso);
        String text = new String(wire.array(), 0, wire.limit(), StandardCharsets.ISO_8859_1);
        // 12.5 becomes 1250 cents, zero-padded to twelve digits: 000000001250.
        assertTrue(text, text.contains("000000001250"));
        // The first four bytes give the length of the rest; for example, a 120-byte buffer starts
        // with 0116.
        assertEquals(String.format("%04d", wire.limit() - 4), text.substring(0, 4));
        assertEquals("the caller's amount stays dotted", "12.5", iso.getTransAmount());

        factory.getDecoder(session).decode(session, wire, session.getDecoderOutput());
        ISOMsg back = (ISOMsg) session.getDecoderOutputQueue().poll();
        assertEquals("0400", back.getMTI());
        assertEquals("002400", back.getString(3));
        assertEquals("000000001250", back.getString(4));
        // 3.25 loses its dot, becoming 325, and is padded to twelve digits.
        assertEquals("the interest amount's dot is dropped", "000000000325", back.getString(73));
        assertEquals("181226220000001", back.getString(55));
        assertEquals("bill 42", back.getString(124));
    }
}
