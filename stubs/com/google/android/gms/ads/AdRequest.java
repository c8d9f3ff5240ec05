/*
 * Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (play-services-ads), which
 * is not served from Maven Central. It carries no targeting; a() stands for the request's internal
 * form handed to the ad manager, which here is the request itself.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public AdRequest a() {
        return this;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
