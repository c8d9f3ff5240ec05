/*
 * Checks how SearchAdView measures and places its child. With no size limit it takes its AdSize
 * scaled from dp to pixels; given a larger exact size, it centres the child in it.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.search.SearchAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S17: the ad view group, on the Google Mobile Ads stand-ins (stubs/). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GmsAdsTest {

    @Test
    public void theAdViewReservesItsSizeAndCentresItsAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AdSize is in dp, so the expected pixels are dp times density, rounded; for example, 320
        // at density 1.5 gives 480.
        float density = activity.getResources().getDisplayMetrics().density;
        SearchAdView view = new SearchAdView(activity);
        view.setAdSize(new AdSize(320, 50));
        // UNSPECIFIED is 0, which as a measure spec means size 0 with no limit.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(Math.round(320 * density), view.getMeasuredWidth());
        assertEquals(Math.round(50 * density), view.getMeasuredHeight());

        View ad = new View(activity);
        view.addView(ad, new ViewGroup.LayoutParams(100, 20));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        // Centring gives (400 − 100) / 2 = 150 from the left and (100 − 20) / 2 = 40 from the top.
        assertEquals(150, ad.getLeft());
        assertEquals(40, ad.getTop());
    }
}
