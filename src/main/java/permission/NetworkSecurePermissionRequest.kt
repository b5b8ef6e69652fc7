package permission

import android.os.Build
import androidx.annotation.RequiresApi
import permissions.dispatcher.PermissionRequest
import com.xx.wf.ui.network_secure.NetworkSecureFragment
import java.lang.ref.WeakReference

/**
 * Holds the fragment weakly; proceed() does nothing once it is gone, otherwise asks for location with
 * requestCodeLocation.
 */
class NetworkSecurePermissionRequest(target: NetworkSecureFragment) : PermissionRequest {
    private val fragmentRef = WeakReference<NetworkSecureFragment>(target)

    /**
     * Needs API 23 (M), so callers must check the SDK level first.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun proceed() {
        val fragment = fragmentRef.get() ?: return
        fragment.requestPermissions(NetworkSecurePermissions.getLocationPermissions(), NetworkSecurePermissions.getRequestCodeLocation())
    }

    override fun cancel() {}
}
