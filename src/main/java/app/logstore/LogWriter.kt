package app.logstore

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * Keeps log entries on the device, one JSON line per entry, in one file per day: "<date>.log" for
 * the general log and "net-<date>.log" for network logs, under files/logs.
 */
object LogWriter {

    private val lock = Any()

    private fun dir(): File = File(Utils.getApp().filesDir, "logs").apply { mkdirs() }

    /** "yyyy-MM-dd" from the entry time "yyyy-MM-dd HH:mm:ss:SSS". */
    private fun day(entry: LogEntry): String = entry.time.take(10)

    private fun append(name: String, entry: LogEntry) {
        val line = GsonUtils.toJson(entry) + "\n"
        synchronized(lock) {
            File(dir(), name).appendText(line)
        }
    }

    fun write(entry: LogEntry) = append("${day(entry)}.log", entry)

    fun writeNet(entry: LogEntry) = append("net-${day(entry)}.log", entry)

    /** Deletes the general and network logs of the days the given date strings start with. */
    fun delete(vararg dates: String) {
        synchronized(lock) {
            dates.map { it.take(10) }.forEach { day ->
                File(dir(), "$day.log").delete()
                File(dir(), "net-$day.log").delete()
            }
        }
    }
}
