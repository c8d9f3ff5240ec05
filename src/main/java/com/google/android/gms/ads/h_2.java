package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.fk;
import com.google.android.gms.internal.gr;

public final class h_2 {
  private final gr a;

  public h_2(final Context context) {
    this.a = new gr(context);
  }

  public void a(final c_2 request) {
    a.a(request.a());
  }

  public void a(final String adUnitId) {
    a.a(adUnitId);
  }

  /**
   * Every listener reaches gr. fk listeners and null also go to the fk setter, so any other
   * listener leaves that setter's last value in place.
   */
  public void a(final AdListener listener) {
    a.a(listener);
    if (listener != null && listener instanceof fk) {
      a.a((fk) listener);
    } else if (listener == null) {
      a.a((fk) null);
    }
  }

  public void a(final com.google.android.gms.ads.c.b_2 appEventListener) {
    a.a(appEventListener);
  }

  public void a(final boolean enabled) {
    a.a(enabled);
  }

  public void a() {
    a.a();
  }
}
