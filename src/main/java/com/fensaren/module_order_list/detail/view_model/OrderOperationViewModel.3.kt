package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.detail_v2.BillRefundDishItemModel
import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.pay.pax_si.model.TransDetailsResponse
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_printer.printer.model.PrintReceiptItemModel
import com.fensaren.module_printer.printer.repository.PrintRepository
import app.common.util.ShopUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import printer.PrinterStatusUtil

/**
 * Every lateinit field must be assigned before a getter or operation reads it. An earlier read
 * throws UninitializedPropertyAccessException.
 */
class OrderOperationViewModel : ViewModel() {
    // ——— 仓库 ———
    private lateinit var userRepository: UserRepository
    private lateinit var shopRepository: ShopRepository
    private lateinit var checkoutRepository: CheckoutRepository
    private lateinit var printRepository: PrintRepository
    private lateinit var cloudPrinterRepository: CloudPrinterRepository
    private var currentTask: OrderSendEmailReceiptModel? = null


    private lateinit var selectedAction: MutableState<OrderSelectBillAction?>
    private lateinit var refundState: MutableState<Any?>
    private lateinit var pendingRefundState: MutableState<Any?>
    private lateinit var dialogState: MutableState<Any?>
    private lateinit var resultState: MutableState<Any?>
    private lateinit var processingState: MutableState<Boolean>
    private lateinit var successState: MutableState<Boolean>
    private lateinit var cancelState: MutableState<Boolean>
    private var amountCallback: ((Long) -> Unit)? = null

    // ——— 退款项列表 ———
    private lateinit var refundDishItems: SnapshotStateList<BillRefundDishItemModel>

    private lateinit var isAllSelected: MutableState<Boolean>

    private lateinit var isSelectAllDishes: MutableState<Boolean>

    private lateinit var isCanRefund: MutableState<Boolean>

    private lateinit var isDialogVisible: MutableState<Boolean>

    private lateinit var printReceiptItems: List<PrintReceiptItemModel>

    private lateinit var logList: SnapshotStateList<String>
    private lateinit var errorMessage: MutableState<String>
    private lateinit var alertState: MutableState<Boolean>

    private lateinit var noShiftDialogState: MutableState<Boolean>


    private lateinit var amountState: MutableState<Long>
    private lateinit var tipsAmountState: MutableState<Long>
    private lateinit var refundAmountState: MutableState<Long>

    // ——— EventFlows ———
    private lateinit var eventFlow: MutableSharedFlow<EventModel>
    private lateinit var dialogEvents: SharedFlow<EventModel>
    private lateinit var emailEvents: MutableSharedFlow<EventModel>
    private lateinit var actionChannel: MutableSharedFlow<EventModel>

    private lateinit var printReceiptLazy: Lazy<Any>
    private lateinit var printerStatusLazy: Lazy<PrinterStatusUtil>


    /**
     * Getters hand out the MutableState itself, so callers can write to it as well as observe it.
     */
    fun getProcessingState(): MutableState<Boolean> = processingState

    /**
     * The printer status helper is created on the first call and reused afterwards.
     */
    fun getPrinterStatusUtil(): PrinterStatusUtil = printerStatusLazy.value

    fun getSelectAllDishes(): Boolean = isSelectAllDishes.value

    fun getTipsAmountState(): MutableState<Long> = tipsAmountState

    fun getAlertState(): MutableState<Boolean> = alertState

    fun getAmountState(): MutableState<Long> = amountState

    fun getCanRefundState(): MutableState<Boolean> = isCanRefund

    fun getAmountCallback(): ((Long) -> Unit)? = amountCallback

    fun getNoShiftDialogState(): MutableState<Boolean> = noShiftDialogState

    fun getRefundAmountState(): MutableState<Long> = refundAmountState

    fun getErrorMessage(): MutableState<String> = errorMessage

    fun getLogList(): SnapshotStateList<String> = logList

    fun getDialogEvents(): SharedFlow<EventModel> = dialogEvents

    fun getSelectedAction(): OrderSelectBillAction? = selectedAction.value

    fun getCurrentTask(): OrderSendEmailReceiptModel? = currentTask

