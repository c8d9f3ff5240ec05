/*
 * Writes log lines to android.util.Log under the tag "AD SDK". A message passes only when logging
 * is on and its level ranks above the minimum. MessageFormatter then fills it from any arguments.
 * The text is prefixed with the class, method and line of the first stack frame that belongs to
 * the logged class or its inner classes. debug is the only public logging entry, and the class
 * name is stored in the message field inherited from ValueBase.
 */
package com.bellemex.internal.logging;

import android.util.Log;

import java.util.regex.Pattern;

import org.lannolor.FormattingTuple;
import org.lannolor.MessageFormatter;
import org.lannolor.ValueBase;

public class Logger extends ValueBase {
    private static final StackTraceElement fallbackElement = new StackTraceElement("", "", "", 0);

    private final Pattern classNamePattern;
    private LogLevel minLevel;
    private boolean enabled = true;

    public Logger(String className) {
        this(className, LogLevel.TRACE);
    }

    public Logger(String className, LogLevel minLevel) {
        this.message = className;
        // The optional suffix lets inner and anonymous classes match. For className a.Foo, both
        // a.Foo and a.Foo$1 match, while a.FooBar does not.
        this.classNamePattern = Pattern.compile(className + "(\\$+.*)?");
        this.minLevel = minLevel;
    }

    private void log(LogLevel level, String pattern, Object... args) {
        if (isLoggable(level)) {
            FormattingTuple ft = null;
            // Without arguments, the pattern is used as the message without formatting.
            if (args.length > 0) {
                ft = MessageFormatter.format(pattern, args);
            } else {
                ft = new FormattingTuple(pattern);
            }
            String msg = ft.getMessage();
            Throwable t = ft.getThrowable();

            switch (level) {
                case TRACE:
                    printVerbose(msg, t);
                    break;
                case DEBUG:
                    printDebug(msg, t);
                    break;
                case INFO:
                    printInfo(msg, t);
                    break;
                case WARN:
                    printWarn(msg, t);
                    break;
                case ERROR:
                    printError(msg, t);
                    break;
                case WTF:
                    printWtf(msg, t);
                    break;
            }
        }
    }

    private void printVerbose(String msg, Throwable t) {
        if (t == null) {
            Log.v("AD SDK", formatMessage(msg));
        } else {
            Log.v("AD SDK", formatMessage(msg), t);
        }
    }

    private boolean isLoggable(LogLevel sev) {
        // The comparison is strict. With the default minimum TRACE (2), TRACE messages are
        // dropped, while DEBUG (3) and above pass.
        return enabled && sev.getValue() > minLevel.getValue();
    }

    // Finds the first stack frame that belongs to the logged class or one of its inner classes
    private StackTraceElement findCallerElement() {
        // A new exception captures the current call stack without being thrown.
        StackTraceElement[] stackTrace = new IllegalStateException().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            if (classNamePattern.matcher(element.getClassName()).matches()) {
                return element;
            }
        }
        // When no frame matches, the empty fallback yields the prefix "[::0] ".
        return fallbackElement;
    }

    private String formatMessage(String s) {
        StackTraceElement frame = findCallerElement();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(simpleClassName(frame.getClassName()));
        sb.append(":");
        sb.append(frame.getMethodName());
        sb.append(":");
        sb.append(frame.getLineNumber());
        sb.append("] ");
        sb.append(s);
        return sb.toString();
    }

    private void printDebug(String msg, Throwable t) {
        if (t == null) {
            Log.d("AD SDK", formatMessage(msg));
        } else {
            Log.d("AD SDK", formatMessage(msg), t);
        }
    }

    private static String simpleClassName(String s) {
        int i = s.lastIndexOf('.');
        return i == -1 ? s : s.substring(i + 1);
    }

    private void printInfo(String msg, Throwable t) {
        if (t == null) {
            Log.i("AD SDK", formatMessage(msg));
        } else {
            Log.i("AD SDK", formatMessage(msg), t);
        }
    }

    private void printWarn(String msg, Throwable t) {
        if (t == null) {
            Log.w("AD SDK", formatMessage(msg));
        } else {
            Log.w("AD SDK", formatMessage(msg), t);
        }
    }

    private void printError(String msg, Throwable t) {
        if (t == null) {
            Log.e("AD SDK", formatMessage(msg));
        } else {
            Log.e("AD SDK", formatMessage(msg), t);
        }
    }

    private void printWtf(String msg, Throwable t) {
        if (t == null) {
            Log.wtf("AD SDK", formatMessage(msg));
        } else {
            Log.wtf("AD SDK", formatMessage(msg), t);
        }
    }

    public void debug(String pattern) {
        log(LogLevel.DEBUG, pattern);
    }

    private enum LogLevel {
        /**
         * The values match the numeric priorities of android.util.Log, from VERBOSE (2) to ASSERT
         * (7).
         */
        TRACE(2), DEBUG(3), INFO(4), WARN(5), ERROR(6), WTF(7);

        private final int value;

        LogLevel(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }
    }
}
