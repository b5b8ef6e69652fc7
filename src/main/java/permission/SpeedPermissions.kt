/*
 * Runs the fine-location permission flow for SpeedFragment under four request codes, 0 to 3, all
 * asking for the same permission. The caller picks a code through the getters and passes it to
 * requestLocationPermission. The code travels through the system request or the
 * SpeedPermissionRequest rationale object and comes back in the result, so locationPermission
 * learns which caller asked. For example, a request made with getRequestCodeWifi(), which is 2,
 * ends in locationPermission(2) once it is granted.
 */
package permission

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import permissions.dispatcher.PermissionUtils
import com.xx.wf.ui.main.SpeedFragment

object SpeedPermissions {

    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * All four location codes lead to the same result handling.
     */
    private const val requestCodeLocation = 0
    private const val requestCodeNearby = 1

    private const val requestCodeWifi = 2

    private const val requestCodeWifiShare = 3

    fun getLocationPermissions(): Array<String> {
        return locationPermissions
    }

    fun getRequestCodeLocation(): Int {
        return requestCodeLocation
    }

    fun getRequestCodeNearby(): Int {
        return requestCodeNearby
    }

    fun getRequestCodeWifi(): Int {
        return requestCodeWifi
    }

    fun getRequestCodeWifiShare(): Int {
        return requestCodeWifiShare
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun SpeedFragment.requestLocationPermission(context: Context, requestCode: Int) {
        // When the permission is already granted, no dialog appears and locationPermission gets
        // the code directly.
        if (PermissionUtils.hasSelfPermissions(context, *locationPermissions)) {
            locationPermission(requestCode)
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *locationPermissions)) {
            showWhy(SpeedPermissionRequest(this, requestCode))
        } else {
            requestPermissions(locationPermissions, requestCode)
        }
    }

    fun SpeedFragment.onRequestPermissionsResult(requestCode: Int, permissionsResult: IntArray) {
        when (requestCode) {
            // A code outside 0 to 3 is dropped without a callback, so a new code must be added
            // here as well as declared above.
            requestCodeLocation, requestCodeNearby, requestCodeWifi, requestCodeWifiShare ->
                onRequestPermissionsResult(requestCode, permissionsResult, locationPermissions)

            else -> {}
        }
    }

    private fun SpeedFragment.onRequestPermissionsResult(
        requestCode: Int,
        permissionsResult: IntArray,
        permissions: Array<String>
    ) {
        if (PermissionUtils.verifyPermissions(*permissionsResult)) {
            locationPermission(requestCode)
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
            showNeverAskAgain()
        } else {
            showDenied()
        }
    }
}
