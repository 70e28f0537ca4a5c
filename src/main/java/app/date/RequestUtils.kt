/*
 * Builds identifiers and formats or parses timestamps for requests. Midnight is computed in
 * DateFormatter.timeZoneId, while formatDate, formatTimestamp and both parsers read or write
 * strings in UTC. parseDate sends strings ending in "Z" to parseUtcDate and all others to an
 * offset pattern, and formatRelativeTime uses it to place a time in today's or tomorrow's window.
 * getXDeviceId shares one cached value under "x_device_id" through AppCache, blocking the calling
 * thread on each read or write.
 */
package app.date

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_delivery.R
import app.common.util.StringResUtils
import app.util.DateFormatter
import kotlinx.coroutines.runBlocking
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * 公共工具方法区
 */
object RequestUtils {

    /**
     * 生成唯一ID
     *
     * 组合规则：设备ID（去掉首字符，为空时用随机字符串）+ 时间戳ms
     */
    fun buildUniqueId(): String {
        val deviceId = DeviceUtils.getUniqueDeviceId().let {
            // Drops the first character of the device id, so "abc" gives "bc_<millis>"; an empty
            // id becomes 32 random hex characters instead.
            if (it.isNotEmpty()) it.substring(1, it.length)
            else UUID.randomUUID().toString().replace("-", "")
        }
        return "${deviceId}_${System.currentTimeMillis()}"
    }

    fun formatRelativeTime(timeWithTimeZone: String): String {
        // The get call after changing the zone makes the calendar recompute its fields in that
        // zone, so the zeroing below yields midnight there rather than in the default zone.
        val todayCalendar = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone(DateFormatter.timeZoneId)
            get(Calendar.YEAR)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val startTime = todayCalendar.timeInMillis

        // 解析目标时间
        val orderDate = parseDate(timeWithTimeZone)
        val orderTime = orderDate.time

        val todayFormat = DateFormatter.getFormat("MM-dd HH:mm", Locale.getDefault())
        val hour24Minute = DateFormatter.getFormat(" HH:mm", Locale.getDefault())

        val timeStr = when {
            // Windows are half-open: [S, S+86,400,000) is today and the next 86,400,000 ms is
            // tomorrow; with S as midnight, a time at S+90,000,000 falls in tomorrow and shows as
            // 01:00.
            orderTime in startTime..<(startTime + 24 * 60 * 60 * 1000) -> "${StringResUtils.getStringResource(R.string.today)}${hour24Minute.format(orderTime)}"
            orderTime in (startTime + 24 * 60 * 60 * 1000)..<(startTime + 24 * 60 * 60 * 1000 * 2) -> "${
                StringResUtils.getStringResource(
                    R.string.tomorrow
                )
            }${hour24Minute.format(orderTime)}"

            else -> todayFormat.format(orderTime)
        }
        return timeStr
    }

    fun formatTimestamp(timeMillis: Long): String {
        // The literal "000Z" follows the milliseconds, so 123 ms prints as ".123000Z".
        return formatDate(Date(timeMillis),"yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'")
    }


    /**
     * 按UTC格式化时间
     * @param date 日期对象，默认为当前时间
     * @param pattern 格式化模式，默认为ISO 8601格式
     *
     */
    fun formatDate(date: Date = Date(), pattern: String = "yyyy-MM-dd'T'HH:mm:ss'Z'"): String {
        val sdf = DateFormatter.getFormat(pattern).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return sdf.format(date)
    }


    fun startOfToday(): Long {
        val todayCalendar = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone(DateFormatter.timeZoneId)
            get(Calendar.YEAR)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return todayCalendar.timeInMillis
    }


    fun getXDeviceId(): String {
        // Unlocked read first, then a second read inside the lock, so concurrent first callers
        // store only one generated id. A new id is 32 random hex characters plus the device id
        // minus its first character, or 64 random hex characters when the device id is empty.
        val cachedId = runBlocking { AppCache.getString(Utils.getApp(), "x_device_id", "") }
        return cachedId.ifBlank {
            synchronized(this) {
                val storedId = runBlocking { AppCache.getString(Utils.getApp(), "x_device_id", "") }
                if (storedId.isBlank()) {
                    val uuid = DeviceUtils.getUniqueDeviceId()
                    val newDeviceId = if (uuid.isNotEmpty()) {
                        UUID.randomUUID().toString().replace("-", "") + uuid.substring(1, uuid.length)
                    } else {
                        (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "")
                    }
                    runBlocking { AppCache.saveString(Utils.getApp(), "x_device_id", newDeviceId) }
                    return newDeviceId
                }
                storedId
            }
        }

    }

    fun randomId(): String {
        return java.util.UUID.randomUUID().toString().replace("-", "")
    }

    // 当前时间往前推一天的时间戳ms
    fun yesterdayMillis(): Long {
        // Exactly 86,400,000 ms before now, not aligned to any midnight.
        return System.currentTimeMillis() - 24 * 60 * 60 * 1000
    }

    fun formatYesterday(): String {
        // Midnight of yesterday in DateFormatter's zone, printed in UTC.
        val yesterdayStart = startOfToday() - 24 * 60 * 60 * 1000
        return formatTimestamp(yesterdayStart)
    }

    fun parseDate(timeWithTimeZone: String): Date{

        // Parse errors in parseUtcDate are not caught here and reach the caller, while the branch
        // below falls back to the current time.
        if (timeWithTimeZone.endsWith("Z")) {
            return  parseUtcDate(timeWithTimeZone)
        }

        return try {
            // 解析ISO 8601格式（本地时间+时区偏移）
            val isoFormat = DateFormatter.getFormat("yyyy-MM-dd'T'HH:mm:ssX").apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            isoFormat.parse(timeWithTimeZone) ?: Date()
        } catch (e: Throwable) {
            e.printStackTrace()
            Date()
        }

    }

    fun parseUtcDate(timeWithTimeZone: String): Date{
        // 解析ISO 8601 UTC时间格式（带Z后缀）
        val isoFormat = DateFormatter.getFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        // A null parse result becomes the current time.
        return isoFormat.parse(timeWithTimeZone) ?: Date()
    }
}
