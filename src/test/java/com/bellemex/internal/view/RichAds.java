package com.bellemex.internal.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bellemex.AdSpace;
import com.bellemex.adcontrol.AdSpaceView;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLooper;

import se.valreria.Host;

/**
 * Test support for the rich-media ad tests: shows an ad of the ad stand-in in an AdSpace placed in
 * an activity, and reads what the SDK tells the ad page.
 */
public final class RichAds {

    private RichAds() {
    }

    /** An activity with an AdSpace for sid; returns once the stand-in's ad page is loaded and reported finished. */
    public static AdSpace show(Activity activity, String sid) {
        final FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final AdSpace space = new AdSpace(activity, sid);
        root.addView(space, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(space) != null || (splash(space) != null && page(splash(space).getWindow().getDecorView()) != null);
            }
        });
        return space;
    }

    /** The splash dialog the ad space built for a splash ad (shown once its page has loaded), else null. */
    public static SplashDialog splash(AdSpace space) {
        return view(space).getOverlay();
    }

    /** The ad space's inner view, which holds its players. */
    public static AdSpaceView view(AdSpace space) {
        try {
            Field view = AdSpace.class.getDeclaredField("adSpaceView");
            view.setAccessible(true);
            return (AdSpaceView) view.get(space);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The WebView host's part: reports the page as started and finished to the ad web view's client,
     * as a device does once the page has loaded; returns the scripts the SDK then gives the page.
     */
    public static List<String> finish(MraidWebView page) {
        Host.finishPages(page);
        return scripts(page);
    }

    public static Activity activity() {
        return Host.showWindow(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** The ad web view that holds the shown page. */
    public static MraidWebView page(View root) {
        if (root instanceof MraidWebView && shadowOf((WebView) root).getLastLoadDataWithBaseURL() != null) {
            return (MraidWebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                MraidWebView found = page(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper for 100 ms (a few frames) and returns the scripts the web view was given since the last
     * call ("javascript:" URLs, without the scheme), in order. Needs the RecordingWebView shadow.
     */
    public static List<String> scripts(WebView web) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecordingWebView shadow = Shadow.extract(web);
        List<String> scripts = new ArrayList<>();
        for (String url : shadow.loaded) {
            if (url.startsWith("javascript:")) {
                scripts.add(url.substring("javascript:".length()));
            }
        }
        shadow.loaded.clear();
        return scripts;
    }

    /** Robolectric's WebView, keeping every URL loaded (Robolectric keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            loaded.add(url);
        }
    }
}
