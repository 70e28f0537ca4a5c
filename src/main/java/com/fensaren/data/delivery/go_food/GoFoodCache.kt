package com.fensaren.data.delivery.go_food

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.go_food.model.UserConfigModel

/**
 * The GoFood login kept on this device: the OAuth tokens, the merchant's restaurant (uuid and
 * outlet from the user config), the logged-in phone number, the manual-acceptance setting and
 * whether the platform's service was last reported abnormal. Read and written synchronously, so
 * callers without a coroutine (default values, interceptors) can use it too.
 */
object GoFoodCache {
    private const val PREFS = "go_food_cache"
    private const val KEY_ACCESS_TOKEN = "access_token"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_UUID = "uuid"
    private const val KEY_USER_CONFIG = "user_config"
    private const val KEY_MANUAL_ACCEPTANCE = "manual_acceptance"
    private const val KEY_ACCOUNT = "account"
    private const val KEY_SERVICE_ABNORMAL = "service_abnormal"

    private val prefs: SharedPreferences
        get() = Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun getString(key: String): String = prefs.getString(key, "") ?: ""

    private fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value ?: "").apply()
    }

    /** The access token, "" when not logged in. */
    fun getToken(): String = getString(KEY_ACCESS_TOKEN)

    fun acceptAccessToken(token: String?) = putString(KEY_ACCESS_TOKEN, token)

    fun getRefreshToken(): String = getString(KEY_REFRESH_TOKEN)

    fun saveRefreshToken(token: String?) = putString(KEY_REFRESH_TOKEN, token)

    /** The merchant's restaurant uuid (from the merchant config). */
    fun getUuid(): String = getString(KEY_UUID)

    fun setUuid(uuid: String) = putString(KEY_UUID, uuid)

    fun saveUserConfig(config: UserConfigModel?) =
        putString(KEY_USER_CONFIG, config?.let { GsonUtils.toJson(it) })

    /** The logged-in user's outlet, null before a login. */
    fun getMerchant(): UserConfigModel? = getString(KEY_USER_CONFIG).takeIf { it.isNotEmpty() }?.let {
        runCatching { GsonUtils.fromJson(it, UserConfigModel::class.java) }.getOrNull()
    }

    /** The merchant id, "" before a login. */
    fun getMerchantId(): String = getMerchant()?.merchant_id ?: ""

    /** The outlet (restaurant) the orders and store status are queried for, "" before a login. */
    fun getStoreId(): String = getMerchant()?.outlet_id ?: ""

    fun setManualAcceptance(manual: Boolean) = prefs.edit().putBoolean(KEY_MANUAL_ACCEPTANCE, manual).apply()

    fun isManualAcceptance(): Boolean = prefs.getBoolean(KEY_MANUAL_ACCEPTANCE, false)

    /** The phone number the account logged in with. */
    fun getAccount(): String = getString(KEY_ACCOUNT)

    fun saveAccount(phoneNumber: String) = putString(KEY_ACCOUNT, phoneNumber)

    /** Whether the platform's service was last reported abnormal. */
    fun getServiceStatus(): Boolean = prefs.getBoolean(KEY_SERVICE_ABNORMAL, false)

    fun saveServiceAbnormal(abnormal: Boolean) = prefs.edit().putBoolean(KEY_SERVICE_ABNORMAL, abnormal).apply()

    fun updateServiceStatus(abnormal: Boolean) = saveServiceAbnormal(abnormal)

    // The same reads and writes under the names the callers use.
    val authSessionStore: GoFoodCache
        get() = this

    fun clearSession() = clearAll()
    fun getSessionToken(): String = getToken()
    fun getGofoodToken(): String = getToken()
    fun currentUuid(): String = getUuid()
    fun loadMerchant(): UserConfigModel? = getMerchant()
    fun loadMerchantId(): String = getMerchantId()
    fun getMerchantGuid(): String = getMerchantId()

    /** Logged in on this device but the platform has not confirmed the account (no outlet stored). */
    fun hasEmptyGoAccountState(): Boolean = getToken().isNotEmpty() && getMerchant() == null

    /** Drops the OTP flow's token (a new code must be requested). */
    fun requestCode(otpToken: String?) = acceptAccessToken(otpToken)

    /** Forgets the account the given phone number logged in with ("" for the current one). */
    fun removeAccount(phoneNumber: String) {
        if (phoneNumber.isEmpty() || phoneNumber == getAccount()) saveAccount("")
    }

    /** Forgets the login: tokens, restaurant, outlet and manual-acceptance setting. */
    fun clearAll() {
        prefs.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_UUID)
            .remove(KEY_USER_CONFIG)
            .remove(KEY_MANUAL_ACCEPTANCE)
            .apply()
    }
}

/** The GoFood login store under the name the main and home screens use. */
typealias GoFoodRepository2 = GoFoodCache

/** The GoFood login store under the name the token check uses. */
typealias GoFoodAuthStore = GoFoodCache
