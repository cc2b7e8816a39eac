/*
 * Holds one MINA client connection to a host and port, with its own thread that repeatedly checks
 * the session. Each process cycle reconnects a dropped session and sends a ping carrying this
 * connector's id once numberTimeout reaches maxTimeout. After maxcountping pings with no
 * resetTimeout, it closes the session and clears its counters and pending ids, so the next cycle
 * reconnects. Every cycle ends with a sleep of reconnectTime milliseconds. ConnectionManager reads
 * statusOk, sendReq and numberTimeout to choose a connector and calls send, while addTimeout and
 * resetTimeout move the health counters.
 */
package com.jalrolix.bankplus.tcp.connector;

import utils.ProcessThreadMX;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.jpos.iso.ISOMsg;

public class TCPConnector extends ProcessThreadMX {

    private String host;
    private int port;
    private int reconnectTime;
    private long maxTimeout = 0;
    /**
     * Timeouts since the last reset; reaching maxTimeout starts pings, and going above it turns
     * statusOk false.
     */
    private long numberTimeout;
    /**
     * Pings sent since the last reset.
     */
    private long countping;
    private long maxcountping;
    /**
     * Taken from a static counter, so ids start at 1 and are unique across all channels; also used
     * as the ping's request id.
     */
    private long connectorId;
    private IoSession session;
    private NioSocketConnector connector;
    private IoHandler handler;
    private ProtocolCodecFactory codec;

    private static AtomicLong connectorCounter = new AtomicLong(0);

    /**
     * Request ids written through this connector; its size is the load measure in
     * ConnectionManager, and it is emptied when the connection is dropped after too many pings.
     */
    private ConcurrentHashMap<String, String> sendReq = new ConcurrentHashMap<String, String>();

