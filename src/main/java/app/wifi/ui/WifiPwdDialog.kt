/*
 * Asks for the password of a scanned network, titled with its SSID, and tries to connect with it.
 * Confirm passes the SSID and typed password to WifiUtil.connectWifi. Its callback reports the
 * result to the listener, stores the password under "wifi_" plus the SSID only on success, and
 * then dismisses. Cancel, close and the back key just dismiss without notifying the listener.
 */
package app.wifi.ui

import android.net.wifi.ScanResult
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.BaseDialog
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.wifi.WifiConnector
import com.xx.wf.common.wifi.WifiUtil

class WifiPwdDialog(activity: FragmentActivity, val scanResult:ScanResult) :
    BaseDialog(activity, R.style.AlertDialogTheme)  {
    lateinit var titleText: TextView
    lateinit var eyeIcon: ImageView
    lateinit var pwdEdit: EditText
    lateinit var cancelText: TextView
    lateinit var confirmText: TextView
    lateinit var closeIcon: ImageView
    private var resultListener: PwdResultListener? = null
    private val TAG="WifiPwdDialog"
    private var pwdText="" //密码内容

    fun setResultListener(resultListener: PwdResultListener) {
        this.resultListener = resultListener
    }

    override fun getWindowAnimationRes(): Int {
        return -1
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_wifi_pwd
    }

    override fun initData() {

    }

    override fun initListeners() {
        // toggles between hidden and visible password input
        eyeIcon.setOnClickListener {
            Log.d(TAG,pwdEdit.getInputType().toString())
            // Only masked text input switches to visible. Any other value, including visible, goes
            // back to masked.
            if(pwdEdit.inputType==(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                // This value lacks the text class bit, so it never equals the masked combination
                // checked above. The next tap therefore restores masking.
                pwdEdit.inputType=InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }else {
                pwdEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        cancelText.setOnClickListener {
            dismiss()
        }
        confirmText.setOnClickListener {
            val ssid = scanResult.SSID

            // The password is read at click time with no length check, so an empty field is passed
            // on as is.
            WifiUtil.connectWifi(ssid, pwdEdit.text.toString(), object : WifiConnector.ConnectListener{
                override fun onResult(result: Boolean) {
                    Logger.logDebugTagged(TAG, " scanResult.SSID "+scanResult.SSID+"  result "+result)
                    // The listener is told before the password is saved and before dismissal. A
                    // false result saves nothing.
                    resultListener?.onResult(result)
                    if(result){
                        //保存密码
                        PreferenceUtils.putString("wifi_"+scanResult.SSID, pwdEdit.text.toString())
                    }
                    // Dismissal happens only in the callback, whatever the result, so the dialog
                    // stays open while the connection attempt runs.
                    dismiss()
                }
            })
        }
        closeIcon.setOnClickListener {
            dismiss()
        }
    }

    override fun initViews() {
        titleText = findViewById<TextView>(R.id.tvTitle)
        eyeIcon = findViewById<ImageView>(R.id.ivEye)
        pwdEdit = findViewById<EditText>(R.id.editPwd)
        cancelText = findViewById<TextView>(R.id.tvCancel)
        confirmText = findViewById<TextView>(R.id.tvConfirm)
        closeIcon = findViewById<ImageView>(R.id.ivClose)
        // An empty SSID leaves the title text from the layout.
        if(!TextUtils.isEmpty(scanResult.SSID)){
            titleText.text=scanResult.SSID
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed here with true, so the superclass never handles it. Every other key
        // goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    interface PwdResultListener{
        fun onResult(success: Boolean)
    }
}
