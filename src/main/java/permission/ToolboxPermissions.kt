/*
 * Handles only the result side of ToolboxFragment's fine-location permission request, which is
 * made elsewhere with code 0. A result with that code leads to locationPermission when granted,
 * and otherwise to showNeverAskAgain or showDenied.
 */
package permission

import android.Manifest
import permissions.dispatcher.PermissionUtils
import com.xx.wf.ui.main.toolbox.ToolboxFragment

object ToolboxPermissions {

    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    private const val requestCodeLocation = 0

    /**
     * with(target) makes the fragment the receiver so that the three-argument private extension
     * below resolves; other codes do nothing.
     */
    fun onRequestPermissionsResult(target: ToolboxFragment, requestCode: Int, permissionsResult: IntArray) = with(target) {
        when (requestCode) {
            requestCodeLocation -> onRequestPermissionsResult(
                requestCodeLocation,
                permissionsResult,
                locationPermissions
            )

            else -> {}
        }
    }

    private fun ToolboxFragment.onRequestPermissionsResult(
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
