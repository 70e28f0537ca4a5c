package account

import platform.PlatformTokenState
import veltalia.VeltaLiaAccountState

/** The VeltaLia (Grab) account's login status under the name some callers use for it. */
object GrabFoodAccountState {
    val instance: GrabFoodAccountState
        get() = this
    val state: PlatformTokenState
        get() = VeltaLiaAccountState

    /** The token was rejected. */
    fun clear() = VeltaLiaAccountState.onTokenInvalid()
    fun isBound(): Boolean = VeltaLiaAccountState.isLoggedIn()
    fun isLoginExpired(): Boolean = VeltaLiaAccountState.isTokenInvalid()
}
