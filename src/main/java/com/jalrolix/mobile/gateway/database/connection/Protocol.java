package com.jalrolix.mobile.gateway.database.connection;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Splits a web-service url into host, port and path: http://127.0.0.1:8080/ws/pos gives ip
 * 127.0.0.1, port 8080 and server ws/pos. A url without a port gets its scheme's default.
 */
public class Protocol {

    private final String url;
    private final String ip;
    private final int port;
    private final String server;

    public Protocol(String url) throws MalformedURLException {
        URL parsed = new URL(url);
        this.url = url;
        this.ip = parsed.getHost();
        this.port = parsed.getPort() == -1 ? parsed.getDefaultPort() : parsed.getPort();
        this.server = parsed.getPath().startsWith("/") ? parsed.getPath().substring(1) : parsed.getPath();
    }

    public String getUrl() {
        return url;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getServer() {
        return server;
    }
}
