package permission

import android.os.Build
import androidx.annotation.RequiresApi
import be.a_2
import com.xx.wf.ui.main.SpeedFragment
import java.lang.ref.WeakReference

/**
 * Holds the fragment weakly; a() does nothing once it is gone, otherwise asks for location with
 * the saved code.
 */
class SpeedPermissionRequest(target: SpeedFragment, private val requestCode: Int) :
    a_2 {

    private val fragmentRef = WeakReference<SpeedFragment>(target)

    @RequiresApi(Build.VERSION_CODES.M)
    override fun a() {
        val fragment = fragmentRef.get() ?: return
        fragment.requestPermissions(SpeedPermissions.getLocationPermissions(), requestCode)
    }

}
