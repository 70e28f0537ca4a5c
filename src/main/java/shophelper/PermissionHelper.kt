package shophelper

import app.shift.ShopSettingsStore

/** The signed-in user's permissions (User.permissions, the codes the backend lists for the shop). */
object PermissionHelper {
    fun hasPermission(permission: String): Boolean =
        ShopSettingsStore.currentUser.value?.permissions?.contains(permission) == true

    /** The permission counts only while its feature is [enabled]. */
    fun hasPermissionIfEnabled(permission: String, enabled: Boolean): Boolean = enabled && hasPermission(permission)

    /** The user lacks [permission], so the action needs someone else's authorization. */
    fun requiresAuthorization(permission: String): Boolean = !hasPermission(permission)
}
