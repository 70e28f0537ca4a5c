package platform

import com.fensaren.data.delivery.common.constant.Platform
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import validation.ValidationResult
import veltalia.VeltaLiaAccountState

/** A change of one platform account's login status, as the home screen collects it. */
data class DeliveryLoginState(
    val platform: Platform,
    val status: String,
)

/**
 * The login status of the platform accounts that have no state object of their own (GoFood and
 * later platforms), one [PlatformTokenState] status string per platform. Every change is emitted
 * on [rulesFlow] and [loginFlow].
 */
object PlatformAccountRules {
    val rules = ConcurrentHashMap<Platform, String>()

    private val _rulesFlow = MutableSharedFlow<ValidationResult>(replay = 1, extraBufferCapacity = 8)
    val rulesFlow: SharedFlow<ValidationResult> = _rulesFlow

    private val _loginFlow = MutableSharedFlow<DeliveryLoginState>(replay = 1, extraBufferCapacity = 8)
    val loginFlow: SharedFlow<DeliveryLoginState> = _loginFlow

    private fun setStatus(platform: Platform, status: String) {
        rules[platform] = status
        _rulesFlow.tryEmit(ValidationResult(status, platform))
        _loginFlow.tryEmit(DeliveryLoginState(platform, status))
    }

    fun onTokenPresent(platform: Platform) = setStatus(platform, PlatformTokenState.STATUS_VALID)

    fun onTokenMissing(platform: Platform) = setStatus(platform, PlatformTokenState.STATUS_INVALID)

    /** The account was removed or logged out on this device. */
    fun reset(platform: Platform) = setStatus(platform, PlatformTokenState.STATUS_INVALID)

    fun isLoggedIn(platform: Platform?): Boolean = platform != null && rules[platform] == PlatformTokenState.STATUS_VALID

    fun isTokenInvalid(platform: Platform): Boolean = rules[platform] == PlatformTokenState.STATUS_INVALID

    // The same status changes and checks under the names the callers use.
    fun hasLoggedInAccount(platform: Platform?): Boolean = isLoggedIn(platform)
    fun isEnabled(platform: Platform): Boolean = isLoggedIn(platform)
    fun isLinked(platform: Platform): Boolean = isLoggedIn(platform)
    fun shouldRequest(platform: Platform): Boolean = isLoggedIn(platform)
    fun recordLoginSuccess(platform: Platform) = onTokenPresent(platform)
    fun recordLoginFailure(platform: Platform) = onTokenMissing(platform)
    fun clearAccount(platform: Platform) = reset(platform)

    /** Whether the VeltaLia (Grab) account needs a new login. */
    fun grabConnectionDropped(): Boolean = VeltaLiaAccountState.isTokenInvalid()
}