    /**
     * Builds the filter chain with the codec first and logging second, then tries to connect at
     * once; a failed connect leaves session null for process to retry.
     */
    public TCPConnector(String connectorName, String host, int port, int reconnectTime, long maxtimeout, long maxcountping, IoHandler handler, ProtocolCodecFactory codec) {
        super(connectorName);
        try {
            this.host = host;
            this.port = port;
            this.reconnectTime = reconnectTime;
            this.handler = handler;
            this.codec = codec;
            this.maxTimeout = maxtimeout;
            this.maxcountping = maxcountping;
            connectorId = connectorCounter.incrementAndGet();
            connector = new NioSocketConnector();
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
            connector.getFilterChain().addLast("logger", new LoggingFilter());
            connector.setHandler(this.handler);
            this.initSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void process() {
        try {
            //kiem tra connector status va khoi tao lai session
            if (this.session == null || !this.session.isConnected()) {
                logger.warn("******************************************");
                logger.warn(threadName + " - This TCP connector now NOK, reconect....");
                logger.warn("******************************************");
                this.initSession();
                if (this.session != null && this.session.isConnected()) {
                    logger.info("RECONNECT TO SERVER OK!!!!");
                } else {
                    return;//thoat khong xu ly nua
                }
            }

            // Example with maxTimeout 3: after the third timeout a ping goes out each cycle while
            // statusOk is still true; a fourth timeout makes statusOk false, and pings continue.
            if (this.numberTimeout >= this.maxTimeout) {
                logger.debug("NUMBER TIMEOUT AT THIS CONNECTOR: " + this.numberTimeout);
                logger.debug("TCP Connector now at timeout status, now send ping message to host..... ");
                if (this.session != null && this.session.isConnected()) {
                    //gui goi tin ping
                    logger.debug("Sending ping message to host, round " + countping);
                    ISOMsg iso = ConnectionManager.getInstance().getIsoping();
                    // The shared ping message gets this connector's id in the key field, and that
                    // id is mapped to this connector so the reply can be traced back to it.
                    iso.set(ConnectionManager.getInstance().getKeyfdNo(), String.valueOf(connectorId));
                    ConnectionManager.getInstance().getMapRequestId().put(String.valueOf(connectorId), this);
                    this.session.write(iso);
                    countping++;
                }
            }

            // Example with maxcountping 5: the fifth unanswered ping closes the session, and the
            // next cycle finds it disconnected and calls initSession.
            if (countping >= maxcountping) {
                StringBuilder lstReqId = new StringBuilder();
                // The connectors in the shared request-id map are gathered only for the log line.
                Set<String> keys = ConnectionManager.getInstance().getMapRequestId().keySet();
                for (String key : keys) {
                    lstReqId.append(ConnectionManager.getInstance().getMapRequestId().get(key)).append(";");
                }

                logger.warn("******************************************");
                logger.warn(" MAX PING  RECONNECT FAIL, dispose connection and init Session.... --> LST_REQ_ID: " + lstReqId.toString());
                logger.warn("******************************************");
                try {
                    // close(true) drops the session at once without flushing pending writes.
                    this.session.close(true);
                } catch (Exception e) {
                    logger.warn("ERROR ON CLOSE SESSION AND CONNECTOR:", e);
                }

                countping = 0;
                numberTimeout = 0;
                sendReq.clear();
            }
        } catch (Exception ex) {
            logger.error(ex.toString(), ex);
        } finally {
            try {
                Thread.sleep(reconnectTime);
            } catch (Exception e) {
            }
        }
    }

    /**
     * OK means connected and numberTimeout at most maxTimeout; equality still counts as OK.
     */
    public boolean statusOk() {
        if (this.session == null || !this.session.isConnected()) {
            return false;
        }
        return this.numberTimeout <= this.maxTimeout;
    }

    /**
     * Synchronized so concurrent calls run one at a time. A still-connected session is closed, the
     * connector disposed and the thread slept, with no new connect in that call. Otherwise it
     * connects and blocks until the attempt ends, keeping the previous session when the attempt
     * throws.
     */
    private synchronized void initSession() {
        if (session != null && session.isConnected()) {
            logger.info("Session or connector not realease. Cant create new session");
            if (this.session != null) {
                this.session.close(true);
            }
            if (connector != null) {
                connector.dispose();
            }

            try {
                Thread.sleep(reconnectTime);
            } catch (InterruptedException e) {
            }

        } else {
            try {
                ConnectFuture future = this.connector.connect(new InetSocketAddress(this.host, this.port));
                future.awaitUninterruptibly();
                this.session = future.getSession();
                // Read and write idle time on the new session are both set to 120 seconds.
                session.getConfig().setBothIdleTime(120);
            } catch (Exception e) {
                logger.error("Error when connect to " + this.host + ":" + this.port + "........");
            }
        }
    }

    /**
     * Blocks until the write completes and returns the future so the caller can check its
     * exception; returns null without writing when statusOk is false.
     */
    public WriteFuture send(ISOMsg msg) {
        WriteFuture future;
        if (statusOk()) {
            future = this.session.write(msg);
            future.awaitUninterruptibly();
            return future;
        }
        return null;
    }

    @Override
    public void stop() {
        if (session != null) {
            // close(false) lets queued writes flush before the thread is stopped.
            session.close(false).awaitUninterruptibly();
        }
        super.stop();
    }

    /**
     * Each call moves the connector one step toward pinging and then toward losing OK status.
     */
    public void addTimeout(String requestId) {
        this.numberTimeout++;
        logger.warn("Have new message timeout at this Connector: " + requestId);
    }

    public void resetTimeout() {
        // With maxTimeout 0, pings run every cycle while numberTimeout stays 0, so a reply clears
        // countping as well.
        if (this.numberTimeout > 0 || this.countping > 0) {
            this.numberTimeout = 0;
            this.countping = 0;
            logger.debug("Now have a received message, this connection OK ");
        }
    }

    public long getNumberTimeout() {
        return numberTimeout;
    }

    public ConcurrentHashMap<String, String> getSendReq() {
        return sendReq;
    }

    public IoHandler getHandler() {
        return handler;
    }
}
