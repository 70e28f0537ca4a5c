/*
 * Turns each behaviour event into a LogEntry and appends it through LogWriter.write, which files
 * it by the date at the start of the entry's time.
 */
package app.eventlog

import app.log.Defaults
import app.logstore.LogEntry
import app.logstore.LogWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Hands behaviour events to the device log under the tag [type], trying up to [retryTimes] more
 * times when writing fails.
 */
object EventLogSender {

    fun send(entry: EventLogEntry, retryTimes: Int, type: String) {
        // The time must start with "yyyy-MM-dd" because LogWriter takes its first 10 characters as
        // the file's day.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).format(Date())
        val logEntry = LogEntry(
            logId = "${entry.action}_${System.currentTimeMillis()}",
            tag = type,
            userId = entry.userId,
            shopId = entry.shopId,
            storeCode = "",
            country = entry.countryCode,
            time = time,
            xid = Defaults.DefaultXid.get(),
            data = mapOf("action" to entry.action, "data" to entry.data)
        )
        var attempt = 0
        while (true) {
            try {
                LogWriter.write(logEntry)
                return
            } catch (e: IOException) {
                // Retries happen at once with no delay. With retryTimes 2 there are three writes
                // in total, and the third IOException is rethrown; zero or a negative value means
                // a single try. Other exceptions propagate immediately.
                if (attempt++ >= retryTimes) throw e
            }
        }
    }
}
