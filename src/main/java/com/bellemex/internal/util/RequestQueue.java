package com.bellemex.internal.util;

import java.util.concurrent.ArrayBlockingQueue;

import com.bellemex.AdResponse;

/**
 * This class manages a queue of ad responses. It can hold two responses at a time,
 * which are pulled in FIFO order.
 *
 */
public class RequestQueue {

    private ArrayBlockingQueue<AdResponse> queue;
    private int capacity;

    /**
     * Creates a new RequestQueue object with capacity = 2.
     */
    public RequestQueue() {

        // The capacity is fixed at 2. Once two responses are held, offer() returns false instead
        // of blocking.
        this.capacity = 2;
        this.queue = new ArrayBlockingQueue<AdResponse>(capacity);
    }

    /**
     * pull and remove the head of the queue
     *
     * @return the head of the queue
     */
    public synchronized AdResponse poll() {

        return queue.poll();
    }

    /**
     * insert a new element at the end of the queue
     *
     * @param element the new element
     *
     * @return true if new element is added, false if it is not
     */
    public synchronized boolean offer(AdResponse element) {
        return queue.offer(element);
    }

    /**
     * Used to clear the queue.
     */
    public void clear() {

        // These methods are not synchronized and rely on ArrayBlockingQueue's own locking.
        queue.clear();
    }

    /**
     * Checks if the queue if empty.
     *
     * @return true if empty.
     */
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Checks if the queue holds as many elements as its capacity.
     *
     * @return true only if the queue is full.
     */
    public boolean isFull() {

        return queue.size() == capacity;
    }

    /**
     * checks the head of the queue without removing it.
     *
     * @return the head of the queue.
     */
    public AdResponse peek() {

        // Unlike poll(), which returns null on an empty queue, element() throws
        // NoSuchElementException.
        return queue.element();
    }
}
