package se.valreria.v2.boot;

/**
 * The constructor is private, so only these two instances exist and == tells them apart.
 */
public class BootAction {

    public static final BootAction BOOT_COMPLETE = new BootAction("boot_complete");
    public static final BootAction BOOT_ERROR = new BootAction("boot_error");
    private final String name;

    private BootAction(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
