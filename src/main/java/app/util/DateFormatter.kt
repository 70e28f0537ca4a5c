package app.util

import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.repository.ShopRepository
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates and times shown in the shop's time zone. The zone is the device's until
 * [syncTimeZone] has loaded the shop's; the 12/24-hour clock follows the device setting.
 */
object DateFormatter {

    /** Time zone id of the current shop, e.g. "Asia/Kuala_Lumpur". */
    var timeZoneId: String = TimeZone.getDefault().id

    /** A new formatter (SimpleDateFormat is not thread-safe) in the shop's time zone. */
    fun getFormat(pattern: String, locale: Locale = Locale.getDefault()): SimpleDateFormat =
        SimpleDateFormat(pattern, locale).apply { timeZone = TimeZone.getTimeZone(timeZoneId) }

    fun format(millis: Long, pattern: String = "MM/dd EEE"): String = getFormat(pattern).format(Date(millis))

    fun format(date: Date, pattern: String): String = getFormat(pattern).format(date)

    /** True when the device shows a 12-hour clock. */
    fun is12Hour(): Boolean = !android.text.format.DateFormat.is24HourFormat(Utils.getApp())

    /** format / is12Hour under the names other callers use. */
    fun formatDate(millis: Long, pattern: String = "MM/dd EEE"): String = format(millis, pattern)

    fun formatMillis(millis: Long, pattern: String = "MM/dd EEE"): String = format(millis, pattern)

    fun is12HourFormat(): Boolean = is12Hour()

    /** The locale's marker for "AM" or "PM". */
    fun amPmLabel(marker: String): String =
        DateFormatSymbols.getInstance(Locale.getDefault()).amPmStrings[if (marker.equals("PM", true)) 1 else 0]

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd hh:mm:ss a" on a 12-hour clock) in the shop's
     * time zone; text that does not parse gives 0.
     */
    fun parseToMillis(text: String): Long {
        val pattern = if (is12Hour()) "yyyy-MM-dd hh:mm:ss a" else "yyyy-MM-dd HH:mm:ss"
        return try {
            getFormat(pattern).parse(text)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /** True when [millis] falls on an earlier or later day than today in the shop's time zone. */
    fun isNewDay(millis: Long): Boolean {
        val zone = TimeZone.getTimeZone(timeZoneId)
        val then = Calendar.getInstance(zone).apply { timeInMillis = millis }
        val now = Calendar.getInstance(zone)
        return then.get(Calendar.YEAR) != now.get(Calendar.YEAR) ||
            then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)
    }

    /** Loads the shop's time zone; on failure the zone in use stays. */
    suspend fun syncTimeZone(shopRepository: ShopRepository, shopId: String) {
        if (shopId.isEmpty()) return
        shopRepository.getTimezoneShopInfo(shopId).onSuccess { info ->
            info.timezone?.takeIf { it.isNotEmpty() }?.let { timeZoneId = it }
        }
    }
}
