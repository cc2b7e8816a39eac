package utils;

/**
 * What JMX shows of each registered worker.
 */
public interface ProcessThreadMXMBean {

    String getThreadName();
}
