package dialog

import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.wifispeed.check.R
import com.xx.wf.BaseDialog

/**
 * Tells that the balance is below the chosen amount; its button only dismisses it.
 */
class NotEnoughCoinsDialog(activity: FragmentActivity) : BaseDialog(activity, R.style.AlertDialogTheme) {
    override fun getLayoutRes(): Int = R.layout.dialog_not_enough_coins

    override fun initViews() {}

    override fun initListeners() {
        findViewById<Button>(R.id.btnOk).setOnClickListener { dismiss() }
    }

    override fun initData() {}

    override fun getWindowAnimationRes(): Int = -1
}
