package platform

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The login status of one delivery platform account on this device: "valid" once its stored token
 * is known to work, "invalid" once the token is found missing, rejected or the account logged out,
 * and "" before either is known. The main screen collects the status to start and stop the
 * platform's order polling.
 */
open class PlatformTokenState {
    private val status = MutableStateFlow("")

    /** The status as it changes ("valid" / "invalid"). */
    val accountFlow: StateFlow<String>
        get() = status

    /** The same status, under the name the home screen collects. */
    val events: StateFlow<String>
        get() = status

    fun onTokenPresent() {
        status.value = STATUS_VALID
    }

    fun onTokenMissing() {
        status.value = STATUS_INVALID
    }

    fun onTokenInvalid() {
        status.value = STATUS_INVALID
    }

    /** Logged out on this device: polling stops and the account shows as not logged in. */
    fun reset() {
        status.value = STATUS_INVALID
    }

    fun isLoggedIn(): Boolean = status.value == STATUS_VALID

    // The same status changes and checks under the names the callers use.
    val instance: PlatformTokenState
        get() = this
    val accountStore: PlatformTokenState
        get() = this

    fun clear() = reset()
    fun markLoggedIn() = onTokenPresent()
    fun markLoggedOut() = onTokenMissing()
    fun isEnabled(): Boolean = isLoggedIn()

    fun isTokenInvalid(): Boolean = status.value == STATUS_INVALID

    /** Only one account per platform can be logged in. */
    fun canAddAccount(): Boolean = !isLoggedIn()

    companion object {
        const val STATUS_VALID = "valid"
        const val STATUS_INVALID = "invalid"
    }
}
