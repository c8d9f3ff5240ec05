/*
 * Stand-in for an internal of Google Mobile Ads (play-services-ads, not served from Maven Central):
 * the interstitial ad manager. Loading needs an ad unit id and succeeds at once (onAdLoaded);
 * show() opens a loaded ad once (onAdOpened). Nothing is fetched or displayed.
 */
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.AppEventListener;

public final class gr {

    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private fk clickListener;
    private AppEventListener appEventListener;
    private boolean immersive;
    private boolean loaded;

    public gr(Context context) {
        this.context = context;
    }

    public void a(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a(fk clickListener) {
        this.clickListener = clickListener;
    }

    public void a(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public void a(boolean immersive) {
        this.immersive = immersive;
    }

    public void a() {
        if (!loaded) {
            rd.b("The interstitial has not loaded.", null);
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
