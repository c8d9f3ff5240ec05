package org.lannolor;

import java.io.Serializable;

/**
 * Serializable holder of a message.
 */
abstract class MessageBase implements Serializable {

    /**
     * The message.
     */
    protected String message;


    /**
     * Get the message.
     */
    public String getMessage() {
        // May be null, since subclasses set the field directly.
        return message;
    }

}
