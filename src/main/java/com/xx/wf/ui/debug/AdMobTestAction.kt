/*
 * Debug action that starts the Google Mobile Ads SDK and opens the mediation test suite.
 * MobileAds.initialize returns at once and reports adapter statuses later through its callback, so
 * MediationTestSuite.launch runs without waiting for initialization to finish.
 */
package com.xx.wf.ui.debug

import android.content.Context

import com.google.android.ads.mediationtestsuite.MediationTestSuite
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

open class AdMobTestAction : ItemClickListener {
    private fun logAdapterStatuses(initializationStatus: InitializationStatus) {
        val statusMap = initializationStatus.adapterStatusMap
        for (adapterClass in statusMap.keys) {
            val status = statusMap[adapterClass]
        }
    }

    override fun onClick(context: Context) {
        MobileAds.initialize(
            context
        ) { initializationStatus: InitializationStatus ->
            logAdapterStatuses(initializationStatus)
        }
        MediationTestSuite.launch(context)
    }
}
