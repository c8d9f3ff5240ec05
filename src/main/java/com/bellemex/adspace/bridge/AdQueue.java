/*
 * Wraps a RequestQueue of ad responses: enqueue adds, poll removes the head and peek reads it.
 * Only peek and release check for a null queue; release clears the entries but keeps the queue for
 * reuse.
 */
package com.bellemex.adspace.bridge;

import com.bellemex.AdResponse;
import com.bellemex.internal.util.RequestQueue;

/**
 * The AdQueue class manages the ads loading in the AdSpace.
 */
public class AdQueue {

	private RequestQueue queue;

	public AdQueue() {
		this.queue = new RequestQueue();
	}

	public void release() {
		if (queue != null) {
			queue.clear();
		}
	}

	public void enqueue(AdResponse ad) {
		queue.offer(ad);
	}

	public AdResponse peek() {
		if (queue != null && !queue.isEmpty()) {
			return queue.peek();
		}
		return null;
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public AdResponse poll() {
		return queue.poll();
	}

	public boolean isFull() {
		return queue.isFull();
	}

}
