package se.valreria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import se.valreria.v2.boot.BootService;
import standin.ListingsServer;

/**
 * Does what Android would do for the app under Robolectric, and no more: it runs the service that
 * Booter starts and shows the activity that Booter starts. The listings stand-in is started once and
 * the app pointed at it (call {@link #startStandIns()} before the App is created, e.g. in @BeforeClass).
 */
public final class Host {

    public static ListingsServer listings;
    /** The launcher activity of the last {@link #launch()}. */
    public static ActivityController<Booter> booter;

    private Host() {
    }

    public static synchronized void startStandIns() throws IOException {
        if (listings == null) {
            listings = ListingsServer.start(0);
        }
        System.setProperty("listings.api", listings.apiBaseUrl());
        System.setProperty("listings.web", listings.webBaseUrl());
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
        Intent main = shadowOf(booter.get()).getNextStartedActivity();
        if (main == null) {
            throw new AssertionError("Booter opened no activity");
        }
        return Robolectric.buildActivity(Main.class, main).setup().get();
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

    /** The texts of the shown text views, one per line, in layout order. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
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

    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
