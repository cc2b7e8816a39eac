/*
 * Hands out pooled MINA IoSession connections through a commons-pool GenericObjectPool whose
 * objects are built by SocketPoolableObjectFactory for one host and port. The pool can be built
 * from a UssdAppInfo, a BankInfo or explicit settings, and the three constructors use the same
 * pool settings. getObject and borrowObject first top the pool up to the configured connection
 * count. They then borrow until they find a connected session, closing and invalidating dead ones,
 * and return null when none is found. Callers hand sessions back through returnObject.
 */
package com.jalrolix.mobile.gateway.connection;

import com.jalrolix.mobile.gateway.bank.BankInfo;
import com.jalrolix.mobile.gateway.codec.CodecFactory;
import com.jalrolix.mobile.gateway.ussd.UssdAppInfo;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;
import org.apache.log4j.Logger;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.jpos.iso.ISOException;

public class ConnectionPool {
  
  public static final String XML_FILE_PATH = "../etc/ISO87-BankPlus.xml";

  private SocketPoolableObjectFactory objectFactory = null;
  private GenericObjectPoolFactory<?> factory = null;
  private ObjectPool connPool = null;
  private Logger log = Logger.getLogger(ConnectionPool.class);
  /**
   * Shared pool created by the first getInstance call; the public constructors still build
   * independent pools.
   */
  private static ConnectionPool instance;

  /**
   * Only the matching constructor sets info or ussd. borrowObject reads info and getObject reads
   * ussd, so each needs a pool built from that type; otherwise the outer catch turns the
   * NullPointerException into a null result.
   */
  private BankInfo info = null;
  private UssdAppInfo ussd = null;


  /**
   * Lazy, synchronized singleton. The BankInfo argument is used only on the first call, and later
   * calls return that same pool whatever they pass.
   */
  public static synchronized ConnectionPool getInstance(BankInfo info) {
    if (instance == null) {
      instance = new ConnectionPool(info);
    }

    return instance;
  }

  public ConnectionPool(UssdAppInfo ussd) {

    try {
      this.ussd = ussd;

      objectFactory = new SocketPoolableObjectFactory(this.ussd.getIp(), this.ussd.getPort(),
          UssdSocketHandler.class, new CodecFactory(XML_FILE_PATH), 60L);

    } catch (ISOException e) {
      log.error("error", e);
    }

    // maxActive and maxIdle are both the connection limit, so a returned session can stay idle
    // instead of being destroyed. minIdle keeps at least one session around.
    GenericObjectPool.Config config = new GenericObjectPool.Config();
    config.maxActive = this.ussd.getMaxconnection();
    config.maxIdle = this.ussd.getMaxconnection();
    config.minIdle = 1;
    // Makes the pool ask the factory to validate each session before handing it out.
    config.testOnBorrow = true;
    // Borrowers wait up to this many milliseconds when every session is in use.
    config.maxWait = this.ussd.getTimeout();

    this.factory = new GenericObjectPoolFactory(objectFactory, config);
    connPool = this.factory.createPool();
  }

  /**
   * Pool for the bank side. borrowObject relies on the info field set here.
   */
  public ConnectionPool(BankInfo info) {

    try {
      this.info = info;

      this.objectFactory = new SocketPoolableObjectFactory(this.info.getIp(), this.info.getPort(),
          SocketHandler.class, new CodecFactory(XML_FILE_PATH), 60L);

    } catch (ISOException e) {
      log.error("error", e);
    }

    GenericObjectPool.Config config = new GenericObjectPool.Config();
    config.maxActive = this.info.getMaxconnection();
    config.maxIdle = this.info.getMaxconnection();
    config.minIdle = 1;
    config.testOnBorrow = true;
    config.maxWait = this.info.getTimeout();

    this.factory = new GenericObjectPoolFactory(objectFactory, config);
    this.connPool = this.factory.createPool();
  }


  /**
   * Sets neither info nor ussd, so only returnObject, the counters and destroyPool apply to a pool
   * built this way.
   */
  public ConnectionPool(int maxConnection, long waittingTime, String host, int port, Class handler,
      ProtocolCodecFactory codec, long timeOut) {

    this.objectFactory = new SocketPoolableObjectFactory(host, port, handler, codec, timeOut);

    GenericObjectPool.Config config = new GenericObjectPool.Config();
    config.maxActive = maxConnection;
    config.maxIdle = maxConnection;
    config.minIdle = 1;
    config.testOnBorrow = true;
    config.maxWait = waittingTime;

    this.factory = new GenericObjectPoolFactory(objectFactory, config);
    this.connPool = this.factory.createPool();

    log.info(">>>>> init ConnectionPool: connPool.getNumActive(): " + connPool.getNumActive()
        + ", connPool.getNumIdle(): " + connPool.getNumIdle());
  }

  /**
   * Failures are logged and swallowed, so a caller never learns that a return was rejected.
   */
  public void returnObject(Object obj) {
    try {
      log.debug("returnObject");
      this.connPool.returnObject(obj);
    } catch (Exception ex) {
      log.error("error", ex);
    }
  }

  public int getNumberActivedObject() {
    return this.connPool.getNumActive();
  }

  public int getNumberIdleObject() {
    return this.connPool.getNumIdle();
  }

  /**
   * Delegates to the factory's own counter and reports 0 when no factory was created.
   */
  public int getNumberValidateObject() {
    if (objectFactory != null) {
      return this.objectFactory.getNumberValidateObject();
    } else {
      return 0;
    }
  }

