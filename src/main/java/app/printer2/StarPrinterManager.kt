package app.printer2

import app.escpos.EscPosEncoder
import com.blankj.utilcode.util.LogUtils
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import print.template.PrintLine
import java.util.concurrent.ConcurrentHashMap

/**
 * Prints on Star printers: the receipt lines as ESC/POS (the printers' EscPos emulation) through the
 * printer's session in PrinterRegistry, one receipt at a time per printer.
 */
object StarPrinterManager {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    private val mutexes = ConcurrentHashMap<String, Mutex>()

    private fun interfaceType(printerType: String): InterfaceType? = when (printerType) {
        "lan" -> InterfaceType.Lan
        "usb" -> InterfaceType.Usb
        "bluetooth" -> InterfaceType.Bluetooth
        else -> null
    }

    fun send(printer: PrinterEntity, lines: List<PrintLine>) {
        val type = interfaceType(printer.printer_type) ?: return
        val session = PrinterRegistry.getOrCreatePrinter(printer.sn, StarConnectionSettings(type, printer.sn))
        val width = if (printer.print_width == 0) 58 else 80
        val bytes = EscPosEncoder.encode(lines, width, false, printer.printerResolution ?: "203dpi", 0)
        scope.launch {
            mutexes.getOrPut(printer.sn) { Mutex() }.withLock {
                val statusManager = PrinterStatusManager.getInstance()
                try {
                    session.connect().await()
                    session.print(bytes).await()
                    statusManager.printerStatuses[printer.sn] = PrinterStatus.connected
                } catch (e: Exception) {
                    LogUtils.e("star printer ${printer.sn} ---- print failed", e)
                    statusManager.printerStatuses[printer.sn] = PrinterStatus.disconnected
                }
            }
        }
    }

    fun removePrinter(sn: String, printerType: String) {
        PrinterRegistry.printers.remove(sn)?.let { session ->
            scope.launch { session.release().await() }
        }
    }
}
