/*
 * Both overloads chain the same two operators. subscribeOn puts the upstream work on
 * Schedulers.io(), and observeOn delivers every item, error and completion on the Android main
 * thread, so subscribers may touch views.
 */
package scheduling

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Work runs on the io scheduler and results come back on the main thread.
 */
object RxSchedulers {
    fun <T : Any> schedule(flowable: Flowable<T>): Flowable<T> =
        flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun <T : Any> schedule(observable: Observable<T>): Observable<T> =
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
