/*
 * Holds one login's state (the user model with its token, cookie strings, account, password, store
 * id and merchant id) in companion fields that act as an in-memory cache over AppCache preference
 * keys. Each save sets the field first and then persists it, some by suspending on the IO
 * dispatcher and some by launching an IO coroutine that is never awaited, so an immediate read
 * sees the field. Getters return the field once it is loaded; otherwise they read AppCache,
 * several of them inside runBlocking, which blocks the calling thread. clear2 drops the cookies
 * and blanks only the token, keeping the rest of the stored user.
 */
package net.garvevia

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeUserModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ShopeeUserUtil {
    companion object {
        /**
         * A null account means it has not been loaded yet. Once an empty string is loaded from the
         * cache, getAccount stops rereading.
         */
        private var account: String? = null
        /**
         * An empty password means not loaded, so getPassword rereads the cache on every call while
         * it stays empty.
         */
        private var password: String = ""
        /**
         * Each entry is a whole cookie string such as "name=value; attrs". An empty list makes
         * getShopeeCookies reload from the cache.
         */
        private var cookies: MutableList<String> = mutableListOf()
        private var user: ShopeeUserModel? = null
        /**
         * -1 marks an id as not loaded, and the getters reread the cache while an id is -1.
         */
        private var merchantId: Int = -1
        private var storeId: Int = -1

        fun getUser(): ShopeeUserModel? {
            return user
        }

        fun setUser(user: ShopeeUserModel?) {
            Companion.user = user
        }

        /**
         * 设置merchantId
         */
        fun setMerchantId(merchantId: Int) {
            Companion.merchantId = merchantId
        }

        /**
         * 设置storeId
         */
        fun setStoreId(storeId: Int) {
            Companion.storeId = storeId
        }

        /**
         * 保存用户信息
         */
        suspend fun saveUserInfo(user: ShopeeUserModel?) {
            // The field is set before the write, so getUser and readUserInfo return the new user
            // even before the IO write finishes.
            setUser(user)
            val data = GsonUtils.toJson(user)
            withContext(Dispatchers.IO) {
                AppCache.saveString(Utils.getApp(), "preference_key_shopee_user_info", data)
            }
        }

        /**
         * 读取用户信息
         */
        fun readUserInfo(): ShopeeUserModel? {
            return runBlocking {
                // The cached object wins, so the preference is read only while the field is null.
                if (getUser() != null) return@runBlocking getUser()
                val data = AppCache.getString(Utils.getApp(), "preference_key_shopee_user_info", "")
                // An empty string means nothing was stored, so the user stays null and null is
                // returned.
                if (data.isNotEmpty()) {
                    setUser(GsonUtils.fromJson(data, ShopeeUserModel::class.java))
                }
                getUser()
            }
        }

        /**
         * 清除用户信息
         */
        suspend fun clear2() {
            AppCache.saveString(Utils.getApp(), "preference_key_shopee_cookies", "")
            cookies.clear()
            // If the field is null this reloads the stored user, so the blank token is applied to
            // the persisted user and written back. Account, password and ids are left as they are.
            setUser(readUserInfo())
            getUser()?.token = ""
            saveUserInfo(getUser())
        }

        /**
         * 获取token
         */
        fun getToken(): String {
            // Goes through readUserInfo, so the first call may block on the cache read. It returns
            // "" when there is no user.
            return readUserInfo()?.token ?: ""
        }

        /**
         * 获取userId
         */
        fun getUserId(): String {
            return readUserInfo()?.userid ?: ""
        }

        /**
         * 保存cookies
         */
        fun saveCookies(cookies: List<String>?) {
            if (cookies != null) {
                // Merges by cookie name. For example, with the list ["a=1; Path=/", "b=2"] and
                // incoming ["a=3"], the name is "a", the old a is removed, and the result is
                // ["b=2", "a=3"]. A null argument skips the merge but still persists the current
                // list.
                val names = cookies.map { it.substringBefore("=") }
                this.cookies.removeAll { it.substringBefore("=") in names }
                this.cookies.addAll(cookies)
            }
            // The list is copied before the launch, so the coroutine writes this snapshot rather
            // than later changes.
            val cookiesStr = GsonUtils.toJson(ShopeeUserUtil.cookies.toList())
            CoroutineScope(Dispatchers.IO).launch {
                AppCache.saveString(Utils.getApp(), "preference_key_shopee_cookies", cookiesStr)
            }
        }

        /**
         * 获取cookie
         */
        fun getShopeeCookies(): MutableList<String> {
            // Returns the live list, so a caller that changes it changes the cache.
            if (cookies.isEmpty()) {
                runBlocking {
                    // The whole load is capped at 100 ms. On timeout the list stays empty and the
                    // next call tries again.
                    withTimeoutOrNull(100) {
                        val cookiesString =
                            AppCache.getString(Utils.getApp(), "preference_key_shopee_cookies", "")
                        val listStringType =
                            TypeToken.getParameterized(MutableList::class.java, String::class.java)
                                .type

                        if (cookiesString.isNotEmpty()) {
                            // A parse failure is swallowed and the list stays empty.
                            kotlin.runCatching {
                                cookies = GsonUtils.fromJson(
                                    cookiesString,
                                    listStringType
                                )
                            }
                        }
                    }
                }
            }
            return cookies
        }

        /**
         * 获取cookie 的 value
         */
        fun getCookieValue(key: String): String? {
            for (s in getShopeeCookies()) {
                if (s.startsWith(key)) {
                    // Takes the text after "key=" up to the first ';', so "sid=abc; Path=/" gives
                    // "abc". The first entry in list order that starts with key is used.
                    return s.split(";")[0].substring(key.length + 1)
                }
            }
            return null
        }

        /**
         * 保存账号
         */
        fun saveAccount(account: String?) {
            Companion.account = account

            // A null account is persisted as "".
            CoroutineScope(Dispatchers.IO).launch {
                AppCache.saveString(
                    Utils.getApp(),
                    "preference_key_shopee_cache_account",
                    ShopeeUserUtil.account ?: ""
                )
            }
        }

        /**
         * 保存密码
         */
        fun savePassword(value: String) {
            password = value
            CoroutineScope(Dispatchers.IO).launch {
                AppCache.saveString(
                    Utils.getApp(),
                    "preference_key_shopee_cache_password",
                    password
                )
            }
        }

        /**
         * 获取账号
         */
        fun getAccount(): String? {
            if (account === null) {
                runBlocking {
                    withTimeoutOrNull(100) {
                        if (account.isNullOrEmpty()) {
                            account = AppCache.getString(
                                Utils.getApp(),
                                "preference_key_shopee_cache_account",
                                ""
                            )
                        }
                    }
                }
            }
            return account
        }

        /**
         * 获取密码
         */
        fun getPassword(): String {
            runBlocking {
                // Reads at most once per call while the password is empty, bounded by 100 ms. The
                // method returns the field, which is "" if nothing was read.
                val out = withTimeoutOrNull(100) {
                    if (password.isNullOrEmpty()) {
                        password = AppCache.getString(
                            Utils.getApp(),
                            "preference_key_shopee_cache_password",
                            ""
                        )
                    }
                } ?: ""
                out
            }
            return password
        }

        suspend fun saveStoreId(storeId: Int) {
            setStoreId(storeId)
            withContext(Dispatchers.IO) {
                AppCache.saveInt(Utils.getApp(), "preference_key_shopee_store_id", storeId)
            }
        }

        fun getStoreId(): Int {
            runBlocking {
                // Unlike getAccount, this read has no timeout, so the caller blocks until it
                // returns.
                if (storeId == -1) {
                    storeId =
                        AppCache.getInt(Utils.getApp(), "preference_key_shopee_store_id", -1)
                }
            }
            return storeId
        }

        suspend fun saveMerchantId(merchantId: Int) {
            setMerchantId(merchantId)
            withContext(Dispatchers.IO) {
                AppCache.saveInt(Utils.getApp(), "preference_key_shopee_merchant_id", merchantId)
            }
        }

        /**
         * There is no in-memory copy, and this reads on the caller's context, whereas
         * saveMerchantName switches to IO.
         */
        suspend fun getMerchantName(): String {
            return AppCache.getString(Utils.getApp(), "preference_key_shopee_merchant_name", "")
        }

        suspend fun saveMerchantName(name: String?) {
            withContext(Dispatchers.IO) {
                AppCache.saveString(Utils.getApp(), "preference_key_shopee_merchant_name", name ?: "")
            }
        }

        // The same reads under the names the token check and the order list use.
        fun getCredential(): String = getToken()
        /**
         * Stored strings are joined whole, attributes included. For example, ["a=1; Path=/",
         * "b=2"] gives "a=1; Path=/; b=2".
         */
        fun getShopeeCookie(): String = getShopeeCookies().joinToString("; ")
        /**
         * The result of the blocking read is written back even when it is -1, so a missing id is
         * reread on every call.
         */
        fun getMerchantId(): Int = merchantId.takeIf { it != -1 } ?: runBlocking {
            AppCache.getInt(Utils.getApp(), "preference_key_shopee_merchant_id", -1)
        }.also { merchantId = it }

        /** Logged in with an account but its user (token) could not be read back. */
        fun getInitShopeeIsSuccess(): Boolean = !getAccount().isNullOrBlank() && getToken().isEmpty()

        /**
         * Same effect as logout; both delegate to clear2.
         */
        suspend fun clear() = clear2()

        /** The stored login as one object: [logout] forgets it. */
        val store: Companion
            get() = this

        suspend fun logout() = clear2()

        suspend fun getPlatformStatus(): Boolean {
            // Each call reads AppCache because there is no cached field. The default is false.
            return AppCache.getBool(Utils.getApp(), "preference_key_platform_status_shopee", false)
        }

        suspend fun savePlatformStatus(status: Boolean) {
            // Saves on the caller's context without switching to the IO dispatcher.
            AppCache.saveBool(Utils.getApp(), "preference_key_platform_status_shopee", status)
        }
    }
}
