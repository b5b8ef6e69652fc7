/*
 * Shows a loading dialog whose single image plays the R.anim.loading animation while the dialog is
 * visible. The view is found in initViews, a fresh animation is started in each onStart, and it is
 * cleared in onStop so it does not keep running after the dialog stops. getWindowAnimationRes
 * returns -1 rather than a resource id.
 */
package com.xx.wf.ui.view

import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.wifispeed.check.R
import com.xx.wf.BaseDialog

class LoadingDialog(activity: FragmentActivity) : BaseDialog(activity, R.style.AlertDialogTheme) {

    lateinit var loadingView: ImageView

    override fun getLayoutRes(): Int {
        return R.layout.dialog_loading
    }

    override fun initViews() {
        loadingView = findViewById<ImageView>(R.id.loadingView)
    }

    override fun initData() {

    }

    override fun initListeners() {
    }

    override fun getWindowAnimationRes(): Int {
        return -1
    }

    override fun onStart() {
        super.onStart()
        val animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading)
        loadingView.startAnimation(animation)
    }

    override fun onStop() {
        super.onStop()
        loadingView.clearAnimation()
    }

    override fun dismiss() {
        super.dismiss()
    }
}
