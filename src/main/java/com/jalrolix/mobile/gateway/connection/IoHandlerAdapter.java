/*
 * Handles MINA session events for connections that exchange ISO 8583 messages, and matches replies
 * to the callers waiting for them. Decoded replies arrive in messageReceived and are stored in a
 * shared map keyed by their system trace number. A caller thread polls that map through
 * getResponseObject with the same trace number until the reply appears or its retries run out.
 * Keep-alive replies are logged and never stored, and the session id attribute set by
 * SocketConnection.connectToServer only labels log lines.
 */
package com.jalrolix.mobile.gateway.connection;

import com.jalrolix.bankplus.core.config.Config;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.jpos.iso.ISOMsg;

public class IoHandlerAdapter implements IoHandler {

    /**
     * Static so the static getResponseObject can reach it; every construction assigns a new map
     * here, shared by all instances.
     */
    protected static ConcurrentHashMap<String, ISOMsg> hash;

    public IoHandlerAdapter() {
        hash = new ConcurrentHashMap<String, ISOMsg>();
    }
    private static Logger log = Logger.getLogger(IoHandlerAdapter.class);
    private String minaIoSessionId = Config.Constant.MINA_IOSESSION_ID;

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        IoBuffer.allocate(8192);
        // MINA idle times are in seconds, so either direction is reported idle after five minutes
        // without traffic, and sessionIdle takes no action.
        session.getConfig().setIdleTime(IdleStatus.READER_IDLE, 300);
        session.getConfig().setIdleTime(IdleStatus.WRITER_IDLE, 300);
        session.getConfig().setReadBufferSize(65536);

        log.debug("A - Get MIN_READ_BUFFER_SIZE = " + session.getConfig().getMinReadBufferSize() + " & Get MAX_READ_BUFFER_SIZE = " + session.getConfig().getMaxReadBufferSize());
        // The log lines before and after these calls show the read buffer being narrowed to
        // between 8192 and 65536 bytes.
        session.getConfig().setMinReadBufferSize(8192);
        session.getConfig().setMaxReadBufferSize(65536);
        log.debug("B - Get MIN_READ_BUFFER_SIZE = " + session.getConfig().getMinReadBufferSize() + " & Get MAX_READ_BUFFER_SIZE = " + session.getConfig().getMaxReadBufferSize());
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        log.debug("session[" + session.getAttribute(minaIoSessionId) + "] has closed");
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable t) throws Exception {
        log.error("Exception in session[" + session.getAttribute(minaIoSessionId) + "]", t);
    }

    @Override
    public void messageReceived(IoSession session, Object obj) throws Exception {

        if (obj instanceof ISOMsg) {
            ISOMsg iso = (ISOMsg) obj;
            // kiểm tra 0810 (keep-alive) --> không đẩy vào map
            if (iso.getMTI().equals("0810") && "880000".equals(iso.getString(CoreFieldMap.PROCESS_CODE.getFldNo()))) {
                log.info("Keep-alive[  ]: " + ("00".equals(iso.getString(CoreFieldMap.RESPONSE_CODE.getFldNo())) ? "Ok" : "not Ok"));
                iso = null;
            } else {
                log.debug("push received object to hashMap ....starting");
                log.debug("Trace_number ISO = " + ((iso == null) ? "NULL" : "NOT NULL"));
                log.debug("Trace_number = " + iso.getString(CoreFieldMap.SYSTEM_TRACE.getFldNo()));
                // The trace field value must be a String for this cast, and a second reply with
                // the same trace number replaces one not yet picked up.
                hash.put((String) iso.getValue(CoreFieldMap.SYSTEM_TRACE.getFldNo()), iso);
                log.debug("push received object to hashMap .... ending");
            }
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        // Assumes every written message is an ISOMsg; anything else throws ClassCastException
        // here.
        ISOMsg msg = (ISOMsg) message;
        // The request id is logged to tie the outgoing message to its session.
        log.debug("session[" + session.getAttribute(minaIoSessionId) + ":" + ((InetSocketAddress) session.getLocalAddress()).getPort() + "] has sent message " + msg.getString(CoreFieldMap.VT_REQUEST_ID.getFldNo()));
    }

    /**
     * Makes time + 1 lookups and sleeps waitTime ms after each miss, so with waitTime 100 and time
     * 2 it returns null after about 300 ms. reqId must equal the reply's system trace field, and
     * remove hands each reply to one caller only.
     */
    public static ISOMsg getResponseObject(String reqId, long waitTime, int time) {
        int count = 0;
        ISOMsg obj = null;
        do {
            obj = hash.remove(reqId);
            if (obj != null) {
                return obj;
            }
            try {
                Thread.sleep(waitTime);
                count++;
            } catch (InterruptedException e) {
                log.error("error", e);
                // Restores the interrupt flag so the caller can still see the interruption, then
                // gives up at once.
                Thread.currentThread().interrupt();
                return null;
            } catch (Exception e) {
                log.error("error", e);
                e.printStackTrace();
            }
        } while (count <= time);

        return null;
    }

    public String getMinaIoSessionId() {
        return minaIoSessionId;
    }

}
