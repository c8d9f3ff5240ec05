package org.lannolor;

/**
 * Base for values that carry a message; {@link #toString()} shows the class name and the message.
 */
public abstract class ValueBase extends MessageBase {

    @Override
    public String toString() {
        // Uses the runtime class, so each subclass shows its own name; a null message prints as
        // "(null)".
        return this.getClass().getName() + "(" + getMessage() + ")";
    }

}
