package printer

import app.bluetooth.PrinterService

/** Whether a local receipt printer can be used now (connected, PrinterService.isConnected). */
object LockProvider {
    fun isSupported(sn: String, brand: String): Boolean = PrinterService.isConnected(sn, brand)
}
