/*
 * Walks one reminder from end to end. From the start screen's top list it picks the first program
 * whose clock is later than now, confirms a reminder for it with the short lead, shares it and
 * saves it. It then checks the row's reminder mark, the exact alarm, the stored reminder and the
 * reminders screen. Next it fires the alarm and checks that the notification opens the program's
 * channel, and that afterwards no alarm and no stored reminder remain. Activities that Main or the
 * notification would start are built by hand from the intents they recorded. The h2400dp qualifier
 * gives a tall screen.
 */
package se.valreria.v2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import se.valreria.Host;
import se.valreria.Main;
import se.valreria.R;
import se.valreria.app.reminder.LoadRemindersTask;
import se.valreria.view.list.TopListAdapter;
import se.valreria.view.menu.MenuFragment;
import se.valreria.views.sub.ChannelActivity;
import se.valreria.views.sub.RemindersActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ConfirmReminderActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    /** A12: a program row's reminder is confirmed, saved, listed, and notifies, opening the channel. */
    @Test
    public void aProgramRowsReminderIsSavedListedAndOpensTheChannelWhenItFires() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        Host.midday();
        Main main = Host.launch();
        final RecyclerView list = Host.view(main.getWindow().getDecorView(), RecyclerView.class, TopListAdapter.class);
        Host.await(() -> list.getChildCount() > 0);
        // "HH:mm" strings compare as text in time order, so "13:05" sorts after "12:47". The loop
        // stops at the first row whose clock is later than now. If no such row exists, position
        // stays at -1.
        String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        int position = -1;
        for (int i = 0; i < list.getChildCount() && position < 0; i++) {
            position = Host.text(list.getChildAt(i), R.id.clock).compareTo(now) > 0 ? i : -1;
        }
        assertTrue("the top list has a program that has not started", position >= 0);
        String clock = Host.text(list.getChildAt(position), R.id.clock);
        String title = Host.text(list.getChildAt(position), R.id.text);

        list.getChildAt(position).performClick();
        Host.settle(100);
        list.getChildAt(position).findViewById(R.id.remind_button).performClick();
        Intent confirmIntent = shadowOf(main).getNextStartedActivity();
        // Main is paused the way the system would pause it under the confirmation screen. It is
        // resumed after saving, and then the row is expected to show its reminder mark.
        Host.main.pause();
        ConfirmReminderActivity confirm = Robolectric.buildActivity(ConfirmReminderActivity.class, confirmIntent).setup().get();
        assertTrue(Host.screenText(confirm).contains(clock + " " + title
                + "\n1 minut innan\n5 minuter innan\n10 minuter innan\n30 minuter innan\n"));

        // The short lead is five minutes, which is checked below against the alarm's trigger time.
        confirm.findViewById(R.id.remind_short).performClick();
        confirm.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://listings.example/tabla/kanal/"));
        confirm.findViewById(R.id.reminder_save_button).performClick();
        assertTrue(confirm.isFinishing());
        // Saving asks for the notification permission as the first permission requested.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(confirm).getLastRequestedPermission().requestedPermissions[0]);
        Host.main.resume();
        Host.settle(500);
        assertEquals(View.VISIBLE, list.getChildAt(position).findViewById(R.id.title).findViewById(R.id.remind).getVisibility());

        // An exact alarm five minutes before the start, and a row in Reminders.db.
        Calendar start = Calendar.getInstance();
        // The clock's characters 0 to 1 give the hour and the characters from 3 give the minutes,
        // so "13:05" becomes 13 and 5 on today's date. Seconds and milliseconds are zeroed so the
        // time matches the alarm exactly. A 13:05 start therefore expects a trigger at 13:00.
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(clock.substring(0, 2)));
        start.set(Calendar.MINUTE, Integer.parseInt(clock.substring(3)));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(start.getTimeInMillis() - 5 * 60 * 1000, alarm.triggerAtTime);
        // The task is run directly and returns the stored reminders. Polling goes on until exactly
        // one has been saved.
        Host.await(() -> new LoadRemindersTask(app).execute().size() == 1);

        // Close closes; the reminders screen, from the guide's menu tab, lists the reminder.
        ConfirmReminderActivity again = Robolectric.buildActivity(ConfirmReminderActivity.class, confirmIntent).setup().get();
        // The first ImageButton under the toolbar is the one clicked as Close.
        Host.view(again.findViewById(R.id.toolbar), ImageButton.class, null).performClick();
        assertTrue(again.isFinishing());
        MenuFragment menu = Host.fragment(main, MenuFragment.class);
        // Clicking the menu list's first item makes Main start the reminders screen, which is then
        // built from that recorded intent.
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
        final RemindersActivity reminders = Robolectric.buildActivity(RemindersActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The reminders screen lists its title, then the reminder's clock, then the program title,
        // one per line.
        Host.await(() -> Host.screenText(reminders).startsWith("Påminnelser\n" + clock + "\n" + title + "\n"));

        // The alarm fires: a notification on its channel, which opens the program's channel.
        alarm.operation.send();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.await(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The notification text is "<clock> på " followed by the channel name. The rest after that
        // prefix is compared below with the channel screen's selected tab.
        assertTrue(text.startsWith(clock + " på "));
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        notification.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), open.getComponent().getClassName());
        final ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, open).setup().get();
        final TabLayout tabs = channel.findViewById(R.id.channel_tabs);
        Host.await(() -> tabs.getTabCount() > 0);
        assertEquals(text.substring((clock + " på ").length()), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // It fired once: no alarm and no row are left.
        Host.await(() -> new LoadRemindersTask(app).execute().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
