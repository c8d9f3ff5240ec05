package se.valreria.v2.store;

/**
 * Holds one boolean, fixed at construction.
 */
public final class BooleanHolder {
    private final boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public final boolean getValue() {
        return value;
    }
}
