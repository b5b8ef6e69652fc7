/*
 * Builds a Wi-Fi QR code screen: the user fills in network name, security type, password, hidden
 * flag and tagline, then starts QRResultActivity with those values packed as a JSON string. The
 * name, security, password and tagline rows each open a dialog that returns its value through a
 * child fragment result listener, which must be registered before the dialog is shown.
 * QRMakeViewModel, obtained in onCreate, supplies a preview QR bitmap through LiveData and reports
 * the currently connected network name used to prefill the name row. The real password lives in
 * mPasswordData, while its row only shows a mask.
 */
package com.xx.wf.ui.qr.make

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.wifispeed.check.R
import com.xx.wf.BaseFragment
import com.xx.wf.ui.qr.QRMakeItem
import com.xx.wf.ui.qr.make.dialog.QRMakeInputDialog
import com.xx.wf.ui.qr.make.dialog.QRMakeSecuritySelectedDialog
import com.xx.wf.ui.qr.make.dialog.QRMakeWifiSelectedDialog
import com.xx.wf.ui.qr.result.QRResultActivity
import org.json.JSONObject
import java.util.LinkedHashMap
import base64.Logger
import app.analytics.EventLogger

class QRMakeFragment : BaseFragment(), View.OnClickListener {
    companion object
    private lateinit var mWifiName: QRMakeItem
    private lateinit var mSecurity: QRMakeItem
    private lateinit var mPassword: QRMakeItem
    private lateinit var mWifiHidden: QRMakeItem
    private lateinit var mTagline: QRMakeItem
    /**
     * Holds the real password, because the password row displays only asterisks. It stays empty
     * until the input dialog returns a non-empty value, and a later empty result keeps the
     * previous password.
     */
    private var mPasswordData: String = ""
    private lateinit var mBack: ImageView
    private lateinit var mQrImage: ImageView
    private lateinit var mCreateButton: TextView

    private lateinit var viewModel: QRMakeViewModel

