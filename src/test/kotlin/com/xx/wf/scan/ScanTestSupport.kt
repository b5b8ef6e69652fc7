/*
 * Sets up a controllable world for the scan-screen tests. Construction routes Rx computation
 * timers to a TestScheduler, runs Rx IO and main-thread work inline, and fakes a connected Wi-Fi
 * network at -60 dBm. Tests then move time with run, send Wi-Fi broadcasts with wifi or
 * connectedBroadcast, and read private state with field. reset must run after each test, because
 * the plugin hooks are static and would leak into later tests.
 */
package com.xx.wf.scan

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import com.xx.wf.ui.wifi.WifiTestEnv
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Rx timers on a test clock, Rx threads on the test thread, and a Wi-Fi connection on 127.0.0.x. */
class ScanTestSupport {
    val clock = TestScheduler()
    val app: Context = RuntimeEnvironment.getApplication()

    init {
        // Only the computation scheduler is virtual, so interval and timer, which default to it,
        // wait on clock while other work runs at once.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        connect(-60)
    }

    fun connect(rssi: Int) {
        // The scan sweeps the /24 of 127.0.0.5: loopback only.
        WifiTestEnv.setUp(emptyList(), "\"TestNet\"", location = false) {
            shadowOf(it).setRssi(rssi)
            // 2437 MHz is channel 6 in the 2.4 GHz band.
            shadowOf(it).setFrequency(2437)
        }
        // The ConnectivityManager must report an active Wi-Fi network as well as the WifiManager.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(connected())
    }

    /**
     * Builds a new connected Wi-Fi NetworkInfo on each call.
     */
    fun connected(): NetworkInfo = ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)

    /** The connectivity broadcast that tells screens the Wi-Fi is connected. */
    fun connectedBroadcast() {
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected()))
        idle()
    }

    fun wifi(state: Int) {
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state))
        // Broadcast receivers run through the main looper, so it is idled to deliver the broadcast
        // before returning.
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Moves the Rx clock and the main looper on together, in 100 ms steps. */
    fun run(millis: Long) {
        // Each 100 ms step lets the looper run between Rx ticks. A count that is not a multiple of
        // 100 rounds up: run(150) takes two steps, 200 ms.
        var left = millis
        while (left > 0) {
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            left -= 100
        }
    }

    /** The app drops clicks closer than its debounce interval (wall clock, shared by all views). */
    fun click(view: android.view.View) {
        // This is 650 ms of real time, so each click makes a test slower.
        Thread.sleep(650)
        view.performClick()
    }

    /** How many rows the adapter's notifications have told its RecyclerView of, counted from now. */
    fun notifiedRows(adapter: RecyclerView.Adapter<*>): () -> Int {
        // Starts from the current itemCount. onChanged resets the count to itemCount, while moves
        // and range changes leave it unchanged.
        var rows = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { rows = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { rows += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { rows -= itemCount }
        })
        return { rows }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> field(obj: Any, name: String): T =
        obj.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(obj) as T

    fun reset() {
        // Clears every hook, including ones a test sets itself, such as setOnObservableSubscribe.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }
}
