/*
 * Keeps the latest now and night timetable lists for the user's channels and pushes them to
 * subscribers. Each list lives in a BehaviorSubject seeded with an empty list. The refresh methods
 * fetch from app.api on the io scheduler, switch to the main thread and feed the programs into the
 * matching subject. The subscribe methods start a refresh and then subscribe, so a caller gets the
 * current list at once and then each later list that differs from the one before.
 */
package se.belralio.api.timetable

import android.util.Log
import common.app.util.TimeUtils
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import se.belralio.ChannelStore
import se.valreria.core.AppHolder
import se.valreria.model.ChannelProgram
import java.util.Calendar
import java.util.Date

class TimeTableStore : AppHolder() {

    private val tag = "TimeTableStore"

    val store: ChannelStore by lazy {
        app.getService<ChannelStore>(ChannelStore::class.java)
    }

    /**
     * Because of the empty seed, a new subscriber receives an empty list before the first fetch
     * arrives.
     */
    private val nowSubject = BehaviorSubject.create(ArrayList<ChannelProgram>())
    private val nightSubject = BehaviorSubject.create(ArrayList<ChannelProgram>())

    /**
     * A space joins the two parts of the parameter; Retrofit encodes it in the path.
     */
    private fun buildDateParam() = TimeUtils.formatDay(Calendar.getInstance(), false) + " " + TimeUtils.formatTime(Date())
    /**
     * Same shape as buildDateParam, but with the fixed time 20:00 after the value from
     * currentDateParam.
     */
    private fun buildTimeParam() = TimeUtils.currentDateParam() + " 20:00"

    fun subscribeNow(action: Action1<ArrayList<ChannelProgram>>): Subscription {
        refreshNow()
        // distinctUntilChanged drops a refetch that is equal to the last list passed on.
        return nowSubject.distinctUntilChanged().doOnUnsubscribe { }.subscribe(action)
    }

    fun subscribeNight(action: Action1<ArrayList<ChannelProgram>>): Subscription {
        refreshNight()
        return nightSubject.distinctUntilChanged().doOnUnsubscribe { }.subscribe(action)
    }

    fun loadNowIfStale() {
        if (!nowSubject.hasValue()) {
            // first() takes one emission and then unsubscribes from the request.
            app.api.getShortEpgList(buildDateParam(), store.joinMyChannelIds(","), 3)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { l -> l.programs }
                    .first()
                    .subscribe({ p -> nowSubject.onNext(p) }, { t -> t.printStackTrace() })
        }
    }

    fun refreshNow() {
        Log.d("#", "refreshNow")

        // On error the trace is printed and the subject keeps its last list, so subscribers see no
        // change.
        app.api.getShortEpgList(buildDateParam(), store.joinMyChannelIds(","), 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { p ->
                    Log.d("#", "Timetable fetch -> ${p.programs}")
                    p.programs }
                .subscribe({ p -> nowSubject.onNext(p) }, { t -> t.printStackTrace() })
    }

    fun refreshNight() {
        // Asks from 20:00 instead of the current time, passing 5 where the now list passes 3.
        app.api.getShortEpgList(buildTimeParam(), store.joinMyChannelIds(","), 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { p -> p.programs }
                .subscribe({ p -> nightSubject.onNext(p) }, { t -> t.printStackTrace() })
    }
}
