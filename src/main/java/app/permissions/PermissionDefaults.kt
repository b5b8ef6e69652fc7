/*
 * Concrete PermissionConfig with nothing added, so the abstract base can be instantiated.
 */
package app.permissions

class PermissionDefaults : PermissionConfig()
