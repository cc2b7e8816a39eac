/*
 * Creates, validates and closes the pooled objects for a Commons Pool pool, where each object is a
 * MINA IoSession opened through one SocketConnection fixed at construction. The three constructors
 * differ in what they give that connection: a handler class with an encapsulation, a handler
 * instance with an encapsulation, or a handler created by reflection with a codec factory. They
 * record this choice as codecType 1, 2 or 3. makeObject and destroyObject share an atomic count of
 * sessions opened minus sessions closed; validateObject only checks whether a session is still
 * connected.
 */
package com.jalrolix.mobile.gateway.connection;

import com.jalrolix.bankplus.core.connector.encapsulation.AbstractEncapsulation;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.log4j.Logger;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;

public class SocketPoolableObjectFactory extends BasePoolableObjectFactory<Object> {

    /**
     * Built once per factory, so every session it makes goes to the same address with the same
     * handler and framing.
     */
    private SocketConnection conn;

    public SocketPoolableObjectFactory(String host, int port, Class<?> handler, AbstractEncapsulation enc, long timeOut) {
        this.setHost(host);
        this.setPort(port);

        this.setHandler(handler);
        this.setEnc(enc);
        this.setTimeOut(timeOut);
        this.setCodecType(1);
        // InetSocketAddress tries to resolve the host name here; if that fails, it still returns
        // an unresolved address object.
        SocketAddress address = new InetSocketAddress(host, port);
        conn = new SocketConnection(address, handler, enc, timeOut);

    }

    public SocketPoolableObjectFactory(String host, int port, IoHandlerAdapter handlerAdapter, AbstractEncapsulation enc, long timeOut) {
        this.setHost(host);
        this.setPort(port);
        this.handlerAdapter = handlerAdapter;
        this.setEnc(enc);
        this.setTimeOut(timeOut);
        this.setCodecType(2);
        SocketAddress address = new InetSocketAddress(host, port);
        conn = new SocketConnection(address, handlerAdapter, enc, timeOut);

    }

    public SocketPoolableObjectFactory(String host, int port, Class<?> handler, ProtocolCodecFactory codec, long timeOut) {
        this.setHost(host);
        this.setPort(port);

        this.setHandler(handler);
        this.setCodec(codec);
        this.setTimeOut(timeOut);
        // The handler class needs an accessible no-argument constructor; a class that does not
        // extend IoHandlerAdapter throws a ClassCastException, which is not wrapped.
        try {
            // If reflection fails, the error is logged and construction fails with it.
            handlerAdapter = (IoHandlerAdapter) handler.newInstance();
        } catch (InstantiationException ex) {
            log.error("ERROR", ex);
            throw new IllegalArgumentException(ex);
        } catch (IllegalAccessException ex) {
            log.error("ERROR", ex);
            throw new IllegalArgumentException(ex);
        }
        SocketAddress address = new InetSocketAddress(host, port);
        conn = new SocketConnection(address, handlerAdapter, codec, timeOut);
        this.setCodecType(3);

    }

    @Override
    public Object makeObject() throws Exception {
        // A null session goes back to the pool as it is, and only a non-null session raises the
        // counter.
        IoSession session = conn.connectToServer();
        if (session != null) {
            numberValidateObject.incrementAndGet();
        }

        log.debug("SocketPoolableObjectFactory.makeObject: session = "
                + (session == null ? "NULL" : session));
        return session;
    }

    @Override
    public void destroyObject(Object obj) throws Exception {

        // The counter drops only when the session was still connected and close returned normally;
        // a session that has already disconnected leaves the count unchanged.
        if ((obj != null) && (obj instanceof IoSession)) {
            try {
                if (((IoSession) obj).isConnected()) {
                    log.debug("SocketPoolableObjectFactory.destroyObject: session is closed");
                    ((IoSession) obj).close(true);
                    numberValidateObject.decrementAndGet();
                }
            } catch (Exception e) {
                log.error("ERROR", e);
            }
        }
    }

    @Override
    public boolean validateObject(Object obj) {
        // Only a connected IoSession passes; null or any other object fails, so the pool may
        // discard it.
        boolean result = false;

        if ((obj != null) && (obj instanceof IoSession)) {
            if (((IoSession) obj).isConnected()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void activateObject(Object obj) throws Exception {
        log.debug("do nothing activateObject");
    }

    /**
     * Nothing about a session is reset when it returns to the pool.
     */
    @Override
    public void passivateObject(Object obj) throws Exception {
    }

    /**
     * Returns sessions opened minus sessions closed by destroyObject, not a count of validations.
     */
    public int getNumberValidateObject() {
        return numberValidateObject.get();
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public AbstractEncapsulation getEnc() {
        return enc;
    }

    public void setEnc(AbstractEncapsulation enc) {
        this.enc = enc;
    }

    public ProtocolCodecFactory getCodec() {
        return codec;
    }

    public void setCodec(ProtocolCodecFactory codec) {
        this.codec = codec;
    }

    public int getCodecType() {
        return codecType;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public Class<?> getHandler() {
        return handler;
    }

    public void setHandler(Class<?> handler) {
        this.handler = handler;
    }
    /**
     * Atomic so that concurrent makeObject and destroyObject calls can update it without locking.
     */
    private final AtomicInteger numberValidateObject = new AtomicInteger();
    private String host;
    private int port;
    private long timeOut;
    private Class<?> handler;
    private IoHandlerAdapter handlerAdapter;
    private AbstractEncapsulation enc;
    private ProtocolCodecFactory codec;
    /**
     * Set to 1, 2 or 3 by the constructor used; the other constructors leave the codec or
     * handler-class fields null.
     */
    private int codecType;
    private Logger log = Logger.getLogger(SocketPoolableObjectFactory.class);
}
