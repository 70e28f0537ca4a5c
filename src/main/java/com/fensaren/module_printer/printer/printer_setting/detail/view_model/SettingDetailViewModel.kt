/*
 * Backs the add/edit page for one receipt or kitchen printer. initSetting must run first: it
 * stores the connection config, seeds the default receipts when adding, and starts InitCoroutine.
 * currentSn picks the address by connectionType: the four octet fields for LAN, the chosen
 * Bluetooth or USB device otherwise, and printerSn as the fallback. buildPrinter turns the page
 * state into a PrinterEntity. saveSetting stores it (replacing any old record found under
 * printerSn) and connects; testPrint prints from it without saving. printerSn holds the address
 * the page was opened with or last saved, and deleteSetting removes the record under that address.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.view_model

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.hardware.usb.UsbDevice
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bluetooth.PrinterService
import app.common.util.ShopUtil
import app.printer.helper.PrintDispatcher
import app.printer2.PrinterRegistry
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.model.OrderReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.model.mapSettingListExtension
import com.fensaren.data.printer.constant.OrderReceipt
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import channel.TspChannelFactory
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import order.PrintEventBus
import print.template.PrintLine
import printer.tag.PrinterConnector
import printer.tag.UsbDeviceUtils
import printersearch.PrinterSearch
import star.StarPrinterSession

/**
 * State of the receipt/kitchen printer settings page (LocalPrinterDetailActivity): how the printer
 * is reached (IP octets, Bluetooth device or USB device), which order receipts and kitchen tickets
 * it prints and how many, and the save, test print and delete actions.
 */
