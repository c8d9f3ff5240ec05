package se.belralio.api.reminder

import android.app.AlarmManager
import android.content.Context
import android.util.Log
import g.d_2
import org.greenrobot.eventbus.EventBus
import se.valreria.app.DeviceInfo
import se.valreria.app.reminder.LoadRemindersTask
import se.valreria.app.reminder.RemoveRemindersTask
import se.valreria.app.reminder.SaveRemindersTask
import se.valreria.app.reminder2.ReminderReceiver
import se.valreria.core.AppHolder
import se.valreria.model.FullProgram
import se.valreria.model.Program

class ReminderStore : AppHolder() {

    private val tag = "ReminderStore"

    val reminders = ArrayList<FullProgram>()

    fun schedule(program: FullProgram, leadMillis: Long) {
        // cancel2 builds its intent the same way, so its cancel can match this alarm.
        var pendingIntent = ReminderReceiver.createReminderIntent(app.appContext, program)
        // Alarm fires leadMillis before the start, e.g. start 1,000,000 ms and lead 300,000 ms
        // give an alarm at 700,000 ms.
        var startTime = program.startTime - leadMillis
        var am = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // From API 19 plain set may be deferred or batched by the system; setExact keeps the
        // reminder on time.
        if (DeviceInfo.sdkVersion >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, startTime, pendingIntent)
        } else {
            am.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent)
        }

        // The alarm is set again on every call, but a program is added and saved only once, so the
        // list holds no duplicates.
        if (!reminders.contains(program)) {

            reminders.add(program)

            d_2.a(program)
                    .b(g.h.a_2.c())
                    .d { p -> SaveRemindersTask(app.appContext, program).execute() }
                    .e { t -> false }
                    .a(g.a.b.a_2.a())
                    .a { r ->
                        if (r) {
                            Log.i("Reminder", "Adding reminder -> $r")
                            EventBus.getDefault().c("Updated")
                        }
                    }
        }
    }

    fun isScheduled(program: FullProgram): Boolean {
        return reminders.contains(program)
    }

    fun isScheduled(program: Program): Boolean = isScheduled(FullProgram(null, program))

    override fun onAppAttached() {
        super.onAppAttached()

        val now = System.currentTimeMillis()

        // Drop reminders that have already passed, then load the remaining ones
        d_2.a(RemoveRemindersTask(app.appContext, now).execute())
                .b(g.h.a_2.c())
                .c { r -> d_2.a(LoadRemindersTask(app.appContext).execute()) }
                .b(g.h.a_2.c())
                .a(g.a.b.a_2.a())
                .a { p: FullProgram -> reminders.add(p) }
    }

    fun cancel2(program: FullProgram?) {
        // Null input cancels nothing and leaves the list untouched.
        if (program == null) {
            return
        }
        var am = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        var pi = ReminderReceiver.createReminderIntent(app.appContext, program)
        // The alarm is cancelled even when the program is not in the list.
        am.cancel(pi)

        // Stored removal and the "Updated" event happen only for listed programs.
        if (reminders.contains(program)) {
            reminders.remove(program)

            d_2.a(program)
                    .b(g.h.a_2.c())
                    .a(g.a.b.a_2.a())
                    .d { p -> RemoveRemindersTask(app.appContext, program).execute() }
                    .e { t -> false }
                    .a { r -> if (r) {
                        EventBus.getDefault().c("Updated")
                    } }
        }
    }
}
