package com.xx.wf.application

import android.content.Intent
import event.SettingsServiceChangedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import settings.ClearSettingsStatus

/**
 * Runs once the privacy consent holds: starts the resident notification service when the
 * settings' service switch is on, and follows the switch from then on.
 */
internal object InitCallback : (String) -> Unit {
    override fun invoke(event: String){
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        onServiceSwitch(SettingsServiceChangedEvent())
    }

    @Subscribe
    fun onServiceSwitch(event: SettingsServiceChangedEvent) {
        val context = MainApplication.getAppContext()
        if (ClearSettingsStatus.getInstance().isServiceEnabled()) ResidentService.start(context)
        else context.stopService(Intent(context, ResidentService::class.java))
    }
}
