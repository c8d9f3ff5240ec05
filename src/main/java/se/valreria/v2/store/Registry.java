package se.valreria.v2.store;

/**
 * Adds nothing to KeyedSetStore and inherits its entries map as is.
 */
public class Registry extends KeyedSetStore {

    public Registry() {

    }
}
