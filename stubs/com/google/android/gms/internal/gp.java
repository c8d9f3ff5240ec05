/*
 * Stand-in for an internal of Google Mobile Ads (play-services-ads, not served from Maven Central):
 * the manager behind an ad view, holding its listener, sizes and ad unit id. Setting the sizes
 * lays the view out again. No ad is fetched.
 */
package com.google.android.gms.internal;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class gp {

    private final ViewGroup view;
    private AdListener listener;
    private AdSize[] sizes;
    private String adUnitId;

    public gp(ViewGroup view) {
        this.view = view;
    }

    public AdListener b() {
        return listener;
    }

    public AdSize c() {
        return (sizes == null || sizes.length == 0) ? null : sizes[0];
    }

    public String e() {
        return adUnitId;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdSize[] sizes) {
        this.sizes = sizes;
        view.requestLayout();
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
