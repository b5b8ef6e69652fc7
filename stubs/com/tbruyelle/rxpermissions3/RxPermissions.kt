/*
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, RxJava 3 flavour), which no registry
 * here serves: asks for runtime permissions from a fragment and emits whether all were granted.
 * Only the members the app calls.
 */
package com.tbruyelle.rxpermissions3

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class RxPermissions(private val fragment: Fragment) {

    fun request(vararg permissions: String): Observable<Boolean> {
        val context = fragment.requireContext()
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        // The request starts here at call time, not on subscription as in RxPermissions.
        val asker = AskFragment()
        asker.permissions = arrayOf(*permissions)
        fragment.childFragmentManager.beginTransaction().add(asker, AskFragment::class.java.name).commitNow()
        return asker.result
    }

    /** Asks once it is created, emits the answer, then removes itself. */
    class AskFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        val result: PublishSubject<Boolean> = PublishSubject.create()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (permissions.isEmpty()) parentFragmentManager.beginTransaction().remove(this).commit()
            else requestPermissions(permissions, 42)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            result.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            result.onComplete()
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }
}
