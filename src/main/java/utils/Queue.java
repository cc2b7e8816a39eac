package utils;

/**
 * A first-in first-out queue.
 */
public interface Queue {

    void enqueue(Object obj);

    /**
     * Returns null when the queue is empty.
     */
    Object dequeue();

    boolean isEmpty();
}
