/*
 * Keeps the logged-in account and password both in memory fields and in AppCache, and keeps
 * merchant id, merchant name, a grab-food token and a platform-service switch in AppCache only.
 * The blocking getters fill the memory fields from AppCache on first use, waiting at most 100 ms.
 * The cache setters update the field at once and write to storage on a background coroutine. The
 * suspend load, save and clear methods go straight to AppCache, so callers need a coroutine to use
 * them.
 */
package app.veltalia

import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.cache.AppCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 描述: veltaLia 用户信息工具
 */
class VeltaLiaUserUtil {
    companion object{
        //上次缓存的 userToken
        private var userToken: String? = null
        //上次缓存的 password
        private var password = ""

        //清除用户token
        suspend fun clearUserToken() {
            AppCache.removeString(Utils.getApp(), "grab_food_user_token")
        }

        //获取用户 token
        fun getUserToken(): String? {
            // A read happens only while the field is null; once the stored value (empty string
            // when absent) is loaded, later calls return it without touching storage.
            if (userToken == null) {
                runBlocking {
                    // runBlocking blocks the calling thread for at most 100 ms; if the limit
                    // passes first, the field stays null and null is returned.
                    withTimeoutOrNull(100){
                        if (userToken.isNullOrEmpty()) {
                            // Reads the account key, the same one cacheUserToken writes, not the
                            // grab_food_user_token key used by loadUserToken.
                            userToken = AppCache.getString(Utils.getApp(), "grab_food_user_account", "")
                        }
                    }
                }
            }
            return userToken
        }

        /** The logged-in account, null or blank when none (see [getUserToken]). */
        fun getToken(): String? = getUserToken()

        // The logged-in account (the phone number or user name it logged in with).
        fun getMobileNumber(): String? = getUserToken()

        /** Whether the account has to log in again. */
        fun grabAccountActive(): Boolean = veltalia.VeltaLiaAccountState.isTokenInvalid()

        //获取grabFood 用户 token
        suspend fun loadUserToken(): String {
            return AppCache.getString(Utils.getApp(), "grab_food_user_token", "")
        }

        //获取存储的merchantId
        suspend fun loadMerchantId(): String{
            return AppCache.getString(Utils.getApp(), "grab_food_merchant_id", "")
        }

        //获取存储的MerchantName
        suspend fun loadMerchantName(): String{
            return AppCache.getString(Utils.getApp(), "grab_food_merchant_name", "")
        }


        //获取密码
        fun getPassword(): String {
            runBlocking {
                withTimeoutOrNull(100){
                    // Unlike the account, an empty password counts as not loaded, so every call
                    // while it is empty repeats the bounded read.
                    if (password.isEmpty()) {
                        password = AppCache.getString(Utils.getApp(), "grab_food_user_password", "")
                    }
                } ?: ""
            }
            return password
        }

        //获取服务平台 开关状态
        suspend fun getPlatformServiceStatus(): Boolean {
            return AppCache.getBool(Utils.getApp(), "platform_service_status", false)
        }


        //保存用户 token
        suspend fun saveUserToken(veltaLiaToken: String?) {
            // A null token is saved as an empty string, which loadUserToken cannot tell apart from
            // nothing saved.
            AppCache.saveString(Utils.getApp(), "grab_food_user_token", veltaLiaToken ?: "")
        }

        //保存 MerchantId
        suspend fun saveMerchantId(veltaLiaMerchantId: String?) = withContext(Dispatchers.IO) {
            AppCache.saveString(Utils.getApp(), "grab_food_merchant_id", veltaLiaMerchantId ?: "")
        }

        //保存 MerchantName
        suspend fun saveMerchantName(veltaLiaMerchantId: String?) = withContext(Dispatchers.IO) {
            AppCache.saveString(Utils.getApp(), "grab_food_merchant_name", veltaLiaMerchantId ?: "")
        }

        //缓存用户信息
        fun cacheUserToken(value: String?) {
            userToken = value
            // The field changes first, so getters see the new value at once; the storage write
            // runs later on a new IO scope and is not awaited.
            CoroutineScope(Dispatchers.IO).launch {
                AppCache.saveString(Utils.getApp(), "grab_food_user_account", value ?: "")
            }
        }

        //缓存密码
        fun cachePassword(value: String) {
            password = value
            CoroutineScope(Dispatchers.IO).launch {
                AppCache.saveString(Utils.getApp(), "grab_food_user_password", password)
            }
        }


        // 保存服务平台 开关状态
        suspend fun savePlatformServiceStatus(status: Boolean) {
            // Read back by getPlatformServiceStatus, which returns false when nothing was saved.
            AppCache.saveBool(Utils.getApp(), "platform_service_status", status)
        }
    }
}
