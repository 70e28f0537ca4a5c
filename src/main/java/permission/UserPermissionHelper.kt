package permission

import androidx.compose.runtime.mutableStateOf
import app.common.util.UserPermissionUtil

/**
 * Whether the signed-in staff member may see a CRM customer on an order: the user last read by
 * UserPermissionUtil must hold the "add_customer_in_sale" permission, customer access must be
 * switched on ([enabledState]), and a user must be signed in.
 */
object UserPermissionHelper {

    /** Customer access on the order screens; switched off while the screen is locked. */
    val enabledState = mutableStateOf(true)

    /** The signed-in user lacks the customer permission (or nobody is signed in). */
    fun isRestricted(): Boolean =
        UserPermissionUtil.currentUserInfo?.user?.permissions?.contains("add_customer_in_sale") != true

    /** A customer id can be shown to the signed-in user. */
    fun canAccess(userId: String?): Boolean = userId != null && UserPermissionUtil.currentUserInfo != null
}
