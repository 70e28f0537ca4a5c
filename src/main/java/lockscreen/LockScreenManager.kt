package lockscreen

import app.common.util.UserPermissionUtil
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The POS lock: locking forgets the signed-in staff member until the next PIN login, which
 * unlocks it again.
 */
object LockScreenManager {

    val locked = MutableStateFlow(false)

    fun lock() {
        locked.value = true
        UserPermissionUtil.clearCurrentUser()
    }

    fun unlock() {
        locked.value = false
    }
}
