/*
 * Checks the settings screens with Robolectric. SettingActivity's rows must start ShortcutActivity
 * and AboutActivity, and ShortcutActivity must pin one shortcut however often its row is tapped
 * and then show a tick. AboutActivity must show the version and open the policy page as a
 * fragment, and its feedback dialog must refuse an empty message but hand a filled one to a mail
 * app. Each test builds its activity fresh with setup() and reads results from Robolectric
 * shadows: recorded activity starts, the pinned-shortcut list, the dialog's state and the latest
 * toast.
 */
package com.xx.wf

import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.wifispeed.check.R
import com.xx.wf.ui.settings.activity.AboutActivity
import com.xx.wf.ui.settings.activity.SettingActivity
import com.xx.wf.ui.settings.activity.ShortcutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.xx.wf.ui.privacy.PrivacyWebFragment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun settingsOpensShortcutAndAbout() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.clAddShortcut)!!.performClick()
        // nextStartedActivity pops the oldest recorded start, so each assertion checks the start
        // caused by the click just before it.
        assertEquals(ShortcutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<android.view.View>(R.id.clAbout)!!.performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun shortcutIsAskedForOnce() {
        val activity = Robolectric.buildActivity(ShortcutActivity::class.java).setup().get()
        val shortcuts = activity.getSystemService(ShortcutManager::class.java)
        val row = activity.findViewById<android.view.View>(R.id.clShortcut)!!
        row.performClick()
        // The second tap must not pin again; the pinned list must hold exactly one shortcut.
        row.performClick()
        assertEquals(1, shortcuts.pinnedShortcuts.size)
        // createdFromResId is the drawable resource the ImageView's image was created from, which
        // must be the tick after pinning.
        val tick = shadowOf((activity.findViewById<ImageView>(R.id.ivShortcut)!!).drawable).createdFromResId
        assertEquals(R.drawable.shortcut_tick, tick)
    }

    @Test
    fun aboutShowsVersionAndPolicyPage() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("1.0.0", activity.findViewById<android.widget.TextView>(R.id.tvAppVersion)!!.text.toString())
        activity.findViewById<android.view.View>(R.id.clPrivacyPolicy)!!.performClick()
        // The fragment is added through a transaction posted to the main looper, so the looper is
        // drained before the search. singleOrNull gives null, failing the assertion, when none or
        // more than one was added.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull((activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PrivacyWebFragment>().singleOrNull())
    }

    @Test
    fun feedbackGoesToTheMailAppAndAnEmptyOneIsRefused() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.clFeedback)!!.performClick()
        // The dialog opened by the feedback row.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.btnFeedbackSend)!!.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // With empty text, send starts nothing and the dialog stays open.
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.etFeedback)!!.setText("Fast on 5 GHz")
        dialog.findViewById<android.view.View>(R.id.btnFeedbackSend)!!.performClick()
        // With text, send starts one ACTION_SENDTO intent carrying a mailto address, the app name
        // as subject and the text as body. It then shows the thanks toast and closes the dialog.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@example.com", mail.dataString)
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Fast on 5 GHz", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(activity.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
    }
}
