/*
 * Builds MINA NIO endpoints for ISO 8583 traffic: a client connector set up by one of three
 * constructors, and on request a listening acceptor. Each constructor chains MDC injection,
 * logging and an ISO codec, sets the connect timeout and installs an IoHandlerAdapter, whose
 * messageReceived feeds its response map. connectToServer opens a session through that connector
 * and tags it with a process-wide counter value that the handler uses in its log lines.
 * disposeConnector releases the connector.
 */
package com.jalrolix.mobile.gateway.connection;

import com.jalrolix.bankplus.core.config.Config;
import com.jalrolix.bankplus.core.connector.encapsulation.AbstractEncapsulation;
import com.jalrolix.mobile.gateway.codec.CodecFactory;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.filter.logging.MdcInjectionFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class SocketConnection {

    private NioSocketConnector connector = null;
    /**
     * A relative path, resolved against the process's working directory, naming the packager
     * definition given to CodecFactory.
     */
    public static final String XML_FILE_PATH = "../etc/ISO87-BankPlus.xml";
    /**
     * Holds this instance as the lock used when tagging new sessions in connectToServer.
     */
    private final Object obj;

    /**
     * The handler class needs an accessible no-argument constructor and must be an
     * IoHandlerAdapter; failures are only logged, so construction can finish without a handler
     * set.
     */
    public SocketConnection(SocketAddress address, Class<?> handler, AbstractEncapsulation enc, long timeOut) {
        obj = this;
        try {
            log.debug("New instance connector");
            connector = new NioSocketConnector();
            connector.setDefaultRemoteAddress(address);
            IoFilter loggingFilter = new LoggingFilter();
            // Inbound data passes the filters in the order added, so the logger records raw bytes
            // before the codec turns them into ISOMsg objects.
            IoFilter codecFilter = new ProtocolCodecFilter(new CodecFactory(XML_FILE_PATH));
            connector.getFilterChain().addLast("mdc", new MdcInjectionFilter());
            connector.getFilterChain().addLast("logger", loggingFilter);
            connector.getFilterChain().addLast("codec", codecFilter);
            connector.setConnectTimeoutMillis(timeOut);
            connector.setHandler((IoHandlerAdapter)handler.newInstance());
        } catch (InstantiationException ex) {
            log.debug("setHandler() - SocketConnection", ex);
        } catch (IllegalAccessException ex) {
            log.debug("setHandler() - SocketConnection", ex);
        }catch(Exception e){
            log.debug("create socket connection error", e);
        }
    }
    
    public SocketConnection(SocketAddress address, IoHandlerAdapter handlerAdapter, AbstractEncapsulation enc, long timeOut){
        obj = this;
        try {
            log.debug("New instance connector");
            connector = new NioSocketConnector();
            connector.setDefaultRemoteAddress(address);
            IoFilter loggingFilter = new LoggingFilter();
            IoFilter codecFilter = new ProtocolCodecFilter(new CodecFactory(XML_FILE_PATH));
            connector.getFilterChain().addLast("mdc", new MdcInjectionFilter());
            connector.getFilterChain().addLast("logger", loggingFilter);
            connector.getFilterChain().addLast("codec", codecFilter);
            connector.setConnectTimeoutMillis(timeOut);
            connector.setHandler(handlerAdapter);
        } catch (Exception ex) {
            log.debug("setHandler() - SocketConnection", ex);
        }
    }
   
    /**
     * Unlike the other two constructors, this one takes the codec factory from the caller, and a
     * failure while building the filter chain propagates instead of being logged.
     */
    public SocketConnection(SocketAddress address, IoHandlerAdapter handlerAdapter, ProtocolCodecFactory codec, long timeOut) {
        obj = this;
        log.debug("New instance connector");
        connector = new NioSocketConnector();
        connector.setDefaultRemoteAddress(address);
        IoFilter loggingFilter = new LoggingFilter();
        IoFilter codecFilter = new ProtocolCodecFilter(codec);
        connector.getFilterChain().addLast("mdc", new MdcInjectionFilter());
        connector.getFilterChain().addLast("logger", loggingFilter);
        connector.getFilterChain().addLast("codec", codecFilter);
        connector.setConnectTimeoutMillis(timeOut);
        try {
            connector.setHandler(handlerAdapter);
        } catch (Exception ex) {
            log.debug("setHandler() - SocketConnection", ex);
        }
    }

    public IoSession connectToServer() {
        IoSession session = null;
        try {
            // Blocks until the connection succeeds, fails or passes the constructor's connect
            // timeout; any failure yields null.
            ConnectFuture future = connector.connect();
            future.awaitUninterruptibly();
            if (!future.isConnected()) {
                return null;
            }
            session = future.getSession();
            synchronized (obj) {
                // ai is static, so ids are unique across all SocketConnection instances in the
                // JVM, starting at 1.
                session.setAttribute(Config.Constant.MINA_IOSESSION_ID, ai.incrementAndGet());
                log.debug("Created session[" + session.getAttribute(Config.Constant.MINA_IOSESSION_ID) + "]");
            }
            // The default remote address of an NIO socket connector is an InetSocketAddress, so
            // getAddress gives the host IP.
            log.debug("Connected to " + connector.getDefaultRemoteAddress().getAddress().getHostAddress());
            log.debug("Connector manage " + connector.getManagedSessionCount() + " session(s)");
        } catch (Exception e) {
            log.debug(SocketConnection.class.getSimpleName(), e);
            session = null;
        }
        return session;
    }

    /**
     * Each call creates and binds its own acceptor, which is not kept, and bind failures propagate
     * to the caller.
     */
    public void openConnection(IoHandlerAdapter handler, InetSocketAddress socketAddress, AbstractEncapsulation enc) throws Exception {
        NioSocketAcceptor acceptor = new NioSocketAcceptor();
        //acceptor-setting-start
        DefaultIoFilterChainBuilder chain = acceptor.getFilterChain();
        MdcInjectionFilter mdcInjectionFilter = new MdcInjectionFilter();
        chain.addLast("mdc", mdcInjectionFilter);
        // Here the codec comes before the logger, so the logger records decoded ISOMsg objects
        // rather than raw bytes.
        chain.addLast("codec", new ProtocolCodecFilter(new CodecFactory(XML_FILE_PATH)));
        chain.addLast("logger", new LoggingFilter());
        acceptor.setHandler(handler);
        log.debug("Listening on port " + socketAddress.toString());
        //acceptor-setting-end
        acceptor.bind(socketAddress);
    }

    public void disposeConnector() {
        // Once disposed, the connector cannot open further sessions.
        connector.dispose();
        log.debug("Dispose this connector");
    }

    private static AtomicInteger ai = new AtomicInteger();
    /**
     * An instance field that is set before any constructor body runs, so the constructors can
     * already log through it.
     */
    public Logger log = Logger.getLogger(SocketConnection.class);
}
