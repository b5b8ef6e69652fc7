package permission

import android.os.Build
import androidx.annotation.RequiresApi
import permissions.dispatcher.PermissionRequest
import com.xx.wf.ui.main.SpeedFragment
import java.lang.ref.WeakReference

/**
 * Holds the fragment weakly; proceed() does nothing once it is gone, otherwise asks for location with
 * the saved code.
 */
class SpeedPermissionRequest(target: SpeedFragment, private val requestCode: Int) :
    PermissionRequest {

    private val fragmentRef = WeakReference<SpeedFragment>(target)

    @RequiresApi(Build.VERSION_CODES.M)
    override fun proceed() {
        val fragment = fragmentRef.get() ?: return
        fragment.requestPermissions(SpeedPermissions.getLocationPermissions(), requestCode)
    }

    override fun cancel() {}

}
