/*
 * Backs a Compose screen that adds or edits a label printer: the mutable state fields hold the
 * form, and the screen's callbacks change them. initPage must run first; it records the printer id
 * (-1 for a new one) and, when editing, loads the stored PrinterEntity into the form and builds
 * the kitchenReceiptModel that saving later dereferences. Choosing a connection type or brand goes
 * through onTypeSelected and onConnectTypeSelected, which show one-time prompts, request USB
 * permission and, for brother over lan, search the network. saveOnClick validates the form and
 * checks the shop for another printer with the same device key from getDeviceSn. savePrinter then
 * writes the entity, notifies the websocket flow and closes the Activity.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.hardware.usb.UsbDevice
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.obvovan.sdk.lmprinter.PrinterModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.model.mapSettingListExtension
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.getTagPrintTestData
import app.common.ui.ToastManager
import app.common.util.EventLogger
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.printer.search.WifiPrinterSearcher
import app.bluetooth.BluetoothHelper
import app.websocket.AppWebSocketManager
import ext.orFalse
import printer.tag.DeviceSettings
import printer.LoadingIndicators
import printer.tag.PrinterConnector
import printer.tag.UsbDeviceFinder
import printer.UsbDeviceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * shopRepository supplies the shop id that scopes the duplicate check, the save and the delete;
 * printerRepository holds the printer rows themselves.
 */
