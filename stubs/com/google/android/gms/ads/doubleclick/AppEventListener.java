/*
 * Stand-in for com.google.android.gms.ads.doubleclick.AppEventListener of Google Mobile Ads
 * (play-services-ads), which is not served from Maven Central.
 */
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
