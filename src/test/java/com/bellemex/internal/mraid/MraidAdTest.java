/*
 * Drives an MRAID ad the way its page would. Each test shows the "rich_mraid" ad in an activity,
 * takes the controller the page sees as its "ws_ad" JavaScript interface, and calls its mraid_
 * commands directly. It then checks the ad's views, dialogs, started intents and requested
 * orientation, together with the scripts the SDK sent back to the page. The exact-list checks
 * expect RichAds.scripts to return only what was sent since its previous call. Permission answers
 * are fed in through the static AdSpace.handlePermissionResult, using the request code the SDK
 * asked with.
 */
package com.bellemex.internal.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bellemex.AdSpace;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.view.MraidWebView;
import com.bellemex.internal.view.RichAds;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import se.valreria.Host;

/**
 * S9: the MRAID commands of an MRAID ad served into an AdSpace, called as the page's mraid.js calls
 * them (the "ws_ad" interface), and what the SDK pushes back to the page's mraid object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RichAds.RecordingWebView.class)
public class MraidAdTest {

    /**
     * Runs once for the class, before any test reads Host.ads.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Test
    public void expandResizeAndCloseChangeTheAdAndTellThePage() throws Exception {
        Activity activity = RichAds.activity();
        AdSpace space = RichAds.show(activity, "rich_mraid");
        MraidWebView page = RichAds.page(space);
        List<String> js = RichAds.finish(page);
        // Before any command, the page must already have been told it is in the default state,
        // ready and viewable.
        assertTrue(js.toString(), js.contains("mraid.setState('default')") && js.contains("mraid.fireEvent('ready');")
                && js.contains("mraid.setViewable('true')"));
        // Robolectric's WebView shadow keeps the objects added with addJavascriptInterface, so
        // this is the same controller the page calls.
        MraidAdController ad = (MraidAdController) shadowOf((WebView) page).getJavascriptInterface("ws_ad");

        // expand in place: the ad moves into a full-screen dialog at the expand size
        ad.mraid_setExpandProperties("width=300&height=400&useCustomClose=false");
        ad.mraid_expand("undefined");
        assertEquals("[mraid.setState('expanded')]", RichAds.scripts(page).toString());
        Dialog expanded = ShadowDialog.getLatestDialog();
        assertTrue(expanded.isShowing());
        // The expand size is given in dp, so the page's height becomes dpToPx(400), not 400
        // pixels.
        assertEquals(FileUtils.dpToPx(400, activity), page.getLayoutParams().height);
        // Each orientation call replaces the requested orientation at once; close must then put it
        // back to SCREEN_ORIENTATION_UNSPECIFIED.
        ad.mraid_setOrientationProperties("allowOrientationChange=false&forceOrientation=landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // a forced orientation holds even where the ad allows orientation changes (the default)
        ad.mraid_setOrientationProperties("allowOrientationChange=true&forceOrientation=portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        ad.mraid_close();
        assertEquals("[mraid.setState('default')]", RichAds.scripts(page).toString());
        assertFalse(expanded.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // After close, the page must be back in the ad space's view tree, and no ImageView tagged
        // "tmpBufferImage" may remain among the space's direct children.
        assertTrue(isInside(page, space));
        assertNull("snapshot left behind", snapshot(space));

        // a resize whose close control would lie off screen fails and leaves the ad as it was
        int height = page.getLayoutParams().height;
        // An offsetX of 5000 puts a top-right close control past the right edge of the screen;
        // even with allowOffscreen=true the resize fails with the horizontal error.
        ad.mraid_setResizeProperties("width=200&height=100&offsetX=5000&offsetY=60&customClosePosition=top-right"
                + "&allowOffscreen=true", "false");
        ad.mraid_resize();
        // The message and the command name "resize" reach the page as two quoted arguments to
        // fireErrorEvent, and no state change is sent.
        assertEquals("[mraid.fireErrorEvent(\"Close control goes out side of device screen Horizontally.\", \"resize\");]",
                RichAds.scripts(page).toString());
        assertEquals(height, page.getLayoutParams().height);

        // resize: the page is told the new size, then the collapsed one
        ad.mraid_setResizeProperties("width=200&height=100&offsetX=0&offsetY=60&customClosePosition=top-right"
                + "&allowOffscreen=false", "false");
        ad.mraid_resize();
        js = RichAds.scripts(page);
        // 200 and 100 are the width and height, in dp, that the page set.
        assertTrue(js.toString(), js.contains("mraid.setState('resized')") && js.contains("mraid.fireSizeChangeEvent(200, 100);"));
        // the same offsets again, one of them written as a decimal, keep the resized ad where it is
        WindowManager.LayoutParams resized = (WindowManager.LayoutParams) page.getRootView().getLayoutParams();
        int x = resized.x;
        int y = resized.y;
        // offsetX=.5 must parse as a number and land on the same x,y as offsetX=0.
        ad.mraid_setResizeProperties("width=200&height=100&offsetX=.5&offsetY=60&customClosePosition=top-right"
                + "&allowOffscreen=false", "false");
        ad.mraid_resize();
        RichAds.scripts(page);
        resized = (WindowManager.LayoutParams) page.getRootView().getLayoutParams();
        // Both coordinates are compared as one string, so a mismatch shows x and y together.
        assertEquals(x + "," + y, resized.x + "," + resized.y);
        ad.mraid_close();
        js = RichAds.scripts(page);
        assertTrue(js.toString(), js.contains("mraid.setState('default')") && isInside(page, space));

        // expand with a URL (its size given in decimals): the page at that URL opens in a dialog, the ad stays
        String url = Host.ads.baseUrl() + "/landing/tvguide";
        ad.mraid_setExpandProperties("width=300.5&height=400.5&useCustomClose=false");
        // The URL is passed encoded, and the landing WebView must load it decoded, exactly as
        // built.
        ad.mraid_expand(URLEncoder.encode(url, "UTF-8"));
        assertEquals("[mraid.setState('expanded')]", RichAds.scripts(page).toString());
        WebView landing = Host.view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null);
        assertEquals(url, shadowOf(landing).getLastLoadedUrl());
        // A width of 300.5 and a height of 400.5 dp must give the same pixel height as 400 dp.
        assertEquals(FileUtils.dpToPx(400, activity), landing.getLayoutParams().height);
        ad.mraid_close();
        assertEquals("[mraid.setState('default')]", RichAds.scripts(page).toString());
        // The latest dialog is the landing page's dialog, and close must dismiss it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deviceCommandsReachTheirApps() throws Exception {
        Activity activity = RichAds.activity();
        AdSpace space = RichAds.show(activity, "rich_mraid");
        MraidWebView page = RichAds.page(space);
        RichAds.finish(page);
        MraidAdController ad = (MraidAdController) shadowOf((WebView) page).getJavascriptInterface("ws_ad");

        // The position JSON carries width as a string in dp, equal to pxToDp of the space's pixel
        // width.
        JSONObject position = new JSONObject(ad.mraid_getCurrentPosition());
        assertEquals(String.valueOf(FileUtils.pxToDp(space.getWidth(), activity)), position.getString("width"));
        assertEquals(activity.getResources().getConfiguration().orientation, ad.mraid_getOrientation());

        // Robolectric records the started activity instead of launching it, so the intent's action
        // and MIME type can be read back.
        ad.mraid_playVideo(Host.ads.baseUrl() + "/media/clip.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());

        // The argument is URL-encoded JSON whose recurrence field is itself a JSON string, hence
        // the doubled escaping; weekly with daysInWeek [5] becomes BYDAY=FR.
        ad.mraid_createCalendarEntry(URLEncoder.encode("{\"description\":\"Nattens gäst\",\"summary\":\"Premiär\","
                + "\"location\":\"Kanal Ett\",\"start\":\"2025-03-07T21:00+01:00\",\"end\":\"2025-03-07T22:30+01:00\","
                + "\"recurrence\":\"{\\\"frequency\\\":\\\"weekly\\\",\\\"daysInWeek\\\":[5]}\",\"reminder\":\"-900000\"}", "UTF-8"));
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Nattens gäst", event.getStringExtra("title"));
        assertEquals("Kanal Ett", event.getStringExtra("eventLocation"));
        assertEquals("FREQ=WEEKLY;BYDAY=FR;INTERVAL=1;", event.getStringExtra("rrule"));
        // 21:00 to 22:30 at +01:00 is 90 minutes, so endTime minus beginTime must be 5 400 000 ms.
        assertEquals(90 * 60 * 1000L, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));

        // storePicture: confirm, then the storage permission is asked for, then the picture is saved
        ad.mraid_storePicture(Host.ads.baseUrl() + "/media/picture.png");
        RichAds.scripts(page);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Storage is marked mounted before confirming, so the save step finds external storage
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RichAds.scripts(page);
        // 5 is the request code used for the storage permission, and the answers below must carry
        // it to reach this command.
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        // a dialog that was interrupted brings no result: the page hears of a denial
        AdSpace.handlePermissionResult(5, new String[0], new int[0]);
        assertEquals("[mraid.fireErrorEvent(\"Device local storage access permission is denied.\", \"storePicture\");]",
                RichAds.scripts(page).toString());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // After the permission is granted, a second answer with PERMISSION_GRANTED lets the save
        // go on. The result is awaited rather than checked at once, until exactly one non-empty
        // .png is in Pictures/ws-sdk.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        AdSpace.handlePermissionResult(5, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        final File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ws-sdk");
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File[] saved = pictures.listFiles();
                return saved != null && saved.length == 1 && saved[0].getName().endsWith(".png") && saved[0].length() > 0;
            }
        });

        // a picture address that is no URL fails, and the page hears the message as it is, quote and all
        ad.mraid_storePicture("O'Brien.png");
        RichAds.scripts(page);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final List<String> failed = new ArrayList<>();
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                failed.addAll(RichAds.scripts(page));
                return !failed.isEmpty();
            }
        });
        // The text is java.net.URL's "no protocol" message for the bad address; the single quote
        // stays as it is inside the double-quoted argument.
        assertEquals("[mraid.fireErrorEvent(\"no protocol: O'Brien.png\", \"storePicture\");]", failed.toString());

        // close in the default state hides the ad
        ad.mraid_close();
        List<String> js = RichAds.scripts(page);
        assertTrue(js.toString(), js.contains("mraid.setState('hidden')") && js.contains("mraid.setViewable('false')"));
        // Hiding the ad in the default state also hides the AdSpace itself.
        assertEquals(View.GONE, space.getVisibility());
    }

    @Test
    public void adPageGetsNoUniversalFileAccessAndNoLocationFromAnInterruptedDialog() throws Exception {
        MraidWebView page = RichAds.page(RichAds.show(RichAds.activity(), "rich_mraid"));
        // The ad page's WebView must not let file URLs reach other origins.
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());

        final List<Boolean> allowed = new ArrayList<>();
        page.getWebChromeClient().onGeolocationPermissionsShowPrompt(Host.ads.baseUrl(), new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed.add(allow);
            }
        });
        // 2 is the request code of the location request; empty arrays, as from an interrupted
        // dialog, must answer the prompt with allow=false.
        AdSpace.handlePermissionResult(2, new String[0], new int[0]);
        assertEquals("[false]", allowed.toString());
    }

    @Test
    public void adThatHasNoWidthYetExpands() throws Exception {
        AdSpace space = RichAds.show(RichAds.activity(), "rich_mraid");
        MraidWebView page = RichAds.page(space);
        RichAds.finish(page);
        // A width of 0 and a layout request leave the page 0 px wide before expand is called.
        space.getLayoutParams().width = 0;
        space.requestLayout();
        RichAds.scripts(page);
        assertEquals(0, page.getWidth());
        MraidAdController ad = (MraidAdController) shadowOf((WebView) page).getJavascriptInterface("ws_ad");

        // Expanding must not depend on the page's current width: the dialog shows and the page
        // leaves the space.
        ad.mraid_expand("undefined");
        assertEquals("[mraid.setState('expanded')]", RichAds.scripts(page).toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(isInside(page, space));
    }

    /**
     * Walks up the parent chain from view and stops once a parent is not a View, as at a window's
     * root; a view that has moved into a dialog's window is therefore never found inside group.
     */
    private static boolean isInside(View view, ViewGroup group) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == group) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at group's direct children and returns the first ImageView tagged
     * "tmpBufferImage", or null if there is none.
     */
    private static View snapshot(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView && "tmpBufferImage".equals(group.getChildAt(i).getTag())) {
                return group.getChildAt(i);
            }
        }
        return null;
    }
}
