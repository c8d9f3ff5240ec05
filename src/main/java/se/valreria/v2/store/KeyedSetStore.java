package se.valreria.v2.store;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

abstract class KeyedSetStore {

    /**
     * Only the map is concurrent. Each HashSet value needs outside locking if threads share it.
     */
    protected ConcurrentHashMap<Object,HashSet<Object>> entries = new ConcurrentHashMap<>();

    public KeyedSetStore() {

    }
}
