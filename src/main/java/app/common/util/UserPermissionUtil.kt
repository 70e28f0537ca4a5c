/*
 * Reads the cached "user" JSON into a UserInfo and reports whether a permission is missing from
 * that user's permission list. checkPermission is simply the negation of checkNoPermission. The
 * check calls and both setters all write the same currentUserInfo field.
 */
package app.common.util

import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys

object UserPermissionUtil {
    /**
     * When hasFeature is false the result is true no matter what the cache holds, so
     * checkPermission then returns false.
     */
    suspend fun checkNoPermission(permission: String,hasFeature:Boolean=true):Boolean{
        val key = "user"
        val json: String = CacheStore.getString(Utils.getApp(), key, "")
        var userInfo: UserInfo? = null
        // Parse the cached user; failures are reported only for tracked cache keys
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.reportEvent(
                    "Exception",
                    mapOf("func" to "getModel", "key" to key, "stackTrace" to LogUtils.getStackTraceString())
                )
            }
        } else {
            try {
                userInfo = GsonUtils.fromJson(json, UserInfo::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.reportEvent(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.getStackTraceString()
                        )
                    )
                }
            }
        }
        // This is assigned before the hasFeature branch, so every call refreshes currentUserInfo.
        // It becomes null when the cache is empty or parsing fails.
        currentUserInfo=userInfo
        if (hasFeature) {
            // Without a user or permission list the result is true
            return userInfo?.user?.permissions?.contains(permission) != true

        }
        return true
    }
    suspend fun checkPermission(permission: String,hasFeature:Boolean=true):Boolean{
        // For example, with permissions ["a"], checkPermission("a") gets false from
        // checkNoPermission and returns true; with hasFeature false it returns false.
        return !checkNoPermission(permission,hasFeature)
    }
    /**
     * A shared mutable field, overwritten by each check call and by both setters below.
     */
    var currentUserInfo:UserInfo?=null
    fun clearCurrentUser(){
        currentUserInfo=null
    }
    fun setCurrentUser(item: UserInfo?){
        currentUserInfo=item
    }
}
