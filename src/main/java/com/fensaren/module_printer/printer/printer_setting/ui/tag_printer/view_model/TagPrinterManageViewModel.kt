/*
 * Loads the shop's TSPL tag printers into Compose state and probes each one's connection, writing
 * the result into that entity's own printerStatus. refreshPrinterList gets the shop id and printer
 * list, replaces the contents of printers, then starts a status pass over a copy of that list on
 * the IO dispatcher. testPrint uses the same connect call and sends a generated test label only
 * once the printer reports ready. The refreshing flag is set for the length of each status pass.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.common.util.ShopUtil

import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.getTagPrintTestData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import printer.tag.PrinterConnector

import util.orFalse

class TagPrinterManageViewModel(
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Observable list replaced as a whole by refreshPrinterList; its entities hold the
     * printerStatus state that the connect callbacks update.
     */
    val printers = mutableStateListOf<PrinterEntity>()

    /**
     * True from before the first connect in a status pass until 500 ms after its loop ends.
     */
    val refreshing = mutableStateOf(false)

    /**
     * Delegates to refreshPrinterList, so a reload always refreshes connection status as well.
     */
    fun reload() {
        refreshPrinterList()
    }

    fun refreshAllPrinterConnectStatus() {
        viewModelScope.launch {
            refreshing.value = true
            // Copied so the IO loop walks a fixed list even if a later refreshPrinterList clears
            // and refills printers while the loop runs.
            val snapshot = printers.toList()
            withContext(Dispatchers.IO) {
                // Printers are probed one after another. A printer_type matching no
                // PrinterConnectType constant makes valueOf throw, which ends the loop early.
                snapshot.forEach { printer ->
                    PrinterConnector.connect(
                        PrinterInfoModel(
                            macAddress = printer.sn,
                            connectType = PrinterConnectType.valueOf(printer.printer_type),
                            printersName = printer.printer_brand,
                            printerModel = "tspl",
                            printerMode = printer.printer_mode
                        ),
                        isTestPrint = false,
                        onReady = { printer.printerStatus.value = PrinterStatus.connected },
                        onNotReady = { printer.printerStatus.value = PrinterStatus.disconnected },
                    )
                    // Stores the printer's name under its serial in the shared status manager for
                    // every printer reached, whether it ended up ready or not.
                    PrinterStatusManager.getInstance().taskIdBySn[printer.sn] = printer.name
                }
            }
            // Holds refreshing true for another 500 ms, so even a pass over an empty list leaves
            // it set that long.
            delay(500)
            refreshing.value = false
        }
    }

    fun refreshPrinterList() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository = shopRepository)
            val list = printerRepository.getTsplPrinters(shopId)
            // The list is swapped only after the suspend fetch returns, so observers keep the old
            // list until then. The status pass then runs in its own coroutine.
            printers.clear()
            printers.addAll(list)
            refreshAllPrinterConnectStatus()
        }
    }

    fun testPrint(printer: PrinterEntity) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The label is sent only from onReady. A printer that is not ready is just marked
                // disconnected. The label size comes from feed_length and print_width.
                PrinterConnector.connect(
                    PrinterInfoModel(
                        macAddress = printer.sn,
                        connectType = PrinterConnectType.valueOf(printer.printer_type),
                        printersName = printer.printer_brand,
                        printerModel = "tspl",
                        printerMode = printer.printer_mode

                    ),
                    isTestPrint = false,
                    onReady = {
                        printer.printerStatus.value = PrinterStatus.connected
                        PrinterConnector.print(
                            printerInfo = PrinterInfoModel(
                                macAddress = printer.sn,
                                connectType = PrinterConnectType.valueOf(printer.printer_type),
                                printersName = printer.printer_brand,
                                printerModel = "tspl",
                                printerMode = printer.printer_mode

                            ),
                            printData = PrintDataModel(
                                tagPrinterData = getTagPrintTestData(
                                    labelLength = printer.feed_length,
                                    printerWidth = printer.print_width,
                                    isPrintQrCode = printer.isPrintQrCode.orFalse()
                                )
                            )
                        )
                    },
                    onNotReady = { printer.printerStatus.value = PrinterStatus.disconnected },
                )
            }
        }
    }

}
