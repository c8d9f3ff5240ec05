/*
 * Creates a new Logger on each call, named by the class's fully qualified name and keeping the
 * default TRACE minimum.
 */
package com.bellemex.internal.logging;

public class LoggerFactory {
    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getName());
    }
}
