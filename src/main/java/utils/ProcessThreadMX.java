package utils;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * A worker that calls process() in a loop on its own thread between start() and stop().
 */
public abstract class ProcessThreadMX implements Runnable, ProcessThreadMXMBean {

    public static final String DOMAIN = "com.jalrolix.mobile.gateway";

    protected Logger logger = Logger.getLogger(getClass());
    protected String threadName;
    private volatile boolean running = false;

    public ProcessThreadMX(String threadName) {
        this.threadName = threadName;
    }

    protected abstract void process();

    public void start() {
        if (!running) {
            running = true;
            new Thread(this, threadName).start();
        }
    }

    /**
     * The loop ends after the current process() call.
     */
    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            try {
                process();
            } catch (Exception e) {
                logger.error(threadName + " process error", e);
            }
        }
    }

    /**
     * Registers this worker with the platform MBean server as DOMAIN + suffix, e.g.
     * ":type=CHANNEL,name=Connector". A failure is only logged.
     */
    public void registerAgent(String suffix) {
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(this, new ObjectName(DOMAIN + suffix));
        } catch (Exception e) {
            logger.error("Cannot register agent " + DOMAIN + suffix, e);
        }
    }

    @Override
    public String getThreadName() {
        return threadName;
    }
}
