package usersession

import app.shift.ShopSettingsStore
import com.fensaren.data.user.model.User
import kotlinx.coroutines.flow.MutableStateFlow

/** The signed-in user (held by ShopSettingsStore, set at login) and what the session allows. */
object UserSession {
    val currentUser: MutableStateFlow<User?>
        get() = ShopSettingsStore.currentUser

    /** The home (order centre) entry is offered while someone is signed in. */
    fun isHomeEntryEnabled(): Boolean = currentUser.value != null

    /** End of day is offered while someone is signed in; the permission is checked separately. */
    fun canEndOfDay(): Boolean = currentUser.value != null
}
