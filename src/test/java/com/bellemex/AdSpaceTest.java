/*
 * Exercises AdSpace and its helpers in Robolectric against the ad requests, link requests, beacons
 * and media fetches that Host.ads records. setUp gives each test a 2000 ms media duration, mounted
 * external storage, a shown Activity and a mark of the ad requests already recorded, so
 * requests(sid) sees only the current test's requests. Listeners come from record, which turns
 * each callback into a string in the shared events list. Tests wait on that list, or on Host.ads,
 * through Host.await. The last tests drive PausableTimer, FileCache, HttpFetcher and
 * PermissionManager directly, without a space.
 */
package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.bellemex.adspace.model.CloseMode;
import com.bellemex.adspace.model.PlayerState;
import com.bellemex.error.NetworkException;
import com.bellemex.internal.ad.FileCache;
import com.bellemex.internal.ad.HttpFetcher;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.interfaces.AdSoundsEventListener;
import com.bellemex.internal.permission.PermissionManager;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.PausableTimer;
import com.bellemex.listener2.AdSpaceEventListener;
import com.bellemex.listener2.AdSpaceStateListener;
import com.bellemex.listener2.AdSpaceVisibilityListener;
import com.bellemex.listener2.LegacyAdListener;
import com.bellemex.listener2.RequestErrorListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import se.valreria.Host;
import se.valreria.R;

/**
 * S1-S5, S8: ad spaces as an app places them (the app's own ad row, or in code) against the ad
 * service's stand-in. The tests do the host's part only: show the window, report loaded pages as
 * finished (Host.finishPages), let the clock run, and decode media (ShadowMediaPlayer).
 */
@RunWith(RobolectricTestRunner.class)
public class AdSpaceTest {

    /**
     * One list is shared by every record proxy of a test. Being copy-on-write, it can be iterated
     * by await conditions and containsAll while callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Shown afresh in setUp for each test, and used as the context and content parent of every
     * space.
     */
    private Activity activity;
    /** The number of ad requests the stand-in had before the test. */
    private int mark;

