package app.common.util

import com.blankj.utilcode.util.TimeUtils

/** The current time in milliseconds (TimeUtils.getNowMills), as MainViewModel names it. */
object TimeUtil {
    fun now(): Long = TimeUtils.getNowMills()
}
