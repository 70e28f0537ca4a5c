package com.fensaren.project_common.net

import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.CacheKeys
import com.fensaren.project_common.cache.CacheStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.runBlocking

/**
 * The login session as the network layer sees it.
 *
 * - The token is the one the login stored in CacheStore ("user_token"); it is read once and read
 *   again whenever the login code reports a change (markDeviceLogin, updateDeviceToken,
 *   clearDeviceToken, resetAuth, endAuth). NetClient sends it as "Authorization: Bearer <token>".
 * - A 401 for the current token (logout and its other names) marks that token invalid and sends
 *   "token_invalid" on [tokenStatusFlow]; the main screen then ends the session or locks the screen.
 *   Once a new token is stored the state is valid again and "token_valid" is sent.
 * - While a PIN login runs (beginAuth … endAuth) the callers ignore 401s of older requests; while a
 *   token is held ("logged in", "grace period") they ignore 401s of requests sent with another token.
 */
object AuthManager {

    val instance: AuthManager
        get() = this

    private val statusEvents = MutableSharedFlow<NetEvent>(extraBufferCapacity = 16)

    val tokenStatusFlow: SharedFlow<NetEvent> = statusEvents.asSharedFlow()

    fun getEventFlow(): SharedFlow<NetEvent> = tokenStatusFlow

    // null until first read; "" when no token is stored
    @Volatile
    private var storedToken: String? = null

    // the token the backend answered 401 for; null while the current token is good
    @Volatile
    private var rejectedToken: String? = null

    @Volatile
    private var pinLoginRunning = false

    private fun currentStored(): String =
        storedToken ?: readStoredToken().also { storedToken = it }

    private fun readStoredToken(): String {
        // Taken on the caller's thread: the first Utils.getApp() must not run on a worker.
        val app = Utils.getApp()
        return runBlocking(Dispatchers.IO) { CacheStore.getString(app, CacheKeys.userToken, "") }
    }

    /** Picks up the token the login just stored (or removed). */
    private fun reloadToken() {
        val rejected = rejectedToken
        val stored = readStoredToken()
        storedToken = stored
        // A new token after a rejected one makes the session valid again.
        if (rejected != null && stored.isNotEmpty() && stored != rejected) {
            rejectedToken = null
            statusEvents.tryEmit(NetEvent("token_valid"))
        }
    }

    // ---- the token ----

    fun getToken(): String? = currentStored().ifEmpty { null }

    @get:JvmName("tokenValue")
    val token: String?
        get() = getToken()

    fun token(): String? = getToken()

    fun currentToken(): String? = getToken()

    val currentToken: String?
        get() = getToken()

    fun getAccessToken(): String? = getToken()

    fun accessToken(): String? = getToken()

    fun currentAccessToken(): String? = getToken()

    // ---- logged in: a token is held ----

    fun hasToken(): Boolean = currentStored().isNotEmpty()

    fun isLoggedIn(): Boolean = hasToken()

    @get:JvmName("loggedIn")
    val isLoggedIn: Boolean
        get() = hasToken()

    fun hasSession(): Boolean = hasToken()

    fun isLogin(): Boolean = hasToken()

    fun isAuthenticated(): Boolean = hasToken()

    fun isActive(): Boolean = hasToken()

    /** While a token is held, a 401 can be told apart by the token its request carried. */
    fun isInGracePeriod(): Boolean = hasToken()

    fun isLoginFlowActive(): Boolean = hasToken()

    fun isReauthenticating(): Boolean = hasToken()

    /** A token is held and the backend has not turned it down. */
    fun isAuthorized(): Boolean = hasToken() && !isTokenInvalid()

    fun isTokenInvalid(): Boolean {
        val rejected = rejectedToken ?: return false
        return rejected == currentStored()
    }

    // ---- PIN login under way ----

    fun beginAuth() {
        pinLoginRunning = true
    }

    fun endAuth() {
        pinLoginRunning = false
        reloadToken()
    }

    fun isPinLoginInProgress(): Boolean = pinLoginRunning

    @get:JvmName("pinLoginInProgress")
    val isPinLoginInProgress: Boolean
        get() = pinLoginRunning

    fun isPinLogin(): Boolean = pinLoginRunning

    fun isPinLogging(): Boolean = pinLoginRunning

    fun isPinLoggingIn(): Boolean = pinLoginRunning

    fun isPinLoginSuccess(): Boolean = pinLoginRunning

    fun isLogging(): Boolean = pinLoginRunning

    // ---- the login stored a new token (or removed it) ----

    fun markDeviceLogin() = reloadToken()

    fun updateDeviceToken() = reloadToken()

    fun clearDeviceToken() = reloadToken()

    fun resetAuth() = reloadToken()

    // ---- the backend turned the current token down (401) ----

    /** Sends "token_invalid" once per token, however many requests get the 401. */
    @Synchronized
    fun logout() {
        val current = currentStored()
        if (rejectedToken == current) return
        rejectedToken = current
        statusEvents.tryEmit(NetEvent("token_invalid"))
    }

    fun onUnauthorized() = logout()

    fun handleUnauthorized() = logout()

    fun unauthorized401() = logout()

    fun autoLogout() = logout()

    fun relogin() = logout()

    fun refreshToken() = logout()

    fun clearToken() = logout()

    fun clearSession() = logout()

    fun clearLogin() = logout()

    fun clearLoginState() = logout()

    fun clearAuth() = logout()
}