    /**
     * Both calls run once for the class rather than per test, so their effect is shared by all
     * tests here.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
        Host.endLeftoverTimers();
    }

    @Before
    public void setUp() {
        // Every media source reports a 2000 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare the audio and video the ads play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Host.showWindow(Robolectric.buildActivity(Activity.class).setup().get());
        // Ad requests from earlier tests are skipped by requests(sid). For example, with 7 already
        // recorded, this test's first request is index 7 of adRequests.
        mark = Host.ads.adRequests.size();
    }

    @Test
    public void theAppsAdRowProvisionsRequestsShowsRefreshesAndPrefetches() {
        // The row is the app's own layout, and its space is never given a sid in code, so the
        // tvguide_start requests below get their sid from that layout.
        View row = LayoutInflater.from(activity).inflate(R.layout.ads_list_item_start, null);
        AdSpace space = row.findViewById(R.id.ad);
        space.setAdEventListener(record(AdSpaceStateListener.class));
        space.setAdAnimationEventListener(record(AdSpaceEventListener.class));
        activity.setContentView(row);

        // Once the first page finishes, a provisioning call has been made, and the first
        // tvguide_start request carried prefetch 0; the second, checked below, carries 1.
        Host.await(() -> Host.finishPages(row) > 0);
        assertFalse(Host.ads.provisionings.isEmpty());
        assertEquals("0", requests("tvguide_start").get(0).get("prefetch"));
        // The page wraps the creative in a 320 by 50 pixel div and loads the runtime script
        // without mraid from the server's base URL.
        assertTrue(pages(space).get(0).contains("<div style='width:320px;height:50px;"));
        assertTrue(pages(space).get(0).contains(Host.ads.baseUrl() + "/sdk/runtime/runtime-sans-mraid.js"));
        assertEquals(View.VISIBLE, space.getVisibility());
        assertTrue(events.contains("onAdSpaceLoadStarted") && events.contains("onAdSpaceRefreshed"));
        Host.await(() -> events.contains("onAdSpaceResized") && events.contains("onAdSpaceMoved"));

        // A next ad shows that the prefetch ran: its request has prefetch 1, its media state is
        // NO_MEDIA, and its id differs from the current ad's.
        Host.await(() -> space.getNextAdInfo() != null);
        assertEquals("1", requests("tvguide_start").get(1).get("prefetch"));
        assertTrue(events.contains("onAdSpaceLoaded:NO_MEDIA"));
        AdResponse next = space.getNextAdInfo();
        assertFalse(next.getAdId().equals(space.getCurrentAdInfo().getAdId()));

        // Thirty seconds of looper time let the refresh fire. The prefetched ad must then become
        // current, and a third request goes out for the following one.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Host.await(() -> space.getCurrentAdInfo() == next && Host.finishPages(row) > 0);
        Host.await(() -> requests("tvguide_start").size() == 3);
        space.destroy();
    }

    @Test
    public void anAdSpaceMadeInCodeShowsItsAdAndCachesTheNextAdsMedia() {
        // Built in code with the adjs sid instead of from a layout; its first ad has the id
        // adjs-1.
        AdSpace space = new AdSpace(activity, "adjs");
        space.setAdEventListener(record(AdSpaceStateListener.class));
        activity.setContentView(space);
        Host.await(() -> Host.finishPages(space) > 0);
        assertEquals(View.VISIBLE, space.getVisibility());
        assertEquals("adjs-1", space.getCurrentAdInfo().getAdId());

        // MEDIA_CACHED for the next ad, again adjs-1, means its audio and video were downloaded,
        // so both cache files exist with non-zero length.
        Host.await(() -> events.contains("onAdSpaceLoaded:MEDIA_CACHED"));
        assertEquals("adjs-1", space.getNextAdInfo().getAdId());
        for (String media : new String[] {"jingle.wav", "clip.mp4"}) {
            assertTrue(media, FileUtils.getCacheFile(activity, Host.ads.baseUrl() + "/media/" + media).length() > 0);
        }
        space.destroy();
    }

    @Test
    public void settersReachTheRequestsAndGettersReportTheSpace() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.3293);
        here.setLongitude(18.0686);
        // The location is set as the GPS provider's last known one. setGPSEnabled below makes the
        // space send it in the coordinates parameter.
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AdSpace space = new AdSpace(activity);
        space.setSID("banner2");
        space.setAutoStart(true);
        space.setAutoUpdate(true);
        space.setGPSEnabled(true);
        space.setRegulatedMode(true);
        space.setAnimationEnabled(false);
        space.setAdEndAction(CloseMode.COLLAPSE);
        space.setAdSoundsEvenetListener(record(AdSoundsEventListener.class));
        activity.setContentView(space);
        Host.await(() -> Host.finishPages(space) > 0);

        // The coordinates are written with six decimals, so 59.3293 becomes 59.329300 and 18.0686
        // becomes 18.068600, followed by a comma and further values.
        assertTrue(requests("banner2").get(0).get("coordinates").startsWith("59.329300,18.068600,"));
        space.getAdEndAction(); // performs the end action, telling the sounds listener
        assertTrue(events.contains("onPerformAdEndAction"));
        assertEquals("banner-2", space.getCurrentAdInfo().getAdId());
        assertEquals(4, space.getFrameDictionary().size());
        space.resume();
        assertEquals(PlayerState.RESUMED, space.getProvidedAdState());

        // getExtraParameters returns the live map, so genre=film goes out with the first banner
        // request. Changing the sid also clears the prefetched next ad.
        space.getExtraParameters().put("genre", "film");
        space.setSID("banner");
        assertNull(space.getNextAdInfo());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Host.await(() -> requests("banner").size() > 0);
        assertEquals("film", requests("banner").get(0).get("genre"));

        // With auto update off, two minutes of looper time and a 500 ms settle must add no ad
        // request.
        space.setAutoUpdate(false);
        int sent = Host.ads.adRequests.size();
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        Host.settle(500);
        assertEquals(sent, Host.ads.adRequests.size());
        space.destroy();
    }

    @Test
    public void eachListenerKindIsCalled() {
        // Three spaces cover every listener kind between them. audio carries the five state and
        // media listeners, broken only the error listener, and nothing-booked only the state
        // listener.
        AdSpace audio = new AdSpace(activity, "audio");
        audio.setAdEventListener(record(AdSpaceStateListener.class));
        audio.setAdAnimationEventListener(record(AdSpaceEventListener.class));
        audio.setAdMediaEventListener(record(LegacyAdListener.class));
        audio.setAdMediaSessionEventListener(record(AdSpaceVisibilityListener.class));
        audio.setAdSoundsEvenetListener(record(AdSoundsEventListener.class));
        AdSpace broken = new AdSpace(activity, "broken");
        broken.setAdErrorEventListener(record(RequestErrorListener.class));
        AdSpace empty = new AdSpace(activity, "nothing-booked");
        empty.setAdEventListener(record(AdSpaceStateListener.class));
        ViewGroup screen = new android.widget.LinearLayout(activity);
        screen.addView(audio);
        screen.addView(broken);
        screen.addView(empty);
        activity.setContentView(screen);

        Host.await(() -> Host.finishPages(audio) > 0);
        // Three seconds of looper time exceed the 2000 ms media duration set in setUp, and only
        // then is the end action performed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        audio.getAdEndAction();
        // record builds the error entry from onRequestFailed's second and third arguments, here
        // SDK_ERROR and no campaign from the broken space.
        Host.await(() -> events.containsAll(Arrays.asList("onAdSpaceLoadStarted", "onAdSpaceRefreshed", "onAdSpaceAppearing",
                "onAdSpaceAppeared", "onAdSpaceLoaded:MEDIA_CACHED", "onAdSpaceResized", "onAdSpaceMoved", "onLegacyAdLoaded",
                "onLegacyAdClosed", "onAdSpaceShown", "onAdSpaceHidden", "onPerformAdEndAction",
                "onRequestFailed:SDK_ERROR:no campaign", "onAdSpaceLoadFinished")));
        audio.destroy();
        broken.destroy();
        empty.destroy();
    }

    @Test
    public void pauseResumeStartAndDestroy() {
        AdSpace space = new AdSpace(activity, "banner");
        space.setAdEventListener(record(AdSpaceStateListener.class));
        activity.setContentView(space);
        Host.await(() -> Host.finishPages(space) > 0);
        Host.await(() -> space.getNextAdInfo() != null);

        // While paused, the space stays ready, and a minute of looper time plus 300 ms sends no
        // request. After resume it is no longer ready, and 30 seconds bring a new request.
        space.pause();
        assertTrue(space.isReady());
        int sent = Host.ads.adRequests.size();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Host.settle(300);
        assertEquals(sent, Host.ads.adRequests.size());
        space.resume();
        assertFalse(space.isReady());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Host.await(() -> Host.ads.adRequests.size() > sent);

        // After start, the space must end up GONE with onAdSpaceClosed recorded.
        space.start();
        Host.await(() -> space.getVisibility() == View.GONE);
        assertTrue(events.contains("onAdSpaceClosed"));
        // destroy empties the space's first child and stops refreshing, so another minute of
        // looper time adds no request.
        space.destroy();
        assertEquals(0, ((ViewGroup) space.getChildAt(0)).getChildCount());
        int after = Host.ads.adRequests.size();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Host.settle(300);
        assertEquals(after, Host.ads.adRequests.size());
    }

    @Test
    public void theCreativeCallsTheAdInterface() throws Exception {
        AdSpace space = new AdSpace(activity, "adjs");
        space.setAdAnimationEventListener(record(AdSpaceEventListener.class));
        activity.setContentView(space);
        Host.await(() -> Host.finishPages(space) > 0);
        String page = pages(space).get(0);
        String media = Host.ads.baseUrl() + "/media/";
        // The creative's page must wire its elements to the ad interface: expand, collapse and
        // close on click, and audio and video played from the media base URL with their names.
        assertTrue(page, page.contains("onclick='ad.expandJS();'") && page.contains("onclick='ad.collapseJS();'")
                && page.contains("ad.playAudioJS('" + media + "jingle.wav','jingle');")
                && page.contains("ad.playVideoJS('" + media + "clip.mp4','clip','true',")
                && page.contains("onclick='ad.closeJS();'"));
        // The object the web view exposes under the JavaScript name ad. Its methods are looked up
        // by name through reflection, as the page's script would call them.
        Object ad = shadowOf(Host.webView(space)).getJavascriptInterface("ad");

        int collapsed = Host.webView(space).getLayoutParams().height;
        ad.getClass().getMethod("expandJS").invoke(ad);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        ViewGroup.LayoutParams expanded = Host.webView(space).getLayoutParams();
        // expandJS must make the web view taller. The ready event carries the new size, recorded
        // as onAdSpaceReady:<width>x<height>, and it must match the layout params.
        assertTrue(events.toString(), events.contains("onAdSpaceReady:" + expanded.width + "x" + expanded.height) && expanded.height > collapsed);
        ad.getClass().getMethod("collapseJS").invoke(ad);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertTrue(events.toString(), events.contains("onAdSpaceDirectionChanged"));
        // collapseJS must report a direction change and restore the height measured before the
        // expand.
        assertEquals(collapsed, Host.webView(space).getLayoutParams().height);

        // Playing and pausing jingle.wav must each send a beacon for adjs-1, and the start
        // beacon's mediaName is the full media URL.
        ad.getClass().getMethod("playAudioJS", String.class, String.class).invoke(ad, media + "jingle.wav", "jingle");
        Host.await(() -> beacon("audioStart", "adjs-1") != null);
        assertEquals(media + "jingle.wav", beacon("audioStart", "adjs-1").get("mediaName"));
        ad.getClass().getMethod("pauseAudioJS", String.class).invoke(ad, media + "jingle.wav");
        Host.await(() -> beacon("audioPaused", "adjs-1") != null);

        // playVideoJS adds a VideoView. A MediaPlayer prepared on clip.mp4 with the 2000 ms info
        // from setUp is then handed to the view's prepared listener, which must send a videoStart
        // beacon.
        ad.getClass().getMethod("playVideoJS", String.class, String.class, String.class, String.class, String.class, String.class)
                .invoke(ad, media + "clip.mp4", "clip", "true", "false", "auto", "auto");
        Host.await(() -> Host.view(space, VideoView.class, null) != null && shadowOf(Host.view(space, VideoView.class, null)).getOnPreparedListener() != null);
        MediaPlayer decoder = new MediaPlayer();
        decoder.setDataSource(media + "clip.mp4");
        decoder.prepare();
        shadowOf(Host.view(space, VideoView.class, null)).getOnPreparedListener().onPrepared(decoder);
        Host.await(() -> beacon("videoStart", "adjs-1") != null);

        // closeJS must hide the space, which the await checks through its GONE visibility.
        ad.getClass().getMethod("closeJS").invoke(ad);
        Host.await(() -> space.getVisibility() == View.GONE);
        space.destroy();
    }

    @Test
    public void aSecondRequestInside250msIsRefused() {
        AdSpace space = new AdSpace(activity, "rapid");
        space.setAdErrorEventListener(record(RequestErrorListener.class));
        activity.setContentView(space);
        // The space's requests under the rapid sid must end in a CONNECTION_LIMIT_ERROR reported
        // to the error listener with this exact message.
        Host.await(() -> events.contains("onRequestFailed:CONNECTION_LIMIT_ERROR:Too many concurrent request to the server."));
        space.destroy();
    }

    @Test
    public void linksWithTheAndroidIdWhenPlayServicesAreAbsentAndAgainWhenItChanges() {
        // The ANDROID_ID setting gets a fixed value, so link requests can be counted by their
        // id.androidIdfa field.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5eb63bbbe01eeed0");
        AdSpace first = new AdSpace(activity, "banner");
        activity.setContentView(first);
        // Linking counts as done once a link request carries this id and HAS_LINKED is true in the
        // WS_ANDROID_LINKING_PREFS preferences.
        Host.await(() -> linkRequests("5eb63bbbe01eeed0") > 0 && activity.getSharedPreferences("WS_ANDROID_LINKING_PREFS", 0).getBoolean("HAS_LINKED", false));
        Map<String, String> request = Host.ads.linkRequests.get(Host.ads.linkRequests.size() - 1);
        assertEquals("se.valreria", request.get("app.id"));
        assertEquals("linker_android", request.get("client.id"));
        assertEquals("1.0", request.get("app.version"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // A second space made under the same id must not link again: after a second of settling
        // the count is unchanged.
        int linked = linkRequests("5eb63bbbe01eeed0");
        AdSpace second = new AdSpace(activity, "banner");
        Host.await(() -> Host.finishPages(first) > 0);
        Host.settle(1000);
        assertEquals(linked, linkRequests("5eb63bbbe01eeed0"));

        // the link service answers this id with a ttl of 1.5 hours
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9c1d2e3f4a5b6c7d");
        long asked = System.currentTimeMillis();
        AdSpace third = new AdSpace(activity, "banner");
        Host.await(() -> linkRequests("9c1d2e3f4a5b6c7d") > 0
                && "9c1d2e3f4a5b6c7d".equals(activity.getSharedPreferences("WS_ANDROID_LINKING_PREFS", 0).getString("ANDROID_IDFA", null)));
        // TIMESTAMP is stored as the link time plus the 90-minute ttl, so taking 90 minutes off
        // must land between the moment of asking and now. For example, linked 200 ms after asking,
        // the result is the asking time plus 200.
        long expiry = activity.getSharedPreferences("WS_ANDROID_LINKING_PREFS", 0).getLong("TIMESTAMP", 0) - TimeUnit.MINUTES.toMillis(90);
        assertTrue(expiry >= asked && expiry <= System.currentTimeMillis());
        first.destroy();
        second.destroy();
        third.destroy();
    }

    @Test
    public void permissionsTheAppHoldsAreNotReportedDeniedForAnApplicationContext() {
        // Code 6 is among the comma-separated denied codes for the application context until
        // READ_PHONE_STATE is granted, and is gone afterwards.
        assertTrue(Arrays.asList(PermissionManager.getDeniedPermissions(activity.getApplication()).split(",")).contains("6"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(Arrays.asList(PermissionManager.getDeniedPermissions(activity.getApplication()).split(",")).contains("6"));
    }

    @Test
    public void theRefreshTimerKeepsItsTimeLeftWhilePausedAndAStoppedOneStaysStopped() throws Exception {
        List<String> ran = new ArrayList<>();
        // The timer is paused right after an 8000 ms schedule while 2.5 s of real time pass. After
        // resume, 7000 ms of looper time must not fire it but 1500 more must, so the whole 8000 ms
        // was kept; counting the paused time would have fired it at 5500.
        PausableTimer timer = new PausableTimer();
        timer.schedule(() -> ran.add("refresh"), 8000);
        timer.pause();
        Thread.sleep(2500);
        timer.resume();
        ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
        assertTrue(ran.isEmpty());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(1, ran.size());

        // A pause and resume after stop must not bring the task back, so 20 seconds of looper time
        // add no run.
        timer.schedule(() -> ran.add("refresh"), 8000);
        timer.stop();
        timer.pause();
        timer.resume();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(1, ran.size());
    }

    @Test
    public void theMediaCacheRetriesAFailedDownloadAfterEarlierDownloads() throws Exception {
        String media = Host.ads.baseUrl() + "/media/";
        // The ad lists three media, two under video and gone.wav under audio, and gone.wav is the
        // download that fails.
        AdResponse ad = new AdResponse("{'status':'ok','adId':'retry','contentObject':{'video':{'clip':{'src':'" + media
                + "clip.mp4'},'picture':{'src':'" + media + "picture.png'}},'audio':{'gone':{'src':'" + media + "gone.wav'}}}}");
        // The ad is added as a cache entry before prefetch downloads its media.
        FileCache cache = new FileCache(activity, new AdSpaceConfig(activity));
        cache.addEntry(ad);
        try {
            cache.prefetch(ad);
            fail();
        } catch (NetworkException e) {
            // Three fetches of gone.wav show the failed download was tried three times before
            // prefetch threw NetworkException.
            assertEquals(3, Collections.frequency(Host.ads.fetched, "/media/gone.wav"));
        }
    }

    @Test
    public void aPostSendsTheQueryAsItsBodyOnly() throws Exception {
        HttpFetcher fetcher = new HttpFetcher();
        // A post with no body to the provisioning path returns a reply containing sdkEnabled.
        assertTrue(new String(fetcher.postBytes(Host.ads.baseUrl() + "/map/provisioning", null), "UTF-8").contains("sdkEnabled"));
        // After posting to a URL with the query appId=guide+app, the last recorded provisioning
        // must have no entries.
        fetcher.postBytes(Host.ads.baseUrl() + "/map/provisioning?appId=guide+app", null);
        assertTrue(Host.ads.provisionings.get(Host.ads.provisionings.size() - 1).isEmpty());
    }

    /**
     * Counts the recorded link requests whose id.androidIdfa equals id; the result is 0 when none
     * match.
     */
    private static int linkRequests(String id) {
        int count = 0;
        for (Map<String, String> request : Host.ads.linkRequests) {
            count += id.equals(request.get("id.androidIdfa")) ? 1 : 0;
        }
        return count;
    }