    /**
     * billList needs at least one bill, because first() throws on an empty list. A null billList
     * does nothing beyond recording the selected action. More than one bill raises the tips-refund
     * flag instead of sending, so the user picks a bill first.
     */
    fun onEmailReceipt(model: OrderDetailModel, email: String?) {
        viewModelScope.launch {
            setSelectedAction(OrderSelectBillAction.EmailReceipt)
            model.billList?.let {
                if (it.size > 1) getTipsRefundEnabled().value = true
                else initBillToEmailReceipt(model, it.first(), email)
            }
        }
    }

    /**
     * Same bill rule as onEmailReceipt: one bill sends directly, more than one raises the
     * tips-refund flag, and an empty list makes first() throw.
     */
    fun onSmsReceipt(model: OrderDetailModel) {
        viewModelScope.launch {
            setSelectedAction(OrderSelectBillAction.SmsReceipt)
            model.billList?.let {
                if (it.size > 1) getTipsRefundEnabled().value = true
                else initModelToSmsReceipt(model, it.first())
            }
        }
    }

    /**
     * Selection and refund-amount edits change Compose snapshot state, so they run on the main
     * dispatcher.
     */
    fun operationRefundBillDishesSelectAll() {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                toggleSelectAll(this@OrderOperationViewModel)
            }
        }
    }

    fun editRefundBillDishesTransactionTipsAmount(model: BillRefundTransactionModel, amount: Long, tips: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                refundBillTransactionTipsUpdate(this@OrderOperationViewModel, tips, amount, model)
            }
        }
    }

    fun operationRefundBillDishes(id: String, operation: RefundBillOperation, index: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                operationRefundBillDishesUpdate(
                    this@OrderOperationViewModel,
                    index, operation, id
                )
            }
        }
    }

    /**
     * An item matches only when both id and index agree. A missing item, a null quantity or
     * numerator, or a zero numerator all report false.
     */
    fun hasRefundableQuantity(id: String, index: Int): Boolean {
        return refundDishItems.find { it.id == id && it.index == index }?.quantity?.numerator?.let {
            it > 0
        } ?: false
    }

    fun getOnGoingShift(model: OrderDetailModel) {
        viewModelScope.launch {
            val changeScheduleRepository = getChangeScheduleRepository(this@OrderOperationViewModel)
            val shopInfoRepository = getShopRepository(this@OrderOperationViewModel)
            val result = changeScheduleRepository.getShiftInfo(
                ShopUtil.getShopId(shopInfoRepository)
            )
            // Only an activated shift feature with no ongoing shift blocks the order. A failed
            // lookup or a null result still proceeds, so shift errors never stop the order flow.
            result.onSuccess {
                // Shift feature active but no shift items: show the no-shift dialog
                if (it?.shiftFeatureStatus == "activated") {
                    // A null items list counts as zero shifts.
                    if ((it?.items?.size ?: 0) == 0) {
                        noShiftDialogState.value = true
                    } else {
                        setOrderDetail(this@OrderOperationViewModel, model)
                    }
                } else {
                    setOrderDetail(this@OrderOperationViewModel, model)
                }
            }.onFailure {
                setOrderDetail(this@OrderOperationViewModel, model)
            }
        }
    }

    /**
     * The PIN check and the refund run in one coroutine. Exactly one of sucInvoke or failInvoke is
     * left to the refund routine to call.
     */
    fun verifyPinCode(context: Context, detailViewModel: OrderDetailViewModel, orderDetail: OrderDetailModel, pinCode: String, sucInvoke: () -> Unit, failInvoke: () -> Unit) {
        viewModelScope.launch {
            orderRefundCoroutine(pinCode, this@OrderOperationViewModel, orderDetail, detailViewModel, failInvoke, sucInvoke, context)
        }
    }

    /**
     * Each response type yields a different field: the card type for a PaxSi response and the card
     * number for a transaction-details response. Null or any other type gives an empty string.
     */
    fun extractCardInfo(result: Any?): String {
        return when (result) {
            is PaxSiPayResponseModel -> result.cardType
            is TransDetailsResponse -> result.cardNumber
            else -> ""
        }
    }

}
