package com.fensaren.module_order_list.detail.view_model

import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.BillInfoVO
import kotlinx.coroutines.launch
import app.printer.helper.PrinterHelper
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils

class OrderOperationViewModel : ViewModel() {
    var longCallback: (Long) -> Unit
    private val changeScheduleRepository: ChangeScheduleRepository
    private val shopRepository: ShopRepository
    private val orderRepository: OrderRepository
    private val cloudPrinterRepository: CloudPrinterRepository
    private val checkoutRepository: CheckoutRepository
    private val userRepository: UserRepository
    var longState: MutableState<Long>
    var otherLongState: MutableState<Long>
    val valueState: MutableState<*>
    var booleanState: MutableState<Boolean>
    val resultState: MutableState<*>
    var intState: MutableState<Int>
    val stringItems: Array<String>
    val contentState: MutableState<*>
    val flagState: MutableState<Boolean>

    fun printAllCheckoutRecord(orderId: String, checkoutIds: List<String>?, refundIds: List<String>?) {
        viewModelScope.launch {
            val serviceType = ShopUtil.getServiceType(shopRepository)
            val shopId = ShopUtil.getShopId(shopRepository)
            // "e_menu" shops always use "origin"; otherwise a blank orderId marks the print as
            // "sub".
            val source = when (serviceType) {
                "e_menu" -> "origin"
                else -> if (orderId.isBlank()) "sub" else "parent"
            }

            // These flags are set once per batch and never reset, so a result from an earlier id
            // still counts for later ones.
            var hasMissReceipt = false  // 有未收据打印
            var hasPrintError = false
            var hasSuccess = false
            var offlinePrint = false  // 离线打印
            var hasPrintException = false // 有打印异常
            // A non-null refundIds wins, even when empty: the whole batch prints as refunds and
            // checkoutIds is ignored.
            val type = if (refundIds != null) {
                "refund"
            } else {
                "checkout"
            }
            val ids = refundIds ?: checkoutIds
            // With both lists null, nothing is shown or printed.
            ids ?: return@launch
            ToastManager.showToast(StringResUtils.getStringResource(R.string.printer_printing))
            for (id in ids) {
                val printers = printerRepository.getUniversalReceiptPrinters(shopId)
                PrinterHelper.printReceipts(
                    type,
                    printers,
                    action = {
                        hasMissReceipt = true
                    },
                    callback = {
                        offlinePrint = true
                    }) {
                    printView(
                        orderId = orderId,
                        id = id,
                        type = type
                    ) {
                        offlinePrint = true
                    }
                }

                val response = printRepository.printOrder(
                    shopId,
                    orderId,
                    id = id,
                    source = source,
                    types = listOf(type)
                )
                // 0 means the print request succeeded
                when (response) {
                    0 -> hasSuccess = true
                    15006 -> hasPrintError = true
                    27005 -> hasPrintException = true
                }
                // A missing receipt together with an error or exception from the server ends the
                // batch early, so the remaining ids are not printed.
                if (hasMissReceipt && (hasPrintException || hasPrintError)) {
                    operationEnabled.value = true
                    break
                } else if (!hasMissReceipt && (offlinePrint || hasPrintError)) {
                    // Without a missing receipt, an offline or error result stops the batch only
                    // if no earlier id printed successfully.
                    if (!hasSuccess) {
                        operationEnabled.value = true
                        break
                    }
                }
            }
            // Also reached after a break, so the printing toast is hidden either way.
            ToastManager.hide()
        }
    }

    fun handleBillInfos(orderId: String, billInfos: List<BillInfoVO>) {
        viewModelScope.launch {
        }
    }
}
