/*
 * Keeps the signed-in user's session in the local cache and reads it back, together with a
 * remembered login account and a password that expires after 30 days. saveUser writes the token,
 * id, country and a JSON copy under separate keys. It also publishes the user to
 * ShopSettingsStore, updates or clears the device token, and tags Crashlytics and LogUtils with
 * the user's ids. getUserInfoFromLocal parses the JSON copy back, and with reLogin it starts a
 * token refresh when nothing usable is stored. saveLastLoginPassword and
 * extendLastLoginPasswordExpiration write the expiry time that getLastLoginPassword checks, and an
 * expired password is deleted along with its expiry.
 */
package com.fensaren.data.user.repository

import android.content.Context
import api.UserApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.StringUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_data.R
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.cacheKeys
import com.fensaren.project_common.net.AuthManager
import kotlinx.coroutines.delay
import app.log.LogUtils
import app.shift.ShopSettingsStore
import java.util.Calendar

class UserRepository(private val context: Context, internal val userApi: UserApi) {
    suspend fun saveUser(userInfo: UserInfo, isDeviceToken: Boolean = false) {
        // The in-memory user is published before any cache write, so it is set even if a later
        // step throws.
        ShopSettingsStore.currentUser.value = userInfo.user

        CacheStore.setString(context, "user_token", userInfo.token)
        CacheStore.setString(context, "user_id", userInfo.user.userId)
        // A null country is stored as an empty string, so "user_country" never holds null.
        CacheStore.setString(context, "user_country", if (userInfo.user.country != null) userInfo.user.country!! else "")
        try {
            val json = GsonUtils.toJson(userInfo)
            CacheStore.setString(context, "user", json)
        } catch (e: Exception) {
            // If serialization fails, the previous "user" entry is left as it was while the token
            // and id above are already new. The failure is logged only when "user" is listed in
            // cacheKeys.
            if (cacheKeys.contains("user")) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to "user",
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack(),
                    )
                )
            }
        }

        // With isDeviceToken true the device token is updated, and otherwise it is cleared, so
        // each save changes the device token one way or the other.
        if (isDeviceToken) {
            AuthManager.updateDeviceToken()
        } else {
            AuthManager.clearDeviceToken()
        }

        // The Crashlytics user id is the shop id, and the user id goes into a custom key.
        FirebaseCrashlytics.getInstance().setUserId(userInfo.user.shopId)
        FirebaseCrashlytics.getInstance().setCustomKey("user_id", userInfo.user.userId)
        FirebaseCrashlytics.getInstance().setCustomKey("user_name", userInfo.user.username ?: "")

        LogUtils.userId = userInfo.user.userId
    }

    suspend fun getUserInfoFromLocal(reLogin: Boolean = false): UserInfo? {
        val json = CacheStore.getString(context, "user", "")
        // The empty default means a missing key and a stored empty string both end up here as
        // null.
        val userInfo: UserInfo? = if (StringUtils.isEmpty(json)) {
            if (cacheKeys.contains("user")) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to "user",
                        "stackTrace" to LogUtils.buildCallStack(),
                    )
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(json, UserInfo::class.java)
            } catch (e: Exception) {
                if (cacheKeys.contains("user")) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to "user",
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack(),
                        )
                    )
                }
                null
            }
        }
        // Both the empty and the unparseable case reach this point, and this log is written
        // whether or not "user" is in cacheKeys.
        if (userInfo == null) {
            LogUtils.writeLog(
                "Exception",
                mapOf(
                    "func" to "UserRepository.getUserInfoFromLocal",
                    "msg" to "local userInfo is null! reLogin = $reLogin",
                    "stackTrace" to LogUtils.buildCallStack(),
                ), noConsole = true
            )

            // Even after the 2000 ms wait and refreshToken, the method still returns null, so the
            // caller does not receive a refreshed user.
            if (reLogin) {
                delay(2000L)
                AuthManager.refreshToken()
            }
        }
        return userInfo
    }

    /** The same as getUserInfoFromLocal(), under the name other callers use. */
    suspend fun getUserInfo(): UserInfo? = getUserInfoFromLocal()

    suspend fun saveLastLoginAccount(account: String) {
        CacheStore.setString(context, "last_login_account", account)
    }

    suspend fun getLastLoginAccount(): String {
        return CacheStore.getString(context, "last_login_account", "")
    }

    suspend fun saveLastLoginPassword(password: String) {
        CacheStore.setString(context, "last_login_password", password)
        // Every save restarts the 30-day window.
        extendLastLoginPasswordExpiration()
    }

    suspend fun extendLastLoginPasswordExpiration() {
        // The saved password expires 30 days from now
        val expirationDate = Calendar.getInstance()
        // Calendar carries the addition over the year end, so 15 December plus 30 days gives 14
        // January.
        expirationDate.add(Calendar.DAY_OF_YEAR, 30)
        val expiration = expirationDate.timeInMillis

        CacheStore.putLong(context, "last_login_password_expiration", expiration)
    }

    suspend fun getLastLoginPassword(): String {
        // With no stored expiry the default 0 is always earlier than now, so the password is
        // treated as expired, removed and returned as "".
        var expiration = CacheStore.getLong(context, "last_login_password_expiration", 0L)
        var current = Calendar.getInstance().timeInMillis
        var password = CacheStore.getString(context, "last_login_password", "")
        // The check is inclusive, so a password is still returned at the exact expiry millisecond.
        if (current <= expiration) {
            return password
        } else {
            // The logout toast appears only when a password was actually stored, and an expired
            // empty entry is cleared silently.
            if (password.isNotEmpty()) {
                ToastUtils.showShort(R.string.long_time_auto_logout)
            }
            removeLastLoginPassword()
            return ""
        }
    }

    suspend fun removeLastLoginPassword() {
        CacheStore.remove(context, "last_login_password")
        CacheStore.remove(context, "last_login_password_expiration")
    }

    /**
     * This reads the separate "user_id" key written by saveUser, not the JSON copy.
     */
    suspend fun getUserId(): String {
        return CacheStore.getString(context, "user_id", "")
    }
}
