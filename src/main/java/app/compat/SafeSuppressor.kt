/*
 * Records a suppressed exception, handing it to the base class only on Android API levels below
 * 19.
 */
package app.compat

import platform.BaseSuppressor

open class SafeSuppressor : BaseSuppressor() {

    private val sdkInt get() = SdkVersionHolder.sdkInt

    override fun suppress(cause: Throwable, exception: Throwable) {
        if (sdkInt != null && sdkInt!! < 19) super.suppress(cause, exception) else cause.addSuppressed(exception)
    }

    private object SdkVersionHolder {
        /**
         * Read once by reflection; off Android, or for a non-positive value, it stays null and
         * addSuppressed is used.
         */
        val sdkInt = runCatching {
            val sdkField = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")
            sdkField.get(null) as? Int
        }.getOrNull().takeIf { it != null && it > 0 }
    }
}
