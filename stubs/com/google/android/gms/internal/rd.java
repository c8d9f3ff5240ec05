/*
 * Stand-in for an internal of Google Mobile Ads (play-services-ads, not served from Maven Central):
 * the library's log, here android.util.Log with the tag "Ads".
 */
package com.google.android.gms.internal;

import android.util.Log;

public final class rd {

    public static void b(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
