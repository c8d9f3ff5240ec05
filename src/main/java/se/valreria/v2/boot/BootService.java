package se.valreria.v2.boot;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import rx.functions.Action1;

import org.greenrobot.eventbus.EventBus;

import se.belralio.ChannelStore;
import se.renreno.FavoriteStore;
import se.belralio.api.reminder.ReminderStore;
import se.belralio.api.schedule.ScheduleStore;
import se.belralio.api.timetable.TimeTableStore;
import se.valreria.core.App;

/**
 * Intents are handled one at a time on a worker thread. The service stops once its queue is empty.
 */
public class BootService extends IntentService {

    /**
     * The only action onHandleIntent acts on.
     */
    public static final String ACTION_LOAD = "action_load";
    private App app;

    public BootService() {
        super("BootService");
    }

    /**
     * A call made while the service is running queues its intent behind the current one.
     */
    public static void start(Context context, String action) {
        Intent intent = new Intent(context, BootService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (App) getApplication();
    }

    @Override
    public void onDestroy() {
        // Runs after the last queued intent is handled, so BOOT_COMPLETE follows every load,
        // whatever its outcome.
        EventBus.getDefault().post(BootAction.BOOT_COMPLETE);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system can pass a null intent when it restarts the service. Nothing is loaded then.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Log.d("BootService", action);

        // Any action other than ACTION_LOAD does nothing.
        switch (action) {
            case ACTION_LOAD:
                ChannelStore channels = app.getService(ChannelStore.class);
                ScheduleStore schedule = app.getService(ScheduleStore.class);
                TimeTableStore timeTable = app.getService(TimeTableStore.class);

                timeTable.loadNowIfStale();
                ((ReminderStore) app.getService(ReminderStore.class)).getReminders();

                // Register the device once; remember success so it is not repeated
                final FavoriteStore favoriteStore = app.getService(FavoriteStore.class);
                if (!favoriteStore.isDeviceRegistered()) {
                    favoriteStore.registerDevice().subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean registered) {
                            // A false result leaves the flag unset, so the next ACTION_LOAD tries
                            // the registration again.
                            if (registered) {
                                favoriteStore.markDeviceRegistered();
                            }
                        }
                    });
                }

                channels.getAllChannels().subscribe();
                break;
        }
    }
}
