/*
 * Fills a SettingDetailViewModel for the printer settings screen, either with one starting kitchen
 * receipt when adding a printer or from the stored printer record when editing one. Editing first
 * calls clearState, then sets the serial number and device name and finds the physical device by
 * connection type. It then loads the record by shop id and serial and rebuilds the order and
 * kitchen receipt lists from it. Every step writes straight into the model's state holders, and
 * invoke() is suspend, so it must run inside a coroutine.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.view_model

import androidx.compose.runtime.mutableStateOf
import app.bluetooth.BluetoothHelper
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.printer.constant.OrderReceipt
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.module_common.printer.PaperType
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.model.OrderReceiptModel
import extension.orFalse
import app.printer.sample.SampleOrderData
import app.common.util.ShopUtil
import usbprinter.UsbDeviceInfo

/**
 * connectionType picks "lan", "usb" or "bluetooth" handling, and any other value skips device
 * matching. A brand of "star" replaces all of that matching with connectStarPrinter at the end.
 */
internal class InitCoroutine(
    private val type: SettingType,
    private val model: SettingDetailViewModel,
    private val connectionType: String,
    private val printerSn: String,
    private val brand: String,
    private val deviceName: String,
) {

    suspend operator fun invoke() {
        // Adding never reads stored settings. It only resets the kitchen list and flags LAN
        // printers.
        if (type == SettingType.ADD_PRINTER) {
            // 添加：只添加一个后厨小票
            model.kitchenReceiptList.clear()
            // Clearing first means a repeated invoke still leaves exactly one kitchen receipt.
            model.kitchenReceiptList.add(KitchenReceiptModel(mutableStateOf(1)))
            // Only the exact string "lan" sets the flag. Other connection types leave isLanPrinter
            // as it was.
            if (connectionType == "lan") {
                model.isLanPrinter.value = true
            }
        } else {
            model.clearState()
            if (printerSn.isNotEmpty()) {
                model.printerSn.value = printerSn
                model.updatePrinterSn(printerSn)
                // Star printers skip LAN, USB and Bluetooth matching here and are connected only
                // after the stored record is found.
                if (brand != "star") {
                    // 根据打印机连接方式初始化信息
                    when (connectionType) {
                        "lan" -> {
                            // 局域网连接
                            model.matchLanPrinter(printerSn)
                        }

                        "usb" -> {
                            // USB 连接方式
                            val deviceList = model.usbDeviceFinder.findUsbDevices(Utils.getApp())
                            // Devices are matched by USB serial number. If the finder returns null
                            // or no serial matches, usbDevice keeps its previous value.
                            val usbDevice = deviceList?.firstOrNull {
                                UsbDeviceInfo.getSerialNumber(it) == model.printerSn.value
                            }
                            if (usbDevice != null) {
                                model.usbDevice.value = usbDevice
                            }
                        }

                        "bluetooth" -> {
                            // 蓝牙连接方式
                            model.printerSn.value = printerSn
                        }
                    }
                }
            } else {
                // An empty serial is only logged. The record lookup below still runs with whatever
                // printerSn value the model holds.
                LogUtils.e("打印机设置页：printerSn is empty")
            }

            // The device name is written only when it is non-empty. Otherwise it is only logged.
            if (deviceName.isNotEmpty()) {
                // 检测到的当前连接打印机型号
                model.deviceName.value = deviceName
            } else {
                LogUtils.e("打印机设置页：deviceName is empty")
            }

            // 打印设置默认值初始化
            val printerRepository: PrinterRepository = model.printerRepository
            val repository: ShopRepository = model.shopRepository
            // The record is keyed by shop id plus serial. When it is null, none of the settings,
            // Bluetooth or Star steps below run.
            val printer =
                printerRepository.getPrinterBySn(ShopUtil.getShopId2(repository), model.printerSn.value)
            if (printer != null) {
                model.updateCreateAt(printer.create_at)
                model.isRetry.value = printer.isRetry.orFalse()
                val orderSettingList: List<OrderSetting>? =
                    printer.print_setting.order_setting_list
                if (orderSettingList != null) {
                    // Only the first order setting fills the receipt list and the two order flags;
                    // later entries only set hasOrderSetting to true. An empty list leaves
                    // hasOrderSetting untouched.
                    orderSettingList.forEachIndexed { index_1, orderSetting ->
                        model.hasOrderSetting.value = true
                        if (index_1 == 0) {
                            // This is null when receipt_setting is null. So a pre-checkout entry
                            // is added only for a non-null list that has no pre_checkout item.
                            val hasPreCheckout: Boolean? =
                                orderSetting.receipt_setting?.any { r -> r.paper_type == "pre_checkout" }
                            model.orderReceiptList.clear()
                            orderSetting.receipt_setting?.forEach {
                                // Paper types missing from receiptTypes fall back to
                                // customer_dine_in.
                                val orderReceipt = SampleOrderData.receiptTypes[it.paper_type]
                                    ?: OrderReceipt.customer_dine_in
                                val unitModel = OrderReceiptModel(
                                    orderReceipt, mutableStateOf(it.count)
                                )
                                // A pre-checkout entry with the checkout's count goes just before
                                // checkout. For example, stored [checkout 2] becomes [pre_checkout
                                // 2, checkout 2, temporary_table_code 1, refund 1].
                                if (unitModel.orderReceipt == OrderReceipt.checkout) {
                                    if (hasPreCheckout == false) {
                                        // 服务端没有预结单
                                        val preCheckout = OrderReceiptModel(
                                            OrderReceipt.pre_checkout,
                                            mutableStateOf(it.count)
                                        )
                                        model.orderReceiptList.add(preCheckout)
                                    }
                                }
                                model.orderReceiptList.add(unitModel)
                            }
                            // A temporary table code receipt with count 1 is appended when the
                            // stored list lacks one. A null list adds nothing, because the check
                            // compares with true.
                            if (orderSetting.receipt_setting?.none { r -> r.paper_type == "temporary_table_code" } == true) {
                                model.orderReceiptList.add(
                                    OrderReceiptModel(
                                        OrderReceipt.temporary_table_code,
                                        mutableStateOf(1)
                                    )
                                )
                            }
                            // Refund defaults to one copy when checkout is printed at least once,
                            // and to zero otherwise. For example, a checkout count of 3 gives 1,
                            // and no checkout entry gives 0.
                            if (orderSetting.receipt_setting?.none { r -> r.paper_type == "refund" } == true) {
                                val has: Int =
                                    orderSetting.receipt_setting?.find { r -> r.paper_type == "checkout" }?.count
                                        ?: 0
                                model.orderReceiptList.add(
                                    OrderReceiptModel(
                                        OrderReceipt.refund,
                                        mutableStateOf(if (has > 0) 1 else 0)
                                    )
                                )
                            }
                            model.isPrintOtherDeviceOrder.value = orderSetting.isPrintOtherDeviceOrder
                            model.isPrintNotMerchantPlaceOrder.value = orderSetting.isPrintNotMerchantPlaceOrder
                        }
                    }
                } else {
                    model.hasOrderSetting.value = false
                }

                val kitchenSettingList = printer.print_setting.kitchen_setting_list
                if (kitchenSettingList != null) {
                    // The list is cleared only when kitchen settings exist. With null it is not
                    // touched here.
                    model.kitchenReceiptList.clear()
                    kitchenSettingList.forEachIndexed { _, kitchenSetting ->
                        model.hasKitchenSetting.value = true
                        // Each kitchen setting becomes one KitchenReceiptModel. Its counts keep
                        // the model's own defaults unless one of the three matched paper types
                        // overwrites them, and other paper types are ignored.
                        val kitchenModel = KitchenReceiptModel()
                        kitchenSetting.receipt_setting?.forEach {
                            when (it.paper_type) {
                                "kitchen_preparation" -> {
                                    kitchenModel.receiptPosOrder.value = it.count
                                }

                                "kitchen_delivery" -> {
                                    kitchenModel.receiptDeliveryOrder.value = it.count
                                }

                                // This is compared by enum name, so it matches the stored string
                                // "kitchen_remove_dish".
                                PaperType.kitchen_remove_dish.name -> {
                                    kitchenModel.removeDishReceiptQuantity.value = it.count
                                }
                            }
                        }

                        // The whole product setting is kept, and its is_print_all flag is also
                        // copied into isAllProduct.
                        kitchenModel.printProductScope =
                            kitchenSetting.print_product_setting
                        kitchenModel.isAllProduct.value =
                            kitchenSetting.print_product_setting.is_print_all
                        kitchenModel.showNote.value = kitchenSetting.note_show_enable
                        kitchenModel.noteString.value = kitchenSetting.note_content

                        model.kitchenReceiptList.add(kitchenModel)
                    }
                } else {
                    model.hasKitchenSetting.value = false
                }


                // A bonded Bluetooth device whose address equals the serial is kept. If none
                // match, or the bonded list is null, bluetoothDevice is unchanged.
                if (brand != "star") {
                    // 获取连接过的蓝牙设备，确认远程打印设备是否曾连接过
                    val devices = BluetoothHelper.getBondedDevices()
                    devices?.forEach {
                        if (model.printerSn.value.isNotEmpty()) {
                            if (model.printerSn.value == it.address) {
                                model.bluetoothDevice.value = it
                            }
                        }
                    }
                } else {
                    // Star printers connect using the application context, the given connection
                    // type and the model's current serial.
                    val context = Utils.getApp()
                    model.connectStarPrinter(context, connectionType, model.printerSn.value)
                }
            }
        }
    }
}
