/*
 * Public interstitial API that builds one delegate from the Context and forwards every call to it;
 * each call picks an overload of a() by argument type, so show() passes nothing and loadAd passes
 * request.a() rather than the request.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.fk;
import com.google.android.gms.internal.gr;

public final class InterstitialAd {
  private final gr a;

  public InterstitialAd(final Context context) {
    this.a = new gr(context);
  }

  public void loadAd(final AdRequest request) {
    a.a(request.a());
  }

  public void setAdUnitId(final String adUnitId) {
    a.a(adUnitId);
  }

  public void setAdListener(final AdListener listener) {
    a.a(listener);
    // A listener that is also an fk is passed to the second overload too; a null listener is cast
    // to fk so that overload is cleared as well.
    if (listener != null && listener instanceof fk) {
      a.a((fk) listener);
    } else if (listener == null) {
      a.a((fk) null);
    }
  }

  public void setAppEventListener(final com.google.android.gms.ads.doubleclick.AppEventListener appEventListener) {
    a.a(appEventListener);
  }

  public void setImmersiveMode(final boolean enabled) {
    a.a(enabled);
  }

  public void show() {
    a.a();
  }
}
