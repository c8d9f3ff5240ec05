/*
 * Drives the app through Robolectric to check its ad rows and how Main forwards permission
 * results. The first test launches Main, waits for the now list's first row to hold a visible
 * tvguide_start ad, and clicks the third row to open a ChannelActivity. It then checks that the
 * channel page at pager position 2 has exactly one visible tvguide_list row, and that a pause and
 * resume drops and empties that row before a new one appears. The second test places a
 * rich_calendar space on Main and follows the creative's link. It then checks that a grant passed
 * to Main.onRequestPermissionsResult with request code 3 moves the calendar flow on to a dialog
 * and an .ics fetch.
 */
package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellemex.internal.calendar.CalendarAdTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.valreria.Host;
import se.valreria.Main;
import se.valreria.R;
import se.valreria.view.list.ProgramListAdapter;
import se.valreria.view.programlist.ChannelTimetableFragment;
import se.valreria.views.sub.ChannelActivity;

/** The app's own ad rows (S1, S7) and the permission results its Main forwards (S6). */
@RunWith(RobolectricTestRunner.class)
public class AdRowsTest {

    /**
     * Runs once for the class, so both tests share whatever Host.startStandIns sets up.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Test
    public void theNowTabAndAChannelsListShowAdsAndTheListDestroysItsAdRowWhenReattached() {
        Host.midday();
        Main main = Host.launch();
        RecyclerView now = Host.fragment(main, ChannelTimetableFragment.class).getView().findViewById(R.id.recycler_view);
        // More than two rows are needed because the click below targets child 2, and a finished
        // page in row 0 shows that its ad has loaded.
        Host.await(() -> now.getChildCount() > 2 && Host.finishPages(now.getChildAt(0)) > 0);
        AdSpace nowAd = now.getChildAt(0).findViewById(R.id.ad);
        assertEquals(View.VISIBLE, nowAd.getVisibility());
        assertEquals("tvguide_start", nowAd.getSID());

        // Robolectric does not start activities on its own, so the intent Main fired is read from
        // its shadow and the ChannelActivity is built from it by hand.
        now.getChildAt(2).performClick();
        ActivityController<ChannelActivity> channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Host.showWindow(channel.get());
        // The tag follows the FragmentPagerAdapter form android:switcher:<container
        // id>:<position>, so this finds the page at position 2 once it has been attached.
        String page = "android:switcher:" + R.id.container + ":2";
        Host.await(() -> channel.get().getFragmentManager().findFragmentByTag(page) != null);
        RecyclerView list = channel.get().getFragmentManager().findFragmentByTag(page).getView().findViewById(R.id.recycler_view);
        ProgramListAdapter adapter = (ProgramListAdapter) list.getAdapter();
        // Waiting until adapter.spaces holds exactly one space with a finished page fixes which
        // row the assertions below check.
        Host.await(() -> adapter.spaces.size() == 1 && Host.finishPages(adapter.spaces.get(0)) > 0);
        AdSpace row = adapter.spaces.get(0);
        assertEquals("tvguide_list", row.getSID());
        assertEquals(View.VISIBLE, row.getVisibility());

        // Pausing and resuming the activity must remove the old row from spaces and leave its
        // first child empty. A new row is then added, which the final await checks.
        channel.pause().resume();
        assertFalse(adapter.spaces.contains(row));
        assertEquals(0, ((ViewGroup) row.getChildAt(0)).getChildCount());
        Host.await(() -> adapter.spaces.size() == 1);
    }

    @Test
    public void aPermissionResultFromMainReachesThePermissionManagerAndTheCalendarFlow() {
        // The calendar content provider is registered under the CalendarContract authority, so the
        // calendar flow has a calendar to write to.
        Robolectric.buildContentProvider(CalendarAdTest.DeviceCalendar.class).create(CalendarContract.AUTHORITY);
        Main main = Host.launch();
        AdSpace space = new AdSpace(main, "rich_calendar");
        main.addContentView(space, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Host.await(() -> Host.finishPages(space) > 0);

        WebView page = Host.webView(space);
        // The first single-quoted href in the loaded page is the creative's calendar link. It is
        // joined to the base URL with spaces encoded as %20 and handed to the web view client as a
        // navigation.
        Matcher link = Pattern.compile("href='([^']+)'").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                shadowOf(page).getLastLoadDataWithBaseURL().baseUrl + link.group(1).replace(" ", "%20"));
        // Following the link asks for permissions with request code 3, and the space reports ready
        // while it waits for the answer.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(space.isReady());

        // The grant is set in the shadow before onRequestPermissionsResult is called with the same
        // code 3. The space must then leave the ready state, show an AlertDialog and fetch
        // premiere.ics.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        main.onRequestPermissionsResult(3, new String[] {Manifest.permission.WRITE_CALENDAR}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(space.isReady());
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.ads.fetched.contains("/media/premiere.ics"));
    }
}
