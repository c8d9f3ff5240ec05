/*
 * Tests how program reminders are saved as rows, loaded, scheduled as alarms and removed, and how
 * a fired alarm ends a reminder. Rows are written with SaveRemindersTask and read back with
 * LoadRemindersTask. Alarms are inspected through Robolectric's alarm manager shadow, and
 * ReminderStore is taken from the app's getService. Removal that completes later is waited for
 * with Host.await.
 */
package se.belralio.api.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import se.valreria.app.channel.Channel;
import se.valreria.app.reminder.LoadRemindersTask;
import se.valreria.app.reminder.SaveRemindersTask;
import se.valreria.app.reminder2.ReminderReceiver;
import se.valreria.core.App;
import se.valreria.Host;
import se.valreria.model.FullProgram;

@RunWith(RobolectricTestRunner.class)
public class ReminderStoreTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's alarm manager, read for scheduled alarms.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private static FullProgram program(int id, long start) {
        // Each test program is on channel 3 and lasts 1,800,000 ms, that is 30 minutes, from its
        // start.
        return new FullProgram(new Channel(3, "Trean"), id, "Nyheterna", "", start, start + 1800000,
                "", "", "", 0, 30, 0, 0, 0f);
    }

    @Test
    public void pastRemindersArePurgedAtStartAndACancelledOneLeavesNoAlarmAndNoRow() {
        long now = System.currentTimeMillis();
        // One program starts two hours (7,200,000 ms) in the past and one two hours ahead.
        FullProgram past = program(1, now - 7200000);
        FullProgram coming = program(2, now + 7200000);
        new SaveRemindersTask(app, past, coming).execute();

        final ReminderStore store = app.getService(ReminderStore.class);
        List<FullProgram> rows = new LoadRemindersTask(app).execute();
        // By the time the store is up and rows are loaded, only the coming row is left.
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getId());
        Host.await(() -> store.getReminders().size() == 1);

        store.schedule(coming, 600000);
        // The alarm fires the given lead before the start: now + 7,200,000 − 600,000 = now +
        // 6,600,000 ms.
        assertEquals(now + 7200000 - 600000, alarms.peekNextScheduledAlarm().triggerAtTime);
        store.cancel(coming);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(store.getReminders().isEmpty());
        // The row's removal is not immediate, so the test waits for an empty load.
        Host.await(() -> new LoadRemindersTask(app).execute().isEmpty());
    }

    /** The alarm starts a process in which nothing has loaded the reminders yet. */
    @Test
    public void anAlarmInAFreshProcessNotifiesOnceAndLeavesNoAlarmAndNoRow() throws Exception {
        FullProgram coming = program(2, System.currentTimeMillis() + 600000);
        // What an earlier process left: the row and the alarm.
        new SaveRemindersTask(app, coming).execute();
        // The pending intent the receiver builds for the program, set one minute before the start
        // as an earlier process would have left it.
        PendingIntent alarm = ReminderReceiver.createReminderIntent(app, coming);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, coming.getStartTime() - 60000, alarm);

        // Sending the intent delivers it at once, without waiting for the alarm time.
        alarm.send();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.await(() -> shadowOf(notifications).size() == 1);
        // The notification's id is the program's id, 2.
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Host.await(() -> new LoadRemindersTask(app).execute().isEmpty());
    }
}
