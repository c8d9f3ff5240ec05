package com.bellemex.internal.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class used to create SHA1 hash from the string.
 */
public final class Sha1Utils {

    /**
     * Returns a hexadecimal string representation as produced by a SHA-1 digest
     */
    public static String sha1Hex(final String in) {
        String hashString = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // A null input throws NullPointerException here, which is not caught.
            byte[] bytes = in.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            final byte[] hash = digest.digest();
            final StringBuilder hexString = new StringBuilder();
            for (final byte element : hash) {
                // %02X gives two upper-case hex digits per byte, with negative bytes shown
                // unsigned: -1 becomes "FF". The 20-byte digest yields 40 characters.
                hexString.append(String.format("%02X", element));
            }
            hashString = hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            hashString = null;
        } catch (UnsupportedEncodingException e) {
            hashString = null;
        }
        return hashString;
    }

}
