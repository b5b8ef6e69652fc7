// Stand-in for the Google Mobile Ads SDK's initialization types (no mediation adapters).
package com.google.android.gms.ads.initialization

class AdapterStatus

class InitializationStatus(val adapterStatusMap: Map<String, AdapterStatus>)

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
