/*
 * Handles MINA events for the USSD-side connection, following the same steps as the gateway
 * handler but sending replies to HashUssdResponse and ConnectorUssdApp. New sessions get 8 KB
 * starting reads and 30-second idle timers. Each reader-idle period sends a PING that carries the
 * current date, and more than 100 consecutive idle periods close the session. A received ISOMsg
 * resets the matching TCPConnector's timeout through the ConnectionManager request-id map, and
 * non-PING replies are then stored and forwarded.
 */
package com.jalrolix.mobile.gateway.connection;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.manager.Main;
import com.jalrolix.bankplus.tcp.connector.ConnectionManager;
import com.jalrolix.bankplus.tcp.connector.ConnectorUssdApp;
import com.jalrolix.bankplus.tcp.connector.TCPConnector;
import com.jalrolix.mobile.gateway.msg.HashUssdResponse;
import com.jalrolix.mobile.gateway.msg.ProcessCode;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.jpos.iso.ISOMsg;

public class UssdSocketHandler extends IoHandlerAdapter {

    private Logger log = Logger.getLogger(UssdSocketHandler.class);

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        log.info("[EVALUATION] UssdSocketHandler closed session: " + System.currentTimeMillis());
        super.sessionClosed(session);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        if (status.equals(IdleStatus.READER_IDLE)) {
            log.debug("ussd - Session status is: " + status + ", reader idle count: " + session.getReaderIdleCount());

            // The count resets on every read, so only 101 idle periods in a row, about 50 minutes
            // at 30 seconds each, reach this branch.
            if (session.getReaderIdleCount() > 100) {
                log.debug("ussd - Session timeout exceeds 10000 times, close session");
                session.close(true);
            }
            IsoObject iso = new IsoObject();
            iso.setMTI("0800");
            iso.setProcessCode(ProcessCode.PING);
            iso.setClientId("DemoClient");
            iso.setReqId("1");
            // This PING also carries a transaction date taken from IsoMesage's current-date
            // string.
            iso.setTransDate(IsoMesage.getInstance().getCurrentDateFullString());
            session.write(iso);
            log.info("Send PING message to keep connection with ussd app...");
            iso = null;
        } else {
            log.debug("mobile gateway - Session status is: " + status);
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {

        log.debug("mobile gateway - Exception happening, try to close session. ", cause);

        try {
            // close(true) closes at once without flushing queued writes; a failure to close is
            // only logged.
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
        session.getConfig().setIdleTime(IdleStatus.WRITER_IDLE, 30);

        // Reads start at 8 KB and may grow up to 64 KB, never below 8 KB.
        session.getConfig().setReadBufferSize(8192);
        session.getConfig().setMinReadBufferSize(8192);
        session.getConfig().setMaxReadBufferSize(65536);
    }

    @Override
    public void messageReceived(IoSession session, Object obj) throws Exception {

        if (obj instanceof ISOMsg) {
            IsoObject iso = new IsoObject();
            iso.assignObject((ISOMsg) obj);
            log.info("Receive a message from egate, now trying reset timeout status for connector");
            // A matched connector is removed from the map, its timeout is reset, and the request
            // id is dropped from its sent requests; an unknown id only logs a warning.
            TCPConnector connector = ConnectionManager.getInstance().getMapRequestId().remove(iso.getReqId());
            if (connector != null) {
                connector.resetTimeout();
                connector.getSendReq().remove(iso.getReqId());
                log.info("reset timeout for connector successfully: " + connector.getThreadName());
            } else {
                log.warn("Can get connector to reset timeout with requestId: " + iso.getReqId());
            }

            // The response code is compared as a string with "00"; any other value is logged as
            // not Ok, and the PING reply goes no further.
            if (ProcessCode.PING.equals(iso.getValue(CoreFieldMap.PROCESS_CODE.getFldNo()))) {
                log.info("... Keep connection : " + (iso.getString(CoreFieldMap.RESPONSE_CODE.getFldNo()).equals("00") ? " - Ok" : " - not Ok " + iso.getString(CoreFieldMap.RESPONSE_CODE.getFldNo())));
                iso = null;
                return;
            }
            Main.print(iso);
            // Stored under the VT_REQUEST_ID field before ConnectorUssdApp.onResponse is called,
            // so the entry is already present during that call.
            HashUssdResponse.getInstance().put(iso.getString(CoreFieldMap.VT_REQUEST_ID.getFldNo()), iso);
            log.debug("push received object to ussdhashMap ....starting");
            log.debug("Trace_number ISO = " + ((iso == null) ? "NULL" : "NOT NULL"));
            log.debug("requestID = " + iso.getString(CoreFieldMap.VT_REQUEST_ID.getFldNo()));
            log.debug("push received object to hashMap .... ending");
            ConnectorUssdApp.getInstance().onResponse(iso);
        }
    }
}
