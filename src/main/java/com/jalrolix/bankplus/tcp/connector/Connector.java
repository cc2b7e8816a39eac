/*
 * Runs a singleton worker thread that queues IsoRequest objects from onRequest and sends each over
 * the PAYAPP channel through ConnectionManager. Each request stays in waitingQueue under its
 * request id until onResponse attaches the reply. Creating the instance also starts the thread and
 * gives ConnectionManager its ping template and the field number where connectors put their ids.
 * When no connector can send, process sets response code 813 on the request itself and passes it
 * to onResponse, so the waiting entry is still completed.
 */
package com.jalrolix.bankplus.tcp.connector;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.bankplus.core.beans.IsoRequest;
import com.jalrolix.mobile.gateway.connection.ConnectionPool;
import com.jalrolix.manager.Main;
import com.jalrolix.mobile.gateway.connection.CoreFieldMap;
import com.jalrolix.mobile.gateway.msg.ProcessCode;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import utils.ProcessThreadMX;

public class Connector extends ProcessThreadMX {

    private ConnectionPool pool;
    private Logger log = Logger.getLogger(Connector.class.getSimpleName());
    private static Connector instance = null;
    private static boolean isStarted = false;
    private LinkedBlockingQueue<IsoRequest> requestQueue;
    /**
     * Request id to the pending request; an entry is removed when a response with that id arrives,
     * and a second request with the same id replaces the first.
     */
    private ConcurrentHashMap<String, IsoRequest> waitingQueue;

    /**
     * Singleton pattern
     *
     * @return the shared instance
     */
    public static synchronized Connector getInstance() {
        if (instance == null) {
            instance = new Connector();
        }
        return instance;
    }

    private Connector() {
        super(Connector.class.getSimpleName());
        try {
            logger = Logger.getLogger(Connector.class.getSimpleName());
            // init requestQueue
            waitingQueue = new ConcurrentHashMap<String, IsoRequest>();
            requestQueue = new LinkedBlockingQueue<IsoRequest>();
            registerAgent(":type=CHANNEL,name=" + Connector.class.getSimpleName());
            //Setload connector
            IsoObject iso = new IsoObject();
            // The ping uses MTI 0800, the PING process code and request id 1; each TCPConnector
            // later writes its own connector id into the key field before sending it.
            iso.setMTI("0800");
            iso.setProcessCode(ProcessCode.PING);
            iso.setClientId("ViettelCam");
            iso.setReqId("1");

            ConnectionManager.getInstance().setIsoping(iso);
            ConnectionManager.getInstance().setKeyfdNo(CoreFieldMap.VT_REQUEST_ID.getFldNo());

            // start thread
            this.start();
        } catch (Exception e) {
            logger.info("Cannot create connector", e);
        }
    }

    /**
     * Only enqueues; the send happens on the worker thread in process.
     */
    public void onRequest(IsoRequest msg) {
        log.info("get request, processing");
        requestQueue.add(msg);
    }

    /**
     * Responses whose request id is not waiting, such as late or duplicate replies, are logged and
     * dropped.
     */
    public void onResponse(IsoObject isoObj) {
        // get message out from the pool
        try {
            log.info("Response from partner with request ID: " + isoObj.getReqId());

            if (waitingQueue.containsKey(isoObj.getReqId())) {
                IsoRequest msg = waitingQueue.get(isoObj.getReqId());
                waitingQueue.remove(isoObj.getReqId());
                log.info("Remove from waiting queue, response to business");
                // The response object replaces the request's message; on the 813 path this is the
                // same object, modified in place.
                msg.setIso(isoObj);
            } else {
                log.info("Donot contains reqId " + isoObj.getReqId() + "in waiting queue, discard message");
            }
        } catch (Exception e) {
            log.error("Error when get response object", e);
        }
    }

    /**
     * Handles at most one queued request per call and sleeps 5 ms when the queue is empty, so an
     * idle loop does not spin.
     */
    public void process() {
        try {
            // Get request from the queue
            if (requestQueue.isEmpty()) {
                Thread.sleep(5);
                return;
            }
            IsoRequest msg = requestQueue.take();
            IsoObject req = msg.getIso();
            // add message to waiting message queue
            waitingQueue.put(req.getReqId(), msg);
            log.info("Got message in queue, process requestId: " + req.getReqId());
            // get connection to send
            try {
				// send log
				Main.print(req);
                String send = ConnectionManager.getInstance().sendRequest(req, ConnectionManager.CHANNEL_PAYAPP, req.getReqId());
                if (send != null) {
                    log.info("Sent Request(reqId = " + req.getReqId() + ") successfully");
                } else {
                    log.info("########################################################");
                    log.error("Cannot get connection. Please check connection to partner.");
                    log.info("########################################################");
                    log.error("cannot get connection --> return false");
                    // A null result covers every send failure, including an unknown or empty
                    // channel.
                    req.setResponseCode("813");
                    req.setResponseMTI();
                    this.onResponse(req);
                }
            } catch (Exception e) {
                log.error("Connector" + e.getMessage(), e);
            }
        } catch (Exception e) {
            log.error("Exception when process message" + e.getMessage(), e);
        }
    }

    public ConcurrentHashMap<String, IsoRequest> getWaitingQueue() {
        return waitingQueue;
    }
}
