package session

import app.common.util.UserPermissionUtil
import com.fensaren.data.user.model.User

/** The staff member signed in on this device, as the ordering screens read it. */
object UserSession {

    /** The signed-in user (the one UserPermissionUtil last read), null when nobody is signed in. */
    val currentUser = CurrentUser()

    class CurrentUser {
        val value: User?
            get() = UserPermissionUtil.currentUserInfo?.user
    }
}
