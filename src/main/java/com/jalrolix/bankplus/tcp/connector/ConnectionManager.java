/*
 * Loads numbered channel definitions from a properties file once, building for each channel name a
 * list of started TCPConnector threads, and then sends ISO messages over a chosen channel.
 * sendRequest picks a starting index from a per-channel round-robin counter, getBestConnector
 * scans the list from there for the healthiest connector, and send writes the message and waits
 * for the write to finish. The request id of each dispatched message is mapped to the connector
 * that sent it in mapRequestId. TCPConnector also uses that map for its pings, together with the
 * ping template and key field number that the channel workers store here.
 */
package com.jalrolix.bankplus.tcp.connector;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.jpos.iso.ISOMsg;

public class ConnectionManager {

    public final static String CHANNEL_EGATE = "EGATE";
    public final static String CHANNEL_VPG = "VPG";
	 public final static String CHANNEL_USSDAPP = "USSDAPP";
	 public final static String CHANNEL_PAYAPP = "PAYAPP";

    private static ConnectionManager connectionManager;
    private Logger logger = Logger.getLogger(ConnectionManager.class);
    /**
     * Ping template that TCPConnector fills with its own id and writes when it has seen too many
     * timeouts; replaced by the channel workers through setIsoping.
     */
    private ISOMsg isoping;
    /**
     * Field number in the ping message that carries the sending connector's id.
     */
    private int keyfdNo;
    /**
     * Channel name to its connectors, in creation order; filled only by the constructor and only
     * read afterwards.
     */
    private HashMap<String, ArrayList<TCPConnector>> mapListConnect; //use the map to handle request
    /**
     * Per-channel counter whose value modulo the list size gives the starting connector for the
     * next send.
     */
    private HashMap<String, AtomicLong> mapAtomic;

    /**
     * Request id to the connector that sent it; shared with every TCPConnector, which registers
     * its pings here under its own connector id.
     */
    private ConcurrentHashMap<String, TCPConnector> mapRequestId;
    private String defaultChanelName;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first callers build and start
     * only one set of connectors.
     */
    public static synchronized ConnectionManager getInstance() {
        if (connectionManager == null) {
            connectionManager = new ConnectionManager();
        }
        return connectionManager;
    }

