/*
 * Runs the fine-location permission flow for NetworkSecureFragment with request code 0.
 * requestLocationPermission calls the fragment's locationPermission() at once when the permission
 * is already granted, shows a rationale through showWhy when the system advises one, and otherwise
 * asks directly. The fragment must forward the answer to onRequestPermissionsResult, which ignores
 * other codes and picks locationPermission, showNeverAskAgain or showDenied.
 */
package permission

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import permissions.dispatcher.PermissionUtils
import com.xx.wf.ui.network_secure.NetworkSecureFragment

object NetworkSecurePermissions {

    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    private const val requestCodeLocation = 0

    fun getLocationPermissions(): Array<String> {
        return locationPermissions
    }

    fun getRequestCodeLocation() = requestCodeLocation

    @RequiresApi(Build.VERSION_CODES.M)
    fun NetworkSecureFragment.requestLocationPermission(context: Context) {
        if (PermissionUtils.hasSelfPermissions(context, *locationPermissions)) {
            locationPermission()
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *locationPermissions)) {
            // The rationale path gives showWhy a request object that holds the fragment weakly;
            // its proceed() later asks with this same array and code 0.
            showWhy(NetworkSecurePermissionRequest(this))
        } else {
            requestPermissions(locationPermissions, requestCodeLocation)
        }
    }

    /**
     * The fragment's own result callback must forward here. The two-argument public form and the
     * three-argument private form are told apart by arity.
     */
    fun NetworkSecureFragment.onRequestPermissionsResult(requestCode: Int, permissionsResult: IntArray) {
        when (requestCode) {
            requestCodeLocation -> onRequestPermissionsResult(
                requestCodeLocation,
                permissionsResult,
                locationPermissions
            )

            else -> {}
        }
    }

    private fun NetworkSecureFragment.onRequestPermissionsResult(
        requestCode: Int,
        permissionsResult: IntArray,
        permissions: Array<String>
    ) {
        if (PermissionUtils.verifyPermissions(*permissionsResult)) {
            locationPermission()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
            showNeverAskAgain()
        } else {
            showDenied()
        }
    }
}
