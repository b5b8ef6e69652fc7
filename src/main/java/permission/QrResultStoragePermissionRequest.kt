package permission

import android.os.Build
import androidx.annotation.RequiresApi
import be.a_2
import com.xx.wf.ui.qr.result.QRResultFragment
import java.lang.ref.WeakReference

/**
 * Holds the fragment weakly; a() does nothing once it is gone, otherwise asks for storage with the
 * saved code.
 */
class QrResultStoragePermissionRequest(target: QRResultFragment, private val requestCode: Int) : a_2 {

    private val targetRef = WeakReference<QRResultFragment>(target)

    @RequiresApi(Build.VERSION_CODES.M)
    override fun a() {
        val target = targetRef.get() ?: return
        target.requestPermissions(QrResultPermissions.getStoragePermissions(), requestCode)
    }

}
