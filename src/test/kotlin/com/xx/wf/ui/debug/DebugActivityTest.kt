/*
 * Checks that the debug screen lists the logged lines and filters them by the text in its search
 * box. The lines are logged before the activity opens. The list fills asynchronously, so lines
 * polls through waitUntil until the expected content appears.
 */
package com.xx.wf.ui.debug

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.ui.home.waitUntil
import com.xx.wf.common.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    private fun open(): DebugActivity {
        // Marks the privacy agreement accepted before the activity is built.
        PreferenceUtils.putBoolean("KEY_PRIVACY_AGREE", true)
        return Robolectric.buildActivity(DebugActivity::class.java).setup().get()
    }

    private fun lines(activity: DebugActivity, expect: (List<String>) -> Boolean): List<String> {
        // Waits up to waitUntil's 5 s limit for expect to hold, then returns the lines as they
        // stand.
        waitUntil { expect(activity.logLines) }
        return activity.logLines
    }

    @Test
    fun logListIsSearched() {
        Logger.logDebugTagged("DebugTest", "needle in the log")
        Logger.logError("hay only")
        val activity = open()
        assertTrue(lines(activity) { it.any { l -> l.contains("hay only") } }.any { it.contains("needle in the log") })

        activity.findViewById<EditText>(R.id.search_edit)!!.setText("needle")
        // Waits until the non-matching line is gone, which shows that the filter has been applied.
        val found = lines(activity) { it.none { l -> l.contains("hay only") } }
        // A tagged debug entry is listed as "D/<tag>: <message>".
        assertEquals(listOf("D/DebugTest: needle in the log"), found)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.nsv)!!.adapter!!.itemCount)
    }
}
