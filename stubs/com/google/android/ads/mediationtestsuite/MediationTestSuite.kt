// Stand-in for the Google Mobile Ads mediation test suite (debug screen): there are no mediation
// adapters to test, so launching it opens nothing.
package com.google.android.ads.mediationtestsuite

import android.content.Context

object MediationTestSuite {
    fun launch(context: Context) {}
}
