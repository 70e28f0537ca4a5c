/*
 * Holds the state of the printer settings page. initPage reads the Bluetooth permission and
 * adapter state, then calls refresh. refresh loads the shop's receipt printers on the IO
 * dispatcher, replaces the printers list, starts a connection for each one, then replaces
 * cloudPrinters from the cloud query. statusOf reads the shared PrinterStatusManager map, so a row
 * shows what the connections started here report. onResume only fires once the view model is
 * registered as an observer of a lifecycle; each time that lifecycle resumes, the lists are loaded
 * again.
 */
package com.fensaren.module_printer.printer.printer_setting

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bluetooth.BluetoothHelper
import app.bluetooth.PrinterService
import app.common.util.ShopUtil
import app.printer.helper.PrinterHelper
import app.printer.navigation.PrinterNavigator
import com.fensaren.data.printer.model.PrinterModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import printer.tag.PrinterConnector

/**
 * The printer settings page (PrinterFragment): which tab shows ("receipt_printer", "tag_printer",
 * "template"), the shop's receipt printers with their connection state, its cloud printers, and
 * the Bluetooth state the page needs.
 */
class PrinterSettingViewModel(
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val userRepository: UserRepository,
    private val context: Context,
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * The page key: "receipt_printer" at start. setPage stores any string without checking it.
     */
    val currentPage = mutableStateOf("receipt_printer")
    val bluetoothEnabled = mutableStateOf(false)
    val bluetoothPermissionGranted = mutableStateOf(false)
    val printers = mutableStateListOf<PrinterEntity>()
    val cloudPrinters = mutableStateListOf<PrinterModel>()
    val refreshing = mutableStateOf(false)

    fun setPage(page: String) {
        currentPage.value = page
    }

    fun initPage() {
        bluetoothPermissionGranted.value = BluetoothHelper.hasBluetoothPermission()
        // && short-circuits, so refreshAdapter is never called without permission, and the adapter
        // counts as off in that case.
        bluetoothEnabled.value = bluetoothPermissionGranted.value && BluetoothHelper.refreshAdapter()
        refresh()
    }

    /**
     * Runs on every resume of the observed lifecycle, so the lists are reloaded and reconnected
     * each time the page comes back to the front.
     */
    override fun onResume(owner: LifecycleOwner) {
        refresh()
    }

    /** Reloads the receipt printers and cloud printers and reconnects the receipt printers. */
    fun refresh() {
        viewModelScope.launch {
            // refreshing stays true across the printer load, the connects and the cloud query. The
            // coroutine runs on viewModelScope, so both state lists are changed on the main
            // thread.
            refreshing.value = true
            val shopId = ShopUtil.getShopId(shopRepository)
            // The shop id is resolved first and used for both queries.
            val list = withContext(Dispatchers.IO) { printerRepository.getUniversalReceiptPrinters(shopId) }
            // Clearing and then adding replaces the list's contents without replacing the observed
            // list object.
            printers.clear()
            printers.addAll(list)
            // Connects run one after another, in list order.
            list.forEach { connect(it) }
            // If the cloud query fails, cloudPrinters keeps its previous contents.
            printerRepository.queryCloudPrinter(shopId).onSuccess { model ->
                cloudPrinters.clear()
                cloudPrinters.addAll(model.printers.orEmpty())
            }
            refreshing.value = false
        }
    }

    private fun connect(printer: PrinterEntity) {
        // Records sn → name before connecting; a second printer with the same sn overwrites the
        // entry.
        PrinterStatusManager.getInstance().taskIdBySn[printer.sn] = printer.name
        when {
            // Branch order matters. LAN printers of brand "universal" go to PrinterConnector. Any
            // "star" printer goes to PrinterService, whatever its type. Everything else goes to
            // PrinterHelper with an empty callback; for example, a LAN printer of another brand
            // ends up here.
            printer.printer_type == PrinterConnectType.lan.name && printer.printer_brand == "universal" ->
                PrinterConnector.connect(PrinterInfoModel(printer.sn, PrinterConnectType.lan, printer.printer_brand))
            printer.printer_brand == "star" -> PrinterService.checkStarPrinterConnect(printer, context)
            else -> PrinterHelper.connectPrinter(printer) {}
        }
    }

    fun statusOf(printer: PrinterEntity): PrinterStatus {
        // A printer with no status entry yet counts as disconnected.
        return PrinterStatusManager.getInstance().printerStatuses[printer.sn] ?: PrinterStatus.disconnected
    }

    fun addPrinter(printerType: String) {
        PrinterNavigator.navigateToPrinterSetting(SettingType.ADD_PRINTER, printerType, 1)
    }

    fun openPrinter(printer: PrinterEntity) {
        // Passes the stored fields as they are. A null isResolutionManually becomes false, and a
        // null manuallyWidth becomes 384, sent as a Float.
        PrinterNavigator.navigateToPrinterSettingDetail(
            SettingType.PRINTER_SETTINGS,
            printer.sn,
            printer.name,
            printer.printer_type,
            printer.print_width,
            printer.printer_brand,
            printer.printer_mode,
            printer.printerResolution,
            printer.isResolutionManually == true,
            (printer.manuallyWidth ?: 384).toFloat(),
        )
    }
}
