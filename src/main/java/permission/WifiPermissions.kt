/*
 * Runs the fine-location permission flow for WifiActivity with request code 0.
 * checkLocationPermission calls locationPermission when the permission is already granted, offers
 * a WifiPermissionRequest through showWhy when a rationale is advised, or asks directly. The
 * activity must forward its result to onRequestPermissionsResult, which routes code 0 to
 * locationPermission, showNeverAskAgain or showDenied.
 */
package permission

import android.Manifest
import android.os.Build
import androidx.annotation.RequiresApi
import permissions.dispatcher.PermissionUtils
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

    @RequiresApi(Build.VERSION_CODES.M)
    fun checkLocationPermission(target: WifiActivity) = with(target) {
        // Inside with(target), the activity itself serves as the Context for the grant check and
        // as the target for the rationale check.
        if (PermissionUtils.hasSelfPermissions(this, *locationPermissions)) {
            locationPermission()
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *locationPermissions)) {
            showWhy(WifiPermissionRequest(this))
        } else {
            requestPermissions(locationPermissions, requestCodeLocation)
        }
    }

    fun onRequestPermissionsResult(target: WifiActivity, requestCode: Int, permissionsResult: IntArray) = with(target) {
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
        // A refused request with no rationale advised is treated as never-ask-again; a refusal
        // with a rationale advised is treated as a plain denial.
        if (PermissionUtils.verifyPermissions(*permissionsResult)) {
            locationPermission()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
            showNeverAskAgain()
        } else {
            showDenied()
        }
    }
}
