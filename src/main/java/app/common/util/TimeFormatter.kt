package app.common.util

import android.text.format.DateUtils
import app.util.DateFormatter
import com.fensaren.module_common.R
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object TimeFormatter {

    /**
     * 根据 endTime（毫秒）来决定格式：
     *  - 如果 endTime 是“今天”，返回 "今天 HH:mm"；
     *  - 如果 endTime 是“明天”，返回 "明天 HH:mm"；
     *  - 否则返回 "MM-dd HH:mm"。
     */
    fun formatEndTime(endTime: Long): String {
        // 今天 0 点的时间戳，注意用 DateFormatter.timeZoneId
        val todayStart = startOfToday()

        // 日历格式：月-日 时:分
        val sdfDateTime = DateFormatter.getFormat("MM-dd HH:mm", Locale.getDefault())
        // 时间带 “今天/明天” 前缀
        val sdfTimeOnly = DateFormatter.getFormat(" HH:mm", Locale.getDefault())

        // Both ranges are half-open. Exactly todayStart plus one day counts as tomorrow. Anything
        // before midnight today, or from two days on, uses the month-day format.
        return when {
            // endTime 在 “今天 0 点 <= endTime < 明天 0 点” 之间，就输出 “今天 HH:mm”
            endTime >= todayStart && endTime < todayStart + DateUtils.DAY_IN_MILLIS -> {
                "${StringHelper.getStringResource(R.string.common_today)} ${sdfTimeOnly.format(endTime)}"
            }
            // endTime 在 “今天 0 点 + 1天 <= endTime < 今天 0 点 + 2天” 之间，就输出 “明天 HH:mm”
            endTime >= todayStart + DateUtils.DAY_IN_MILLIS &&
                    endTime < todayStart + 2 * DateUtils.DAY_IN_MILLIS -> {
                "${StringHelper.getStringResource(R.string.common_tomorrow)} ${sdfTimeOnly.format(endTime)}"
            }
            else -> {
                sdfDateTime.format(endTime)
            }
        }
    }

    /** 获取“今天 0 点”的毫秒时间戳（DateFormatter.timeZoneId 时区） */
    fun startOfToday(): Long {
        // Calling get after setting the time zone makes the calendar recompute its fields in that
        // zone, so the clears below give midnight there and not in the device zone.
        return Calendar.getInstance().apply {
            // 注意：这里统一用 DateFormatter.timeZoneId
            timeZone = TimeZone.getTimeZone(DateFormatter.timeZoneId)
            get(Calendar.YEAR)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /**
     * 从 “某个相对时刻（秒级）” 格式化为 
     *  - “今天 HH:mm”
     *  - “明天 HH:mm”
     *  - 或者 “MM-dd HH:mm”
     *
     * 参数 [second] 表示距今天 0 点的偏移秒数。
     */
    fun formatRelativeSeconds(second: Long): String {
        // 先算出“今天 0 点”的时间戳
        val todayStart = startOfToday()

        // 又把秒数转成毫秒，并加到 “今天 0 点” 上，得到目标时间的实际毫秒 -> endTime
        val endTime = todayStart + second * 1000L

        // 日历格式：月-日 时:分
        val sdfDateTime = DateFormatter.getFormat("MM-dd HH:mm", Locale.getDefault())
        // 时间带 “今天/明天” 前缀
        val sdfTimeOnly = DateFormatter.getFormat(" HH:mm", Locale.getDefault())

        // With second = 90000 (25 hours), endTime is one hour into tomorrow and shows the tomorrow
        // label with 01:00. A negative second lands on an earlier day and uses MM-dd HH:mm.
        return when {
            // ① endTime 在 “今天 0 点 <= endTime < 今天 0 点 + 1 天” 之间，则显示 “今天 HH:mm”
            endTime >= todayStart && endTime < todayStart + DateUtils.DAY_IN_MILLIS -> {
                "${StringHelper.getStringResource(R.string.common_today)} ${sdfTimeOnly.format(endTime)}"
            }
            // ② endTime 在 “今天 0 点 + 1天 <= endTime < 今天 0 点 + 2天” 之间，则显示 “明天 HH:mm”
            endTime >= todayStart + DateUtils.DAY_IN_MILLIS &&
                    endTime < todayStart + 2 * DateUtils.DAY_IN_MILLIS -> {
                "${StringHelper.getStringResource(R.string.common_tomorrow)} ${sdfTimeOnly.format(endTime)}"
            }
            // ③ 否则，就每次都显示 “MM-dd HH:mm”
            else -> {
                sdfDateTime.format(endTime)
            }
        }
    }

}