class AddTagPrinterViewModel(
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository
) : ViewModel() {

    // 打印机名称
    var printerName = mutableStateOf("")

    //打印机品牌
    var printerBrand = mutableStateOf("")

    var isLoading = mutableStateOf(false)

    val isConnecting = mutableStateOf(false)

    //蓝牙二次弹窗
    val showBluetoothDialog = mutableStateOf(false)

    /**
     * Set the first time bluetooth is chosen, so showBluetoothDialog opens only once per ViewModel
     * instance; onTypeSelected and onConnectTypeSelected share this flag.
     */
    private var bluetoothPrompted = false

    //网络二次弹窗
    val showLanDialog = mutableStateOf(false)

    // The printer-name input dialog and the delete confirmation.
    val showNameInput = mutableStateOf(false)
    val showDeleteDialog = mutableStateOf(false)

    // The page's tab: 0 basic information, 1 the products the printer labels.
    val tabIndex = mutableStateOf(0)

    /**
     * Set the first time lan is chosen, so showLanDialog opens only once per ViewModel instance;
     * both selection handlers share this flag.
     */
    private var lanPrompted = false

    // 连接类型：bluetooth, lan，usb，brother
    var connectTypes =
        mutableStateListOf("bluetooth", "lan", "usb", "brother")

    //不含brother的连接类型
    var brandConnectTypes = mutableStateListOf("bluetooth", "lan", "usb")

    /**
     * Holds "bluetooth", "lan" or "usb" once chosen or loaded, and is empty until then.
     * Validation, the device name and the device key all branch on it, while onTypeSelected keeps
     * "brother" in printerBrand instead.
     */
    var connectType = mutableStateOf("")

    /**
     * The four octets are typed separately; getIpAddress joins them with dots and returns an empty
     * string unless the result is a valid address.
     */
    val ipSegment1 = mutableStateOf("")
    val ipSegment2 = mutableStateOf("")
    val ipSegment3 = mutableStateOf("")
    val ipSegment4 = mutableStateOf("")

    // 打印宽度
    var printWidth = mutableStateOf(0)

    // 走纸长度
    val feedLength = mutableStateOf("0")

    //是否打印二维码
    var printQrCode = mutableStateOf(false)

    //蓝牙设备
    var selectedBluetoothDevice = mutableStateOf<BluetoothDevice?>(null)

    //USB打印机
    val usbDevices: MutableList<UsbDevice> = ArrayList()

    /**
     * The chosen USB printer; its serial from UsbDeviceUtils becomes the stored sn.
     */
    var selectedUsbDevice = mutableStateOf<UsbDevice?>(null)

    //厨房小票
    var kitchenReceiptModel: KitchenReceiptModel? = null
        /**
         * Created by initPage in both modes; savePrinter dereferences it with !!, so initPage has
         * to finish before saving.
         */
        private set

    //当前编辑的打印机id
    private var editingPrinterId = -1

    //当前编辑的打印机
    var editingPrinter: PrinterEntity? = null
        /**
         * Loaded by setEditPrinterData and null for a new printer. printTest and deletePrinter
         * dereference it with !!, so they apply only in edit mode.
         */
        private set

    val isScanning = mutableStateOf(false)

    //打印模式“text”和“bitmap”
    var printMode = mutableStateOf("text")

    //打印模式index
    var printModeIndex = mutableStateOf(0)

    /**
     * Stores the id before calling isNewPrinter, which reads it; -1 selects add mode. In edit mode
     * the form is filled from the repository and the USB list is refreshed.
     */
    suspend fun initPage(printerId: Int) {
        editingPrinterId = printerId
        if (isNewPrinter()) {
            //新增模式，创建默认小票数据
            kitchenReceiptModel = KitchenReceiptModel()
        } else {
            //编辑模式，填充数据
            setEditPrinterData(printerId)
            loadUsbDevices()
        }
    }

    /**
     * The list is replaced only when the finder returns devices, so an empty or null result keeps
     * the previous entries.
     */
    fun loadUsbDevices() {
        val usbDevice = UsbDeviceFinder().findDevices(Utils.getApp())
        if (!usbDevice.isNullOrEmpty()) {
            usbDevices.clear()
            usbDevices.addAll(usbDevice)
        }
    }

    fun isNewPrinter(): Boolean {
        return editingPrinterId == -1
    }

    /**
     * Normalises dashes to underscores, then reports whether the name contains the prefix of any
     * PrinterModel constant. For example, a bonded name written with dashes still matches a
     * constant spelled with underscores.
     */
    private fun matchesModel(modelName: String): Boolean {
        val formattedInput = modelName.replace("-", "_")
        return PrinterModel.values().any {
            formattedInput.contains(it.modelPrefix())
        }
    }

    /**
     * Splits the constant's name on underscores. With exactly three parts the last part is the
     * prefix, so A_B_C gives C; otherwise the whole name is used.
     */
    private fun PrinterModel.modelPrefix(): String {
        val parts = this.name.split("_")
        return if (parts.size == 3) parts.drop(2).joinToString("_") else this.name
    }

    //保存打印机
    fun saveOnClick(context: Context) {
        // Checks run in order and stop at the first failure: the name, then a device for the
        // chosen connection type. The lan check relies on getIpAddress returning an empty string
        // for an invalid address.
        if (printerName.value.isEmpty()) {
            ToastHelper.showFailureIcon(R.string.print_please_input_name)
            return
        }
        if (selectedBluetoothDevice.value == null && connectType.value == "bluetooth") {
            ToastHelper.showFailureIcon(R.string.print_please_select_a_printer)
            return
        }
        if (getIpAddress().isBlank() && connectType.value == "lan") {
            ToastHelper.showErrorRes(R.string.check_your_ip)
            return
        }
        if (selectedUsbDevice.value == null && connectType.value == "usb") {
            ToastHelper.showFailureIcon(R.string.print_please_select_a_printer)
            return
        }
        // Duplicates are checked by device key within the shop. A new printer needs an unused key,
        // and an edited printer is rechecked only when its key changed, so saving it unchanged
        // never collides with its own row.
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            if (isNewPrinter()) {
                val checkSN = printerRepository.getPrinterBySn(shopId, getDeviceSn())
                if (checkSN == null) {
                    savePrinter(context, null)
                } else {
                    ToastHelper.showFailureIcon(R.string.print_printer_already_exists)
                }
            } else {
                if (getDeviceSn() != editingPrinter?.sn) {
                    val checkSN = printerRepository.getPrinterBySn(shopId, getDeviceSn())
                    if (checkSN == null) {
                        savePrinter(context, editingPrinter)
                    } else {
                        ToastHelper.showFailureIcon(R.string.print_printer_already_exists)
                    }
                } else {
                    savePrinter(context, editingPrinter)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun savePrinter(context: Context, printer: PrinterEntity?) {
        // Picks a readable label per connection type: the IP for lan, the bonded device name for
        // bluetooth, or the USB product name. Any other type leaves it empty.
        var deviceName = ""
        when (connectType.value) {
            "lan" -> {
                deviceName = getIpAddress()
            }

            "bluetooth" -> {
                deviceName = selectedBluetoothDevice.value?.name ?: ""
            }

            "usb" -> {
                deviceName = selectedUsbDevice.value?.productName ?: ""
            }
        }

        val list: ArrayList<KitchenSetting> = arrayListOf()

        // Fills list from kitchenReceiptModel; the list is then wrapped in the PrinterSetting that
        // is stored with the printer.
        mapSettingListExtension(kitchenReceiptModel!!, list)

        val printSetting = PrinterSetting(null, list)
        if (connectType.value == "usb") {
            //请求usb权限
            LoadingIndicators.requestUsbPermission(Utils.getApp())
        }
        viewModelScope.launch(Dispatchers.IO) {
            val shopId = ShopUtil.getShopId2(shopRepository)

            // Empty text counts as 0; any other text is parsed with toInt.
            val feedNumber = if (feedLength.value.isEmpty()) 0 else feedLength.value.toInt()

            // An empty brand is saved as "universal".
            val printerBrandName = printerBrand.value.ifEmpty { "universal" }

            val newPrinterEntity = PrinterEntity(
                sn = getDeviceSn(),
                name = printerName.value,
                device_name = deviceName,
                shop_id = shopId,
                printer_type = connectType.value,
                printer_brand = printerBrandName,
                language = "tspl",
                printer_mode = printMode.value,
                print_setting = printSetting,
                print_width = printWidth.value,
                feed_length = feedNumber,
                isPrintQrCode = printQrCode.value
            )
            // When editing, the new entity keeps the original create_at and gets a fresh
            // update_at; a new printer only gets create_at.
            if (printer == null) {
                newPrinterEntity.create_at = System.currentTimeMillis()
            } else {
                newPrinterEntity.create_at = printer.create_at
                newPrinterEntity.update_at = System.currentTimeMillis()
            }
            // Editing deletes the old row by its id (-1 when null) and then saves the new entity
            // instead of updating in place. That is why create_at is carried over in the step
            // above.
            if (isNewPrinter()) {
                //新增
                printerRepository.savePrinter(newPrinterEntity)
                ToastHelper.showSuccessRes(R.string.print_add_successfully)
                EventLogger.sendEventLog(
                    "MBLog_action_print_setting_save",
                    newPrinterEntity
                )
            } else {
                // 编辑，先删除后新增
                printer?.let { printerRepository.deletePrinter(it.id ?: -1, shopId, it) }
                printerRepository.savePrinter(newPrinterEntity)
                ToastHelper.showSuccessRes(R.string.print_save_successfully)
                EventLogger.sendEventLog(
                    "MBLog_action_print_setting_update",
                    newPrinterEntity
                )
            }
            // Notifies listeners on the websocket flow, waits 500 ms, then closes the screen; the
            // context passed to saveOnClick has to be the Activity.
            AppWebSocketManager.extraOptionListFlow.emitWithDebugLog("save_print")
            delay(500)
            (context as Activity).finish()
        }
    }

    /**
     * Shows a loading toast and searches the network for models named after the PrinterModel
     * constants, with underscores turned into dashes. Only the first result is used. Its address
     * fills the four IP fields when it splits into at least four parts; otherwise the fields keep
     * their values.
     */
    fun searchWiFiBrotherPrinter() {
        viewModelScope.launch {
            ToastManager.showMessage(StringResUtils.getStringResource(R.string.common_loading))
            val searcher = WifiPrinterSearcher()
            searcher.start(
                Utils.getApp(), PrinterModel.values().map {
                    it.name.replace('_', '-')
                }.toTypedArray()
            ) { _, _, printerInfo ->
                ToastManager.hide()
                if (printerInfo.isNotEmpty()) {
                    val parts = printerInfo.first().ipAddress.split(".")
                    if (parts.size > 3) {
                        ipSegment1.value = parts[0]
                        ipSegment2.value = parts[1]
                        ipSegment3.value = parts[2]
                        ipSegment4.value = parts[3]
                    }
                }
            }
        }
    }

    /**
     * Choosing brother changes only the brand and leaves connectType alone. Any other value clears
     * the brand and sets the type. Each prompt dialog opens only on its first selection, and usb
     * refreshes the device list.
     */
    fun onTypeSelected(type: String) {
        if (type == "brother") {
            printerBrand.value = type
            if (connectType.value == "bluetooth" && selectedBluetoothDevice.value != null) {
                val selected = getBluetoothDevices()?.find { it.address == selectedBluetoothDevice.value?.address }
                    ?: selectedBluetoothDevice.value
            }
        } else {
            printerBrand.value = ""
            connectType.value = type
            if (connectType.value == "lan" && !lanPrompted) {
                showLanDialog.value = true
                lanPrompted = true
            } else if (connectType.value == "bluetooth" && !bluetoothPrompted) {
                showBluetoothDialog.value = true
                bluetoothPrompted = true
            } else if (connectType.value == "usb") {
                loadUsbDevices()
            }
        }
    }

    /**
     * Sets the connection type without touching the brand. When the brand is brother and the type
     * is lan, it also starts the network search. For usb it requests USB permission before listing
     * devices.
     */
    fun onConnectTypeSelected(type: String) {
        connectType.value = type

        if (printerBrand.value == "brother" && connectType.value == "lan") {
            searchWiFiBrotherPrinter()
        }
        if (connectType.value == "lan" && !lanPrompted) {
            showLanDialog.value = true
            lanPrompted = true
        } else if (connectType.value == "bluetooth" && !bluetoothPrompted) {
            showBluetoothDialog.value = true
            bluetoothPrompted = true
        } else if (connectType.value == "usb") {
            LoadingIndicators.requestUsbPermission(Utils.getApp())
            loadUsbDevices()
        }
    }

    /**
     * Stores the choice and requests permission for that specific device.
     */
    fun onUsbDeviceSelected(usb: UsbDevice) {
        selectedUsbDevice.value = usb
        LoadingIndicators.requestUsbPermission(Utils.getApp(), usb)
    }

    /**
     * The stored sn is read according to printer_type: a bluetooth address matched against bonded
     * devices, a dotted IP split into the four fields, or a USB serial matched against attached
     * devices. If no device is found the selection stays null, so saving then stops at the
     * select-a-printer check.
     */
    private suspend fun setEditPrinterData(printerId: Int) {
        // 赋值 当前编辑的打印机
        val printerData = printerRepository.getPrinterById(printerId)
        editingPrinter = printerData
        //赋值 打印机名称
        printerName.value = (printerData?.name ?: "")
        printerBrand.value = (printerData?.printer_brand ?: "")
        // 赋值 连接类型
        connectType.value = (printerData?.printer_type ?: "")
        // 赋值 连接数据
        if (connectType.value == "bluetooth") {
            val bluetoothDevices = BluetoothHelper.getBondedDevices()
            val device = bluetoothDevices?.find { it.address == printerData?.sn }
            if (device != null) {
                selectedBluetoothDevice.value = device
            }
        } else if (connectType.value == "lan") {
            printerData?.sn?.split(".")?.let {
                ipSegment1.value = it[0]
                ipSegment2.value = it[1]
                ipSegment3.value = it[2]
                ipSegment4.value = it[3]
            }
        } else if (connectType.value == "usb") {
            val usbDeviceList = UsbDeviceFinder().findDevices(Utils.getApp())
            val usbDevice = usbDeviceList?.find { UsbDeviceUtils.getSerial(it) == printerData?.sn }
            if (usbDevice != null) {
                selectedUsbDevice.value = usbDevice
            }
        }
        //赋值 打小票部分
        val kitchenModel = KitchenReceiptModel()
        // Only the first kitchen setting is read; isAllProduct falls back to false when
        // is_print_all is null.
        printerData?.print_setting?.kitchen_setting_list?.firstOrNull()
            ?.let {
                kitchenModel.printProductScope = it.print_product_setting
                kitchenModel.isAllProduct.value = it.print_product_setting.is_print_all.orFalse()
            }
        kitchenReceiptModel = kitchenModel
        printWidth.value = (printerData?.print_width
            ?: 0)
        feedLength.value = (printerData?.feed_length
            ?: 0).toString()
        printQrCode.value = (printerData?.isPrintQrCode ?: false)
        //判断编辑时打印机模式
        if (printerData?.printer_mode == "bitmap") {
            printMode.value = "bitmap"
            printModeIndex.value = 1
        } else {
            printMode.value = "text"
            printModeIndex.value = 0
        }
    }

    //标签机测试打印
    fun printTest() {
        // Built from the saved editingPrinter, not from the form, so unsaved edits are not tested.
        // printer_type has to equal a PrinterConnectType constant name exactly, because valueOf
        // throws IllegalArgumentException otherwise.
        val printerInfo = PrinterInfoModel(
            sn = editingPrinter!!.sn,
            printerConnectType = PrinterConnectType.valueOf(editingPrinter!!.printer_type),
            printerBrand = editingPrinter!!.printer_brand,
            printLanguage = "tspl",
            printerMode = editingPrinter!!.printer_mode
        )
        val printData = getTagPrintTestData(
            feedLength = editingPrinter!!.feed_length,
            printWidth = editingPrinter!!.print_width,
            isPrintQrCode = editingPrinter!!.isPrintQrCode.orFalse()
        )
        // The print data carries the language from DeviceSettings, while the printer info names
        // tspl.
        val tspl = DeviceSettings.getLanguage()
        PrinterConnector.print(
            printerInfo, PrintDataModel(
                tagPrinterData = printData,
                printLanguage = tspl
            )
        )
    }

    //删除打印机
    fun deletePrinter() {
        viewModelScope.launch(Dispatchers.IO) {
            // A null id is passed as -1. The flow is notified after the delete so listeners can
            // refresh.
            val printerId = editingPrinter!!.id ?: -1
            val shopId = ShopUtil.getShopId2(shopRepository)
            printerRepository.deletePrinter(printerId, shopId, editingPrinter)
            AppWebSocketManager.extraOptionListFlow.emitWithDebugLog("delete_print")
            LogUtils.i("shopId:${ShopUtil.getShopId(shopRepository)},sn:${editingPrinter?.sn} 删除成功")
        }
    }

    fun getBluetoothDevices(): Set<BluetoothDevice>? {
        return if (printerBrand.value == "brother") {
            // For brother, only bonded devices whose names match a PrinterModel prefix are
            // returned; other brands get every bonded device.
            BluetoothHelper.getBondedDevices()?.filter { matchesModel(it.name) }?.toSet()
        } else {
            BluetoothHelper.getBondedDevices()
        }
    }

    fun getIpAddress(): String {
        val sb = StringBuffer()
        sb.append(ipSegment1.value).append(".")
        sb.append(ipSegment2.value).append(".")
        sb.append(ipSegment3.value).append(".")
        sb.append(ipSegment4.value)
        // 正则表达式匹配IP地址
        val pattern =
            "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"
        return if (sb.toString()
                .matches(pattern.toRegex())
        ) {
            sb.toString()
        } else {
            ""
        }
    }

    // 按连接类型取设备标识：IP、蓝牙地址或USB序列号
    private fun getDeviceSn(): String {
        // This key is used for the duplicate checks and stored as sn: the IP for lan, the
        // bluetooth address, or the USB serial. A missing device or serial returns the empty
        // string early, and any other connection type also gives an empty string.
        var sn = ""
        when (connectType.value) {
            "lan" -> {
                sn = getIpAddress()
            }

            "bluetooth" -> {
                sn = selectedBluetoothDevice.value?.address ?: return sn
            }

            "usb" -> {
                sn = UsbDeviceUtils.getSerial(selectedUsbDevice.value ?: return sn) ?: return sn
            }
        }
        return sn
    }
}
