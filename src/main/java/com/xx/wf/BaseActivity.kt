/*
 * Subclasses supply the layout id and the hooks. Because setContentView runs first, every hook can
 * look up views, and initData runs after the listeners from initEvent are attached.
 */
package com.xx.wf

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities: sets the layout, then runs the three init hooks in order.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun initView() {}

    abstract fun initEvent()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initEvent()
        initData()
    }
}
