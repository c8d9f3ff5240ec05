/*
 * Tests calendar ads. In the main test, a rich_calendar ad's link is followed through the page's
 * WebViewClient and the permission request with code 3 is answered. The SDK then downloads an ICS
 * file from Host.ads, asks for confirmation in a dialog and inserts events and reminders through
 * the content resolver. DeviceCalendar, registered under the calendar authority, answers calendar
 * queries with one visible calendar of id 1 and keeps every inserted row in lists the tests
 * inspect; RefusingCalendar throws on every insert. Other tests drive CalendarManager, the
 * calendar plugin over a BridgeValue, and the event adders directly to check the failure paths.
 * awaitDialog waits through Host.await until the latest dialog shows the expected message.
 */
package com.bellemex.internal.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.bellemex.AdSpace;
import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.error.ErrorType;
import com.bellemex.internal.ad.HttpFetcher;
import com.bellemex.internal.view.MraidWebView;
import com.bellemex.internal.view.RichAds;
import com.bellemex.listener2.RequestErrorListener;
import com.bellemex.message.RpcMessage;
import com.bellemex.rpc.channel.ChannelListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.valreria.Host;

/**
 * S13: a calendar ad of the stand-in; its link makes the SDK download the stand-in's ICS file, ask
 * the user and write the event and its reminders into the device's calendar (a calendar provider
 * registered here, with one visible calendar, as a device has).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RichAds.RecordingWebView.class)
public class CalendarAdTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Test
    public void calendarLinkAddsTheIcsEventsAfterTheUserConfirms() throws Exception {
        // Created under CalendarContract.AUTHORITY so the SDK's calendar queries and inserts reach
        // it; the instance is kept so the test can read what was written.
        final DeviceCalendar calendar = Robolectric.buildContentProvider(DeviceCalendar.class)
                .create(CalendarContract.AUTHORITY).get();
        Activity activity = RichAds.activity();
        AdSpace space = RichAds.show(activity, "rich_calendar");
        MraidWebView page = RichAds.page(space);
        RichAds.finish(page);

        // the user taps the ad's link: the WebView asks the client about the URL it leads to
        Matcher link = Pattern.compile("href='([^']+)'").matcher(shadowOf((WebView) page).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        // Spaces are encoded as %20 before the link is joined to the base URL, so the result is a
        // valid URL to pass to the client.
        String url = shadowOf((WebView) page).getLastLoadDataWithBaseURL().baseUrl + link.group(1).replace(" ", "%20");
        // The client must claim the link by returning true rather than let the WebView load it.
        assertTrue(shadowOf((WebView) page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        RichAds.scripts(page);
        // Following the link asks for calendar permission with request code 3, the same code
        // handed back below.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] calendarPermission = {Manifest.permission.WRITE_CALENDAR};
        // Granting in the shadow first lets the SDK's later permission checks pass; the result is
        // then delivered as if the system dialog had returned.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        AdSpace.handlePermissionResult(3, calendarPermission, new int[] {PackageManager.PERMISSION_GRANTED});

        // The confirmation lists each event title on its own line, hence the newline after the
        // title.
        AlertDialog confirm = awaitDialog("Are you sure you want to add following event(s)?");
        assertTrue(String.valueOf(shadowOf(confirm).getMessage()).contains("Premiär: Nattens gäst\n"));
        boolean requested = false;
        // Scans the recorded beacon parameters for operation=calendar, which must have been
        // requested by the time the confirmation shows.
        for (Map<String, String> beacon : Host.ads.beacons) {
            requested |= "calendar".equals(beacon.get("operation"));
        }
        assertTrue("the ad's request URL was fetched first", requested);
        // Confirming starts the writes; the success dialog that follows tells the test they have
        // finished.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog done = awaitDialog("Event(s) added successfully.");
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // One event row and, below, two reminder rows: DeviceCalendar.insert files rows by whether
        // the path starts with /reminders.
        assertEquals(1, calendar.events.size());
        ContentValues event = calendar.events.get(0);
        assertEquals("Premiär: Nattens gäst", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Kanal Ett", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals("FREQ=WEEKLY;BYDAY=FR;COUNT=6", event.getAsString(CalendarContract.Events.RRULE));
        Calendar start = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds, so the expected start is
        // an exact minute in the default time zone, the same zone the event must name.
        start.clear();
        start.set(2025, Calendar.MARCH, 7, 21, 0);
        assertEquals(start.getTimeInMillis(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        // Calendar id 1 is the single visible row that DeviceCalendar.query returns.
        assertEquals(Long.valueOf(1), event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals(TimeZone.getDefault().getID(), event.getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        assertEquals(2, calendar.reminders.size());
        assertEquals(Integer.valueOf(15), calendar.reminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
        // 26 * 60 = 1560 minutes for the second reminder, after 15 for the first.
        assertEquals(Integer.valueOf(26 * 60), calendar.reminders.get(1).getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void aSaveTheCalendarRefusesIsReportedAsAFailureNotAsSaved() throws Exception {
        // With RefusingCalendar under the authority, every insert the SDK attempts throws.
        Robolectric.buildContentProvider(RefusingCalendar.class).create(CalendarContract.AUTHORITY);
        // CalendarManager is used here without an ad; its error listener collects every error type
        // reported.
        CalendarManager manager = CalendarManager.create(RichAds.activity(), "tvguide");
        final List<ErrorType> errors = new ArrayList<>();
        manager.setErrorListener(new RequestErrorListener() {
            @Override
            public void onRequestFailed(Object source, ErrorType errorType, String message, Exception error) {
                errors.add(errorType);
            }
        });
        // The first URL is the ICS file to load and the second the URL requested for the calendar
        // operation.
        manager.addEvents(Host.ads.baseUrl() + "/media/premiere.ics", Host.ads.baseUrl() + "/map/engine/adnotification?operation=calendar");
        awaitDialog("Are you sure you want to add following event(s)?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The write happens only after confirming, so the test waits until the listener has
        // received an error.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !errors.isEmpty();
            }
        });
        // The refused insert is reported as SDK_ERROR, and the latest dialog must not claim
        // success.
        assertEquals(ErrorType.SDK_ERROR, errors.get(0));
        assertTrue(!String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith("Event(s) added successfully."));
    }

    @Test
    public void anInterruptedPermissionDialogAnswersTheScriptWithAnError() throws Exception {
        Activity activity = RichAds.activity();
        // The page serves only as the webview object the plugin acts on, so it is not finished
        // here.
        MraidWebView page = RichAds.page(RichAds.show(activity, "rich_calendar"));
        final List<String> sent = new ArrayList<>();
        // A BridgeValue whose sendToWebView collects every outgoing message, so the answer to
        // request 7 can be read; received messages are ignored.
        BridgeValue bridge = new BridgeValue(new ChannelListener() {
            @Override
            public void onMessageReceived(RpcMessage message) {
            }

            @Override
            public void sendToWebView(String message) {
                sent.add(message);
            }
        });
        bridge.registerObject("webview", page);
        // The definition from CalendarPlugin.describe is what makes
        // wisp.ai.calendar.addEventFromICS a method the bridge can handle.
        bridge.registerDefinition(CalendarPlugin.describe());
        bridge.handleMessage("{\"id\":\"7\",\"method\":\"wisp.ai.calendar.addEventFromICS\",\"params\":[\""
                + Host.ads.baseUrl() + "/media/premiere.ics\"]}");
        // The call stops at the permission request, code 3, until a result comes back.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        // the dialog was interrupted: the result holds no grant
        AdSpace.handlePermissionResult(3, new String[0], new int[0]);
        // Exactly one message goes back: the error answer to request 7 naming the failed event
        // creation.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("Error while creating calendar event"));
    }

    @Test
    public void aScriptEventWithoutStartAndACalendarWithoutEventsFailAsCalendarErrors() throws Exception {
        // The map has a title and an end but no start, so MapEventAdder must reject it with
        // INVALID_LONG instead of adding it.
        HashMap<String, Object> scriptEvent = new HashMap<>();
        scriptEvent.put("title", "Premiär: Nattens gäst");
        scriptEvent.put("end", 1741386600000L);
        try {
            new MapEventAdder().add(scriptEvent);
            fail("added an event without a start");
        } catch (CalendarException e) {
            assertEquals(CalendarException.ErrorCode.INVALID_LONG, e.getCode());
        }

        // A fetcher that ignores its arguments and returns a calendar with header lines only and
        // no event in it.
        HttpFetcher noEvents = new HttpFetcher() {
            @Override
            public InputStream getStream(String url, String userAgent) {
                return new ByteArrayInputStream("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nEND:VCALENDAR\r\n".getBytes());
            }
        };
        try {
            // A calendar that parses but holds no event makes add fail with
            // CALENDAR_EVENT_ADD_FAIL.
            new IcsCalendarLoader(noEvents, "tvguide").add(Host.ads.baseUrl() + "/media/empty.ics");
            fail("added a calendar without events");
        } catch (CalendarException e) {
            assertEquals(CalendarException.ErrorCode.CALENDAR_EVENT_ADD_FAIL, e.getCode());
        }
    }

    /**
     * Waits through Host.await until the latest dialog is a showing AlertDialog whose message
     * starts with the given text, then returns it; matching only the start lets the event listing
     * follow the heading.
     */
    private static AlertDialog awaitDialog(final String message) {
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog is fetched afresh in each check because the SDK can show a new
                // dialog between checks.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith(message);
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The device's calendar provider: one visible calendar; events and reminders kept as written. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Rows kept in insertion order, read by the test once the success dialog has shown.
         */
        final List<ContentValues> events = new ArrayList<>();
        final List<ContentValues> reminders = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets a cursor with _ID and VISIBLE columns, but only paths under
            // /calendars get the one row (id 1, visible 1); other queries come back empty.
            MatrixCursor cursor = new MatrixCursor(new String[] {CalendarContract.Calendars._ID, CalendarContract.Calendars.VISIBLE});
            if (uri.getPath().startsWith("/calendars")) {
                cursor.addRow(new Object[] {1L, 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Rows whose path starts with /reminders go to reminders and all others count as
            // events; the returned uri ends in that list's new size, so the second reminder gets
            // id 2.
            List<ContentValues> rows = uri.getPath().startsWith("/reminders") ? reminders : events;
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The calendar provider of an app without the calendar permission: every write is refused. */
    public static class RefusingCalendar extends DeviceCalendar {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert throws before any row is stored, so the inherited lists stay empty.
            throw new SecurityException("Permission Denial: writing requires android.permission.WRITE_CALENDAR");
        }
    }
}
