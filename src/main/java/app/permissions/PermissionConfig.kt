/*
 * Keeps private JavaPoet type references and two permission strings. It maps each permission to an
 * object holding the class names paired with it: SYSTEM_ALERT_WINDOW to OverlayClassNames and
 * WRITE_SETTINGS to SettingsClassNames.
 */
package app.permissions

import com.squareup.javapoet.ClassName

abstract class PermissionConfig {
    private val permissionUtilsClass = ClassName.get("permissions.dispatcher", "PermissionUtils")
    private val grantableRequestClass = ClassName.get("permissions.dispatcher", "GrantableRequest")
    private val buildClass = ClassName.get("android.os", "Build")
    private val writeSettingsPermission = "android.permission.WRITE_SETTINGS"
    private val overlayPermission = "android.permission.SYSTEM_ALERT_WINDOW"

    /**
     * The values are typed Any, because the two holder classes share no common type.
     */
    private val permissionMap: HashMap<String, Any> = hashMapOf(overlayPermission to
            OverlayClassNames(), writeSettingsPermission to SettingsClassNames())
}
