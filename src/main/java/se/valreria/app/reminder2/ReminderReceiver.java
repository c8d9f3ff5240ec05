/*
 * Schedules and delivers reminder notifications for programs. createReminderIntent builds the
 * broadcast an alarm fires and encodes the program id and start time in the intent action.
 * onReceive parses that action back and looks the pair up in the stored reminders. Only when a
 * reminder still matches does it cancel that reminder in ReminderStore and post a notification.
 * Tapping the notification opens ChannelActivity through createContentIntent.
 */
package se.valreria.app.reminder2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import common.app.util.TimeUtils;

import java.util.Date;
import java.util.List;

import se.belralio.api.reminder.ReminderStore;
import se.valreria.R;
import se.valreria.app.reminder.LoadRemindersTask;
import se.valreria.core.App;
import se.valreria.model.FullProgram;
import se.valreria.views.sub.ChannelActivity;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Notification channel id, created on demand in onReceive on Android 8 and later.
     */
    private static final String CHANNEL_ID = "reminders";

    public static PendingIntent createReminderIntent(Context context, FullProgram program) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        // The action carries id and start time: id 42 starting at 1700000000000 gives
        // "42:1700000000000". Pending intents are matched on request code and action, so a program
        // moved to a new start time gets a separate broadcast instead of updating the old one.
        intent.setAction(program.getId() + ":" + program.getStartTime());
        intent.putExtra("id", program.getId());
        intent.putExtra("extra_program", program);
        // The request code is the program id. FLAG_UPDATE_CURRENT refreshes the extras when the
        // same id and action are scheduled again.
        return PendingIntent.getBroadcast(context, program.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createContentIntent(Context context, FullProgram program) {
        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("channel_id", program.getChannel().getId());
        intent.putExtra("program_id", program.getId());
        intent.putExtra("se.valreria.model.FullProgram", program);
        // NEW_TASK is set because the activity is started from the notification, not from an
        // existing activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, program.getId(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("##", "Action -> " + intent.getAction());
        String action = intent.getAction();
        // Splits at the first colon, so "42:1700000000000" gives id 42 and start time
        // 1700000000000. An action without a colon throws here.
        int id = Integer.parseInt(action.substring(0, action.indexOf(":")));
        long startTime = Long.parseLong(action.substring(action.indexOf(":") + 1));
        FullProgram program = intent.getParcelableExtra("extra_program");
        Log.d("##", "onReceive: " + program);
        App app = (App) context.getApplicationContext();
        ReminderStore reminderStore = app.getService(ReminderStore.class);
        // Read from the reminder database, not from the store's list: in a process the alarm has
        // just started, the store is still loading that list in the background.
        List<FullProgram> reminders = new LoadRemindersTask(context).execute();
        // The parcelled extra is dropped. A notification is shown only if a reminder with the same
        // id and start time is still stored, so removed or rescheduled reminders stay silent.
        program = null;
        // Both id and start time must match, and the first match wins.
        for (FullProgram p : reminders) {
            if (p.getId() == id &&
                p.getStartTime() == startTime) {
                program = p;
                break;
            }
        }

        if (program != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            reminderStore.cancel(program);

            Notification.Builder builder = new Notification.Builder(context);
            // From Android 8 a notification is only shown through a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an existing id does not add a second channel, so this
                // can run on every reminder.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId(CHANNEL_ID);
            }

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The title is the program title and the text is the formatted start time followed by
            // the channel name. Auto-cancel removes the notification once it is tapped.
            builder.setContentTitle(program.getTitle())
                    .setContentText(TimeUtils.formatTime(new Date(program.getStartTime())) +
                            " p\u00e5 " + program.getChannel().getName())
                    .setSound(alarmSound)
                    .setSmallIcon(R.drawable.valreria_icon)
                    .setAutoCancel(true)
                    .setContentIntent(createContentIntent(context, program));

            Notification notification = builder.build();
            // The program id is also the notification id, so a later reminder for the same id
            // replaces this notification instead of adding another.
            notificationManager.notify(program.getId(), notification);
        }
    }
}
