/*
 * Runs one test on an IO coroutine. measure does ping, download and upload in turn, sending each
 * phase's states through emit, which switches to the main thread. A finished result is saved,
 * counted under KEY_SPEED_HISTORY and kept in result until loadVideoAd turns it into the end
 * state. Alongside the test, an RxJava ARP scan reports the LAN device count on the main thread.
 * The ad methods load or show ads through AdController and report back as AdState or by finishing
 * the activity.
 */
package com.xx.wf.ui.network_speed.normal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import adbase.AdListener
import adlistener.AdLoadListener
import ads.AdDisplay
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.utils.OneTimeEvent
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.http.model.SpeedResult
import com.xx.wf.ui.main.UnitHelper
import com.xx.wf.ui.main.WifiHelper
import com.xx.wf.ui.network_speed.normal.history.db.SpeedHistoryRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import level.LevelTitle
import network.arp.ArpRepository
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.math.abs

/**
 * The speed test: pings the test server, then times the bytes downloaded from it and uploaded to
 * it over HTTP. The server's address is the setting KEY_SERVER. States go out in this order:
 * StartViewState, PingState, InitDownloadingViewState, DownloadingState..., ReadyViewState,
 * UploadingViewState..., CompleteViewState, then EndViewState once loadVideoAd is done with the ad;
 * IdleViewState when the server cannot be reached.
 */
class MeasureSpeedViewModel(private val context: Application) : AndroidViewModel(context) {

    /**
     * Every state is wrapped in OneTimeEvent. States from the test go through emit, while the ARP
     * scan, which observes on the main thread, and the ad callbacks set the value directly.
     */
    val viewState = MutableLiveData<OneTimeEvent<ViewState>>()

    /**
     * When false, loadVideoAd shows the result at once and tryShowAd finishes the activity at
     * once.
     */
    var isloadAd = true

    private var job: Job? = null

    /** The finished result, shown by EndViewState after the video ad. */
    private var result: SpeedResult? = null

    private var arpScan: Disposable? = null

    /**
     * LiveData.value may only be set on the main thread, while the phases run on Dispatchers.IO.
     */
    private suspend fun emit(state: ViewState) = withContext(Dispatchers.Main) {
        viewState.value = OneTimeEvent(state)
    }

    fun startMeasuringTheSpeed() {
        // Cancelling stops the old test at its next suspension, such as its next emit, so two
        // tests do not feed viewState together.
        job?.cancel()
        // Cleared so that loadVideoAd does nothing until this test completes.
        result = null
        countLanDevices()
        job = viewModelScope.launch(Dispatchers.IO) {
            // measure returns null for any failed phase, which ends the test with IdleViewState.
            val speedResult = measure(serverUrl(context))
            if (speedResult == null) {
                emit(IdleViewState)
                return@launch
            }
            SpeedHistoryRepository.saveHistory(context, speedResult)
            // Counts completed tests by reading the stored number and writing it back plus one.
            PreferenceUtils.putInt(KEY_SPEED_HISTORY, PreferenceUtils.getInt(KEY_SPEED_HISTORY, 0) + 1)
            // result is set before CompleteViewState goes out, so a loadVideoAd call prompted by
            // that state finds it.
            result = speedResult
            emit(CompleteViewState)
        }
    }

