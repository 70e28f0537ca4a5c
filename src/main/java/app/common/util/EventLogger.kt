/*
 * Reports a user action as an event log entry. The entry is tagged with the user and shop from the
 * cached user profile and with the flavor's country code. The cached JSON is read and parsed
 * first. A missing or unparsable profile is logged as an exception event, and the entry is still
 * sent with empty user and shop ids.
 */
package app.common.util

import app.eventlog.EventLogEntry
import app.eventlog.EventLogSender
import app.log.LogUtils
import app.util.FlavorUtil
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys

/**
 * 用户行为日志上报
 */
class EventLogger {

    companion object {
        suspend fun sendEventLog(action: String, data: Any?) {
            // 读取缓存中的用户信息
            val key = "user"
            val json = CacheStore.getString(Utils.getApp(), key, "")
            var userInfo: UserInfo? = null
            if (StringUtils.isEmpty(json)) {
                // An empty value only counts as an error when the key is known to the cache, so a
                // profile that was never stored stays silent.
                if (getCacheKeys().contains(key)) {
                    LogUtils.logEvent(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "stackTrace" to LogUtils.getStackTrace()
                        )
                    )
                }
            } else {
                try {
                    userInfo = GsonUtils.fromJson(json, UserInfo::class.java)
                } catch (e: Exception) {
                    // Parse failures are not rethrown; userInfo stays null and the ids fall back
                    // to empty.
                    if (getCacheKeys().contains(key)) {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "func" to "getModel",
                                "key" to key,
                                "errName" to e.javaClass.simpleName,
                                "errMsg" to e.message,
                                "stackTrace" to LogUtils.getStackTrace()
                            )
                        )
                    }
                }
            }
            // Either id becomes an empty string if the profile or its user is null.
            val userId = userInfo?.user?.userId ?: ""
            val shopId = userInfo?.user?.shopId ?: ""

            val countryCode = FlavorUtil.resolveCountryCode()
            val entry = EventLogEntry(
                action = action,
                userId = userId,
                shopId = shopId,
                countryCode = countryCode,
                data = data
            )
            EventLogSender.send(entry, 2, "event")
        }
    }
}
