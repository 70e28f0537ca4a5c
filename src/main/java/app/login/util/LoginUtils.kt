/*
 * Keeps the signed-in user's session in CacheStore and tears it down again. saveUser writes the
 * token, the id and the JSON form of UserInfo under "user_token", "user_id" and "user", and sets
 * AuthManager's device-login state; getUserInfoFromLocal reads "user" back. clearUserInfo reads
 * that same entry first, to keep its shop id, then removes the session keys, with two flags
 * deciding how much more is dropped. logout, logoutUser and saveUserInfo only forward to these
 * methods, and showLoginError maps error codes to toasts.
 */
package app.login.util

import android.content.Context
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil
import app.delivery.navigation.DeliveryDataSource
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_login.R
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.cacheKeys
import com.fensaren.project_common.net.AuthManager

object LoginUtils {


    /**
     * Removes the user, id and token entries and the device token in every case. With isSwitchPin
     * false it also removes "shop", and it removes the saved login password and its expiration
     * unless isReloadConfig is true. It ends by reloading delivery platforms and clearing the
     * current user in UserPermissionUtil.
     */
    suspend fun clearUserInfo(
        context: Context,
        deliveryService: DeliveryDataSource,
        isSwitchPin: Boolean,
        isReloadConfig: Boolean = false
    ){

        // The call stack is logged so the caller that ended the session can be traced.
        LogUtils.log("clearUserInfo", mapOf(
            "func" to "clearUserInfo",
            "callStack" to LogUtils.buildCallStack()
        ), force = true)

        // Remember the shop of the user being cleared
        val oldUserInfo = getUserInfoFromLocal(context)
        // This read must come before "user" is removed below; a missing user or shop id writes an
        // empty string over any earlier "shop_id".
        val oldShopId = oldUserInfo?.user?.shopId ?: ""
        CacheStore.setString(context,"shop_id",oldShopId)

        CacheStore.remove(context, "user")
        CacheStore.remove(context, "user_id")
        CacheStore.remove(context, "user_token")
        AuthManager.clearDeviceToken()
        // For example, a PIN switch (true) keeps the shop and the saved password, while a full
        // logout with isReloadConfig false removes all three entries.
        if (!isSwitchPin) {
            CacheStore.remove(context, "shop")
            if(!isReloadConfig){
                CacheStore.remove(context, "last_login_password")
                CacheStore.remove(context, "last_login_password_expiration")
            }
        }
        deliveryService.loadPlatforms()
        UserPermissionUtil.clearCurrentUser()
    }

    /** clearUserInfo under the names the session code uses. */
    suspend fun logout(
        context: Context,
        deliveryService: DeliveryDataSource,
        isSwitchPin: Boolean,
        isReloadConfig: Boolean = false
    ) = clearUserInfo(context, deliveryService, isSwitchPin, isReloadConfig)

    /**
     * Always passes isReloadConfig as false, so a non-PIN logout through this path also drops the
     * saved password.
     */
    suspend fun logoutUser(context: Context, deliveryService: DeliveryDataSource, isSwitchPin: Boolean) =
        clearUserInfo(context, deliveryService, isSwitchPin)

    /** saveUser under the name the main screen uses. */
    suspend fun saveUserInfo(context: Context, userInfo: UserInfo, isDeviceToken: Boolean = false) =
        saveUser(context, userInfo, isDeviceToken)

    /**
     * Returns the id that saveUser stored, or an empty string when none is stored.
     */
    suspend fun getUserId3(context: Context): String{
        return CacheStore.getString(context, "user_id", "")
    }

    /**
     * Returns null both when nothing is stored and when the JSON fails to parse; the "getModel"
     * entry is logged only when the key is listed in cacheKeys.
     */
    suspend fun getUserInfoFromLocal(context: Context) : UserInfo?{
        val key = "user"
        val json = CacheStore.getString(context, key, "")
        if (StringUtils.isEmpty(json)) {
            if (cacheKeys.contains(key)) {
                LogUtils.log("Exception", mapOf(
                    "func" to "getModel",
                    "key" to key,
                    "stackTrace" to LogUtils.buildCallStack()
                ))
            }
            return null
        }
        return try {
            GsonUtils.fromJson(json, UserInfo::class.java)
        } catch (e: Exception) {
            if (cacheKeys.contains(key)) {
                LogUtils.log("Exception", mapOf(
                    "func" to "getModel",
                    "key" to key,
                    "errName" to e.javaClass.simpleName,
                    "errMsg" to e.message,
                    "stackTrace" to LogUtils.buildCallStack()
                ))
            }
            null
        }
    }

    /**
     * The token and id are written outside the try, so they are kept even if serialising fails, in
     * which case the earlier "user" JSON is left as it was.
     */
    suspend fun saveUser(context: Context, userInfo: UserInfo, isDeviceToken: Boolean = false) {
        CacheStore.setString(context, "user_token", userInfo.token)
        CacheStore.setString(context, "user_id", userInfo.user.userId)
        val key = "user"
        try {
            CacheStore.setString(context, key, GsonUtils.toJson(userInfo))
        } catch (e: Exception) {
            if (cacheKeys.contains(key)) {
                LogUtils.log("Exception", mapOf(
                    "func" to "saveModel",
                    "key" to key,
                    "errName" to e.javaClass.simpleName,
                    "errMsg" to e.message,
                    "stackTrace" to LogUtils.buildCallStack()
                ))
            }
        }
        // A false flag clears any device token left from an earlier login.
        if (isDeviceToken){
            AuthManager.markDeviceLogin()
        }else {
            AuthManager.clearDeviceToken()
        }
        // Tags later log entries with this user's id.
        LogUtils.userId = userInfo.user.userId
    }

    /**
     * Any unlisted code, including an empty string, falls through to the generic error toast.
     */
    fun showLoginError(errorType: String) {
        when (errorType) {
            "account_not_exist" -> {
                ToastHelper
                    .showErrorRes(R.string.login_error_account_not_exist_tips)
            }

            "account_unavailable" -> {
                ToastHelper
                    .showErrorRes(R.string.login_account_unavailable)
            }

            "incorrect_account" -> {
                ToastHelper
                    .showErrorRes(R.string.login_incorrect_account_password)
            }

            "store_no_pos" -> {
                ToastHelper
                    .showErrorRes(R.string.login_store_no_pos)
            }

            "operation_too_frequent" -> {
                ToastHelper
                    .showErrorRes(R.string.login_operation_too_frequent)
            }

            "event_login_pin_auto_logout" -> {
                ToastHelper
                    .showErrorRes(R.string.pin_login_auto_logout)
            }

            "event_login_pin_will_logout1" -> {
                ToastHelper
                    .showErrorRes(R.string.pin_login_will_logout1)
            }

            "event_login_pin_will_logout2" -> {
                ToastHelper
                    .showErrorRes(R.string.pin_login_will_logout2)
            }

            "event_login_pin_code_invalid" -> {
                ToastHelper.showErrorRes(R.string.pin_code_invalid)
            }

            "user_no_permission" -> {
                ToastHelper
                    .showErrorRes(R.string.user_no_permission)
            }

            else -> {
                ToastHelper.showError()
            }
        }
    }
}
