package login

import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.net.AuthManager

/**
 * The login session as the rest of the app sees it (app.login.LoginServiceImpl).
 */
interface LoginService {

    /** Whether a user is signed in on this device. */
    suspend fun isLogin(): Boolean

    /** Logs this device in for [shopId] and returns its token and user id. */
    suspend fun getDeviceUserInfo(shopId: String, deviceType: String): DeviceUserInfo

    /**
     * Ends the session. [isSwitchPin] keeps the shop's cached data (a PIN switch of staff);
     * [isReloadConfig] keeps the remembered password.
     */
    suspend fun logout(isSwitchPin: Boolean = false, isReloadConfig: Boolean = false)

    /** The signed-in user as stored on this device, or null. */
    suspend fun getUserInfoFromLocal(reLogin: Boolean = false): UserInfo?

    // The same members under the names other callers use.

    suspend fun isLoggedIn(): Boolean = isLogin()

    suspend fun getUserInfo(): UserInfo? = getUserInfoFromLocal()

    suspend fun fetchUserInfo(): UserInfo? = getUserInfoFromLocal()

    suspend fun deviceLogin(shopId: String, deviceType: String): DeviceUserInfo? = getDeviceUserInfo(shopId, deviceType)

    suspend fun clearSession(isSwitchPin: Boolean = false) = logout(isSwitchPin)

    /** Whether the session still holds: a user is signed in and the backend has not turned its token down. */
    suspend fun reloadCheckAwait(): Boolean = isLogin() && !AuthManager.isTokenInvalid()
}
