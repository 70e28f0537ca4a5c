/*
 * Holds shared printer state for print pages and routes a print request to a local or a cloud
 * printer. queryLocalPrinterSetting fills localPrinters with the shop's supported receipt printers
 * and then calls queryCloudPrinter, so the local list is complete before the cloud result is
 * combined with it. Both lists form one index space, local printers first and then cloud printers,
 * and selectedIndex points into it. selectCurrentPrinter resolves that index and calls the open
 * hooks, which subclasses override to print.
 */
package com.fensaren.module_common.printer.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.printer.helper.PrinterHelper
import printer.LockProvider
import com.fensaren.data.printer.exception.CloudPrintOffline
import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.R
import command.PrinterCommandSender
import kotlinx.coroutines.launch

abstract class PrinterBaseViewModel(
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {

    var cloudPrinterModel: CloudPrinterModel? = null
    val cloudPrintOffline = mutableStateOf(false)
    val printerConnected = mutableStateOf(false)
    var localPrinters = mutableListOf<PrinterEntity>()
    /**
     * Position in the combined list: indices below localPrinters.size pick a local printer, and
     * the rest pick a cloud printer.
     */
    var selectedIndex = mutableStateOf(0)

    open fun onPrinterIdSelected(printerId: String) {
        cloudPrint(printerId)
    }

    open fun onLocalPrinterSelected(printer: PrinterEntity) {
        localPrint(printer)
    }

    /** Prints on the chosen cloud printer; the pages override it. */
    open fun cloudPrint(printerId: String) {}

    /** Prints on the chosen local printer; the pages override it. */
    open fun localPrint(printer: PrinterEntity) {}

    fun selectCurrentPrinter() {
        var totalSize = 0
        // Example with 2 local and 3 cloud printers: index 1 passes here (2 <= 2) and prints
        // locally, while index 3 fails and falls through.
        if (selectedIndex.value + 1 <= localPrinters.size) {
            onLocalPrinterSelected(localPrinters[selectedIndex.value])
            return
        }
        totalSize += localPrinters.size
        // Index 3 passes (4 <= 5) and maps to cloud entry 3 - 2 = 1; an index of 5 or more selects
        // nothing.
        if (selectedIndex.value + 1 <= totalSize + (cloudPrinterModel?.printers?.size ?: 0)) {
            onPrinterIdSelected(
                cloudPrinterModel?.printers?.get(selectedIndex.value - totalSize)?.id ?: ""
            )
        }
    }

    suspend fun queryCloudPrinter() {
        val cloudPrinterResult =
            printerRepository.queryCloudPrinter(ShopUtil.getShopId2(shopRepository))
        // printerConnected becomes true when at least one printer of either kind exists, and a
        // failed cloud query still counts the local printers.
        if (cloudPrinterResult.isSuccess) {
            cloudPrinterModel = cloudPrinterResult.getOrNull()
            var totalSize = 0
            totalSize += localPrinters.size
            if (totalSize + (cloudPrinterModel?.printers?.size ?: 0) > 0) {
                printerConnected.value = true
            } else {
                ToastHelper.showFailureIcon(R.string.print_no_connected_printer)
            }
        } else if (cloudPrinterResult.exceptionOrNull() != null) {
            if (localPrinters.size > 0) {
                printerConnected.value = true
            } else {
                ToastHelper.showErrorRes(R.string.common_network_error_tips)
            }
        }
    }

    fun queryLocalPrinterSetting() {
        viewModelScope.launch {
            // Cleared first so that repeated calls don't add the same printers twice.
            localPrinters.clear()
            val printers = printerRepository
                .getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository))
            printers.forEach {
                if (LockProvider.isSupported(it.sn, it.printer_brand)) {
                    localPrinters.add(it)
                }
            }
            // Called only after the local list is built, because queryCloudPrinter counts
            // localPrinters.
            queryCloudPrinter()
        }
    }

    suspend fun cloudPrintQRCode(shopId: String, printerSn: String, printerBrand: String) {
        viewModelScope.launch {
            val cloudPrintQRCodeResult =
                printerRepository.cloudPrintQRCode(shopId, printerSn, printerBrand)
            if (cloudPrintQRCodeResult.isSuccess) {
                ToastHelper.showSuccessRes(R.string.common_print_success)
            }
            cloudPrintQRCodeResult.exceptionOrNull()?.let {
                // An offline cloud printer sets a flag for the page to react to, instead of
                // showing the generic network error.
                if (it is CloudPrintOffline) {
                    cloudPrintOffline.value = true
                } else {
                    ToastHelper.showErrorRes(R.string.common_network_error_tips)
                }
            }
        }
    }


    //    通过蓝牙打印机打印小票
    suspend fun bluetoothPrint(
        printerShopId: String,
        paperType: String,
        orderId: String,
        includeNotPaperTypeOrderReceipt: Boolean? = false,
        onPrinterEmpty: (() -> Unit),
        onConnectedFailed: () -> Unit,
        onPrint: suspend (PrinterEntity) -> Unit,
    ) {

        val printers =
            printerRepository.getUniversalReceiptPrinters(printerShopId)
        // printReceipts gets the shop's receipt printers and the callbacks; its onPrint lambda
        // sends the print command once, then calls the caller's onPrint once per copy in quantity.
        PrinterHelper.printReceipts(
            paperType,
            printers,
            includeNotPaperTypeOrderReceipt,
            onPrinterEmpty = onPrinterEmpty,
            onConnectedFailed = onConnectedFailed,
            onPrint = { quantity, template, printerEntity, _ ->
                PrinterCommandSender.sendPrintCommand(
                    printerShopId,
                    confirmTime = "",
                    orderId,
                    paperType,
                    quantity,
                    remark = "",
                    tableNo = 0,
                    template = template
                )
                //发送打印任务
                repeat(quantity) {
                    onPrint.invoke(printerEntity)
                }
            })
    }
}
