/*
 * Robolectric tests of the ad views that open over the screen: the splash dialog, the expanded
 * MRAID dialog and the view switcher. The two ad tests show an AdSpace through RichAds and report
 * the ad page as loaded with RichAds.finish. They then act through the JavaScript interfaces the
 * SDK registered on the page's WebView ("ad" and "ws_ad"), or through the dialog's own views and
 * keys. Each RichAds.scripts call runs the main looper and returns, then clears, the scripts given
 * since the previous call. So every assertion on its result sees only what the step just before it
 * caused.
 */
package com.bellemex.internal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellemex.AdResponse;
import com.bellemex.AdSpace;
import com.bellemex.adspace.bridge.AdJsBridge;
import com.bellemex.adspace.model.MediaCacheState;
import com.bellemex.internal.mraid.MraidAdController;
import com.bellemex.listener2.AdSpaceStateListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.valreria.Host;

/**
 * S11: a splash ad of the stand-in opens in the full-screen splash dialog once its page has loaded
 * and closes with the page's close link; an expanded ad closes with its close button and with Back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RichAds.RecordingWebView.class)
public class ModalViewsTest {

    /**
     * Labels written by Recorder, in the order the ad space calls it. JUnit makes a new test
     * instance for each test method, so the list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before any test, because it is a static @BeforeClass method;
        // the ads shown below are fetched from the services it starts.
        Host.startStandIns();
    }

    @Test
    public void splashOpensOverTheScreenAndClosesWithItsCloseLink() throws Exception {
        Activity activity = RichAds.activity();
        // Blocks until the ad page is found, either in the ad space or in the ad space's splash
        // dialog, which is where a splash ad's page lives.
        AdSpace space = RichAds.show(activity, "rich_splash");
        // The listener is set after show has returned, so only events from here on are recorded.
        space.setAdEventListener(new Recorder());
        // The splash dialog already exists here but stays hidden until its page reports it has
        // loaded; the assertions around finish check both sides of that step.
        Dialog splash = RichAds.splash(space);
        // The page sits in the dialog's window, not in the ad space, so it is searched for from
        // the dialog's decor view.
        MraidWebView page = RichAds.page(splash.getWindow().getDecorView());
        assertFalse(splash.isShowing());
        // Reporting the page as started and finished to the web view's client is what makes the
        // splash dialog show.
        RichAds.finish(page);
        assertTrue(splash.isShowing());
        // The event list is the failure message, so a failing run prints every recorded event.
        assertTrue(events.toString(), events.contains("appeared splash") && !events.contains("closed splash"));

        // the page's close link, as the SDK wrote it into the page
        assertTrue(shadowOf((WebView) page).getLastLoadDataWithBaseURL().data.contains("onclick='ad.closeJS();'"));
        ((AdJsBridge) shadowOf((WebView) page).getJavascriptInterface("ad")).closeJS();
        // Runs the main looper so the close requested through closeJS takes effect; the returned
        // scripts are not checked.
        RichAds.scripts(page);
        assertFalse(splash.isShowing());
        assertTrue(events.toString(), events.contains("dismissed splash") && events.contains("closed splash"));
    }

    @Test
    public void expandedViewClosesWithItsCloseButtonAndWithBack() throws Exception {
        Activity activity = RichAds.activity();
        AdSpace space = RichAds.show(activity, "rich_mraid");
        MraidWebView page = RichAds.page(space);
        RichAds.finish(page);
        // The controller is the object the SDK registered as the page's "ws_ad" interface, so
        // calling it acts as a script call from the page.
        MraidAdController ad = (MraidAdController) shadowOf((WebView) page).getJavascriptInterface("ws_ad");

        ad.mraid_expand("undefined");
        // The string form of a one-element list: expanding gives the page exactly one script, the
        // state change.
        assertEquals("[mraid.setState('expanded')]", RichAds.scripts(page).toString());
        Dialog expanded = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds one root layout. Its last child is taken as the close
        // button, so the button must be added after the web view.
        ViewGroup content = (ViewGroup) ((ViewGroup) expanded.findViewById(android.R.id.content)).getChildAt(0);
        View close = content.getChildAt(content.getChildCount() - 1);
        assertTrue(expanded.isShowing() && close.isShown());
        close.performClick();
        // Closing gives the page only the return to the default state.
        assertEquals("[mraid.setState('default')]", RichAds.scripts(page).toString());
        assertFalse(expanded.isShowing());

        // A second expand after closing builds a new dialog, so the latest dialog is fetched
        // again.
        ad.mraid_expand("undefined");
        assertEquals("[mraid.setState('expanded')]", RichAds.scripts(page).toString());
        expanded = ShadowDialog.getLatestDialog();
        // Both key events are dispatched because a dialog handles Back when the key goes up, after
        // it has seen the matching down event.
        expanded.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        expanded.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("[mraid.setState('default')]", RichAds.scripts(page).toString());
        assertFalse(expanded.isShowing());
    }

    @Test
    public void theAdSwitcherShowsItsOnlyViewWhenSwitchedOrWhenTheOtherIsRemoved() {
        Activity activity = RichAds.activity();
        // The visibility checks below run without idling the looper, so the switcher must set
        // visibility at once.
        AnimatedViewSwitcher switcher = new AnimatedViewSwitcher(activity, new Handler(Looper.getMainLooper()));
        View first = new View(activity);
        View second = new View(activity);
        switcher.addView(first);
        // With one view, switching leaves that same view shown.
        switcher.switchToNext();
        assertEquals(View.VISIBLE, first.getVisibility());

        switcher.addView(second);
        switcher.switchToNext();
        assertEquals(View.GONE, first.getVisibility());
        switcher.removeView(second);
        // Removing the shown view brings the remaining one back to VISIBLE without any switch
        // call.
        assertEquals(View.VISIBLE, first.getVisibility());
    }

    /**
     * Turns each listener callback into a label in events. Most labels are "kind adType". The
     * load-started, loaded, load-finished and refreshed callbacks record their kind only, and
     * onAdSpaceRefreshedWithSettings records "opened".
     */
    private class Recorder implements AdSpaceStateListener {
        public void onAdSpaceLoadStarted(AdSpace adSpace) { events.add("loadStarted"); }
        public void onAdSpaceDisplayed(AdSpace adSpace, AdResponse.AdType adType) { events.add("displayed " + adType); }
        public void onAdSpaceLoaded(AdSpace adSpace, MediaCacheState state) { events.add("loaded"); }
        public void onAdSpaceAppearing(AdSpace adSpace, boolean modifyPlaceholder, AdResponse.AdType adType) { events.add("appearing " + adType); }
        public void onAdSpaceLoadFinished(AdSpace adSpace) { events.add("loadFinished"); }
        public void onAdSpaceClosed(AdSpace adSpace, AdResponse.AdType adType) { events.add("closed " + adType); }
        public void onAdSpaceAppeared(AdSpace adSpace, boolean modifyPlaceholder, AdResponse.AdType adType) { events.add("appeared " + adType); }
        public void onAdSpaceRefreshed(AdSpace adSpace, AdResponse.AdType adType) { events.add("refreshed"); }
        public void onAdSpaceRefreshedWithSettings(AdSpace adSpace, boolean modifyPlaceholder, AdResponse.AdType adType) { events.add("opened " + adType); }
        public void onAdSpaceDismissed(AdSpace adSpace, boolean wasOnLoadCalled, AdResponse.AdType adType) { events.add("dismissed " + adType); }
    }
}
