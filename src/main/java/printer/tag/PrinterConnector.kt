package printer.tag

import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one PrinterDevice per printer sn: a TagPrinter for TSPL label printers (any connect type,
 * Brother or TSPL) and a LanReceiptPrinter for LAN receipt printers. Jobs go to the device, which
 * connects on demand and prints them in order.
 */
object PrinterConnector {

    val connectedPrinters = ConcurrentHashMap<String, PrinterDevice>()

    private fun deviceFor(printerInfo: PrinterInfoModel): PrinterDevice {
        return connectedPrinters.getOrPut(printerInfo.sn) {
            if (printerInfo.isTspl) TagPrinter(printerInfo) else LanReceiptPrinter(printerInfo)
        }
    }

    fun isConnected(sn: String): Boolean {
        return connectedPrinters[sn]?.getStatus() == PrinterStatus.connected
    }

    /**
     * Connects the printer. With autoReconnect false a failed printer is dropped, so the next call
     * starts with a new connection instead of the old device.
     */
    /** connect by address, connection type name and brand, as PrinterService tests a LAN printer. */
    fun connect(address: String, type: String, brand: String, onSuccess: () -> Unit, onFailed: () -> Unit) =
        connect(
            PrinterInfoModel(address, runCatching { PrinterConnectType.valueOf(type) }.getOrDefault(PrinterConnectType.lan), brand),
            onSuccess = onSuccess,
            onFailed = { onFailed() }
        )

    /** connect with the names of PrinterHelper: onError gets the failure. */
    fun connect(printerInfo: PrinterInfoModel, onSuccess: () -> Unit, onError: (Exception) -> Unit, isTest: Boolean?) =
        connect(printerInfo, autoReconnect = isTest != true, onSuccess = onSuccess, onFailed = onError)

    /** connect with the names of the label printer list: onReady / onNotReady. */
    fun connect(printerInfo: PrinterInfoModel, onNotReady: (Exception) -> Unit, onReady: () -> Unit, isTestPrint: Boolean?) =
        connect(printerInfo, autoReconnect = isTestPrint != true, onSuccess = onReady, onFailed = onNotReady)

    /** connect with the callback names of the print status view model. */
    fun connect(
        printerInfo: PrinterInfoModel,
        isAddSuccessCallbackToQueue: Boolean?,
        successCallback: () -> Unit,
        exceptionCallback: (Exception) -> Unit,
    ) = connect(printerInfo, autoReconnect = isAddSuccessCallbackToQueue == true, onSuccess = successCallback, onFailed = exceptionCallback)

    fun connect(
        printerInfo: PrinterInfoModel,
        autoReconnect: Boolean = true,
        onSuccess: () -> Unit = {},
        onFailed: (Exception) -> Unit = {},
    ) {
        val device = deviceFor(printerInfo)
        device.checkPrintConnectStatus({ e ->
            if (!autoReconnect) {
                connectedPrinters.remove(printerInfo.sn, device)
                device.disconnect()
            }
            onFailed(e)
        }, onSuccess)
    }

    /**
     * Queues one job. traceId becomes the job's task id when the job has none of its own.
     */
    /** print under the name AutoPrintViewModel.printTags uses. */
    fun printTag(printerInfo: PrinterInfoModel, printData: PrintDataModel, traceId: String? = null) =
        print(printerInfo, printData, traceId)

    fun print(printerInfo: PrinterInfoModel, printData: PrintDataModel, traceId: String? = null) {
        val data = if (printData.printerTaskId == null && traceId != null) {
            printData.copy(printerTaskId = traceId)
        } else {
            printData
        }
        deviceFor(printerInfo).addTask(data)
    }

    fun disconnect(sn: String) {
        connectedPrinters.remove(sn)?.disconnect()
    }
}
