package permission

import android.Manifest
import android.os.Build
import androidx.annotation.RequiresApi
import be.b_2
import com.xx.wf.ui.wifi.activity.WifiActivity

object WifiPermissions {

    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    private const val requestCodeLocation = 0

    fun getLocationPermissions(): Array<String> {
        return locationPermissions
    }

    fun getRequestCodeLocation() = requestCodeLocation

    /**
     * Needs API 23 (M), so callers must check the SDK level first.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun WifiActivity.requestLocationPermission() {
        // Either proceeds at once, shows showWhy with a delayed request, or opens the system
        // dialog.
        if (b_2.b(this, *locationPermissions)) {
            locationPermission()
        } else if (b_2.d(this, *locationPermissions)) {
            showWhy(WifiPermissionRequest(this))
        } else {
            requestPermissions(locationPermissions, requestCodeLocation)
        }
    }

    /**
     * Only requestCodeLocation (0) is handled; results for other codes are ignored.
     */
    fun WifiActivity.onRequestPermissionsResult(requestCode: Int, permissionsResult: IntArray) {
        when (requestCode) {
            requestCodeLocation -> onRequestPermissionsResult(
                requestCodeLocation,
                permissionsResult,
                locationPermissions
            )

            else -> {}
        }
    }

    private fun WifiActivity.onRequestPermissionsResult(
        requestCode: Int,
        permissionsResult: IntArray,
        permissions: Array<String>
    ) {
        // The result ends in locationPermission, showNeverAskAgain or showDenied.
        if (b_2.f(*permissionsResult)) {
            locationPermission()
        } else if (!b_2.d(this, *permissions)) {
            showNeverAskAgain()
        } else {
            showDenied()
        }
    }
}
