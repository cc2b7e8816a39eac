package com.jalrolix.mobile.gateway.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalrolix.mobile.gateway.codec.CodecFactory;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.apache.mina.core.session.IoSession;
import org.jpos.iso.ISOMsg;
import org.junit.ClassRule;
import org.junit.Test;

import partner.Partner;

public class SocketConnectionTest {

    @ClassRule
    public static final Partner partner = new Partner();

    /**
     * A minimal 0200 with a process code and a trace number; the tests read the message back by
     * that trace.
     */
    private static ISOMsg traced(String trace) throws Exception {
        ISOMsg msg = new ISOMsg();
        msg.setMTI("0200");
        msg.set(CoreFieldMap.PROCESS_CODE.getFldNo(), "002400");
        msg.set(CoreFieldMap.SYSTEM_TRACE.getFldNo(), trace);
        return msg;
    }

    @Test
    public void replyIsParkedByTraceNumberAndHandedOutOnce() throws Exception {
        Properties conf = new Properties();
        conf.load(new FileInputStream("../etc/connector.cfg"));
        // connector.1.port must hold a single number here, since parseInt takes the whole value.
        InetSocketAddress partnerAddress = new InetSocketAddress(conf.getProperty("connector.1.host"),
                Integer.parseInt(conf.getProperty("connector.1.port")));
        SocketConnection connection = new SocketConnection(partnerAddress, new IoHandlerAdapter(), new CodecFactory(), 5000);
        IoSession session = connection.connectToServer();
        try {
            session.write(traced("123456"));
            ISOMsg answer = IoHandlerAdapter.getResponseObject("123456", 100, 50);
            assertNotNull(answer);
            assertEquals("0210", answer.getMTI());
            assertEquals("00", answer.getString(CoreFieldMap.RESPONSE_CODE.getFldNo()));
            // A second lookup of the same trace gets null, so a reply is handed out only once; a
            // trace never sent also gets null.
            assertNull(IoHandlerAdapter.getResponseObject("123456", 10, 2));
            assertNull(IoHandlerAdapter.getResponseObject("999999", 10, 2));
        } finally {
            session.close(true);
            connection.disposeConnector();
        }
    }

    @Test
    public void openConnectionTakesAClientMessageToItsHandler() throws Exception {
        // Binding port 0 gets a free port from the system. The socket is closed at once so
        // openConnection can bind the same port.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        IoHandlerAdapter handler = new IoHandlerAdapter();
        SocketConnection connection = new SocketConnection(address, handler, new CodecFactory(), 5000);
        // The listener must be open before connectToServer, which connects to the same address.
        connection.openConnection(handler, address, null);
        IoSession session = connection.connectToServer();
        try {
            session.write(traced("654321"));
            // No partner answers here: the message found is the client's own request, received on
            // the listening side by the same handler.
            ISOMsg received = IoHandlerAdapter.getResponseObject("654321", 100, 50);
            assertNotNull(received);
            assertEquals("0200", received.getMTI());
        } finally {
            session.close(true);
            connection.disposeConnector();
        }
    }
}
