package org.lannolor;

/**
 * Result of {@link MessageFormatter#format(String, Object[])}: the formatted message, the
 * arguments it was built from and the Throwable found after the last argument, if any.
 */
public class FormattingTuple {

    private final String message;
    private final Object[] argArray;
    private final Throwable throwable;

    public FormattingTuple(String message) {
        this(message, null, null);
    }

    public FormattingTuple(String message, Object[] argArray, Throwable throwable) {
        this.message = message;
        this.argArray = argArray;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