    /** The LAN device count, updated as the ARP scan finds devices. */
    private fun countLanDevices() {
        // Disposing the previous scan leaves one scan posting counts.
        arpScan?.dispose()
        // Each emission's size is sent as the count text; the empty error callback ignores
        // failures.
        arpScan = ArpRepository.startScan()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ viewState.value = OneTimeEvent(ArpDeviceState(it.size.toString())) }, {})
    }

    /** Runs the phases against server; null when the server does not answer. */
    private suspend fun measure(server: String): SpeedResult? {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val localIp = WifiHelper.getIpAddress(context)
        // The quotes WifiManager puts around the SSID are removed. A null connection info gives an
        // empty name.
        val ssid = wifiManager.connectionInfo?.ssid.orEmpty().replace("\"", "")
        val host = try {
            URL(server).host
        } catch (e: IOException) {
            // A malformed server address throws MalformedURLException, an IOException, and ends
            // the test before any state goes out.
            return null
        }
        emit(StartViewState(ssid, localIp, host))
        val speedResult = SpeedResult(
            netType = if (WifiHelper.isWifiConnected(context)) 1 else 0,
            localIp = localIp,
            wifiName = ssid,
            node = host
        )

        // Pings run one after another. Each can wait up to TIMEOUT_MS to connect and again to
        // read, so an unreachable server makes this phase long.
        val pings = (1..PING_COUNT).map { ping(server) }
        // Null only when none of the pings got an answer.
        val stats = pingStats(pings) ?: return null
        // Values are stored as whole-number strings, for example 23.6 ms becomes 24.
        speedResult.delay = format(stats[0])
        speedResult.jitter = format(stats[1])
        speedResult.packageLoss = format(stats[2])
        emit(PingState(speedResult))

        // The scale is read once per test, so the dial keeps its numbers even if the setting
        // changes mid-test.
        val scale = UnitHelper.getCurrentScale()
        emit(InitDownloadingViewState(scale.unit.title, scale.numbers))
        // download and upload return null on failure, which ends measure with null.
        speedResult.download = download(server) ?: return null
        emit(ReadyViewState)
        speedResult.upload = upload(server) ?: return null

        // Both the level and its title come from the download speed alone.
        speedResult.level = LevelTitle.videoLevel(speedResult.download)
        speedResult.levelTitle = LevelTitle().append(
            LevelTitle.Part(
                LevelTitle.levelText(speedResult.download),
                ContextCompat.getColor(context, R.color.main_color)
            )
        )
        speedResult.speedTime = System.currentTimeMillis()
        return speedResult
    }

    /** One HTTP round trip to the server in ms, or null when it gets no answer in time. */
    private fun ping(server: String): Double? = try {
        // The timer starts before the connection is opened, so connecting, the request and reading
        // the whole body all count.
        val start = System.nanoTime()
        val connection = open("$server/ping")
        connection.inputStream.use { it.readBytes() }
        (System.nanoTime() - start) / 1e6
    } catch (e: IOException) {
        null
    }

    private suspend fun download(server: String): Double? = try {
        // The loop ends at the end of the stream or after MAX_NS, whichever comes first.
        val connection = open("$server/download?bytes=$DOWNLOAD_BYTES")
        val buffer = ByteArray(BLOCK)
        var bytes = 0L
        connection.inputStream.use { input ->
            val start = System.nanoTime()
            var shown = start
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                bytes += n
                val now = System.nanoTime()
                // Progress goes out at most every SHOW_NS (150 ms). Each update is the average
                // speed since the start, not the speed of the last interval.
                if (now - shown > SHOW_NS) {
                    shown = now
                    emit(DownloadingState(mbps(bytes, now - start)))
                }
                // The time limit is checked only after a read returns.
                if (now - start > MAX_NS) break
            }
            connection.disconnect()
            // Example: 50,000,000 bytes in 4 s gives 100 Mbps.
            mbps(bytes, System.nanoTime() - start)
        }
    } catch (e: IOException) {
        null
    }

    /** Sends blocks until UPLOAD_BYTES or the time limit; the speed counts the bytes the server reports taken. */
    private suspend fun upload(server: String): Double? = try {
        val connection = open("$server/upload")
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Chunked mode streams the body instead of buffering all of it, so blocks leave while the
        // timer runs.
        connection.setChunkedStreamingMode(BLOCK)
        val block = ByteArray(BLOCK)
        val start = System.nanoTime()
        // sent grows by whole blocks. Given time, the loop sends 382 blocks, 25,034,752 bytes,
        // because 25,000,000 is not a multiple of 65,536.
        var sent = 0L
        var shown = start
        connection.outputStream.use { out ->
            while (sent < UPLOAD_BYTES && System.nanoTime() - start < MAX_NS) {
                out.write(block)
                sent += block.size
                val now = System.nanoTime()
                if (now - shown > SHOW_NS) {
                    shown = now
                    emit(UploadingViewState(mbps(sent, now - start)))
                }
            }
        }
        // Closing the output ends the body. Reading the reply waits for the server, and that wait
        // counts in the time. A reply that is not a number throws NumberFormatException, which the
        // catch turns into null.
        val taken = connection.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8).trim().toLong()
        // The server's count is used rather than sent, so only bytes the server reports taking are
        // counted.
        mbps(taken, System.nanoTime() - start)
    } catch (e: Exception) {
        // IOException, or an answer that is not a byte count
        null
    }

    /**
     * Completion is followed by the result ad when isloadAd is set; the result screen comes after
     * it is closed, or at once when there is none.
     */
    fun loadVideoAd(activity: Activity) {
        val speedResult = result ?: return
        // The unit title is read when the result is shown, not when the test ran.
        val showResult = { viewState.value = OneTimeEvent(EndViewState(UnitHelper.getCurrentScale().unit.title, speedResult)) }
        if (!isloadAd) {
            showResult()
            return
        }
        AdController.getInstance().loadAd(AdPositionM.createVideo(activity, VIDEO_LOCATION), object : AdLoadListener() {
            override fun onAdLoaded(ad: AdDisplay) {
                ad.setAdListener(object : AdListener.Adapter() {
                    // Closing, failing to show and failing to load all lead to showResult.
                    override fun onClosed() = showResult()
                    override fun onShowFail() = showResult()
                })
                ad.showAd(activity)
            }

            override fun onAdFailed(code: Int) = showResult()
        })
    }

    fun preLoadVideoAd(activity: Activity) {
        AdController.getInstance().preloadAd(AdPositionM.createVideo(activity, VIDEO_LOCATION))
    }

    fun loadBanner(activity: Activity) {
        // Banner and result native share one native position and differ only in the style number
        // carried by AdState.
        loadNativeAs(activity, 1)
    }

    fun preloadNative(activity: Activity) {
        AdController.getInstance().preloadAd(AdPositionM.createNative(activity))
    }

    fun loadNative(activity: Activity) {
        loadNativeAs(activity, 3)
    }

    private fun loadNativeAs(activity: Activity, style: Int) {
        AdController.getInstance().loadAd(AdPositionM.createNative(activity), object : AdLoadListener() {
            override fun onAdLoaded(ad: AdDisplay) {
                // Only a loaded ad produces a state here.
                viewState.value = OneTimeEvent(AdState(style, ad))
            }
        })
    }

    /** Back after a finished test: the leaving ad when isloadAd is set, then the screen closes. */
    fun tryShowAd(activity: Activity) {
        if (!isloadAd) {
            activity.finish()
            return
        }
        AdController.getInstance().loadAd(AdPositionM.createVideo(activity, VIDEO_LOCATION), object : AdLoadListener() {
            override fun onAdLoaded(ad: AdDisplay) {
                ad.setAdListener(object : AdListener.Adapter() {
                    // Closing, failing to show and failing to load all finish the activity.
                    override fun onClosed() = activity.finish()
                    override fun onShowFail() = activity.finish()
                })
                ad.showAd(activity)
            }

            override fun onAdFailed(code: Int) = activity.finish()
        })
    }

    override fun onCleared() {
        super.onCleared()
        // Only the ARP scan is disposed here; job runs in viewModelScope, which is cancelled when
        // the view model is cleared.
        arpScan?.dispose()
    }

    companion object {
        /** The preference holding the test server's base URL. */
        const val KEY_SERVER = "KEY_SPEED_SERVER"
        const val KEY_SPEED_HISTORY = "KEY_SPEED_HISTORY"
        private const val VIDEO_LOCATION = "video_wifi"
        private const val PING_COUNT = 10
        private const val TIMEOUT_MS = 3000
        private const val BLOCK = 64 * 1024
        private const val DOWNLOAD_BYTES = 50_000_000L
        private const val UPLOAD_BYTES = 25_000_000L
        private const val MAX_NS = 8_000_000_000L
        private const val SHOW_NS = 150_000_000L

        fun serverUrl(context: Context): String =
            PreferenceUtils.getString(KEY_SERVER, context.getString(R.string.speed_server)).trimEnd('/')

        private fun open(url: String) = (URL(url).openConnection() as HttpURLConnection).apply {
            // The timeouts apply to connecting and to each read. Caching is off, so every request
            // reaches the server.
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            useCaches = false
        }

        /** Mbps for bytes moved in nanos. */
        fun mbps(bytes: Long, nanos: Long): Double = bytes * 8 * 1000.0 / nanos.coerceAtLeast(1)

        /**
         * From the round trips of the pings (null = lost): [mean delay ms, jitter ms = mean change
         * between consecutive answered pings, loss %]; null when none was answered.
         */
        fun pingStats(pings: List<Double?>): DoubleArray? {
            val answered = pings.filterNotNull()
            if (answered.isEmpty()) return null
            // With one answer there are no pairs, so average() is NaN and jitter becomes 0.
            val jitter = answered.zipWithNext { a, b -> abs(b - a) }.average().takeIf { !it.isNaN() } ?: 0.0
            // Example: pings [20, null, 30, 26] give a mean of 25.33, jitter (10+4)/2 = 7 and loss
            // 1*100/4 = 25.
            return doubleArrayOf(answered.average(), jitter, (pings.size - answered.size) * 100.0 / pings.size)
        }

        private fun format(value: Double) = String.format(Locale.US, "%.0f", value)
    }
}
