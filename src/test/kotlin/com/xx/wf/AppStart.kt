/*
 * start puts the speed-server preference and the faked Wi-Fi state in place before the activity is
 * built, so they hold from its first lifecycle call. It then calls show once for the opening
 * screen and again after the agree tap. show advances the main looper, prints the visible texts
 * via texts, and writes the PNG for each screen.
 */
package com.xx.wf

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.wifispeed.check.R
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.wifi.WifiTestEnv
import speedserver.SpeedTestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start: opens the launcher activity of the manifest as a person would, lets the main
 * looper run until the screen settles, prints the texts on the screen and saves a screenshot under
 * target/screenshots; on the consent it taps Agree and does the same for the next screen.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The speed test's server: the stub (stubs/speedserver) on a free port of 127.0.0.1.
        PreferenceUtils.putString("KEY_SPEED_SERVER", SpeedTestServer().start().url)
        // The device: Wi-Fi on and connected to "HomeNet" with the address 127.0.0.5, two networks in range.
        WifiTestEnv.setUp(listOf(WifiTestEnv.scan("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
            WifiTestEnv.scan("Cafe", "02:00:00:00:00:02", "[ESS]", -70, 5180)), "HomeNet", location = false)
        // The launch intent comes from the manifest, so no activity class is hard-coded. Both !!
        // assume the package declares a launcher entry.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() runs create, start, postCreate, resume and visible, so the first screen is laid
        // out before show captures it.
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        show(activity, "1-start")
        val agree = activity.findViewById<View>(R.id.privacy_btn_agree)
        // findViewById returns null when the current layout has no such button, so the second
        // capture happens only when the button exists and is showing.
        if (agree != null && agree.isShown) {
            agree.performClick()
            show(activity, "2-after-agree")
        }
    }

    private fun show(activity: Activity, name: String) {
        // idleFor moves the paused main looper's clock ahead by 20 seconds and runs every message
        // and delayed post that falls due in that window, so delayed screens appear before the
        // capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        val root = activity.window.decorView
        println("== screen $name: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        // A view that was never laid out has width or height 0, which createBitmap rejects; hence
        // the minimum of 1 pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative, so the file lands under the test run's working directory. mkdirs
        // creates the folder on first use, and a later run with the same name overwrites the file.
        val file = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${file.absolutePath}")
    }

    /**
     * Depth-first walk. A hidden view contributes nothing for its whole subtree. A TextView, which
     * includes Button and EditText, contributes its non-blank text. A ViewGroup joins its
     * children's results in child order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
