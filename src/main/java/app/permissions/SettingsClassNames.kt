/*
 * Holds the same four JavaPoet type references as OverlayClassNames; PermissionConfig pairs it
 * with the WRITE_SETTINGS permission.
 */
package app.permissions

import com.squareup.javapoet.ClassName

class SettingsClassNames {
    private val permissionUtils = ClassName.get("permissions.dispatcher", "PermissionUtils")
    private val settings = ClassName.get("android.provider", "Settings")
    private val intent = ClassName.get("android.content", "Intent")
    private val uri = ClassName.get("android.net", "Uri")
}
