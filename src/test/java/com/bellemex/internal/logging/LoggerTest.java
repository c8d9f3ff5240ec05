/*
 * Checks two things. First, that MessageFormatter.format fills {} anchors in order, honours
 * backslash escapes, renders arrays (including one that contains itself) and turns a surplus
 * trailing Throwable into the tuple's throwable. Second, that the SDK Logger writes one debug
 * entry under the "AD SDK" tag, prefixed with the caller's place, as captured by Robolectric's
 * ShadowLog.
 */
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
import org.lannolor.FormattingTuple;
import org.lannolor.MessageFormatter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * S15: SDK errors, their messages formatted by org.lannolor.MessageFormatter, and the SDK Logger,
 * which logs under "AD SDK".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerTest {

    private final Logger logger = LoggerFactory.getLogger(LoggerTest.class);

    @Test
    public void formatsAnchorsEscapesArraysAndATrailingThrowable() {
        NetworkException network = new NetworkException("Server unavailable", 503);
        ConnectionLimitException limit = new ConnectionLimitException();
        assertEquals(ErrorType.NETWORK_ERROR, network.getErrorType());
        assertEquals(ErrorType.CONNECTION_LIMIT_ERROR, limit.getErrorType());

        Object[] self = new Object[2];
        self[0] = 1;
        self[1] = self;
        // There are three anchors and four arguments: the fourth, a Throwable with no anchor,
        // becomes the tuple's throwable instead of text.
        FormattingTuple error = format("{} ({}): {}", network.getErrorType(), network.getErrorCode(), network.getMessage(), network);
        assertEquals("NETWORK_ERROR (503): Server unavailable", error.getMessage());
        assertSame(network, error.getThrowable());
        // In Java source "\\{}" is the text \{}, which prints a literal {}; the argument then
        // fills the second anchor, and with no Throwable argument the throwable stays null.
        FormattingTuple escaped = format("\\{} is literal, {} is not", limit.getErrorType());
        assertEquals("{} is literal, CONNECTION_LIMIT_ERROR is not", escaped.getMessage());
        assertNull(escaped.getThrowable());
        // A doubled backslash escapes itself, so the pattern prints a single backslash and still
        // substitutes "tmp" into the anchor.
        assertEquals("path C:\\tmp", format("path C:\\\\{}", "tmp").getMessage());
        // self holds itself at index 1; the formatter prints [...] at that point instead of
        // recursing without end.
        assertEquals("codes [403, 502] names [a, b] self [1, [...]]",
                format("codes {} names {} self {}", new int[]{403, 502}, new String[]{"a", "b"}, self).getMessage());
    }

    @Test
    public void logsAtDebugUnderTheSdkTagWithTheCallersPlace() {
        logger.debug(new ConnectionLimitException().getMessage());

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("AD SDK");
        assertEquals(1, items.size());
        assertEquals(Log.DEBUG, items.get(0).type);
        // Only the start and the end of the entry are fixed: the text between "[LoggerTest:" and
        // "] " is left unchecked, and the assertion message shows the whole entry if it fails.
        assertTrue(items.get(0).msg, items.get(0).msg.startsWith("[LoggerTest:")
                && items.get(0).msg.endsWith("] Too many concurrent request to the server."));
    }

    private static FormattingTuple format(String pattern, Object... args) {
        return MessageFormatter.format(pattern, args);
    }
}
