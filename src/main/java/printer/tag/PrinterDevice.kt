package printer.tag

import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.model.PrintDataModel

/**
 * A printer PrinterConnector keeps a connection to: a label printer (TagPrinter) or a LAN receipt
 * printer (LanReceiptPrinter). Jobs are queued with addTask and printed in order.
 */
interface PrinterDevice {
    fun getStatus(): PrinterStatus

    /**
     * Connects when not connected; onSuccess once the printer can print, onFail when it can't.
     */
    fun checkPrintConnectStatus(onFail: (Exception) -> Unit, onSuccess: () -> Unit)

    fun disconnect()

    fun addTask(data: PrintDataModel)

    fun hasPendingTasks(): Boolean
}
