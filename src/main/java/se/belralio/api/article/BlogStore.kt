/*
 * Shares the latest blog feed through a BehaviorSubject seeded with an empty list. Each subscribe
 * call starts a feed request, retried up to three times, and pushes its articles into the subject.
 */
package se.belralio.api.article

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import se.valreria.core.AppHolder
import se.valreria.v2.model.BlogItem

class BlogStore : AppHolder() {

    private val storeName = "BlogStore"
    // Number of active subscriptions to the subject
    private var counter: Int = 0
    private val subject = BehaviorSubject.create(ArrayList<BlogItem>())

    fun subscribe(action: Action1<ArrayList<BlogItem>>): Subscription {
        // This request's Subscription is not kept, so unsubscribing does not cancel it.
        app.webApi.getFeed().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(3)
                .map { it -> it.articles }
                .subscribe({subject.onNext(it)},{it.printStackTrace()})
        counter++
        return subject.distinctUntilChanged()
                .doOnUnsubscribe { counter-- }.subscribe(action)
    }
}