    /**
     * Matches the clicked view by comparing it with the bound row fields. Each dialog branch
     * registers a listener under its request key before showing its dialog. Registering again
     * under the same key replaces the earlier listener, so repeated clicks do not stack handlers.
     */
    override fun onClick(v: View?) {
        if (v == mBack) {
            activity?.finish()
        } else if (v == mWifiName) {
            fun show() {
                childFragmentManager.setFragmentResultListener(QRMakeWifiSelectedDialog.REQUEST_KEY, requireActivity()) { requestKey: String, result: Bundle ->
                    if (requestKey == QRMakeWifiSelectedDialog.REQUEST_KEY) {
                        // A missing or empty SSID leaves the row's current text unchanged.
                        val wifiName = result.getString("param_ssid")
                        if (!TextUtils.isEmpty(wifiName)) {
                            mWifiName.setContentText(wifiName!!)
                        }
                        Logger.logDebug("当前选中的wifi信息为：$wifiName")
                    }
                }

                QRMakeWifiSelectedDialog.show(childFragmentManager)
            }

            show()
        } else if (v == mSecurity) {
            fun show() {
                childFragmentManager.setFragmentResultListener(QRMakeSecuritySelectedDialog.REQUEST_KEY, requireActivity()) { requestKey: String, result: Bundle ->
                    if (requestKey == QRMakeSecuritySelectedDialog.REQUEST_KEY) {
                        val wifiSecurity = result.getString("wifi_security")
                        if (!TextUtils.isEmpty(wifiSecurity)) {
                            mSecurity.setContentText(wifiSecurity!!)
                        }
                        Logger.logDebug("当前选中的wifi security 信息为：$wifiSecurity")
                    }
                }

                QRMakeSecuritySelectedDialog.show(childFragmentManager)
            }

            show()
        } else if (v == mPassword) {
            fun show() {
                // This "password" key must equal the requestKey passed to QRMakeInputDialog below,
                // or the result never reaches this listener.
                childFragmentManager.setFragmentResultListener("password", requireActivity()) { requestKey: String, result: Bundle ->
                    if (requestKey == "password") {
                        val pwd = result.getString("param_value")
                        if (!TextUtils.isEmpty(pwd)) {
                            mPasswordData = pwd!!
                            mPassword.setContentText("********")
                        }
                        Logger.logDebug("当前选中的wifi password 信息为：********")
                    }
                }

                val title = getString(R.string.qr_make_password)
                val hint = getString(R.string.qr_make_enter_password_hint)

                // initStr pre-fills the dialog with the stored password, so reopening it edits the
                // existing value instead of starting blank.
                QRMakeInputDialog.show(
                    fm = childFragmentManager,
                    title = title,
                    hint = hint,
                    requestKey = "password",
                    initStr = mPasswordData
                )
            }

            show()
        } else if (v == mWifiHidden) {

        } else if (v == mTagline) {
            fun show() {
                childFragmentManager.setFragmentResultListener("tagline", requireActivity()) { requestKey: String, result: Bundle ->
                    if (requestKey == "tagline") {
                        val tagline = result.getString("param_value")

                        if (!TextUtils.isEmpty(tagline)) {
                            mTagline.setContentText(tagline!!)
                        }
                        Logger.logDebug("当前tagline 信息为：$tagline")
                    }
                }

                // Unlike the password dialog, no initStr is passed here, so the tagline dialog
                // opens without the current tagline.
                QRMakeInputDialog.show(
                    fm = childFragmentManager,
                    title = getString(R.string.qr_make_tagline),
                    hint = getString(R.string.qr_make_tagline_hint),
                    requestKey = "tagline"
                )
            }

            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so it outlives view recreation, and the
        // observers in onViewCreated can reattach to it.
        viewModel = ViewModelProvider(this).get(QRMakeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_qr_make, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventLogger.logEvent("imp_view", LinkedHashMap<String, String>().apply {
            put("content_type", "qrcode")
        })

        setToolbarMargin(view)
        mQrImage = view.findViewById(R.id.qr_make_qr)
        mCreateButton = view.findViewById(R.id.qr_make_create)

        mWifiName = view.findViewById(R.id.qrmakc_wifi_name)
        mWifiName.setOnClickListener(this)
        mSecurity = view.findViewById(R.id.qrmakc_wifi_security)
        // Starts on the WPA2 label, so pressing create without choosing a security type maps to
        // "WPA".
        mSecurity.setContentText(getString(R.string.qr_make_security_WPA2_PSK))
        mSecurity.setOnClickListener(this)
        mPassword = view.findViewById(R.id.qrmakc_wifi_password)
        mPassword.setOnClickListener(this)
        mPassword.setContentInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
        mWifiHidden = view.findViewById(R.id.qrmakc_wifi_hidden)
        mWifiHidden.setOnClickListener(this)
        mTagline = view.findViewById(R.id.qrmakc_wifi_tagline)
        mTagline.setOnClickListener(this)
        mBack = view.findViewById(R.id.qrmake_back)
        mBack.setOnClickListener(this)


        // Each non-null emission is turned into a bitmap by consume() and shown in the preview
        // image. The observer is tied to the view lifecycle, so it stops when the view is
        // destroyed.
        viewModel.qrcodeMutableLiveData.observe(viewLifecycleOwner, Observer {
            it?.let { data ->
                mQrImage.setImageBitmap(data.consume())
            }
        })

        // Posting defers the call until after layout. In onViewCreated the image width is still 0,
        // and the QR code is requested at the measured width.
        mQrImage.post {
            viewModel.createQRCode(mQrImage.width)
        }

        // Prefills the name row only when the view model reports a Wi-Fi connection with a
        // non-null name.
        if (viewModel.isWifiConn) {
            viewModel.connWifiName?.let {
                mWifiName.setContentText(it)
            }
        }

        mCreateButton.setOnClickListener {
            // An empty network name shows a toast and stops here, so QRResultActivity is never
            // started without a name.
            if (!mWifiName.hasContent()) {
                Toast.makeText(
                    context,
                    getString(R.string.qr_v_wifi_empty),
                    Toast.LENGTH_LONG
                ).show()
                return@setOnClickListener
            }

            try {
                var security = mSecurity.getContentText()
                // WPA2 and unknown selections fall back to "WPA"; WPA2/WPA3 mixed and WPA3 map to "SAE"
                var type = "WPA"
                // The type is chosen by comparing the row text with localized labels, so it
                // matches only when the text equals one of these strings exactly. For example, the
                // WEP label gives "WEP" and the "no security" label gives "nopass".
                if (security == getString(R.string.qr_make_security_WEP)) {
                    type = "WEP"
                } else if (security == getString(R.string.qr_make_security_NO)) {
                    type = "nopass"
                } else if (security == getString(R.string.qr_make_security_WPA2_PSK)) {
                    type = "WPA"
                } else if (security == getString(
                        R.string.qr_make_security_WPA23_PSK
                    ) || security == getString(R.string.qr_make_security_WPA3_PSK)
                ) {
                    type = "SAE"
                }

                // Packs the fields under single-letter keys: s for name, t for type, p for
                // password, h for hidden switch state and d for tagline. For example, name "Home",
                // the WPA2 label and password "abc" produce s="Home", t="WPA" and p="abc".
                var json = JSONObject()
                json.put("s", mWifiName.getContentText())
                json.put("t", type)
                json.put("p", mPasswordData)
                json.put("h", mWifiHidden.getSwitchState())
                json.put("d", mTagline.getContentText())

                // Passes the serialized JSON and a true flag. An exception thrown while building
                // the JSON or starting the activity is swallowed, so the screen stays as it is.
                QRResultActivity.start(requireActivity(), json.toString(), true)
            } catch (ignore: Exception) {

            }
        }

    }

}
