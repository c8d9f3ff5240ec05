/*
 * First-in, first-out list of strings that holds scripts and messages until their receiver is
 * ready.
 */
package com.bellemex.bridge;

import java.util.ArrayList;
import java.util.List;

public class MessageQueue {

    /**
     * Package-visible so RpcManager can iterate it directly when flushing.
     */
    List<String> items = new ArrayList<>();

    /**
     * Throws IndexOutOfBoundsException on an empty queue, so callers check hasItems first.
     */
    public String poll() {
        String item = items.get(0);
        items.remove(0);
        return item;
    }

    public void push(String item) {
        items.add(item);
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public void clear() { items.clear(); }
}
