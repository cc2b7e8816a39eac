/*
 * Adapts a LinkedBlockingQueue to the Queue interface without blocking at either end.
 */
package utils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue on a thread-safe linked list.
 */
public class BlockQueue implements Queue {

    private final LinkedBlockingQueue<Object> items = new LinkedBlockingQueue<Object>();

    @Override
    public void enqueue(Object obj) {
        // The queue is unbounded, so offer does not block.
        items.offer(obj);
    }

    @Override
    public Object dequeue() {
        // poll does not wait: an empty queue gives null, as Queue requires.
        return items.poll();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }
}
