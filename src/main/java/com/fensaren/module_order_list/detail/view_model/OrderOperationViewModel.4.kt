package com.fensaren.module_order_list.detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.exception.RefundBackInfoException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.model.detail_v2.BillRefundInfoModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.detail_v2.toRefundDishItemMap
import com.fensaren.data.order.model.detail_v2.toRefundTransactionMap
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.pay.pax_si.model.TransDetailsResponse
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.R
import com.fensaren.project_common.net.CommonApiException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper

@HiltViewModel
class OrderOperationViewModel @Inject constructor(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
) : ViewModel() {

    val eventFlow = MutableStateFlow<EventModel?>(null)
    lateinit var orderDetail: OrderDetailModel
    var orderBill: MutableState<OrderDetailBillModel?> = mutableStateOf(null)
    private val errorMessage = mutableStateOf("")


    val refundEntryVisible = mutableStateOf(false)
    lateinit var amountCallback: (Long) -> Unit
    var isRefundDishSelectModelsType = mutableStateOf(false)
    var refundType = "amount"

    private var sourceType = "undetermined"

    /**
     * Loading is hidden before branching, so every error path ends the spinner, even one that only
     * sets a message.
     */
    private fun handleError(e1: Throwable, isRefunding: Boolean = false) {
        hideLoading()
        when (e1) {
            is ShiftIsNotOpenException -> {
                eventFlow.value = EventModel(valueEvent = "order_start_shift")
            }

            is RefundBackInfoException -> {
                // For a single failed transaction, only its message is shown and the bill is left
                // as it was.
                val refundBackInfo = e1.refundBackInfo
                // A single failed transaction shows its own error message
                if (refundBackInfo?.trans_list?.size == 1 && refundBackInfo.trans_list?.firstOrNull() != null && refundBackInfo.trans_list!!.firstOrNull()!!.is_success == false) {
                    errorMessage.value = refundBackInfo.trans_list!!.firstOrNull()!!.err_msg
                } else {
                    // Otherwise the bill is marked as refunded with the returned record id and
                    // zeroed amounts, and the full result goes to refundResult.
                    orderBill.value = currentBill?.copy(
                        refund_info = BillRefundInfoModel(
                            refundBackInfo?.refund_record_id, 0L, null, null, null, 0L, 0L, null
                        ), edcType = currentBill?.edcType ?: ""
                    )
                    refundResult.value = e1.refundBackInfo
                }

            }

            is CommonApiException -> {
                // A CommonApiException without a message shows nothing.
                e1.msg?.let {
                    // Errors during a bill refund go to errorMessage so the refund screen can show
                    // them, not a toast.
                    if (isRefunding) {
                        errorMessage.value = it
                    } else {
                        ToastHelper.showErrorText(it)
                    }
                }
            }

            else -> {
                // A null exception message falls back to the generic refund-failure text.
                val errorMsg = e1.message
                    ?: StringResUtils.getStringResource(R.string.pax_refund_fail)
                if (isRefunding) {
                    errorMessage.value = errorMsg
                } else {
                    eventFlow.value = EventModel(
                        valueEvent = "event_fail",
                        msgError = errorMsg
                    )
                }
            }
        }
    }


    var smsReceipt = OrderSendSmsReceiptModel()




    fun paxSiPayManager() = printerStatusLazy.value




    /**
     * Refunds the current bill, or the whole order when no bill is selected.
     */
    fun orderRefundRequest(
        orderId: String,
        carryToken: String,
        userId: String,
        printType: String,
        payRefundReasonsCode: String?,
        is_full_refund: Boolean?,
        is_refund_tips: Boolean?,
        refund_for_all_modifiers: String?,
        payRefundReasonItem: String?,
        payRefundReasonContent: String?,
        onSuccess: () -> Unit,
        onError: () -> Unit,
    ) {

        viewModelScope.launch {

            // No refund is sent until a reason is chosen; the refund code below relies on this
            // with !!.
            if (failureReason.value == null) return@launch
            showLoading()

            val shopId = ShopUtil.getShopId(shopRepository)

            val currentBillId = this@OrderOperationViewModel.currentBill?.bill_id.orEmpty()

            // Indexes past the preset reasons stand for a custom reason
            val refundCode =
                if (failureReason.value!! >= reasonResIds.size) "other" else refundReasonCodes[failureReason.value!!]

            // Dish items are sent only for an item refund, and lines with a zero quantity are
            // dropped.
            val items =
                if (refundType == "items") refundDishItems.filter { (it.quantity.numerator) > 0 } else listOf()
            // Transaction lines with neither an amount nor tips are left out of the request.
            val itemRefunds =
                refundTransactionItems.filter { it.refund_amount != null || it.refund_tips_amount != null }

            // With no bill selected, the whole order is refunded instead of a single bill.
            if (currentBillId.isEmpty()) {
                orderRepository.eftOrdinaryRefund(
                    shopId,
                    orderId,
                    refundCode,
                    currentBillId,
                    "tablet",
                    is_full_refund,
                    is_refund_tips,
                    if (refundCode == "other" && !otherReason.isBlank()) otherReason else null,
                    payRefundReasonsCode,
                    payRefundReasonItem,
                    payRefundReasonContent,
                    refund_for_all_modifiers,
                ).onSuccess {
                    // Printing runs in its own coroutine, so success handling does not wait for
                    // the printer.
                    viewModelScope.launch {
                        printRefundReceipt(orderId, carryToken, printType, null, userId)
                    }
                    currentBill = null
                    ToastHelper.showSuccessText(StringResUtils.getStringResource(R.string.pax_refund_success))
                    onSuccess()
                    processingState.value = true
                }.onFailure {
                    // Order-level failures use the default, so they show as a toast or event
                    // rather than errorMessage.
                    handleError(it)
                    onError()
                }
            } else {
                // Amount refunds send no full-refund flag; only item refunds pass it on.
                val requestIsFullRefund =
                    if (refundType == "amount") null else is_full_refund
                orderRepository.eftBillRefund(
                    shopId,
                    orderId,
                    currentBillId,
                    refundType,
                    "tablet",
                    requestIsFullRefund,
                    toRefundDishItemMap(items),
                    refundCode,
                    if (refundCode == "other" && !otherReason.isBlank()) otherReason else "",
                    toRefundTransactionMap(itemRefunds),
                    refund_for_all_modifiers
                ).onSuccess { billRefundResult ->
                    viewModelScope.launch {
                        printRefundReceipt(orderId, carryToken, printType, billRefundResult, userId)
                    }
                    // This must come before currentBill is cleared, because the copy is built from
                    // it.
                    orderBill.value = currentBill?.copy(
                        refund_info = BillRefundInfoModel(
                            billRefundResult?.refund_record_id, 0L, null, null, null, 0L, 0L, null
                        ), edcType = currentBill?.edcType ?: ""
                    )
                    currentBill = null
                    // Selections are cleared so the next refund starts empty.
                    refundDishItems.clear()
                    refundTransactionItems.clear()
                    onSuccess()
                    processingState.value = true
                }.onFailure {
                    handleError(it, true)
                    onError()
                }
            }

            // These steps run after both success and failure: the page is told to close, the
            // detail is reloaded and the refund entry is hidden.
            dialogEvents.emitWithDebugLog(EventModel("event_finish_order_detail_page", orderId))
            refreshOrderDetail()
            setRefundEntryVisible(false)
        }
    }


    /**
     * A selected index at or past this size means "other"; refundReasonCodes must have an entry
     * for every index below it.
     */
    val reasonResIds =
        arrayOf(R.string.suspend_dish, R.string.unread_menu, R.string.restaurant_close)

    /**
     * Returns an empty string for null or any other type.
     */
    fun toCardNumber(model: Any?): String {
        return if (model is PaxSiPayResponseModel) {
            model.cardNo
        } else if (model is TransDetailsResponse) {
            model.brand.brandName
        } else {
            ""
        }

    }




}