class SettingDetailViewModel(
    val shopRepository: ShopRepository,
    val printerRepository: PrinterRepository,
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Set only by initSetting.
     */
    var settingType: SettingType = SettingType.ADD_PRINTER
        private set

    /** "lan", "usb", "bluetooth" or "serial". */
    var connectionType: String = ""
        private set
    /**
     * This default and the mode and resolution defaults below match the values initSetting
     * substitutes for empty arguments.
     */
    var printerBrand: String = "universal"
        private set
    var printerMode: String = "text"
        private set
    var printerWidth: Int = 0
        private set
    var printerResolution: String = "180dpi"
        private set
    var isResolutionManually: Boolean = false
        private set
    var manuallyWidth: Int = 384
        private set
    /**
     * 0 means not known; buildPrinter then stamps the current time as the creation time.
     */
    private var createAt: Long = 0

    /**
     * The saved address. saveSetting looks up the old record by it, and deleteSetting deletes by
     * it.
     */
    val printerSn = mutableStateOf("")
    val deviceName = mutableStateOf("")
    /**
     * Only updatePrinterSn sets this, and only to true; clearState leaves it as is.
     */
    val isLanPrinter = mutableStateOf(false)
    val isRetry = mutableStateOf(true)
    val hasOrderSetting = mutableStateOf(false)
    val hasKitchenSetting = mutableStateOf(false)
    /**
     * Both flags go into the single OrderSetting that buildPrinter creates.
     */
    val isPrintOtherDeviceOrder = mutableStateOf(false)
    val isPrintNotMerchantPlaceOrder = mutableStateOf(false)

    /**
     * Each model appends its own settings in buildPrinter via mapSettingListExtension.
     */
    val orderReceiptList = mutableStateListOf<OrderReceiptModel>()
    val kitchenReceiptList = mutableStateListOf<KitchenReceiptModel>()

    val bluetoothDevice = mutableStateOf<BluetoothDevice?>(null)
    val usbDevice = mutableStateOf<UsbDevice?>(null)
    val usbDeviceFinder = PrinterFactory()
    /**
     * Set by connectStarPrinter after a successful connect; clearState resets it to null.
     */
    val matchedPrinter = mutableStateOf<StarPrinterSession?>(null)

    /**
     * Raw text with no range check; ipAddress joins the four fields with dots.
     */
    val firstOctet = mutableStateOf("")
    val secondOctet = mutableStateOf("")
    val thirdOctet = mutableStateOf("")
    val fourthOctet = mutableStateOf("")

    /** The kitchen ticket whose note or products are being edited. */
    var currentKitchenIndex: Int = 0
        private set
    var noteInput: MutableState<String> = mutableStateOf("")
    /**
     * The dialog flags are private, but their MutableState objects are handed out, so callers can
     * toggle them.
     */
    private val helpDialog = mutableStateOf(false)
    private val noteEditor = mutableStateOf(false)
    val saving = mutableStateOf(false)

    /**
     * Returns the live list, not a copy.
     */
    fun receipts() = kitchenReceiptList

    fun selectReceiptAt(index: Int) {
        currentKitchenIndex = index
    }

    /**
     * Sets the same index as selectReceiptAt, so the note editor and the product editor always
     * point at the same ticket.
     */
    fun selectNoteReceipt(index: Int) {
        currentKitchenIndex = index
    }

    fun helpDialogState(): MutableState<Boolean> = helpDialog

    fun noteEditorState(): MutableState<Boolean> = noteEditor

    fun initSetting(
        type: SettingType,
        sn: String,
        name: String,
        printerType: String,
        width: Int,
        brand: String,
        mode: String,
        resolution: String,
        resolutionManually: Boolean,
        manualWidth: Float,
    ) {
        settingType = type
        connectionType = printerType
        printerWidth = width
        printerBrand = brand.ifEmpty { "universal" }
        printerMode = mode.ifEmpty { "text" }
        printerResolution = resolution.ifEmpty { "180dpi" }
        isResolutionManually = resolutionManually
        // toInt truncates, so 384.9f becomes 384.
        manuallyWidth = manualWidth.toInt()
        // Only adding seeds the defaults. When editing, both lists are left as they are.
        if (type == SettingType.ADD_PRINTER) {
            orderReceiptList.clear()
            orderReceiptList.addAll(defaultOrderReceipts())
        }
        viewModelScope.launch {
            // InitCoroutine receives the brand after the empty-to-"universal" substitution, not
            // the raw argument.
            InitCoroutine(type, this@SettingDetailViewModel, printerType, sn, printerBrand, name)()
        }
    }

    /**
     * Nine receipt types, each with its count as a MutableState. checkout and refund start at 1,
     * all others at 0.
     */
    private fun defaultOrderReceipts(): List<OrderReceiptModel> = listOf(
        OrderReceipt.customer_dine_in, OrderReceipt.customer_take_away, OrderReceipt.customer_delivery,
        OrderReceipt.customer_self_pick_up, OrderReceipt.customer_self_delivery, OrderReceipt.pre_checkout,
        OrderReceipt.checkout, OrderReceipt.temporary_table_code, OrderReceipt.refund,
    ).map { OrderReceiptModel(it, mutableStateOf(if (it == OrderReceipt.checkout || it == OrderReceipt.refund) 1 else 0)) }

    /**
     * Clears the receipt lists, flags and chosen devices. The octets, printerSn, deviceName and
     * connection config are kept.
     */
    fun clearState() {
        orderReceiptList.clear()
        kitchenReceiptList.clear()
        hasOrderSetting.value = false
        hasKitchenSetting.value = false
        isPrintOtherDeviceOrder.value = false
        isPrintNotMerchantPlaceOrder.value = false
        bluetoothDevice.value = null
        usbDevice.value = null
        matchedPrinter.value = null
    }

    fun updatePrinterSn(sn: String) {
        printerSn.value = sn
        if (connectionType == "lan") {
            val parts = sn.split(".")
            if (parts.size == 4) {
                firstOctet.value = parts[0]
                secondOctet.value = parts[1]
                thirdOctet.value = parts[2]
                fourthOctet.value = parts[3]
            }
            isLanPrinter.value = true
        }
    }

    fun updateCreateAt(time: Long) {
        createAt = time
    }

    /** Printers found on the LAN by discoverLanPrinters. */
    val discoveredIps = mutableStateListOf<String>()
    val discovering = mutableStateOf(false)

    /**
     * Looks for LAN printers: every address of one /24 (the setting TspChannelFactory.lanSubnet(),
     * else this device's own network) whose printer port (TspChannelFactory.lanPort()) accepts a
     * connection.
     */
    fun discoverLanPrinters() {
        // A second call while a scan is running does nothing.
        if (discovering.value) return
        discovering.value = true
        // Results are cleared up front, and new ones appear only after every probe has finished.
        discoveredIps.clear()
        viewModelScope.launch(Dispatchers.IO) {
            val prefix = TspChannelFactory.lanSubnet() ?: NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address }?.hostAddress?.substringBeforeLast('.')
            // With no prefix, no probe runs and only the discovering flag is reset.
            if (prefix != null) {
                val port = TspChannelFactory.lanPort()
                // Hosts 1 to 254 are probed as concurrent async tasks on the IO dispatcher.
                val found = (1..254).map { host ->
                    async {
                        val ip = "$prefix.$host"
                        try {
                            // A probe succeeds if the port accepts a connection within 300 ms. use
                            // closes the socket, and any exception counts as nothing found.
                            Socket().use { it.connect(InetSocketAddress(ip, port), 300) }
                            ip
                        } catch (_: Exception) {
                            null
                        }
                    }
                }.awaitAll().filterNotNull()
                // The state list is filled on the main thread, in host order.
                withContext(Dispatchers.Main) { discoveredIps.addAll(found) }
            }
            discovering.value = false
        }
    }

    /**
     * Fills only the octet fields; printerSn and isLanPrinter are not changed.
     */
    fun selectDiscoveredIp(ip: String) {
        val parts = ip.split(".")
        if (parts.size == 4) {
            firstOctet.value = parts[0]
            secondOctet.value = parts[1]
            thirdOctet.value = parts[2]
            fourthOctet.value = parts[3]
        }
    }

    /** The LAN address typed into the four octet fields. */
    fun ipAddress(): String = listOf(firstOctet, secondOctet, thirdOctet, fourthOctet).joinToString(".") { it.value }

    /**
     * Looks for the printer with this serial on the LAN (Star printer search); the one found is kept
     * in matchedPrinter.
     */
    fun matchLanPrinter(sn: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The search runs on the IO dispatcher; the listener receives the serial and this view
            // model.
            PrinterSearch.search(PrinterMatchListener(sn, this@SettingDetailViewModel))
        }
    }

    fun connectStarPrinter(context: Context, type: String, sn: String) {
        // Any other type, such as "serial", returns without creating a session.
        val interfaceType = when (type) {
            "lan" -> InterfaceType.Lan
            "usb" -> InterfaceType.Usb
            "bluetooth" -> InterfaceType.Bluetooth
            else -> return
        }
        // The registry is keyed by sn, so connecting the same sn again reuses its session.
        val session = PrinterRegistry.getOrCreatePrinter(sn, StarConnectionSettings(interfaceType, sn))
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A failed connect is swallowed and matchedPrinter keeps its previous value.
                session.connect().await()
                matchedPrinter.value = session
            } catch (_: Exception) {
            }
        }
    }

    /** The printer's address for its connection type; empty when none is chosen. */
    fun currentSn(): String = when (connectionType) {
        "lan" -> ipAddress()
        "bluetooth" -> bluetoothDevice.value?.address ?: printerSn.value
        "usb" -> usbDevice.value?.let { UsbDeviceUtils.getSerial(it) } ?: printerSn.value
        else -> printerSn.value
    }

    /**
     * The name falls back to sn when deviceName is empty; the language is always
     * "universal_receipt".
     */
    private fun buildPrinter(shopId: String, sn: String): PrinterEntity {
        val receiptSettings = mutableListOf<ReceiptSetting>()
        orderReceiptList.forEach { it.mapSettingListExtension(receiptSettings) }
        val kitchenSettings = mutableListOf<KitchenSetting>()
        kitchenReceiptList.forEach { it.mapSettingListExtension(kitchenSettings) }
        // A new printer gets the same time for create_at and update_at.
        val now = System.currentTimeMillis()
        return PrinterEntity(
            sn = sn,
            name = deviceName.value.ifEmpty { sn },
            device_name = deviceName.value,
            shop_id = shopId,
            printer_type = connectionType,
            print_setting = PrinterSetting(
                order_setting_list = listOf(
                    OrderSetting(receiptSettings, isPrintOtherDeviceOrder.value, isPrintNotMerchantPlaceOrder.value)
                ),
                kitchen_setting_list = kitchenSettings,
            ),
            create_at = if (createAt > 0) createAt else now,
            update_at = now,
            printer_brand = printerBrand,
            language = "universal_receipt",
            printer_mode = printerMode,
            print_width = printerWidth,
            printerResolution = printerResolution,
            isRetry = isRetry.value,
            manuallyWidth = manuallyWidth,
            isResolutionManually = isResolutionManually,
        )
    }

    /**
     * Saves the printer (replacing the record with the same sn) and connects it. onSaved runs on
     * the main thread after the record is stored; false when no address was given.
     */
    fun saveSetting(onSaved: (Boolean) -> Unit) {
        val sn = currentSn()
        // Rejects blank and malformed dotted addresses. With the second LAN field empty, ipAddress
        // gives "10..0.5", which contains ".." and fails here. onSaved(false) is then called right
        // away, before saving is set.
        if (sn.isBlank() || sn.contains("..") || sn.startsWith(".") || sn.endsWith(".")) {
            onSaved(false)
            return
        }
        saving.value = true
        viewModelScope.launch {
            val printer = withContext(Dispatchers.IO) {
                val shopId = ShopUtil.getShopId(shopRepository)
                val old = printerRepository.getPrinterBySn(shopId, printerSn.value.ifEmpty { sn })
                val entity = buildPrinter(shopId, sn).also { it.id = old?.id }
                if (old != null && old.sn != sn) {
                    printerRepository.deletePrinter(shopId, old.sn, old)
                }
                printerRepository.savePrinter(entity)
                entity
            }
            // From here on, delete and the next save work with the new address.
            printerSn.value = sn
            // The event is posted and the connection started on the main thread, after the IO
            // write has finished.
            PrintEventBus.post("printer_saved")
            connect(printer)
            saving.value = false
            onSaved(true)
        }
    }

    /**
     * "serial" and other types are not connected here, and Bluetooth connects only once a device
     * has been chosen.
     */
    private fun connect(printer: PrinterEntity) {
        when (printer.printer_type) {
            "lan" -> PrinterConnector.connect(PrinterInfoModel(printer.sn, PrinterConnectType.lan, printer.printer_brand))
            "usb" -> PrinterService.connectPrinterAsync(printer)
            "bluetooth" -> bluetoothDevice.value?.let { PrinterService.connectBluetooth(it) }
        }
    }

    /** Prints a short test receipt on the printer as currently set up. */
    fun testPrint() {
        val sn = currentSn()
        // With no address, nothing is printed.
        if (sn.isBlank()) return
        viewModelScope.launch(Dispatchers.IO) {
            // Built from the current page state without saving, so unsaved edits show on the test
            // receipt.
            val printer = buildPrinter(ShopUtil.getShopId(shopRepository), sn)
            val lines = listOf(
                PrintLine(CommonPrintType.Test, "Test print", fontSize = 2, align = "center", isBold = true),
                PrintLine(CommonPrintType.Test, printer.name, align = "center"),
                PrintLine(CommonPrintType.Test, "-".repeat(if (printer.print_width == 0) 32 else 48)),
                PrintLine(CommonPrintType.Test, sn),
                PrintLine(CommonPrintType.Test, " "),
                PrintLine(CommonPrintType.Cut),
            )
            // Only LAN printers are connected before printing; other types are sent straight to
            // the dispatcher.
            if (printer.printer_type == "lan") {
                PrinterConnector.connect(PrinterInfoModel(sn, PrinterConnectType.lan, printer.printer_brand))
            }
            PrintDispatcher.dispatcher.printInBatches(printer, lines)
        }
    }

    /** Deletes this printer with its queued jobs and closes the page. */
    fun deleteSetting(context: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val shopId = ShopUtil.getShopId(shopRepository)
                val sn = printerSn.value
                // Deletes by the saved printerSn, not by the address currently in the fields.
                val printer = printerRepository.getPrinterBySn(shopId, sn)
                printerRepository.deletePrinter(shopId, sn, printer, true)
            }
            // The event is posted after the delete; the page closes only when the context is an
            // Activity.
            PrintEventBus.post("printer_deleted")
            (context as? Activity)?.finish()
        }
    }
}
