package se.belralio.api.timetable

import android.util.Log
import common.app.util.TimeUtils
import se.belralio.ChannelStore
import se.valreria.core.AppHolder
import se.valreria.model.ChannelProgram
import java.util.Calendar
import java.util.Date

class TimeTableStore : AppHolder() {

    private val tag = "TimeTableStore"

    val store: ChannelStore by lazy {
        app.getStore(ChannelStore::class.java)
    }

    private val nowSubject = g.i.a_2.d(ArrayList<ChannelProgram>())
    private val nightSubject = g.i.a_2.d(ArrayList<ChannelProgram>())

    /**
     * "%20" is a URL-encoded space joining the two parts of the parameter.
     */
    private fun buildDateParam() = TimeUtils.formatDay(Calendar.getInstance(), false) + "%20" + TimeUtils.formatTime(Date())
    /**
     * The evening listing always asks for 20:00.
     */
    private fun buildTimeParam() = TimeUtils.currentDateParam() + "%2020:00"

    fun subscribeNow(action: g.c.b_2<ArrayList<ChannelProgram>>): g.k {
        // Every subscription starts a new fetch, whether or not data is already held.
        refreshNow()
        return nowSubject.d().a(g.c.a_2 { }).a(action)
    }

    fun subscribeNight(action: g.c.b_2<ArrayList<ChannelProgram>>): g.k {
        refreshNight()
        return nightSubject.d().a(g.c.a_2 { }).a(action)
    }

    fun loadNowIfStale() {
        if (!nowSubject.h()) {
            app.api.fetchTimeTable(buildDateParam(), store.fetchChannels(), 3)
                    .b(g.h.a_2.c())
                    .a(g.a.b.a_2.a())
                    .d { l -> l.programs }
                    .f()
                    .a({ p -> nowSubject.a_(p) }, { t -> t.printStackTrace() })
        }
    }

    fun refreshNow() {
        Log.d("#", "refreshNow")

        // On failure only the stack trace is printed and nothing is pushed to nowSubject.
        app.api.fetchTimeTable(buildDateParam(), store.fetchChannels(), 3)
                .b(g.h.a_2.c())
                .a(g.a.b.a_2.a())
                .d { p ->
                    Log.d("#", "Timetable fetch -> ${p.programs}")
                    p.programs }
                .a({ p -> nowSubject.a_(p) }, { t -> t.printStackTrace() })
    }

    fun refreshNight() {
        // On failure nothing is pushed to nightSubject.
        app.api.fetchTimeTable(buildTimeParam(), store.fetchChannels(), 5)
                .b(g.h.a_2.c())
                .a(g.a.b.a_2.a())
                .d { p -> p.programs }
                .a({ p -> nightSubject.a_(p) }, { t -> t.printStackTrace() })
    }
}
