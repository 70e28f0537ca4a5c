/*
 * Keeps one StarPrinterSession per serial number in a concurrent map. getOrPut builds a session
 * only for an unseen serial, so later calls with the same serial reuse it and ignore the settings
 * they pass.
 */
package app.printer2

import com.blankj.utilcode.util.Utils
import com.starmicronics.stario10.StarConnectionSettings
import star.StarPrinterSession
import java.util.concurrent.ConcurrentHashMap

object PrinterRegistry {
    val printers = ConcurrentHashMap<String, StarPrinterSession>()

    fun getOrCreatePrinter(sn: String, settings: StarConnectionSettings): StarPrinterSession {
        return printers.getOrPut(sn) {
            StarPrinterSession(settings, Utils.getApp())
        }
    }
}
