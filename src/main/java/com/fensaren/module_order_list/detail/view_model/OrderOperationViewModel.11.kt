package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.detail_v2.ext.isOrderCompleted
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.pay.pax_si.model.TransDetailsResponse
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_order_list.R
import kotlinx.coroutines.launch
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.UserPermissionUtil

class OrderOperationViewModel(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val checkoutRepository: CheckoutRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    fun checkPermissionOrderRefund(
        context: Context,
        amount: Long,
        detailViewModel: OrderDetailViewModel,
    ) {
        viewModelScope.launch {
            // The refund path stores the amount and marks the order refundable. Refund is enabled
            // only when everything is selected.
            if (UserPermissionUtil.checkPermission("refund")) {
                tipAmount.value = amount
                isCurrentlyRefundable.value = true
                setRefundEnabled(isAllSelected())
            } else {
                onPermissionDenied(this@OrderOperationViewModel.let { context }, detailViewModel, detailViewModel.getDetailForDisplay())
            }
        }
    }

    // Looks up the terminal transaction and, if found, cancels it on the ADY PAX terminal
    private suspend fun cancelTransaction(transTPEID: String): Result<Any?> {
        val config = shopRepository.getPaymentTerminalConfig()
        // A missing config or any brand other than ADY_PAX fails with error code "2" before the
        // terminal is contacted.
        if (config == null || config.brandInfo != TerminalBrandInfo.ADY_PAX) {
            return Result.failure(
                PaxNoTerminalException(
                    errorCode = "2",
                    message = StringResUtils.getStringResource(R.string.payment_terminal_no_terminal)
                )
            )
        }

        // The connection parameters are set before both the lookup and the cancel that follow.
        printStatus.setConnectionParams(config.ip, config.port, DeviceUtils.getUniqueDeviceId())
        var result: Result<Any?> = printStatus.getTransDetails(transTPEID)
        (result.getOrNull() as TransDetailsResponse?)?.let {
            result = printStatus.cancelTransaction(it.transPosId)
        }

        return result
    }

    fun initBillToEmailReceipt(
        model: OrderDetailModel,
        bill: OrderDetailBillModel,
        status: String?
    ) {
        viewModelScope.launch {
            val orderId = model.orderId
            val shopId = ShopUtil.getShopId(shopRepository)
            val customerName = bill.customer?.name
            // A bill counts as a refund when its type is "refund" or it has a non-empty refund
            // record id. For example, type "checkout" with refund_record_id "r1" gives "refund".
            // The checkoutId test below is the exact negation, so the paper type and the record id
            // always agree.
            val type = if (bill.type == "refund" || bill.refund_info?.refund_record_id?.isNotEmpty() == true) {
                "refund"
            } else {
                "checkout"
            }
            // Refund bills point at the refund record, all others at the checkout record
            val checkoutId = if (bill.type != "refund" && bill.refund_info?.refund_record_id?.isNotEmpty() != true) {
                bill.checkout_record_id
            } else {
                bill.refund_info?.refund_record_id
            }
            setRefundAction(
                OrderSendEmailReceiptModel(
                    order_id = orderId,
                    shop_id = shopId,
                    customer_name = customerName?: "",
                    checkout_record_id = checkoutId?: "",
                    paper_type = type
                )
            )
            // Trimming turns a whitespace-only email into an empty string, so it takes the second
            // branch.
            val email = bill.customer?.email?.trim()
            errorMessage.value = email ?: ""
            if (errorMessage.value.isNotEmpty()) {
                cashRefundEnabled.value = true
            } else {
                depositRefundEnabled.value = true
            }
        }
    }

    fun initModelToSmsReceipt(
        model: OrderDetailModel,
        bill: OrderDetailBillModel
    ) {
        viewModelScope.launch {
            val orderId = model.orderId
            // Only digits are kept. For example, "+1 (555) 010-0199" becomes "15550100199". A
            // phone with no digits becomes empty.
            val phoneNumber = mutableStateOf((bill.customer?.phone ?: "").filter { it.isDigit() })
            val customerName = bill.customer?.name
            val shopId = ShopUtil.getShopId(shopRepository)
            val type = if (bill.type == "refund" || bill.refund_info?.refund_record_id?.isNotEmpty() == true) {
                "refund"
            } else {
                "checkout"
            }
            // Refund bills point at the refund record, all others at the checkout record
            val checkoutId = if (bill.type != "refund" && bill.refund_info?.refund_record_id?.isNotEmpty() != true) {
                bill.checkout_record_id
            } else {
                bill.refund_info?.refund_record_id
            }
            val isCompleted = model.isOrderCompleted()
            setSmsReceipt(
                OrderSendSmsReceiptModel(
                    order_id = orderId,
                    phone_number = phoneNumber,
                    shop_id = shopId,
                    customer_name = customerName?: "",
                    checkout_record_id = checkoutId?: "",
                    paper_type = type,
                    is_order_completed = isCompleted
                )
            )
            // An empty digits-only phone number takes the second branch.
            if (smsReceipt.phone_number.value.isNotEmpty()) {
                allowPartialRefund.value = true
            } else {
                refundDialogVisible.value = true
            }
        }
    }
}
