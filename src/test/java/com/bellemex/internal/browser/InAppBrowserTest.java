/*
 * Checks where pages opened by a rich ad go, either to an in-app browser dialog or to a Custom
 * Tab. Each test shows a rich_mraid ad through RichAds, finishes its page and takes a JavaScript
 * interface from the page's shadow. That interface is the sdk MessageBridge for scripted
 * wisp.ui.Browser calls, or the ws_ad MraidAdController for mraid_open. Without a Custom Tabs
 * browser installed, presenting opens a dialog with its own WebView. installCustomTabsBrowser
 * registers a browser activity and a Custom Tabs service, after which pages launch as view intents
 * and the service stub's session callback feeds navigation events back to the page. Answers are
 * read from what RichAds.scripts returns for the page.
 */
package com.bellemex.internal.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import android.view.View;
import android.webkit.WebView;

import com.bellemex.AdSpace;
import com.bellemex.internal.MessageBridge;
import com.bellemex.internal.mraid.MraidAdController;
import com.bellemex.internal.view.MraidWebView;
import com.bellemex.internal.view.RichAds;

import java.net.URLEncoder;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.valreria.Host;

/**
 * S12: pages an ad opens go to a Custom Tab when a browser offering them is installed, else to the
 * SDK's in-app browser dialog; the ad script's wisp.ui.Browser opens and presents one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RichAds.RecordingWebView.class)
public class InAppBrowserTest {

    /**
     * Runs once before all tests of the class, ahead of any use of Host.ads for landing URLs.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Test
    public void scriptBrowserPresentsThePageInTheInAppBrowserAndTellsWhenClosed() throws Exception {
        Activity activity = RichAds.activity();
        AdSpace space = RichAds.show(activity, "rich_mraid");
        MraidWebView page = RichAds.page(space);
        RichAds.finish(page);
        // The page's registered sdk interface is called directly, just as the page's script would
        // call it.
        MessageBridge sdk = (MessageBridge) shadowOf((WebView) page).getJavascriptInterface("sdk");
        String url = Host.ads.baseUrl() + "/landing/tvguide";

        // what the page's "new wisp.ui.Browser(url).present()" sends
        sdk.message("{\"id\":\"7\",\"method\":\"wisp.ui.Browser~\",\"params\":[\"" + url + "\"]}");
        // The expected text is escaped twice: once for Java and once as JSON quoted inside the
        // script string.
        assertEquals("[wisp.rpc.message('{\\\"id\\\":\\\"7\\\",\\\"result\\\":{\\\"id\\\":\\\"1\\\"}}')]",
                RichAds.scripts(page).toString());
        // Presenting browser "1" opens the dialog; the scripts returned here are not checked.
        sdk.message("{\"id\":\"8\",\"method\":\"wisp.ui.Browser:present\",\"params\":[\"1\"]}");
        RichAds.scripts(page);
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        // Host.view finds the WebView inside the dialog's window, and it must have loaded the url
        // given at construction.
        WebView web = Host.view(browser.getWindow().getDecorView(), WebView.class, null);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // a link that no installed app opens leaves the browser as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an activity that no app resolves fail, so the
        // custom scheme has nowhere to go; the client still claims the URL by returning true, and
        // the dialog stays up.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tvguide://program/42"));
        assertTrue(browser.isShowing());

        // Clicking the view with this id closes the dialog; the page is then sent a single event
        // for browser "1" with "dismissed" and 0 as params.
        browser.findViewById(700104).performClick();
        assertFalse(browser.isShowing());
        assertEquals("[wisp.rpc.message('{\\\"method\\\":\\\"wisp.ui.Browser:!\\\",\\\"params\\\":[\\\"1\\\",\\\"dismissed\\\",0]}')]",
                RichAds.scripts(page).toString());

        // a browser whose Custom Tabs service cannot be bound: the script's call gets the error as its answer
        installCustomTabsBrowser(null);
        // Passing null installs the browser entries with no service binder, and
        // declareActionUnbindable makes binding for the Custom Tabs action fail.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // Once a Custom Tabs browser resolves, constructing a browser depends on binding its
        // service, so the failed bind comes back as the error answer to request 9 instead of a
        // browser id.
        sdk.message("{\"id\":\"9\",\"method\":\"wisp.ui.Browser~\",\"params\":[\"" + url + "\"]}");
        String answer = RichAds.scripts(page).toString();
        assertTrue(answer, answer.startsWith("[wisp.rpc.message('{\\\"id\\\":\\\"9\\\",\\\"error\\\":")
                && answer.contains("Unable to connect to Chrome Custom Tab service"));
    }

    @Test
    public void openGoesToACustomTabWhenABrowserOffersThem() throws Exception {
        // A one-element array lets the anonymous stub hand out the session callback, which the
        // test later calls to play the tab's navigation events.
        final ICustomTabsCallback[] tab = new ICustomTabsCallback[1];
        // newSession keeps the callback it is given and reports success; the other methods return
        // fixed answers.
        installCustomTabsBrowser(new ICustomTabsService.Stub() {
            public boolean warmup(long flags) { return true; }
            public boolean newSession(ICustomTabsCallback callback) { tab[0] = callback; return true; }
            public boolean mayLaunchUrl(ICustomTabsCallback c, Uri url, Bundle extras, List<Bundle> others) { return true; }
            public Bundle extraCommand(String command, Bundle args) { return null; }
            public boolean updateVisuals(ICustomTabsCallback c, Bundle bundle) { return false; }
            public boolean requestPostMessageChannel(ICustomTabsCallback c, Uri origin) { return false; }
            public int postMessage(ICustomTabsCallback c, String message, Bundle extras) { return 0; }
            public boolean validateRelationship(ICustomTabsCallback c, int relation, Uri origin, Bundle extras) { return false; }
        });
        Activity activity = RichAds.activity();
        AdSpace space = RichAds.show(activity, "rich_mraid");
        MraidWebView page = RichAds.page(space);
        RichAds.finish(page);
        // ws_ad is the MRAID controller interface; mraid_open is given a URL-encoded address, as
        // the page would pass it.
        MraidAdController ad = (MraidAdController) shadowOf((WebView) page).getJavascriptInterface("ws_ad");
        String url = Host.ads.baseUrl() + "/landing/tvguide";

        ad.mraid_open(URLEncoder.encode(url, "UTF-8"));
        RichAds.scripts(page);
        // The launch must be a view intent for the url, pinned to the installed browser's package
        // and carrying the session extra that marks it as a Custom Tab.
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        assertEquals(url, launched.getDataString());
        assertEquals("org.example.browser", launched.getPackage());
        assertTrue(launched.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // the tab reports itself shown, a page load (MRAID sets no navigation listener) and hidden
        tab[0].onNavigationEvent(CustomTabsCallback.TAB_SHOWN, null);
        tab[0].onNavigationEvent(CustomTabsCallback.NAVIGATION_STARTED, null);
        RichAds.scripts(page);
        assertTrue(page.isModalChildViewShowing());
        tab[0].onNavigationEvent(CustomTabsCallback.TAB_HIDDEN, null);
        RichAds.scripts(page);
        assertFalse(page.isModalChildViewShowing());

        // the script's wisp.ui.Browser presents in a tab too, and the tab's page load reaches the page
        MessageBridge sdk = (MessageBridge) shadowOf((WebView) page).getJavascriptInterface("sdk");
        sdk.message("{\"id\":\"7\",\"method\":\"wisp.ui.Browser~\",\"params\":[\"" + url + "\"]}");
        RichAds.scripts(page);
        // Presenting now starts a second Custom Tab launch for the same url rather than a dialog.
        sdk.message("{\"id\":\"8\",\"method\":\"wisp.ui.Browser:present\",\"params\":[\"1\"]}");
        RichAds.scripts(page);
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        // tab[0] holds the callback from the latest newSession, so this NAVIGATION_FINISHED
        // reaches the page as a navigationFinished event for browser "1".
        tab[0].onNavigationEvent(CustomTabsCallback.NAVIGATION_FINISHED, null);
        assertEquals("[wisp.rpc.message('{\\\"method\\\":\\\"wisp.ui.Browser:!\\\",\\\"params\\\":[\\\"1\\\",\\\"navigationFinished\\\",0]}')]",
                RichAds.scripts(page).toString());
    }

    /** A browser app (its activity for web links and its Custom Tabs service), as installed on a device. */
    private static void installCustomTabsBrowser(ICustomTabsService.Stub service) {
        // Registers three things: a resolver entry that names the browser's activity for a view
        // intent on a web URL; a resolver entry that names its service for the Custom Tabs
        // connection action within that package; and the binder that binding to that component
        // returns, which is null when no service is given.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo activity = new ResolveInfo();
        activity.activityInfo = new ActivityInfo();
        activity.activityInfo.packageName = "org.example.browser";
        activity.activityInfo.name = "org.example.browser.Main";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), activity);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "org.example.browser";
        tabs.serviceInfo.name = "org.example.browser.Tabs";
        shadowOf(pm).addResolveInfoForIntent(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                .setPackage("org.example.browser"), tabs);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("org.example.browser"),
                new ComponentName("org.example.browser", "org.example.browser.Tabs"), service);
    }
}
