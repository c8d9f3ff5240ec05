package se.belralio.api.reminder

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import android.util.Log
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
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
        // cancel builds its intent the same way, so its cancel can match this alarm.
        var pendingIntent = ReminderReceiver.createReminderIntent(app.applicationContext, program)
        // Alarm fires leadMillis before the start, e.g. start 1,000,000 ms and lead 300,000 ms
        // give an alarm at 700,000 ms.
        var startTime = program.startTime - leadMillis
        var am = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // From API 19 plain set may be deferred or batched by the system; setExact keeps the
        // reminder on time.
        // From API 31 setExact throws unless the user allows exact alarms.
        if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.KITKAT && (DeviceInfo.sdkVersion < Build.VERSION_CODES.S || am.canScheduleExactAlarms())) {
            am.setExact(AlarmManager.RTC_WAKEUP, startTime, pendingIntent)
        } else {
            am.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent)
        }

        // The alarm is set again on every call, but a program is added and saved only once, so the
        // list holds no duplicates.
        if (!reminders.contains(program)) {

            reminders.add(program)

            Observable.just(program)
                    .subscribeOn(Schedulers.io())
                    .map { p -> SaveRemindersTask(app.applicationContext, program).execute() }
                    .onErrorReturn { t -> false }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { r ->
                        if (r) {
                            Log.i("Reminder", "Adding reminder -> $r")
                            EventBus.getDefault().post("Updated")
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
        Observable.just(RemoveRemindersTask(app.applicationContext, now).execute())
                .subscribeOn(Schedulers.io())
                .flatMap { r -> Observable.from(LoadRemindersTask(app.applicationContext).execute()) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { p: FullProgram -> reminders.add(p) }
    }

    fun cancel(program: FullProgram?) {
        // Null input cancels nothing and leaves the list untouched.
        if (program == null) {
            return
        }
        var am = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        var pi = ReminderReceiver.createReminderIntent(app.applicationContext, program)
        // The alarm is cancelled even when the program is not in the list.
        am.cancel(pi)

        // The row goes even when the list does not hold the program, as in a process the alarm has
        // just started, where the list is still loading.
        reminders.remove(program)

        Observable.just(program)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { p -> RemoveRemindersTask(app.applicationContext, program).execute() }
                .onErrorReturn { t -> false }
                .subscribe { r -> if (r) {
                    EventBus.getDefault().post("Updated")
                } }
    }
}
