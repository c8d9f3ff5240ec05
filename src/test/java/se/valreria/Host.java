package se.valreria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import adserver.AdServer;
import se.valreria.v2.boot.BootService;
import standin.ListingsServer;

/**
 * Does what Android would do for the app under Robolectric, and no more: it runs the service that
 * Booter starts and shows the activity that Booter starts. The listings and ad stand-ins are started once and
 * the app and its ad SDK pointed at them (call {@link #startStandIns()} before the App is created, e.g. in @BeforeClass).
 */
public final class Host {

    public static ListingsServer listings;
    /** The ad service's stand-in; the SDK's hosts point at it. */
    public static AdServer ads;
    /** The launcher activity of the last {@link #launch()}. */
    public static ActivityController<Booter> booter;
    /** The Main of the last {@link #launch()}. */
    public static ActivityController<Main> main;

    private Host() {
    }

    public static synchronized void startStandIns() throws IOException {
        if (listings == null) {
            listings = ListingsServer.start(0);
        }
        System.setProperty("listings.api", listings.apiBaseUrl());
        System.setProperty("listings.web", listings.webBaseUrl());
        if (ads == null) {
            ads = AdServer.start(0);
        }
        for (String host : new String[] {"ads.engine", "ads.notify", "ads.cdn", "ads.link", "ads.controller"}) {
            System.setProperty(host, ads.baseUrl());
        }
    }

    /**
     * Ends the timers that earlier test classes left on RxJava's schedulers. Their activities are
     * never destroyed, so e.g. a Main's one-second ad row insertion (ChannelListAdapter) would
     * still fire in the next test and lay out a new ad space there. Call it in @BeforeClass.
     */
    public static void endLeftoverTimers() {
        rx.schedulers.Schedulers.reset();
    }