    /** A listener of the given kind that records each call's name (errors with their type and message). */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> kind) {
        return (T) Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[] {kind}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered without recording: equals compares identity,
                // hashCode is 0 and toString gives the interface name.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : kind.getName();
            }
            // Three callbacks keep arguments in their entry. onRequestFailed adds its second and
            // third, onAdSpaceLoaded its second, and onAdSpaceReady its third and fourth joined by
            // x; any other call is recorded by name alone.
            events.add(method.getName().equals("onRequestFailed") ? "onRequestFailed:" + args[1] + ":" + args[2]
                    : method.getName().equals("onAdSpaceLoaded") ? "onAdSpaceLoaded:" + args[1]
                    : method.getName().equals("onAdSpaceReady") ? "onAdSpaceReady:" + args[2] + "x" + args[3] : method.getName());
            return null;
        });
    }

    /** The test's ad requests for the sid. */
    private List<Map<String, String>> requests(String sid) {
        List<Map<String, String>> found = new ArrayList<>();
        // Only requests from mark onward are scanned, so earlier tests' requests never match. The
        // result is empty when none has this sid.
        for (Map<String, String> request : Host.ads.adRequests.subList(mark, Host.ads.adRequests.size())) {
            if (sid.equals(request.get("sid"))) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * Returns the first recorded beacon with this operation and ad id, or null, so await
     * conditions can poll it until it appears.
     */
    private static Map<String, String> beacon(String operation, String adId) {
        for (Map<String, String> beacon : Host.ads.beacons) {
            if (operation.equals(beacon.get("operation")) && adId.equals(beacon.get("adId"))) {
                return beacon;
            }
        }
        return null;
    }

    /** The ad pages loaded into the space's web views. */
    private static List<String> pages(View view) {
        // Walks the view tree depth first, parent before children, and collects each WebView's
        // last non-empty loadDataWithBaseURL data. Index 0 is therefore the first page in child
        // order.
        List<String> pages = new ArrayList<>();
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
                && !shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.isEmpty()) {
            pages.add(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pages.addAll(pages(((ViewGroup) view).getChildAt(i)));
        }
        return pages;
    }
}
