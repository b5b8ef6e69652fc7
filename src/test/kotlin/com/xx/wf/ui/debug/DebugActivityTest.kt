package com.xx.wf.ui.debug

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.common.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    private fun open(): DebugActivity {
        PreferenceUtils.putBoolean("KEY_PRIVACY_AGREE", true)
        return Robolectric.buildActivity(DebugActivity::class.java).setup().get()
    }

    private fun lines(activity: DebugActivity, expect: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + 5000
        while (!expect(activity.mutableList) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        return activity.mutableList
    }

    @Test
    fun logListIsSearched() {
        Logger.logDebugTagged("DebugTest", "needle in the log")
        Logger.logError("hay only")
        val activity = open()
        assertTrue(lines(activity) { it.any { l -> l.contains("hay only") } }.any { it.contains("needle in the log") })

        activity.findViewById<EditText>(R.id.search_edit)!!.setText("needle")
        val found = lines(activity) { it.none { l -> l.contains("hay only") } }
        assertEquals(listOf("D/DebugTest: needle in the log"), found)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.nsv)!!.adapter!!.itemCount)
    }

    @Test
    fun attributionActionShowsTheFlags() {
        val activity = open()
        activity.btnList.first { it.label == "是否是买量用户" }.click(activity)
        val text = activity.findViewById<TextView>(R.id.tv_toast)!!.text.toString()
        assertTrue(text, text.startsWith("afInited=false status=Organic 买量=false"))
    }
}