    /**
     * Sets the device's time zone, as the system settings do, to the whole-hour zone where it is
     * now between 12:00 and 13:00, so that the day has programs both started and still to come at
     * any hour of the run. The App and the listings stand-in lay out days in the default time
     * zone, so call it before they compute anything; Robolectric restores it after each test.
     */
    public static void midday() {
        int hours = 12 - java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        ((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE))
                .setTimeZone(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
    }

    /** Starts the launcher, runs the boot service it starts, and shows the Main it opens. */
    public static Main launch() {
        booter = Robolectric.buildActivity(Booter.class).setup();
        Intent load = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        final ServiceController<BootService> service = Robolectric.buildService(BootService.class, load).create();
        service.startCommand(0, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
        service.destroy();
        Intent opened = shadowOf(booter.get()).getNextStartedActivity();
        if (opened == null) {
            throw new AssertionError("Booter opened no activity");
        }
        main = Robolectric.buildActivity(Main.class, opened).setup();
        return showWindow(main.get());
    }

    /**
     * The window manager's part once an activity's window is shown: tells its view root that the
     * app is visible (Robolectric leaves that out on SDK 35, so every view's window visibility
     * stays GONE and onWindowVisibilityChanged(VISIBLE) never comes).
     */
    public static <T extends Activity> T showWindow(T activity) {
        try {
            Object root = View.class.getMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
            root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the main looper, as the device would, until the condition holds (at most 10 s). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper and the network run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static final java.util.Map<android.webkit.WebView, Object> reportedPages = new java.util.WeakHashMap<>();

    /**
     * The WebView host's part, which Robolectric leaves out: reports each page newly loaded (with
     * loadDataWithBaseURL) into a web view under root to the view's WebViewClient as started and
     * finished, as a device does once the page has loaded. Returns how many it reported.
     */
    public static int finishPages(View root) {
        int reported = 0;
        if (root instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) root;
            Object page = shadowOf(web).getLastLoadDataWithBaseURL();
            if (page != null && page != reportedPages.get(web) && shadowOf(web).getWebViewClient() != null) {
                reportedPages.put(web, page);
                String url = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
                shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
                reported++;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                reported += finishPages(((ViewGroup) root).getChildAt(i));
            }
        }
        return reported;
    }

    /**
     * The device's video views: their holder has a Surface, as on a device (Robolectric's holder
     * returns none). Registered for every test in robolectric.properties.
     */
    @org.robolectric.annotation.Implements(android.widget.VideoView.class)
    public static class DeviceVideoView extends org.robolectric.shadows.ShadowVideoView {
        private final android.view.SurfaceHolder holder = new FakeSurfaceHolder() {
            private final android.view.Surface surface = newSurface();

            @Override
            public android.view.Surface getSurface() {
                return surface;
            }
        };

        @Override
        @org.robolectric.annotation.Implementation
        protected android.view.SurfaceHolder getHolder() {
            return holder;
        }

        private static android.view.Surface newSurface() {
            try {
                return android.view.Surface.class.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The device's key-frame interpolator, which Robolectric's legacy graphics leaves out (its
     * values never end, so a fading scroll bar would ask for frames for ever): values move linearly
     * from frame to frame and freeze at the first and the last. Registered in robolectric.properties.
     */
    @org.robolectric.annotation.Implements(android.graphics.Interpolator.class)
    public static class DeviceInterpolator {
        private final java.util.TreeMap<Integer, Object[]> frames = new java.util.TreeMap<>();

        @org.robolectric.annotation.Implementation
        protected void reset(int valueCount, int frameCount) {
            frames.clear();
        }

        @org.robolectric.annotation.Implementation
        protected void setKeyFrame(int index, int msec, float[] values, float[] blend) {
            frames.put(index, new Object[] {msec, values.clone()});
        }

        @org.robolectric.annotation.Implementation
        protected android.graphics.Interpolator.Result timeToValues(int msec, float[] values) {
            Object[] before = null;
            for (Object[] frame : frames.values()) {
                if (msec < (int) frame[0]) {
                    float[] from = (float[]) (before == null ? frame : before)[1];
                    float part = before == null ? 0 : (msec - (int) before[0]) / (float) ((int) frame[0] - (int) before[0]);
                    for (int i = 0; i < from.length; i++) {
                        values[i] = from[i] + part * (((float[]) frame[1])[i] - from[i]);
                    }
                    return before == null ? android.graphics.Interpolator.Result.FREEZE_START : android.graphics.Interpolator.Result.NORMAL;
                }
                before = frame;
            }
            if (before != null) {
                System.arraycopy((float[]) before[1], 0, values, 0, ((float[]) before[1]).length);
            }
            return android.graphics.Interpolator.Result.FREEZE_END;
        }
    }

    /** The texts of the shown text views, one per line, in layout order. */
    public static String screenText(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The first fragment of the type among the activity's fragments and their children, or null. */
    public static <T> T fragment(Activity activity, Class<T> type) {
        return find(activity.getFragmentManager(), type);
    }

    private static <T> T find(FragmentManager fragments, Class<T> type) {
        for (Fragment fragment : fragments.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The "data" of what the listings stand-in answers to a GET of the API path. */
    public static JsonObject ask(String apiPath) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(listings.apiBaseUrl() + apiPath).openConnection();
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** The texts of the shown text views under the view, one per line, in layout order. */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    /** The text of the text view with the id under the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The first view of the type under root (itself included), or null; with an adapter type, the
     * first RecyclerView whose adapter is of that type.
     */
    public static <V extends View> V view(View root, Class<V> type, Class<?> adapter) {
        if (type.isInstance(root) && (adapter == null || adapter.isInstance(((android.support.v7.widget.RecyclerView) root).getAdapter()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = view(((ViewGroup) root).getChildAt(i), type, adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view under root (itself included) whose text is the given text, or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The web view under the view that has been given a page, or null. */
    public static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL() != null
                && !shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL().data.isEmpty()) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