    /**
     * Reads ../etc/connector.cfg relative to the working directory and starts every configured
     * connector before returning.
     */
    public ConnectionManager() {
        isoping = new ISOMsg();
        mapListConnect = new HashMap<String, ArrayList<TCPConnector>>();
        mapAtomic = new HashMap<String, AtomicLong>();
        mapRequestId = new ConcurrentHashMap<String, TCPConnector>();

        //get Config
        Properties CONF = new Properties();
        try {
            try (FileInputStream in = new FileInputStream("../etc/connector.cfg")) {
                CONF.load(in);
            }

            // Channels are numbered from 1 and read until the first index with no name, so a gap
            // such as 1, 2, 4 stops after 2.
            int i = 1;
            String tmpName;
            while ((tmpName = CONF.getProperty("connector." + i + ".name")) != null) {
                // The first name read is kept as the default channel name.
                if (defaultChanelName == null) {
                    defaultChanelName = tmpName;
                    logger.debug("**set default Chanel name is " + defaultChanelName);
                }
                // A repeated name is only warned about; its connectors are not created, and i
                // still advances to the next index.
                if (mapListConnect.containsKey(tmpName)) {
                    logger.warn("%%%Chanel " + tmpName + " da ton tai. Xem lai file cau hinh. Khong tao moi queue");
                } else {
                    mapListConnect.put(tmpName, new ArrayList<TCPConnector>());
                    mapAtomic.put(tmpName, new AtomicLong(0));

                    String clazzCodecFactory = CONF.getProperty("connector." + i + ".codec");
                    String clazzHandler = CONF.getProperty("connector." + i + ".handler");

                    // A missing host, port, numconnection, reconnect, maxTimeout or maxcountping
                    // key, or an unparsable number, throws outside the inner try, so the outer
                    // catch ends loading of this and all later channels while those already
                    // started keep running.
                    String[] hosts = CONF.getProperty("connector." + i + ".host").trim().split(";");
                    String[] ports = CONF.getProperty("connector." + i + ".port").trim().split(";");
                    String[] numberConns = CONF.getProperty("connector." + i + ".numconnection").trim().split(";");
                    Integer reconnectTime = Integer.parseInt(CONF.getProperty("connector." + i + ".reconnect"));

                    long maxTimeout = Long.parseLong(CONF.getProperty("connector." + i + ".maxTimeout"));
                    long maxping = Long.parseLong(CONF.getProperty("connector." + i + ".maxcountping"));

                    // The three lists pair up position by position, so differing lengths stop the
                    // JVM.
                    if (hosts.length != ports.length || ports.length != numberConns.length) {
                        logger.error("Config Connector wrong, exits system ............" + tmpName);
                        System.exit(0);
                    }

                    // Failures from here, such as an unknown codec or handler class, leave the
                    // channel registered with whatever connectors were made so far, possibly none,
                    // and loading goes on with the next index.
                    try {
                        ArrayList listProcess = mapListConnect.get(tmpName);

                        // One codec and one handler instance are shared by all connectors of the
                        // channel.
                        ProtocolCodecFactory codec = (ProtocolCodecFactory) Class.forName(clazzCodecFactory).newInstance();
                        IoHandler handler = (IoHandler) Class.forName(clazzHandler).newInstance();

                        String threadName = "";
                        TCPConnector tcpConn = null;

                        // Example: host "a;b", port "1;2", numconnection "2;1" gives three
                        // connectors named NAME(a:1)[0], NAME(a:1)[1] and NAME(b:2)[0], each
                        // started as soon as it is added.
                        for (int j = 0; j < hosts.length; j++) {
                            int numberConn = Integer.parseInt(numberConns[j]);

                            threadName = tmpName + "(" + hosts[j] + ":" + ports[j] + ")";
                            for (int k = 0; k < numberConn; k++) {
                                tcpConn = new TCPConnector(threadName + "[" + k + "]", hosts[j], Integer.parseInt(ports[j]), reconnectTime, maxTimeout, maxping, handler, codec);
                                listProcess.add(tcpConn);
                                tcpConn.start();
                            }
                        }
                    } catch (Exception ex) {
                        logger.error("ConnectionManager load config error:", ex);
                    }
                }
                i++;
            }
        } catch (Exception e) {
            logger.error("Error on constructor ConnectionManager:", e);
        }
    }

    /**
     * Sends on the EGATE channel.
     */
    public String sendRequest(ISOMsg req, String key) {
        return sendRequest(req, CHANNEL_EGATE, key);
    }

    /**
     * Returns the thread name of the connector that wrote the message, or null if the channel is
     * unknown, has no connectors, or the write failed; errors are logged, never thrown.
     */
    public String sendRequest(ISOMsg req, String chanelName, String key) {
    	String sentResult = null;
        try {
            ArrayList listProcess = mapListConnect.get(chanelName);
            if (listProcess == null || listProcess.size() <= 0) {
                logger.info("CANNOT get Connector to send request (" + key + ") by chanel " + chanelName + ", return 0");
                return null;
            }
            // Resetting at Long.MAX_VALUE keeps getAndIncrement from wrapping to a negative value,
            // which would make the modulo, and so the index, negative.
            AtomicLong atl = mapAtomic.get(chanelName);
            if (atl.longValue() >= Long.MAX_VALUE) {
                atl.set(0);
            }
            // Example: counter 7 with 3 connectors gives start index 1, and the next call starts
            // at 2.
            int processId = (int) (atl.getAndIncrement() % listProcess.size());
            
            try {
            	sentResult = send(req, key, listProcess, processId);
            	
            } catch (Exception ex) {
                logger.info("Send Message with ReqId " + key + " fail:", ex);
                return null;
            }
            logger.info("Send ISO message via " + chanelName + " successfuly");
            return sentResult;
       
        } catch (Exception e) {
            logger.error("ERROR on sendRequest():", e);
        }
           return null;
    }
    
