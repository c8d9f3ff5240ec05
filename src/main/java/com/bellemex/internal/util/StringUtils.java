/*
 * Holds small string helpers: a blank check treating null and whitespace-only as blank, a hex form
 * of String.hashCode, and an integer test.
 */
package com.bellemex.internal.util;

public final class StringUtils
{
    public static final String[] EMPTY_STRINGS = new String[0];
    public static int           NO_INDEX       = -1;

    public static boolean isBlank(String target)
    {
        if (target == null)
        {
            return true;
        }
        if (target.trim().length() == 0)
        {
            return true;
        }
        return false;
    }

    public static String hexHash(String key)
    {
        String hash = Integer.toHexString(key.hashCode());
        return hash;
    }

    /**
     * Accepts what Integer.parseInt accepts, e.g. "-12" or "+7"; null, "" and "3.0" give false.
     */
    public static boolean isInteger(String target)
    {
        try
        {
            Integer.parseInt(target);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
