/*
 * Turns a count of minutes into display text, using localized unit strings from the module's
 * resources. formatDuration is the entry point: it picks a minutes-only, hours-and-minutes or days
 * form by size and hands the last two to the other text methods. formatClock builds a separate
 * zero-padded clock string. Every text method first loads the full unit names, then swaps in
 * abbreviated ones when asked, where singular and plural become the same string.
 */
package app.datacache

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

object DurationFormatter {

    fun formatDaysHoursMinutes(
        time: Long,
        isUnitAbbreviation: Boolean
    ): String {
        // A day is 1440 minutes; for example, 2900 gives 2 days with 20 minutes left, which is 0
        // hours and 20 minutes.
        val days = time / 1440
        val timeLeft = time % 1440
        val hours = timeLeft / 60
        val minutes = timeLeft % 60

        var daysText: String = StringUtils.getString(R.string.days)
        var dayText: String = StringUtils.getString(R.string.day)
        var hoursText: String = StringUtils.getString(R.string.hours)
        var hourText: String = StringUtils.getString(R.string.hour)
        var minutesText: String = StringUtils.getString(R.string.minutes)
        var minuteText: String = StringUtils.getString(R.string.minute)
        if (isUnitAbbreviation) {
            daysText = StringUtils.getString(R.string.days_D)
            dayText = daysText
            hoursText = StringUtils.getString(R.string.hours_H)
            hourText = hoursText
            minutesText = StringUtils.getString(R.string.minutes_M)
            minuteText = minutesText
        }

        // Only one unit follows the days: minutes when the leftover hours are zero, otherwise
        // hours, with any minutes dropped, so 1500 reads as 1 day 1 hour.
        return if (days > 1) {
            if (hours == 0L) {
                "$days $daysText $minutes ${if (minutes > 1) minutesText else minuteText}"
            } else {
                "$days $daysText $hours ${if (hours > 1) hoursText else hourText}"
            }
        } else {
            if (hours == 0L) {
                "$days $dayText $minutes ${if (minutes > 1) minutesText else minuteText}"

            } else {
                "$days $dayText $hours ${if (hours > 1) hoursText else hourText}"
            }
        }
    }

    fun formatHoursMinutes(time: Long, isUnitAbbreviation: Boolean): String {
        val hours = time / 60
        val minutes = time % 60

        var hoursText: String = StringUtils.getString(R.string.hours)
        var hourText: String = StringUtils.getString(R.string.hour)

        var minutesText: String = StringUtils.getString(R.string.minutes)
        var minuteText: String = StringUtils.getString(R.string.minute)


        if (isUnitAbbreviation) {
            hoursText = StringUtils.getString(R.string.hours_H)
            hourText = hoursText
            minutesText = StringUtils.getString(R.string.minutes_M)
            minuteText = minutesText
        }
        // Plural is chosen only for values above 1, so 0 and 1 both take the singular form.
        return if (hours > 1) {
            "$hours $hoursText $minutes ${if (minutes > 1) minutesText else minuteText}"
        } else {
            "$hours $hourText $minutes ${if (minutes > 1) minutesText else minuteText}"

        }
    }

    fun formatDuration(time: Long, isUnitAbbreviation: Boolean = false): String {
        var minutesText: String = StringUtils.getString(R.string.minutes)
        var minuteText: String = StringUtils.getString(R.string.minute)
        if (isUnitAbbreviation) {
            minutesText = StringUtils.getString(R.string.minutes_M)
            minuteText = minutesText
        }
        // Thresholds are in minutes: below 60 shows minutes alone, below 1440 (24 * 60) shows
        // hours and minutes, and anything larger uses the days form.
        return when {
            time < 60 -> {
                "$time ${if (time > 1) minutesText else minuteText}"
            }

            time < 24 * 60 -> {
                formatHoursMinutes(time, isUnitAbbreviation)
            }

            else -> {
                formatDaysHoursMinutes(time, isUnitAbbreviation)
            }
        }
    }

    fun formatClock(time: Long): String {
        val hours = time / 60
        val minutes = time % 60

        // Hours are padded to two digits below 600 minutes, so 65 gives 01:05 and 605 gives 10:05.
        // From 6000 minutes (100 hours) on, the text is fixed at 100:00.
        return when {
            time < 10 -> {
                "00:0$time"
            }

            time < 60 -> {
                "00:$time"
            }

            time < 600 && minutes < 10 -> {
                "0$hours:0$minutes"
            }

            time < 600 && minutes >= 10 -> {
                "0$hours:$minutes"
            }

            time < 6000L && minutes < 10 -> {
                "$hours:0$minutes"
            }

            time < 6000L && minutes >= 10 -> {
                "$hours:$minutes"
            }

            else -> {
                "100:00"
            }
        }
    }
}
