package org.lannolor;

import java.util.HashMap;
import java.util.Map;

/**
 * Formats messages according to very simple substitution rules.
 * <p/>
 * The {} pair is called the <em>formatting anchor</em>. It marks the place
 * where the next argument is substituted within the message pattern.
 * <p/>
 * A '{' that is preceded by the backslash character '\' is taken literally,
 * so "\{}" yields "{}" and consumes no argument. A doubled backslash
 * "\\{}" yields a single backslash followed by the substituted argument.
 * <p/>
 * Arrays, including primitive arrays, are written element by element in
 * square brackets; an array that contains itself is shown as "...".
 */
public final class MessageFormatter
{

    /**
     * Only the last argument is checked, and only if it is a Throwable; a null or empty array
     * gives null.
     */
    final static Throwable findThrowable(Object[] argArray)
    {
        if (argArray == null || argArray.length == 0) {
            return null;
        }

        final Object lastEntry = argArray[argArray.length - 1];
        return lastEntry instanceof Throwable ? (Throwable) lastEntry : null;
    }

    /**
     * Formats a message by substituting the arguments for the formatting
     * anchors in order.
     *
     * @param messagePattern The message pattern containing parameter
     *                       placeholders.
     * @param argArray       An array of arguments to be substituted in
     *                       place of formatting anchors.
     * @return The formatted message
     */
    public final static FormattingTuple format(String messagePattern,
                                               Object[] argArray)
    {

        // Looked up before the null checks, so a null pattern still reports the throwable.
        Throwable throwableCandidate = findThrowable(argArray);

        if (messagePattern == null)
        {
            return new FormattingTuple(null, argArray, throwableCandidate);
        }

        if (argArray == null)
        {
            // With no arguments the pattern is returned untouched and no throwable is reported.
            return new FormattingTuple(messagePattern);
        }

        int j;
        // The 50 extra characters are headroom for substituted values.
        StringBuilder sbuf =
                new StringBuilder(messagePattern.length() + 50);

        int i = 0;
        for (j = 0; j < argArray.length; j++)
        {

            // The search resumes at i, just past the text already copied.
            int index = messagePattern.indexOf("{}", i);

            if (index == -1)
            {
                // no more variables
                if (i == 0)
                { // this is a simple string
                    // i is still 0 only when no anchor has been consumed, so the pattern is
                    // returned unchanged.
                    return new FormattingTuple(messagePattern,
                                    argArray, throwableCandidate);
                }
                else
                { // add the tail string which contains no variables and return
                    // the result.
                    sbuf.append(messagePattern.substring(i,
                            messagePattern.length()));
                    // There are more arguments than anchors here; the rest of the pattern is
                    // copied and the unused arguments stay in the tuple.
                    return new FormattingTuple(sbuf.toString(),
                            argArray, throwableCandidate);
                }
            }
            else
            {
                if (isEscaped(messagePattern, index))
                {
                    if (!isDoubleEscaped(messagePattern, index))
                    {
                        // Cancels the loop's j++, so the same argument fills the next anchor.
                        j--; // DELIMITER_START was escaped, thus should not be
                        // incremented
                        sbuf.append(messagePattern.substring(i,
                                        index - 1));
                        // Ending the substring at index-1 drops the backslash, and i = index+1
                        // leaves '}' to be copied as plain text, so "a\{}b" with x gives "a{}b".
                        sbuf.append('{');
                        i = index + 1;
                    }
                    else
                    {
                        // The escape character preceding the DELIMITER_START is
                        // itself escaped: "abc x:\\{}"
                        // we have to consume one backward slash
                        sbuf.append(messagePattern.substring(i,
                                index - 1));
                        // Ending the substring at index-1 keeps one of the two backslashes, so
                        // "x:\\{}" with 5 gives "x:\5".
                        appendValue(sbuf, argArray[j], new HashMap<Object[], Object>());
                        i = index + 2;
                    }
                }
                else
                {
                    // normal case
                    sbuf.append(messagePattern.substring(i, index));
                    // Each argument gets a fresh map, so cycle tracking never spans separate
                    // arguments.
                    appendValue(sbuf, argArray[j], new HashMap<Object[], Object>());
                    i = index + 2;
                }
            }
        }
        // append the characters following the last {} pair.
        sbuf.append(messagePattern
                .substring(i, messagePattern.length()));
        if (j < argArray.length - 1)
        {
            return new FormattingTuple(sbuf.toString(),
                    argArray, throwableCandidate);
        }
        else
        {
            // By here every argument, if any, has filled an anchor, so a trailing Throwable was
            // written as a value and none is reported.
            return new FormattingTuple(sbuf.toString(),
                    argArray, null);
        }
    }

    /**
     * A failing toString() never breaks formatting: the error goes to stderr with the type name
     * and a marker takes the value's place.
     */
    private static void appendSafely(StringBuilder buffer, final Object o)
    {
        try
        {
            final String string = o.toString();
            // Runs only after toString() returns, so nothing partial is appended on failure.
            buffer.append(string);
        }
        catch (Throwable throwable)
        {
            System.err
                    .println("SLF4J: Failed toString() invocation on an object of type ["
                            + o.getClass().getName() + "]");
            throwable.printStackTrace();
            buffer.append("[FAILED toString()]");
        }

    }

