package com.bellemex.internal.util;

import java.util.HashMap;
import java.util.Map;

public class UrlEncoder
{
    private static Map<String, String> REPLACEMENTS = new HashMap<>();
    static
    {
        REPLACEMENTS.put("(",   "%28");
        REPLACEMENTS.put(")",   "%29");
        REPLACEMENTS.put("*",   "%2A");
        REPLACEMENTS.put("!",   "%21");
        REPLACEMENTS.put("'",   "%27");
    }
    
    /**
     * Percent-encodes the characters ( ) * ! ' in the given string.
     * 
     * @param aUrl
     * @return the string with these characters replaced
     */
    public static String encodeSpecialChars(String aUrl)
    {
        // Order does not matter, since no replacement contains a key character. Every occurrence
        // is replaced, and a null aUrl throws.
        for(String str : REPLACEMENTS.keySet())
        {
            aUrl = aUrl.replace(str, REPLACEMENTS.get(str));
        }
        
        return aUrl;
    }
}
