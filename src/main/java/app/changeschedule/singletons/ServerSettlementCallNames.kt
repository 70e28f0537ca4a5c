package app.changeschedule.singletons

import app.util.DateFormatter

/*
 * The date calls of the server settlement views under the names they use.
 */

/** [millis] as text in [pattern]. */
fun DateFormatter.formatDate(millis: Long, pattern: String): String = format(millis, pattern)

/** Whether the device shows times in 12-hour format. */
fun DateFormatter.is12HourFormat(): Boolean = is12Hour()
