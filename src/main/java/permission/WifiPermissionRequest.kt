package permission

import android.os.Build
import androidx.annotation.RequiresApi
import permissions.dispatcher.PermissionRequest
import com.xx.wf.ui.wifi.activity.WifiActivity
import java.lang.ref.WeakReference

/**
 * Holds the activity weakly; proceed() does nothing once it is gone, otherwise asks for location with
 * code 0.
 */
class WifiPermissionRequest(target: WifiActivity) : PermissionRequest {

    private val activityRef = WeakReference<WifiActivity>(target)

    /**
     * Needs API 23 (M) for Activity.requestPermissions.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun proceed() {
        val target = activityRef.get() ?: return
        target.requestPermissions(WifiPermissions.getLocationPermissions(), WifiPermissions.getRequestCodeLocation())
    }

    override fun cancel() {}

}
