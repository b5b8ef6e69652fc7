/*
 * Sets up the application: onCreate stores the instance for static context access and runs SDK,
 * cache and database initialization only in processes ProcessNameHelper allows. Consent-gated
 * setup goes through initLiveData, which InitCallback observes for the life of the process.
 * AppManager setup and lifecycle tracking run in every process.
 */
package com.xx.wf.application

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.multidex.MultiDexApplication
import base64.Logger
import com.xx.wf.common.utils.DeviceInfoUtils
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.setValueOnMain
import com.xx.wf.db.helper.DatabaseHelper
import manager.AppManager
import org.greenrobot.eventbus.EventBus
import startup.InitHelper

class MainApplication : MultiDexApplication() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var app: MainApplication

        @JvmStatic
        fun getAppContext(): Context {
            return app.applicationContext
        }

        private val initLiveData = MutableLiveData<String>()
        fun getInitLiveData() = initLiveData

        @JvmStatic
        fun getResource(): Resources {
            return getAppContext().resources
        }

        @JvmStatic
        fun postEvent(event: Any) {
            // Posts on the default EventBus, where InitCallback subscribes to
            // SettingsServiceChangedEvent.
            EventBus.getDefault().post(event)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()

        Logger.logDebug("wifi 项目 application oncreate")
        // Set first so that InitCallback and the helpers below can reach getAppContext.
        app = this
        closeAndroid10Dialog()
        // Observed before any value is set, so the "init" emitted below, or a value set later
        // through getInitLiveData, invokes InitCallback.
        initLiveData.observeForever(InitCallback)
        if(ProcessNameHelper.isAllowedProcess(this)){
            Logger.logDebug("wifi 项目 同意隐私后初始化 ")
            InitHelper.initFirst(this)
            InitHelper.initCrash(this)
            InitHelper.initCache()
            InitHelper.initAnalytics(this)
            InitHelper.initAds(this)
            InitHelper.initBilling(this)
            DatabaseHelper(this)
            InitHelper.initNetwork(this)
            Logger.logDebug("当前国家：${DeviceInfoUtils.getCountryCode(this)}")

        }
        // Without a stored consent flag (default false) nothing is emitted here, and InitCallback
        // stays idle until a value is set elsewhere.
        if(PreferenceUtils.getBoolean("KEY_PRIVACY_AGREE", false)){
            initLiveData.setValueOnMain("init")
        }
        AppManager.getInstance().init(getAppContext())
        registerActivityLifecycleCallbacks(LifecycleTracker.createCallbacks())
    }

    /**
     * 关闭 Android 10 hidden api 报错
     */
    @SuppressLint("SoonBlockedPrivateApi")
    fun closeAndroid10Dialog() {
        try {
            val aClass = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor = aClass.getDeclaredConstructor(
                String::class.java
            )
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Looks up the current ActivityThread by reflection and sets its hidden-API warning flag
        // to true; any failure is ignored.
        try {
            val cls = Class.forName("android.app.ActivityThread")
            val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            val activityThread = declaredMethod.invoke(null)
            val mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: java.lang.Exception) {
        }
    }
}
