package com.fensaren.module_order_list.detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_order_list.R
import app.printer.helper.PrinterHelper
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper

class OrderOperationViewModel(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    val cloudPrinterRepository: CloudPrinterRepository,
    private val checkoutRepository: CheckoutRepository,
    val userRepository: UserRepository
) : ViewModel() {
    var loadingState = mutableStateOf(false)
    val booleanState = mutableStateOf(false)
    var amountState = mutableStateOf(0L)
    val refundState = mutableStateOf(false)
    var refundAmount = mutableStateOf(0L)
    val allSelectedState = mutableStateOf(false)
    val orderIds = arrayOf<String>()
    var orderBill = mutableStateOf(OrderDetailBillModel())
    val errorState = mutableStateOf<Any?>(null)
    val customTipsAmount = mutableStateOf<Long>(0L)
    var amountCallback : ((Long) -> Unit)? = null
    val billIdState = mutableStateOf("")
    fun printPreparation(orderId: String, showSuccessToast: Boolean = false) {
        viewModelScope.launch {
            val serviceType = ShopUtil.getServiceType(shopRepository)
            val shopId = ShopUtil.getShopId(shopRepository)
            // A shop of service type "e_menu" always prints "origin", whatever the orderId.
            // Otherwise a blank orderId gives "sub" and any other orderId gives "parent".
            val sourceType = if (serviceType == "e_menu") {
                "origin"
            } else if (orderId.isBlank()) {
                "sub"
            } else {
                "parent"
            }
            var btPrinter = false
            var printSuccess = false
            ToastManager.showMessage(StringResUtils.getStringResource(R.string.printer_printing))

            val printerConfigs = printerRepository.getUniversalReceiptPrinters(shopId)
            val receiptType = "kitchen_preparation"
            // The callbacks only set the flags read by the when block below. The flags start
            // false, so a callback that never fires counts as no success.
            PrinterHelper.printWithCallbacks(
                receiptType = receiptType,
                printerConfigs = printerConfigs,
                onTypeSuccess = { success -> btPrinter = success },
                onPrintKitchenEvent = { success -> if (success) printSuccess = true },
                onPrintReceiptEvent = { success -> if (success) printSuccess = true }
            )

            val resultCode = printRepository.printOrderByType(
                shopId = shopId,
                orderId = orderId,
                sourceType = sourceType,
                receiptType = listOf(receiptType),
            )
            // 打印结果处理 (0: success; 15006 and 27005: result codes of the print request)
            when {
                // Either branch runs only when the result code is non-zero, so a result of 0
                // leaves operationEnabled untouched. This branch covers the Bluetooth path, when
                // onTypeSuccess reported true.
                btPrinter && (resultCode == 27005 || resultCode == 15006) -> {
                    operationEnabled.value = true
                }
                // Without Bluetooth, a kitchen or receipt print callback success, or code 15006,
                // enables operation, but only if the code is not 0.
                !btPrinter && (printSuccess || resultCode == 15006) && resultCode != 0 -> {
                    operationEnabled.value = true
                }
            }
            ToastManager.hide()
        }
    }

    /**
     * 获取选中的账单信息
     * @return 当前选中的账单信息
    */
    fun getSelectedBill(): MutableState<OrderDetailBillModel> {
        // This returns the state holder itself, so a caller writing its value changes orderBill.
        return orderBill
    }

    public fun printBillRefundReceipt(orderId: String, billId: String) {
        viewModelScope.launch {
            ToastHelper.showLoading()
            
            // 异步获取订单信息
            val orderResult = async {
                fetchOrderDetailSuspend(orderId)
            }.await()
            
            // Every early exit cancels the loading toast shown above; otherwise it would stay on
            // screen. A missing bill, refund info or refund record id ends the print silently.
            if (orderResult.isFailure) {
                ToastHelper.cancelToast()
                return@launch
            }
            
            val orderModel = orderResult.getOrThrow()
            val bill =
                orderModel .bill_list?.find { it.bill_id == billId }
            
            if (bill == null) {
                ToastHelper.cancelToast()
                return@launch
            }
            val refundInfo = bill.refund_info ?: run {
                ToastHelper.cancelToast()
                return@launch
            }
            val refundId = refundInfo.refund_record_id ?: run {
                ToastHelper.cancelToast()
                return@launch
            }
            val serviceType = ShopUtil.getServiceType(shopRepository)
            val shopId = ShopUtil.getShopId(shopRepository)
            // 确定源类型
            val sourceType = if (serviceType == "e_menu") {
                "origin"
            } else if (orderId.isBlank()) {
                "sub"
            } else {
                "parent"
            }
            var printBlueTooth = false
            var printCloud = false
            // The loading toast is replaced by the printing message before printing starts.
            ToastHelper.cancelToast()
            ToastManager.showMessage(StringResUtils.getStringResource(R.string.printer_printing))
            
            val printerConfigs = printerRepository.getUniversalReceiptPrinters(shopId)
            
            PrinterHelper.printWithCallbacks(
                receiptType = "refund",
                printerConfigs = printerConfigs,
                onTypeSuccess = { success -> printBlueTooth = success },
                onPrintReceiptEvent = { success -> if (success) printCloud = true },
                onPrintKitchenEvent = { success -> if (success) printCloud = true }
            )

            val resultCode = printRepository.printOrderByType(
                shopId = shopId,
                orderId = orderId,
                refundRecordId = refundId,
                sourceType = sourceType,
                receiptType = listOf("refund")
            )

            // 0: success; 15006 and 27005: result codes of the print request
            when {
                // The same rule as printPreparation: codes 27005 and 15006 enable operation on the
                // Bluetooth path.
                printBlueTooth && (resultCode == 27005 || resultCode == 15006) -> {
                    operationEnabled.value = true
                }
                // Without Bluetooth, a callback success or 15006 counts, and a result of 0 never
                // enables operation.
                !printBlueTooth && (printCloud || resultCode == 15006) && resultCode != 0 -> {
                    operationEnabled.value = true
                }
            }
            ToastManager.hide()
            ToastHelper.cancelToast()
        }

    }
    
    fun getBillId():String
    {
        return billIdState.value
    }
}
