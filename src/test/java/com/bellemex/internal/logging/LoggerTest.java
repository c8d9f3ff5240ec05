package com.bellemex.internal.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.bellemex.error.ConnectionLimitException;
import com.bellemex.error.ErrorType;
import com.bellemex.error.NetworkException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;

/**
 * S15: SDK errors written through the SDK Logger, which formats with org.lannolor.MessageFormatter
 * and logs under "AD SDK".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerTest {

    private final Logger logger = LoggerFactory.getLogger(LoggerTest.class);

    @Test
    public void formatsAnchorsEscapesArraysAndATrailingThrowable() throws Exception {
        NetworkException network = new NetworkException("Server unavailable", 503);
        ConnectionLimitException limit = new ConnectionLimitException();
        assertEquals(ErrorType.NETWORK_ERROR, network.getErrorType());
        assertEquals(ErrorType.CONNECTION_LIMIT_ERROR, limit.getErrorType());

        Object[] self = new Object[2];
        self[0] = 1;
        self[1] = self;
        log("{} ({}): {}", network.getErrorType(), network.getErrorCode(), network.getMessage(), network);
        log("\\{} is literal, {} is not", limit.getErrorType());
        log("path C:\\\\{}", "tmp");
        log("codes {} names {} self {}", new int[]{403, 502}, new String[]{"a", "b"}, self);
        logger.debug(limit.getMessage());

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("AD SDK");
        assertEquals(5, items.size());
        assertLogged(items.get(0), "NETWORK_ERROR (503): Server unavailable");
        assertSame(network, items.get(0).throwable);
        assertLogged(items.get(1), "{} is literal, CONNECTION_LIMIT_ERROR is not");
        assertNull(items.get(1).throwable);
        assertLogged(items.get(2), "path C:\\tmp");
        assertLogged(items.get(3), "codes [403, 502] names [a, b] self [1, [...]]");
        assertLogged(items.get(4), "Too many concurrent request to the server.");
    }

    private static void assertLogged(ShadowLog.LogItem item, String message) {
        assertEquals(Log.DEBUG, item.type);
        assertTrue(item.msg, item.msg.startsWith("[LoggerTest:") && item.msg.endsWith("] " + message));
    }

    /** The Logger's own leveled entry point with arguments, at DEBUG. */
    private void log(String pattern, Object... args) throws Exception {
        Class<?> level = Class.forName(Logger.class.getName() + "$LogLevel");
        Method log = Logger.class.getDeclaredMethod("log", level, String.class, Object[].class);
        log.setAccessible(true);
        log.invoke(logger, level.getField("DEBUG").get(null), pattern, args);
    }
}