    /**
     * null prints "null", non-arrays use toString(), and arrays are expanded; seen holds the
     * Object[] arrays on the current nesting path.
     */
    @SuppressWarnings("unchecked")
    private static void appendValue(StringBuilder builder, final Object o, final Map<Object[], Object> seen)
    {
        if (o == null)
        {
            builder.append("null");
            return;
        }
        if (!o.getClass().isArray())
        {
            appendSafely(builder, o);
            return;
        }

        // check for primitive array types because they
        // unfortunately cannot be cast to Object[]
        if (o instanceof boolean[])
        {
            appendBooleans(builder, (boolean[]) o);
        }
        else if (o instanceof byte[])
        {
            appendBytes(builder, (byte[]) o);
        }
        else if (o instanceof char[])
        {
            appendChars(builder, (char[]) o);
        }
        else if (o instanceof short[])
        {
            appendShorts(builder, (short[]) o);
        }
        else if (o instanceof int[])
        {
            appendInts(builder, (int[]) o);
        }
        else if (o instanceof long[])
        {
            appendLongs(builder, (long[]) o);
        }
        else if (o instanceof float[])
        {
            appendFloats(builder, (float[]) o);
        }
        else if (o instanceof double[])
        {
            appendDoubles(builder, (double[]) o);
        }
        else
        {
            // Any array left here has a reference element type, and every such array is an
            // Object[], so the cast holds.
            appendArray(builder, (Object[]) o, seen);
        }
    }

    /**
     * Elements are joined with ", " and no trailing separator, so {1, -1} gives "[1, -1]" and an
     * empty array gives "[]"; the other writers follow the same rule.
     */
    private static void appendBytes(StringBuilder builder, final byte[] bytes)
    {
        builder.append('[');
        final int length = bytes.length;
        for (int i = 0; i < length; i++)
        {
            builder.append(bytes[i]);
            if (i != length - 1)
                builder.append(", ");
        }
        builder.append(']');
    }

    /**
     * Chars are written as characters, not codes: {'a','b'} gives "[a, b]".
     */
    private static void appendChars(StringBuilder buffer, final char chars[])
    {
        buffer.append('[');
        final int len = chars.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(chars[i]);
            if (i != len - 1)
                buffer.append(", ");
        }
        buffer.append(']');
    }

    private static void appendDoubles(StringBuilder buffer, final double d[])
    {
        buffer.append('[');
        final int len = d.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(d[i]);
            if (i != len - 1)
                buffer.append(", ");
        }
        buffer.append(']');
    }

    private static void appendFloats(StringBuilder buffer, final float f[])
    {
        buffer.append('[');
        final int len = f.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(f[i]);
            if (i != len - 1)
                buffer.append(", ");
        }
        buffer.append(']');
    }

    private static void appendInts(StringBuilder buffer, final int array[])
    {
        buffer.append('[');
        final int len = array.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(array[i]);
            if (i != len - 1)
                buffer.append(", ");
        }
        buffer.append(']');
    }

    private static void appendLongs(StringBuilder buffer, final long array[])
    {
        buffer.append('[');
        final int len = array.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(array[i]);
            if (i != len - 1)
                buffer.append(", ");
        }
        buffer.append(']');
    }

    private static void appendArray(StringBuilder buffer, final Object[] array, final Map<Object[], Object> seen)
    {
        buffer.append('[');
        // Arrays use identity equals and hashCode, so this detects the same instance, not equal
        // contents.
        if (!seen.containsKey(array))
        {
            seen.put(array, null);
            final int len = array.length;
            for (int i = 0; i < len; i++)
            {
                appendValue(buffer, array[i], seen);
                if (i != len - 1)
                    buffer.append(", ");
            }
            // allow repeats in siblings
            seen.remove(array);
        }
        else
        {
            // The array is already being written higher up, so for a = {1, a} the output is "[1,
            // [...]]".
            buffer.append("...");
        }
        buffer.append(']');
    }

    private static void appendShorts(StringBuilder buffer, final short array[])
    {
        buffer.append('[');
        final int len = array.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(array[i]);
            if (i != len - 1)
                buffer.append(", ");
        }
        buffer.append(']');
    }

    private static void appendBooleans(StringBuilder buffer, final boolean array[])
    {
        buffer.append('[');
        final int len = array.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(array[i]);
            if (i != len - 1)
                buffer.append(", ");
        }
        buffer.append(']');
    }

    /**
     * Test for the presence of an escape character.
     *
     * @return true if the escape character is present, false otherwise
     */
    final static boolean isEscaped(String messagePattern, int index)
    {
        // Index 0 has no preceding character.
        return (index == 0) ? false : (messagePattern.charAt(index - 1) == '\\');
    }

    /**
     * Test for double escape character.
     *
     * @return true if the escape character is present, false otherwise
     */
    final static boolean isDoubleEscaped(String messagePattern, int index)
    {
        // Only the character two back is checked; callers use this after isEscaped is true.
        return (index >= 2 && messagePattern.charAt(index - 2) == '\\');
    }

}
