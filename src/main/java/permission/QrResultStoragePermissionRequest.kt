package permission

import android.os.Build
import androidx.annotation.RequiresApi
import permissions.dispatcher.PermissionRequest
import com.xx.wf.ui.qr.result.QRResultFragment
import java.lang.ref.WeakReference

/**
 * Holds the fragment weakly; proceed() does nothing once it is gone, otherwise asks for storage with the
 * saved code.
 */
class QrResultStoragePermissionRequest(target: QRResultFragment, private val requestCode: Int) : PermissionRequest {

    private val targetRef = WeakReference<QRResultFragment>(target)

    @RequiresApi(Build.VERSION_CODES.M)
    override fun proceed() {
        val target = targetRef.get() ?: return
        target.requestPermissions(QrResultPermissions.getStoragePermissions(), requestCode)
    }

    override fun cancel() {}

}
