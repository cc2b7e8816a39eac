/*
 * Handles MINA events for a gateway connection: each new session gets fixed read-buffer sizes and
 * 30-second idle timers, each reader-idle period sends a PING ISO message, and any caught
 * exception closes the session. Incoming jPOS ISOMsg objects are wrapped in an IsoObject and
 * matched by request id against the ConnectionManager map, which resets the waiting TCPConnector's
 * timeout. Replies that do not answer a PING are then stored in HashResponse and passed to
 * Connector.onResponse.
 */
package com.jalrolix.mobile.gateway.connection;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.manager.Main;
import com.jalrolix.bankplus.tcp.connector.ConnectionManager;
import com.jalrolix.bankplus.tcp.connector.Connector;
import com.jalrolix.bankplus.tcp.connector.TCPConnector;
import com.jalrolix.mobile.gateway.msg.HashResponse;
import com.jalrolix.mobile.gateway.msg.ProcessCode;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.jpos.iso.ISOMsg;

public class SocketHandler extends IoHandlerAdapter {

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        log.info("[EVALUATION] SocketHandler closed session: " + System.currentTimeMillis());
        super.sessionClosed(session);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        // Only reader idleness sends a keepalive; every other idle status is just logged.
        if (status.equals(IdleStatus.READER_IDLE)) {
            log.debug("ussd - Session status is: " + status + ", reader idle count: " + session.getReaderIdleCount());

            // MINA's reader idle count rises by one for each consecutive idle period since the
            // last read, so with the 30-second period it first exceeds 100 at count 101, about 50
            // minutes without data.
            if (session.getReaderIdleCount() > 100) {
                log.debug("ussd - Session timeout exceeds 10000 times, close session");
                session.close(true);
            }
            // The keepalive is an 0800 message with the PING process code and the fixed request id
            // "1"; messageReceived recognises the reply by its process code and only logs it.
            IsoObject iso = new IsoObject();
            iso.setMTI("0800");
            iso.setProcessCode(ProcessCode.PING);
            iso.setClientId("DemoClient");
            iso.setReqId("1");
            session.write(iso);
            log.info("Send PING message to keep connection with pay app...");
            iso = null;
        } else {
            log.debug("mobile gateway - Session status is: " + status);
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {

        log.debug("mobile gateway - Exception happening, try to close session. ", cause);

        // close(true) closes at once without flushing queued writes; a failure to close is logged,
        // not rethrown.
        try {
            session.close(true);
        } catch (Exception e) {
            log.debug(" mobile gateway - Error trying to close session", e);
        }
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        IoBuffer.allocate(8192);
        // a reader idle period triggers a PING in sessionIdle
        session.getConfig().setIdleTime(IdleStatus.READER_IDLE, 30);
        // Writer-idle events also fire every 30 seconds, but sessionIdle only logs them.
        session.getConfig().setIdleTime(IdleStatus.WRITER_IDLE, 30);

        // Reads start at 8 KB, and MINA may grow the buffer up to 64 KB but not shrink it below 8
        // KB.
        session.getConfig().setReadBufferSize(8192);
        session.getConfig().setMinReadBufferSize(8192);
        session.getConfig().setMaxReadBufferSize(65536);
    }

    @Override
    public void messageReceived(IoSession session, Object obj) throws Exception {

        // Objects that are not ISOMsg instances are dropped without a log entry.
        if (obj instanceof ISOMsg) {
            IsoObject iso = new IsoObject();
            iso.assignObject((ISOMsg) obj);
            log.info("Receive a message from egate, now trying reset timeout status for connector");
            // Removing the entry makes the match one-shot: a later reply with the same request id
            // finds no connector and only logs a warning.
            TCPConnector connector = ConnectionManager.getInstance().getMapRequestId().remove(iso.getReqId());
            if (connector != null) {
                connector.resetTimeout();
                connector.getSendReq().remove(iso.getReqId());
                log.info("reset timeout for connector successfully: " + connector.getThreadName());
            } else {
                log.warn("Can get connector to reset timeout with requestId: " + iso.getReqId());
            }

            // PING replies stop here, after the connector bookkeeping, so they never reach
            // HashResponse or Connector.
            if (ProcessCode.PING.equals(iso.getValue(CoreFieldMap.PROCESS_CODE.getFldNo()))) {
                log.info("... Keep connection : " + (iso.getString(CoreFieldMap.RESPONSE_CODE.getFldNo()).equals("00") ? " - Ok" : " - not Ok "+iso.getString(CoreFieldMap.RESPONSE_CODE.getFldNo())));
                iso = null;
                return;
            }
            Main.print(iso);
            // The key is the VT_REQUEST_ID field, not getReqId(), and the entry is stored before
            // onResponse runs.
            HashResponse.getInstance().put(iso.getString(CoreFieldMap.VT_REQUEST_ID.getFldNo()), iso);
            log.debug("push received object to hashMap ....starting");
            log.debug("Trace_number ISO = " + ((iso == null) ? "NULL" : "NOT NULL"));
            log.debug("requestID = " + iso.getString(CoreFieldMap.VT_REQUEST_ID.getFldNo()));
            log.debug("push received object to hashMap .... ending");
            Connector.getInstance().onResponse(iso);
        }
    }

    private Logger log = Logger.getLogger(SocketHandler.class);
}
