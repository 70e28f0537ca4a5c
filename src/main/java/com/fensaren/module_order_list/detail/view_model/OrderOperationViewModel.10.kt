package com.fensaren.module_order_list.detail.view_model

import analytics.ClickTracker
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.order.model.detail_v2.BillRefundDishItemModel
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.detail_v2.ext.containsPaymentMethods4OnlineRefunds
import com.fensaren.data.order.model.detail_v2.ext.getRefundBillList
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.R
import app.event.EventBusHolder
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.shift.ShopSettingsStore
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper

/**
 * @Description: order operation flow on the detail page, including refund, urge and related UI state.
 */
class OrderOperationViewModel(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    private var isProcessing = false

    private var orderDetail: OrderDetailModel? = null

    private var amountCallback: ((Long) -> Unit)? = null

    /**
     * Registers the callback that receives an amount.
     */
    fun setOnAmountChange(cb: ((Long) -> Unit)?) {
        // Passing null removes the registered callback.
        amountCallback = cb
    }

    lateinit var refundAmount: MutableState<Long>
    private lateinit var loadingState: MutableState<Boolean>

    private lateinit var emailEnabledState: MutableState<Boolean>
    private lateinit var currentBill: MutableState<OrderDetailBillModel?>

    lateinit var refundResult: MutableState<BillRefundResultModel>

    private lateinit var errorState: MutableState<String>

    //dish item list
    lateinit var refundDishItems: SnapshotStateList<BillRefundDishItemModel>

    //transaction list
    lateinit var refundTransactions: SnapshotStateList<BillRefundTransactionModel>

    lateinit var errorCode: MutableState<Int?>

    private lateinit var emailSendingState: MutableState<Int>

    private lateinit var allSelectedState: MutableState<Boolean>

    lateinit var orderIds: Array<String>

    private lateinit var billIdState: MutableState<String>

    private val _eventFlow2 = MutableStateFlow<EventModel?>(null)

    lateinit var refundState: MutableState<Boolean>

    /**
     * With no replay, events emitted while nothing collects are dropped. The one-slot buffer lets
     * one event wait for a slow collector instead of suspending the sender.
     */
    private val _eventFlow = MutableSharedFlow<EventModel>(extraBufferCapacity = 1)
    fun getEventFlow(): MutableSharedFlow<EventModel> = _eventFlow

    lateinit var splitCheckoutDialogVisible: MutableState<Boolean>
    lateinit var canRefund: MutableState<Boolean>
    lateinit var onlineRefundEnabled: MutableState<Boolean>

    lateinit var isItemSelected: MutableState<Boolean>
    lateinit var smsReceiptModel: OrderSendSmsReceiptModel

    lateinit var tipsRefundEnabled: MutableState<Boolean>

    /**
     * 当前选中或执行中的账单动作。
     */
    private lateinit var selectedAction: MutableState<OrderSelectBillAction>

    lateinit var allowPartialRefund: MutableState<Boolean>
    lateinit var refundDialogVisible: MutableState<Boolean>
    lateinit var cashRefundEnabled: MutableState<Boolean>

    lateinit var depositRefundEnabled: MutableState<Boolean>
    lateinit var errorMessage: MutableState<String>
    lateinit var currentTask: OrderSendEmailReceiptModel

    lateinit var isDisplayingPinCode: MutableState<Boolean>

    /**
     * This returns the value stored by setRefundType.
     */
    val refundType: String
        get() = errorState.value

    /**
     * 设置当前选中的账单动作。
     */
    fun setSelectedAction(action: OrderSelectBillAction) {
        this.selectedAction.value = action
    }

    fun setRefundStep(processing: Int) {
        this.emailSendingState.value = processing
    }

    fun setRefundReason(reason: String) {
        this.billIdState.value = reason
    }

    fun setRefundInProgress(inProgress: Boolean) {
        this.allSelectedState.value = inProgress
    }


    fun setRefundEnabled(enabled: Boolean) {
        this.isProcessing = enabled
    }


    fun setRefundType(type: String) {
        this.errorState.value = type
    }

    fun setCurrentBill(bill: OrderDetailBillModel?) {
        this.currentBill.value = bill
    }

    fun getCurrentBill(): OrderDetailBillModel? {
        return currentBill.value
    }

    fun hideLoading() {
        ToastManager.hide()
    }

    fun showLoading() {
        ToastManager.showMessage(StringResUtils.getStringResource(R.string.common_loading))
    }

    fun setRefundSuccessVisible(visible: Boolean) {
        this.emailEnabledState.value = visible
    }

    fun setRefundEntryVisible(visible: Boolean) {
        this.loadingState.value = visible
    }

    /**
     * Applies a selected bill and rebuilds the refund dish list from it.
     */
    fun applyBill(bill: OrderDetailBillModel?) {
        setCurrentBill(bill)
        buildRefundDishes()
    }

    /**
     * Rebuilds the refund dish list from the current bill's [OrderDetailBillModel.dishes_list].
     * Refund quantities start at zero unless [selectAll] is set.
     */
    fun buildRefundDishes(selectAll: Boolean = true) {
        // The list is cleared first, so repeated calls rebuild it instead of appending duplicates.
        // With no current bill the list ends up empty.
        refundDishItems.clear()
        val bill = getCurrentBill()
        val dishes = bill?.dishes_list.orEmpty()

        // A missing or non-positive shared numerator falls back to the dish's whole quantity, and
        // a missing or non-positive denominator becomes 1. For example, quantity 3 with no
        // share_quantity gives 3/1, while a share of 1/2 stays 1/2.
        dishes.forEachIndexed { index, dish ->
            var numerator = dish.share_quantity?.numerator ?: 0
            if (numerator <= 0) {
                numerator = dish.quantity
            }
            val denominator = dish.share_quantity?.denominator ?: 0

            // Position keeps the dish's index in dishes_list, so items follow the bill's order.
            val refundItem =
                BillRefundDishItemModel(
                    dishId = dish.id,
                    subOrderId = dish.sub_order_id.orEmpty(),
                    quantity =
                        ShareQuantity(
                            numerator = if (selectAll) numerator else 0,
                            denominator = if (denominator <= 0) 1 else denominator,
                        ),
                    position = index,
                    itemId = dish.item_id,
                    rawDish = dish,
                )
            refundDishItems.add(refundItem)
        }
    }

    /**
     * 用 detail 数据初始化当前页操作条件。
     */
    fun setOrderDetail(detail: OrderDetailModel?) {
        this.orderDetail = detail
        // The error code is cleared on every new detail, so a stale code does not carry over to
        // the new order.
        errorCode.value = null
        // The bill flow needs both a non-empty refund bill list and the shop bill setting.
        // Otherwise the method returns before any bill is applied, and the dish list is left as it
        // was.
        val billEnabled =
            !detail?.getRefundBillList().isNullOrEmpty() && ShopSettingsStore.isBillEnabled()
        if (!billEnabled) {
            val splitCheckout = detail?.flag?.is_split_checkout == true
            val parmentMethod = detail.containsPaymentMethods4OnlineRefunds()
            // Split-checkout orders paid with an online-refund method open the split dialog
            // instead of the plain refund entry.
            if (splitCheckout && parmentMethod) {
                splitCheckoutDialogVisible.value = true
            } else {
                setRefundEntryVisible(true)
            }
            return
        }
        // Only the first bill of type "payment" is applied. If there is none, applyBill(null)
        // leaves the dish list empty.
        applyBill(detail?.getRefundBillList()?.firstOrNull { it.type == "payment" })
        setRefundSuccessVisible(true)
    }

    /**
     * 退款后按商家配置决定是否锁屏并切到首页。
     */
    fun tryLockScreenAfterRefund() {
        viewModelScope.launch {
            // Each check exits early. The page switch and lock run only when the after_refund
            // setting is true, and then only after an 800 ms wait.
            if (!processingState.value) return@launch
            val shopSetting = ShopUtil.getShopFullSetting(shopRepository)
            val autoLockScreen = shopSetting?.operate_setting?.auto_lock_screen_setting?.after_refund
            if (autoLockScreen != true) return@launch
            delay(800)
            ClickTracker.click()
            ToastManager.sendChangePageEvent("home")
            EventBusHolder.lockScreen()
        }
    }

    fun urge(orderId: String, str: Int?) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val urgeResult = orderRepository.orderUrge(shopId, orderId)
            // Exactly one toast shows. On success it is the given string resource, or
            // common_success when str is null. On failure it is common_fail.
            urgeResult.onSuccess {
                if (str != null) {
                    ToastManager.showToast(StringResUtils.getStringResource(str))
                } else {
                    ToastHelper.showErrorRes(R.string.common_success)
                }
                // The finish-page event, carrying the order id, is only emitted after a successful
                // urge.
                getEventFlow().emitWithDebugLog(EventModel("event_finish_order_detail_page", orderId))
            }
            if (urgeResult.exceptionOrNull() != null) {
                ToastHelper.showErrorRes(R.string.common_fail)
            }
        }
    }

    fun buildRefundTransactions(refundType: String) {
        refundTransactions.clear()
        val bill = getCurrentBill()
        val transactions = bill?.transaction_list.orEmpty()
        for (transaction in transactions) {
            // "all" refunds the full transaction amount. "items" prefills an amount only when the
            // bill has exactly one transaction. Any other case yields null, which marks the amount
            // as editable.
            val refundAmount =
                when {
                    refundType == "all" -> transaction.amount
                    refundType == "items" && transactions.size == 1 -> adjustableAmount
                    else -> null
                }

            // With "all", the full tips are refunded, or 0 when there are none. Otherwise tips
            // become editable (null) only when the transaction allows a custom tips amount; if
            // not, they are fixed at the full tips.
            val refundTips =
                when {
                    refundType == "all" -> transaction.tips_details?.amount ?: 0L
                    transaction.allow_custom_refund_tips_amount == true -> null
                    else -> transaction.tips_details?.amount ?: 0L
                }

            refundTransactions.add(
                BillRefundTransactionModel(
                    transId = transaction.trans_id.orEmpty(),
                    refundAmount = refundAmount,
                    refundTipsAmount = refundTips,
                    allowRefund = true,
                    hasTips = (transaction.tips_details?.amount ?: 0L) > 0L,
                    editableAmount = refundAmount == null,
                    editableTips = refundTips == null,
                    transaction = transaction,
                ),
            )
        }
    }

    /**
     * This returns true for "all". Otherwise it is true only when no transaction is flagged
     * only_refund_by_all, and it is also true for an empty list.
     */
    fun onlyRefundableByAll(): Boolean {
        if (refundType == "all") return true
       return refundTransactions.none {
            it.transaction.only_refund_by_all == true
        }
    }

    /**
     * An empty transaction list counts as refundable.
     */
    fun allTransactionsRefundable(): Boolean {
        return refundTransactions.all {
            it.transaction.allow_refund == true
        }
    }
}