  /**
   * Takes the connection limit from ussd for topping up, for the number of borrow attempts and for
   * any rebuild.
   */
  public Object getObject() {
    Object obj = null;

    try {
      if (connPool == null)
        return null;

      log.debug("borrowObject(): Active: " + this.connPool.getNumActive() + " & Idle: "
          + this.connPool.getNumIdle());

      // check destroyPool
      if (this.connPool.getNumActive() < 0) {
        // Treats a negative active count as a broken pool: destroyPool invalidates the idle
        // sessions and a full set of new ones is added.
        log.debug("connPool.getNumActive() < 0 -> destroy pool");
        this.destroyPool();

        for (int i = 0; i < this.ussd.getMaxconnection(); i++) {
          this.connPool.addObject();
        }
      }

      log.debug("borrowObject(): Active: " + this.connPool.getNumActive() + " & Idle: "
          + this.connPool.getNumIdle());

      try {
        // check for add more object
        int totalSession = this.connPool.getNumActive() + this.connPool.getNumIdle();

        // Adds the shortfall between the limit and active plus idle. For example, a limit of 5
        // with 2 active and 1 idle adds 2 sessions. An addObject failure stops the top-up but not
        // the borrow.
        if (totalSession < this.ussd.getMaxconnection()) {
          for (int i = totalSession; i < this.ussd.getMaxconnection(); i++) {
            this.connPool.addObject();
          }
          log.debug("borrowObject(): add " + (this.ussd.getMaxconnection() - totalSession)
              + " more connections");
        }
      } catch (Exception e) {
        log.error("error when add object ", e);
      }


      // Checking the connect is connected ?
      for (int i = 0; i < this.ussd.getMaxconnection(); i++) {

        // Makes at most one attempt per allowed connection, so every session in the pool can be
        // tried once.
        obj = null;
        try {
          // A failed borrow, including a maxWait timeout, is only logged here, and the loop moves
          // on to the next attempt.
          obj = this.connPool.borrowObject();
        } catch (Exception e) {
          log.info(e.getMessage(), e);
        }

        if (obj != null && obj instanceof IoSession) {

          log.info("obj != null && obj instanceof IoSession");
          // A session can pass pool validation yet be disconnected, so the connection state is
          // checked again here.
          if (((IoSession) obj).isConnected()) {
            log.info("IoSession is ready to using");
            return obj;
          } else {
            try {
              ((IoSession) obj).close(true);
            } catch (Exception e) {
              log.info("borrowObject: ", e);
            }
            log.info("ConnectionPool.borrowObject >> invalidateObject start");
            // Invalidating the dead session removes it from the pool and frees its slot, so the
            // next top-up can replace it.
            this.connPool.invalidateObject(obj);
            log.info("ConnectionPool.borrowObject >> invalidateObject end");
          }
        }
      }

      // Reached when no attempt produced a connected session.
      return null;
    } catch (Exception ex) {
      log.error("error", ex);
      return null;
    }
  }

  /**
   * Works like getObject but reads its limits from info.
   */
  public Object borrowObject() {
    Object obj = null;

    try {
      if (connPool == null)
        return null;

      log.debug("borrowObject(): Active: " + this.connPool.getNumActive() + " & Idle: "
          + this.connPool.getNumIdle());

      // check destroyPool
      if (this.connPool.getNumActive() < 0) {
        log.debug("connPool.getNumActive() < 0 -> destroy pool");
        this.destroyPool();

        for (int i = 0; i < this.info.getMaxconnection(); i++) {
          this.connPool.addObject();
        }
      }

      log.debug("borrowObject(): Active: " + this.connPool.getNumActive() + " & Idle: "
          + this.connPool.getNumIdle());

      try {
        // check for add more object
        int totalSession = this.connPool.getNumActive() + this.connPool.getNumIdle();

        if (totalSession < info.getMaxconnection()) {
          for (int i = totalSession; i < this.info.getMaxconnection(); i++) {
            this.connPool.addObject();
          }
          log.debug("borrowObject(): add " + (this.info.getMaxconnection() - totalSession)
              + " more connections");
        }
      } catch (Exception e) {
        log.error("error when add object ", e);
      }


      // Checking the connect is connected ?
      for (int i = 0; i < this.info.getMaxconnection(); i++) {

        // Unlike getObject, a borrow failure here escapes to the outer catch, which ends the
        // search at once with null.
        obj = this.connPool.borrowObject();

        if (obj != null && obj instanceof IoSession) {
          log.info("obj != null && obj instanceof IoSession");
          if (((IoSession) obj).isConnected()) {
            log.info("IoSession is ready to using");
            return obj;
          } else {
            try {
              ((IoSession) obj).close(true);
            } catch (Exception e) {
              log.info("borrowObject: ", e);
            }
            log.info("ConnectionPool.borrowObject >> invalidateObject start");
            this.connPool.invalidateObject(obj);
            log.info("ConnectionPool.borrowObject >> invalidateObject end");
          }
        }
      }
      return null;
    } catch (Exception ex) {
      log.error("error", ex);
      return null;
    }
  }

  // invalidate all Idle Object
  public void destroyPool() {
    // Takes the idle count once, then borrows and invalidates that many sessions. Each failure is
    // logged at debug level and the loop goes on.
    int idle = this.connPool.getNumIdle();
    for (int i = 0; i < idle; i++) {
      try {
        this.connPool.invalidateObject(this.connPool.borrowObject());
      } catch (Exception e) {
        log.debug("ConnectionPool.destroyPool", e);
      }
    }
  }
}
