package app.printer2

import com.blankj.utilcode.util.Utils
import com.starmicronics.stario10.StarConnectionSettings
import printing.PrinterInfo2
import java.util.concurrent.ConcurrentHashMap

object PrinterRegistry {
    val printers = ConcurrentHashMap<String, PrinterInfo2>()

    fun getOrCreatePrinter(sn: String, settings: StarConnectionSettings): PrinterInfo2 {
        // Settings matter only on first call per sn. Concurrent callers may build an extra
        // PrinterInfo2 that is thrown away.
        return printers.getOrPut(sn) {
            PrinterInfo2(settings, Utils.getApp())
        }
    }
}