    /**
     * Throws if the chosen connector is not OK or the write fails; on success returns the
     * connector's thread name.
     */
    private String send(ISOMsg msg, String key, ArrayList<TCPConnector> listConnector, int start) throws Exception {
        WriteFuture future = null;
        TCPConnector connector = getBestConnector(listConnector, start);

        // getBestConnector still returns an unhealthy connector when none in the list is healthy,
        // so the status is checked again here.
        if (connector.statusOk()) {
            // The id is mapped before writing so a reply that arrives before the write is
            // confirmed can already be routed to this connector.
            mapRequestId.put(key, connector);
            future = connector.send(msg);
            // Recording the id in the connector's sendReq raises its pending count, which
            // getBestConnector uses to spread load.
            connector.getSendReq().put(key, key);

            // A null future means the connector lost its OK status between the check above and its
            // own send.
            if (future != null) {
                future.awaitUninterruptibly();
                if (future.getException() == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Send successfuly in TCPConnector[" + connector.getThreadName() + "]");
                    }
                    return connector.getThreadName();
                } else {
                    // Only the request-id mapping is undone on a failed write.
                    mapRequestId.remove(key);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Send ISO mesage fail in  TCPConnector[" + connector.getThreadName() + "]");
                    }
                    logger.error("Send to EGATE Error. Detail message: ", future.getException());
                }
            } else {
                logger.error("CONNECTOR STATUS ERROR: " + connector.getThreadName());
            }
        }
        // Reached on every failure path; the cause is the write exception, or null when nothing
        // was written.
        throw new Exception("Khong the gui ban tin", (future != null ? future.getException() : null));
    }


    /**
     * Visits each connector once, starting at start modulo the size and wrapping around, and keeps
     * the index of the best one; a candidate that is not OK never replaces the current best.
     */
    private TCPConnector getBestConnector(ArrayList<TCPConnector> listConnector, int start) {
        logger.info("Get best connector to send request to host");

        int bestIndex = start % listConnector.size();
        for (int i = 0; i < listConnector.size(); i++) {
            TCPConnector connector = listConnector.get((i + start) % listConnector.size());
            TCPConnector bestConnector = listConnector.get(bestIndex);

            logger.debug(connector.getThreadName() + " have queue wait to receive: " + connector.getSendReq().size());
            logger.debug(connector.getThreadName() + " have number timeout: " + connector.getNumberTimeout());

            if (!connector.statusOk()) {
                logger.warn(connector.getThreadName() + " at status NOK, next to an other connector....");
            } else if (!bestConnector.statusOk()) {
                bestIndex = (i + start) % listConnector.size();
                logger.debug(connector.getThreadName() + " is new best connector because connected");
            } else if (connector.getSendReq().size() < bestConnector.getSendReq().size()) {
                bestIndex = (i + start) % listConnector.size();
                logger.debug(connector.getThreadName() + " is new best connector because less sendReq ");
            } else if (connector.getSendReq().size() == bestConnector.getSendReq().size() && connector.getNumberTimeout() < bestConnector.getNumberTimeout()) {
                bestIndex = (i + start) % listConnector.size();
                logger.debug(connector.getThreadName() + " have same size sendReq bat it less number timeout, become new best connector!!!");
            }
        }
        // Example: size 3 and start 5 visit 2, 0, 1; with all healthy, pending counts 4, 2, 2 and
        // timeouts 0, 3, 1, index 0 replaces 2 on count, then index 1 replaces 0 on timeouts. Full
        // ties keep the earlier-visited one, so the rotating start spreads equal load.
        return listConnector.get(bestIndex);
    }

    public ISOMsg getIsoping() {
        return isoping;
    }

    public void setIsoping(ISOMsg isoping) {
        this.isoping = isoping;
    }

    public int getKeyfdNo() {
        return keyfdNo;
    }

    public void setKeyfdNo(int keyfdNo) {
        this.keyfdNo = keyfdNo;
    }

    public ConcurrentHashMap<String, TCPConnector> getMapRequestId() {
        return mapRequestId;
    }

    public void setMapRequestId(ConcurrentHashMap<String, TCPConnector> mapRequestId) {
        this.mapRequestId = mapRequestId;
    }
    
    
}
