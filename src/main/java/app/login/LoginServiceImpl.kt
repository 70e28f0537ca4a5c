/*
 * Implements LoginService by joining LoginRepository calls with LoginUtils helpers that work on
 * local state through the Context. Login status and the cached user are read locally. Logout calls
 * the repository first, then runs local LoginUtils cleanup, and clears the shop caches unless a
 * PIN switch is under way.
 */
package app.login

import android.content.Context
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.net.AuthManager
import app.datacache.DataCacheUtil
import app.delivery.navigation.DeliveryDataSource
import kotlinx.coroutines.delay
import app.log.LogUtils
import app.login.util.LoginUtils
import app.shift.ShopSettingsStore
import app.common.util.ShopUtil
import login.LoginService

class LoginServiceImpl(
    private val context: Context,
    private val repository: LoginRepository,
    private val deliveryService: DeliveryDataSource
) : LoginService {

    override suspend fun isLogin(): Boolean {
        // A non-empty user id means logged in; an empty string counts as logged out.
        return LoginUtils.getUserId3(context).isNotEmpty()
    }

    override suspend fun getDeviceUserInfo(shopId: String, deviceType: String): DeviceUserInfo {
        return repository.getDeviceUserInfo(shopId, deviceType)
    }

    /**
     * @param isSwitchPin 为 true 时保留本地缓存，否则清除缓存数据
     */
    override suspend fun logout(isSwitchPin: Boolean, isReloadConfig: Boolean) {
        // The repository logout runs first, so if it throws, the local session cleanup and the
        // cache clearing below never run.
        repository.logout()
        LoginUtils.logout(context, deliveryService, isSwitchPin, isReloadConfig)
        if (!isSwitchPin) {
            DataCacheUtil.clearCache()
            ShopUtil.clearCache()
            ShopSettingsStore.instance.reset()
        }
    }

    override suspend fun getUserInfoFromLocal(reLogin: Boolean): UserInfo? {
        val localUserInfo = LoginUtils.getUserInfoFromLocal(context)
        if (localUserInfo != null) {
            return localUserInfo
        } else {
            // local userInfo is null,记录日志
            LogUtils.log(
                eventType = "Exception",
                eventAction = mapOf(
                    "func" to "LoginServiceImpl.getUserInfoFromLocal",
                    "msg" to "local userInfo is null!",
                    "stackTrace" to LogUtils.buildCallStack()
                ),
                includeDeviceInfo = true
            )
            // When reLogin is set, it waits two seconds after logging before clearing the auth
            // session. In every case the function still returns null here.
            if (reLogin) {
                delay(2000)
                AuthManager.clearSession()
            }
        }
        return localUserInfo
    }
}
