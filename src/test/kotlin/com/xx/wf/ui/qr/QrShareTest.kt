/*
 * Exercises the QR screens under Robolectric. Cases cover filling the Wi-Fi make form and its
 * pickers, the JSON handed to the result screen, and the QR image decoded back with ZXing. They
 * also cover history saved to the app database, saving the image to the media store, sharing, and
 * the history list. create taps the create button and returns the JSON from the recorded
 * QRResultActivity intent, and decode turns a rendered bitmap back into text, so assertions check
 * real code content. The database singleton is closed and cleared after each case.
 */
package com.xx.wf.ui.qr

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.fentevia.FenteViaEntity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.wifispeed.check.R
import com.xx.wf.ui.home.waitUntil
import com.xx.wf.ui.wifi.WifiTestEnv
import com.xx.wf.db.WifiDatabase
import com.xx.wf.ui.qr.history.ui.main.FenteViaFragment
import com.xx.wf.ui.qr.make.QRMakeFragment
import com.xx.wf.ui.qr.per.QRActivity
import com.xx.wf.ui.qr.result.QRResultActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import qrcode.QrCodeEncoder

@RunWith(RobolectricTestRunner::class)
class QrShareTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every access goes through getDatabase and picks up a
     * fresh instance after closeDb.
     */
    private val dao get() = WifiDatabase.getDatabase(ctx).fenteViaDao()

    @After
    fun closeDb() {
        // The database is a process-wide singleton; each test has its own app files.
        WifiDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.run {
            (get(null) as WifiDatabase?)?.close()
            set(null, null)
        }
    }

    /**
     * A short findViewById that throws NullPointerException when the id is missing.
     */
    private fun <T : View> View.f(id: Int): T = findViewById<T>(id)!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Copies the bitmap's ARGB pixels row by row, with stride w, into an int array.
     * RGBLuminanceSource turns these into luminance, HybridBinarizer thresholds them, and
     * QRCodeReader throws when it finds no code, which fails the case.
     */
    private fun decode(bitmap: Bitmap): String {
        val w = bitmap.width
        val h = bitmap.height
        val px = IntArray(w * h)
        bitmap.getPixels(px, 0, w, 0, 0, w, h)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, px)))).text
    }

    /**
     * Null when the ImageView has no drawable or a non-bitmap one, which lets waitUntil poll until
     * the code has been drawn.
     */
    private fun imageOf(v: View?) = ((v as ImageView).drawable as? BitmapDrawable)?.bitmap

    private fun openMake(): Pair<QRActivity, Fragment> {
        val act = Robolectric.buildActivity(QRActivity::class.java).setup().get()
        val frag = act.supportFragmentManager.findFragmentById(R.id.qr_container)!!
        assertTrue(frag is QRMakeFragment)
        return act to frag
    }

    private fun item(frag: Fragment, id: Int) = frag.requireView().f<QRMakeItem>(id)

    /**
     * measure(0, 0) leaves both dimensions unspecified; the explicit 1000 by 2000 layout is what
     * binds the row holders.
     */
    private fun rows(dialog: Fragment) = dialog.requireView().f<RecyclerView>(R.id.qrmake_select_rv).also {
        it.measure(0, 0)
        it.layout(0, 0, 1000, 2000)
    }

    private fun create(act: FragmentActivity, frag: Fragment): JSONObject {
        frag.requireView().f<View>(R.id.qr_make_create).performClick()
        // Robolectric records started intents instead of launching them; nextStartedActivity
        // consumes one recorded intent per call.
        val next = shadowOf(act).nextStartedActivity
        assertEquals(QRResultActivity::class.java.name, next.component!!.className)
        // A newly made code is sent with EXTRA_SAVE true, unlike opening from history, which sends
        // false.
        assertTrue(next.getBooleanExtra(QRResultActivity.EXTRA_SAVE, false))
        return JSONObject(next.getStringExtra(QRResultActivity.EXTRA_DATA)!!)
    }

    @Test
    fun makeFormFillsPicksAndCreates() {
        // One scanned network plus a connected SSID; the name field must be prefilled from the
        // connected one.
        WifiTestEnv.setUp(listOf(WifiTestEnv.scan("Cafe", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412)), "Home-Network-5G-Floor2")
        val (act, frag) = openMake()
        waitUntil { imageOf(frag.requireView().f(R.id.qr_make_qr)) != null }
        val name = item(frag, R.id.qrmakc_wifi_name)
        assertEquals("Home-Network-5G-Floor2", name.getContentText())

        // Empty name: the toast, nothing opens.
        name.setContentText("")
        frag.requireView().f<View>(R.id.qr_make_create).performClick()
        assertEquals(ctx.getString(R.string.qr_v_wifi_empty), ShadowToast.getTextOfLatestToast())
        // Null means the empty name stopped create before any intent was recorded.
        assertEquals(null, shadowOf(act).nextStartedActivity)

        // SSID picker: row 0 is "enter by hand", then the scanned networks.
        name.performClick()
        idle()
        val ssidDialog = frag.childFragmentManager.findFragmentByTag("wifi_selected")!!
        // 2 is the hand-entry row plus the single scanned network.
        waitUntil { rows(ssidDialog).adapter!!.itemCount == 2 }
        rows(ssidDialog).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals("Cafe", name.getContentText())

        // Security picker.
        item(frag, R.id.qrmakc_wifi_security).performClick()
        idle()
        val secDialog = frag.childFragmentManager.findFragmentByTag("wifi_Security_selected")!!
        rows(secDialog).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals(ctx.getString(R.string.qr_make_security_WEP), item(frag, R.id.qrmakc_wifi_security).getContentText())

        // Password: entered in the dialog, shown masked.
        item(frag, R.id.qrmakc_wifi_password).performClick()
        idle()
        val input = frag.childFragmentManager.findFragmentByTag("wifi_input_password")!!.requireView()
        input.f<EditText>(R.id.qrmake_input).setText("pa55")
        input.f<View>(R.id.qrmake_ok).performClick()
        idle()
        // The mask is eight asterisks for a four-character password, so its length does not follow
        // the password's.
        assertEquals("********", item(frag, R.id.qrmakc_wifi_password).getContentText())

        val json = create(act, frag)
        // Keys: s is the name, t the security type and p the password; h and d appear in the
        // literal checked further down.
        assertEquals("Cafe", json.getString("s"))
        assertEquals("WEP", json.getString("t"))
        assertEquals("pa55", json.getString("p"))
    }

    @Test
    fun typedPasswordSurvivesPauseAndResume() {
        val ctl = Robolectric.buildActivity(QRActivity::class.java).setup()
        val frag = ctl.get().supportFragmentManager.findFragmentById(R.id.qr_container)!!
        item(frag, R.id.qrmakc_wifi_password).performClick()
        idle()
        val input = frag.childFragmentManager.findFragmentByTag("wifi_input_password")!!.requireView().f<EditText>(R.id.qrmake_input)
        input.setText("pa55")
        // Pausing and resuming the activity must not clear text typed into the open password
        // dialog.
        ctl.pause().resume()
        idle()
        assertEquals("pa55", input.text.toString())
    }

    @Test
    fun formContentByTypeHiddenEscapingAndItsCodeDecodes() {
        val (act, frag) = openMake()
        // Quotes and a slash in the name check JSON escaping in the created data.
        item(frag, R.id.qrmakc_wifi_name).setContentText("My \"Net\"/5G")
        item(frag, R.id.qrmakc_wifi_hidden).f<SwitchCompat>(R.id.qmi_switch).isChecked = true
        // Both the WPA2/WPA3 and the WPA3 labels map to "SAE", and no security maps to "nopass".
        val types = mapOf(
            R.string.qr_make_security_NO to "nopass", R.string.qr_make_security_WEP to "WEP",
            R.string.qr_make_security_WPA2_PSK to "WPA", R.string.qr_make_security_WPA23_PSK to "SAE",
            R.string.qr_make_security_WPA3_PSK to "SAE"
        )
        for ((label, type) in types) {
            item(frag, R.id.qrmakc_wifi_security).setContentText(ctx.getString(label))
            assertEquals(type, create(act, frag).getString("t"))
        }
        // Security is left on the map's last label, so "t" here is "SAE".
        frag.requireView().f<View>(R.id.qr_make_create).performClick()
        val content = shadowOf(act).nextStartedActivity.getStringExtra(QRResultActivity.EXTRA_DATA)!!
        // JSONObject writes a quote as \" and a slash as \/, and the switched-on hidden flag gives
        // "h":true next to an empty "d".
        assertEquals("{\"s\":\"My \\\"Net\\\"\\/5G\",\"t\":\"SAE\",\"p\":\"\",\"h\":true,\"d\":\"\"}", content)
        // The JSON must survive encoding at 200 pixels and decoding; the second line does the same
        // for non-ASCII text.
        assertEquals(content, decode(QrCodeEncoder.encode(content, 200)!!))
        assertEquals("Café ☕", decode(QrCodeEncoder.encode("Café ☕", 120)!!))
    }

    @Test
    fun resultShowsCodeSavesHistoryImageAndShares() {
        // The name holds ';' and the password holds ':' and a backslash, all of which the WIFI:
        // text must escape.
        val json = "{\"s\":\"Garden;Shed\",\"t\":\"WPA\",\"p\":\"a:b\\\\c\",\"h\":false,\"d\":\"Hi\"}"
        val act = Robolectric.buildActivity(
            QRResultActivity::class.java,
            Intent(ctx, QRResultActivity::class.java).putExtra("data", json).putExtra("save", true)
        ).setup().get()
        val view = act.findViewById<View>(R.id.qr_result_card)!!
        waitUntil { imageOf(view.f(R.id.qr_result_image)) != null }
        // The image holds WIFI: text, not the JSON: ';', ':' and '\' become "\;", "\:" and "\\",
        // and the text ends with H:false and ";;".
        assertEquals("WIFI:S:Garden\\;Shed;T:WPA;P:a\\:b\\\\c;H:false;;", decode(imageOf(view.f(R.id.qr_result_image))!!))
        assertEquals("Garden;Shed", view.f<TextView>(R.id.qr_result_name).text.toString())
        // With save true, the raw JSON is stored as exactly one history row.
        waitUntil { dao.getAll().size == 1 }
        assertEquals(json, dao.getAll()[0].data)

        act.findViewById<View>(R.id.qr_result_save)!!.performClick()
        waitUntil { shadowOf(ctx.contentResolver).insertStatements.isNotEmpty() }
        val values = shadowOf(ctx.contentResolver).insertStatements[0].contentValues
        // The image goes under a DCIM relative path as JPEG.
        assertTrue(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith("DCIM/"))
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))

        act.findViewById<View>(R.id.qr_result_share)!!.performClick()
        idle()
        val chooser = shadowOf(act).nextStartedActivity
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the image as
        // EXTRA_STREAM.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun historyAdapterLeavesTheOldListOnRotation() {
        val ctl = Robolectric.buildActivity(QRActivity::class.java).setup()
        ctl.get().findViewById<View>(R.id.qr_tab_history)!!.performClick()
        val old = ctl.get().supportFragmentManager.findFragmentById(R.id.qr_container)!!.requireView().f<RecyclerView>(R.id.qr_history_rv)
        // recreate destroys and rebuilds the activity. The new list must use the adapter held by
        // the view model, and the old list must no longer hold it.
        ctl.recreate()
        idle()
        val frag = ctl.get().supportFragmentManager.findFragmentById(R.id.qr_container) as FenteViaFragment
        assertEquals(frag.viewModel.mHistoryAdapter, frag.requireView().f<RecyclerView>(R.id.qr_history_rv).adapter)
        assertEquals(null, old.adapter)
    }

    @Test
    fun historyListsNewestFirstOpensAndDeletes() {
        // Times 1000 and 2000 set the order; the newer row must come first.
        dao.insert(FenteViaEntity(data = "{\"s\":\"Old\"}", time = 1000))
        dao.insert(FenteViaEntity(data = "{\"s\":\"New\"}", time = 2000))
        val act = Robolectric.buildActivity(QRActivity::class.java).setup().get()
        act.findViewById<View>(R.id.qr_tab_history)!!.performClick()
        val frag = act.supportFragmentManager.findFragmentById(R.id.qr_container) as FenteViaFragment
        val rv = frag.requireView().f<RecyclerView>(R.id.qr_history_rv)
        // Rows load from the database asynchronously, so the count is polled before layout.
        waitUntil { rv.adapter!!.itemCount == 2 }
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 2000)
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("New", row(0).f<TextView>(R.id.qr_history_item_name).text.toString())

        // Row 1 is the older entry; opening it passes its JSON with EXTRA_SAVE false.
        row(1).performClick()
        val open = shadowOf(act).nextStartedActivity
        assertEquals("{\"s\":\"Old\"}", open.getStringExtra(QRResultActivity.EXTRA_DATA))
        assertEquals(false, open.getBooleanExtra(QRResultActivity.EXTRA_SAVE, true))

        // Long press enters edit mode; select all, delete, confirm.
        row(0).performLongClick()
        assertTrue(frag.viewModel.mHistoryAdapter.mEditModel)
        frag.requireView().f<CheckBox>(R.id.qr_history_all).performClick()
        frag.requireView().f<View>(R.id.qr_history_del).performClick()
        idle()
        frag.childFragmentManager.findFragmentByTag("history_del_tip")!!.requireView()
            .f<View>(R.id.dialog_ok).performClick()
        // Deletion must empty both the table and the list before edit mode ends.
        waitUntil { dao.getAll().isEmpty() && rv.adapter!!.itemCount == 0 }
        waitUntil { !frag.viewModel.mHistoryAdapter.mEditModel }
    }
}
