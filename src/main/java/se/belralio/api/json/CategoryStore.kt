/*
 * Shares categories through a BehaviorSubject seeded with an empty list. Each subscribe call
 * fetches categories once and pushes them in, so subscribers get the current list at once, then
 * later updates.
 */
package se.belralio.api.json

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import se.valreria.app.category.Category
import se.valreria.core.AppHolder

class CategoryStore : AppHolder() {

    private val storeName = "CategoryStore"
    private val categorySubject = BehaviorSubject.create(ArrayList<Category>())

    fun subscribe(action: Action1<ArrayList<Category>>): Subscription {
        // On error the trace is printed and the subject keeps its last list.
        app.api.getCategories().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).take(1)
                .map { it -> it.categories }
                .subscribe({categorySubject.onNext(it)},{it.printStackTrace()})
        return categorySubject
                .doOnUnsubscribe { }
                .subscribe(action)
    }

}
