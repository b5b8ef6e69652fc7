/*
 * Runs the write-external-storage permission flow for QRResultFragment, handing the request code
 * to locationPermission. requestStoragePermission takes the code from the caller and passes it
 * through the direct request or the rationale object. onRequestPermissionsResult only acts on code
 * 0, and then reports to locationPermission(0), showNeverAskAgain or showDenied.
 */
package permission

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import permissions.dispatcher.PermissionUtils
import com.xx.wf.ui.qr.result.QRResultFragment

object QrResultPermissions {
    private val storagePermissions = arrayOf(
        WRITE_EXTERNAL_STORAGE
    )
    private const val requestCodeStorage = 0

    fun getStoragePermissions(): Array<String> {
        return storagePermissions
    }

    fun getRequestCodeStorage(): Int {
        return requestCodeStorage
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun QRResultFragment.requestStoragePermission(context: Context, requestCode: Int) {
        if (PermissionUtils.hasSelfPermissions(context, *storagePermissions)) {
            locationPermission(requestCode)
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions)) {
            showWhy(
                QrResultStoragePermissionRequest(
                    this,
                    requestCode
                )
            )
        } else {
            requestPermissions(storagePermissions, requestCode)
        }
    }

    fun QRResultFragment.onRequestPermissionsResult(requestCode: Int, permissionsResult: IntArray) {
        // Any other code returns without a callback, so a request made with a nonzero code gets no
        // follow-up from here.
        when (requestCode) {
            requestCodeStorage -> onRequestPermissionsResult(
                requestCodeStorage,
                permissionsResult,
                storagePermissions
            )
            else -> {}
        }
    }


    private fun QRResultFragment.onRequestPermissionsResult(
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
