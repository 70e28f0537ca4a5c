/*
 * Runs the refund, receipt and print operations of the order detail page from one Hilt view model
 * whose fields are Compose state the page reads directly. A refund starts with the shift check in
 * getOnGoingShift, and setOrderDetail then opens either the bill refund dialog or the refund-type
 * choice. For a bill refund, applyBill fills refundDishItems from currentBill and
 * buildRefundTransactions fills refundTransactions. The user edits those lists on the main thread,
 * passes the permission or PIN step, and submitPayment or orderRefundRequest posts the refund,
 * prints its receipt, clears the selection and raises processingState. Email and SMS receipts are
 * stored first by initBillToEmailReceipt or initModelToSmsReceipt and sent later by
 * confirmEmailReceipt or confirmSmsReceipt. Print calls combine local printers with a server print
 * request and raise operationEnabled on failing result combinations.
 */
package com.fensaren.module_order_list.detail.view_model

import analytics.AnalyticsTracker.ClickTracker
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.common.ui.CommonConfirmParams
import app.common.ui.ToastManager
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil
import app.debug.DebugFlags
import app.event.EventBusHolder
import app.log.LogUtils
import app.pax.pay.AdyPaxSiPayManager
import app.pax.pay.PaxSiPayManager
import app.printer.helper.PrinterHelper
import app.shift.ShopSettingsStore
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.isSupportTransactionAdjustment
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.exception.RefundBackInfoException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.exception.SmsQuotaErrorException
import com.fensaren.data.order.exception.SmsSendEnableException
import com.fensaren.data.order.exception.SmsSendErrorException
import com.fensaren.data.order.model.detail_v2.BillRefundDishItemModel
import com.fensaren.data.order.model.detail_v2.BillRefundInfoModel
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.BillTransactionRefundModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.detail_v2.allTransRefundHasSuccess
import com.fensaren.data.order.model.detail_v2.cash_discount_total
import com.fensaren.data.order.model.detail_v2.cash_voucher
import com.fensaren.data.order.model.detail_v2.coupon_total
import com.fensaren.data.order.model.detail_v2.discount_total
import com.fensaren.data.order.model.detail_v2.ext.containsPaymentMethods4OnlineRefunds
import com.fensaren.data.order.model.detail_v2.ext.getRefundBillList
import com.fensaren.data.order.model.detail_v2.ext.isOrderCompleted
import com.fensaren.data.order.model.detail_v2.getSelectDishRate
import com.fensaren.data.order.model.detail_v2.getVoidTransactionType
import com.fensaren.data.order.model.detail_v2.refundAmountTotal
import com.fensaren.data.order.model.detail_v2.requestTipAmount
import com.fensaren.data.order.model.detail_v2.requestTransactionAmount
import com.fensaren.data.order.model.detail_v2.selectDishAmountTotal
import com.fensaren.data.order.model.detail_v2.toPlain
import com.fensaren.data.order.model.detail_v2.toRefundDishItemMap
import com.fensaren.data.order.model.detail_v2.toRefundTransactionMap
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.pay.pax_si.model.TransDetailsResponse
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.CommonToastSize
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialogType
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_printer.printer.model.PrintReceiptItemModel
import com.fensaren.module_printer.printer.repository.PrintRepository
import com.fensaren.project_common.net.CommonApiException
import dagger.hilt.android.lifecycle.HiltViewModel
import math.DecimalMath
import event.history.HistoryEventBus
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * 订单详情操作 ViewModel 扩展函数。
 */

// ---- Helpers ----

private suspend fun OrderOperationViewModel.collectEvent(
    flow: Flow<Any?>,
    scope: CoroutineScope
) {
    // Collection runs for as long as the collecting coroutine lives. The try/catch sits inside the
    // collect block, so an exception from one event is logged and the next event is still handled.
    flow.collect { event ->
        // DEBUG: 事件接收记录
        if (DebugFlags.isEnabled()) {
            // An EventModel with a null event name is logged as an empty name. Any other value is
            // logged through toString(), which gives "null" for a null value.
            val eventName = if (event is EventModel) event.event ?: "" else event.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        try {
            // A value that is not an EventModel fails this cast and is logged below
            val model = event as EventModel?
            if (model != null) {
                // Only these two event names produce a toast. Every other name, including null,
                // passes through here without any effect.
                when (model.event) {
                    "event_success" -> {
                        ToastHelper.showSuccessText(StringResUtils.getStringResource(R.string.common_success))
                    }
                    "event_fail" -> {
                        // A fail event without data falls back to the generic failure string.
                        // Otherwise the text of its data is shown as it is, for example the
                        // message handleError puts into event_fail.
                        if (model.data == null) {
                            ToastHelper.showErrorRes(R.string.common_fail)
                        } else {
                            ToastHelper.showErrorText(model.data.toString())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The log entry names the event's class and its event name, or its toString() for
            // non-EventModel values. This lets a failing emission be traced without the toast.
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (event?.javaClass?.simpleName ?: "null"),
                    "data2" to if (event is EventModel) event.event else event.toString(),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}

/**
 * 打印退单小票。
 */
private suspend fun OrderOperationViewModel.printRefundReceipt(
    orderId: String,
    billNo: String,
    refundFlag: Ref.BooleanRef,
    count: Int,
    printerEntity: PrinterEntity,

    kitchenSetting: KitchenSetting
) {
    // The caller's flag is passed by reference and set only through onSuccess, so it stays false
    // unless queryContentAndPrint invokes that callback.
    printerRepository.queryContentAndPrint(
        shopId = ShopUtil.getShopId2(shopRepository),
        orderId = orderId,
        receiptType = "refund",
        extendId = billNo,
        printerEntity = printerEntity,
        count = count,
        kitchenSetting = kitchenSetting,
        onSuccess = { refundFlag.element = true },
    )
}

/**
 * 打印备餐/取餐凭条并设置 preparation flag。
 */
private suspend fun OrderOperationViewModel.printPreparation(
    orderId: String,
    receiptType: String,
    isDelivery: Boolean,
    preparationFlag: Ref.BooleanRef,
    printerEntity: PrinterEntity,
    count: Int,
    kitchenSetting: KitchenSetting
) {
    // Same pattern as the refund print: preparationFlag is raised only from onSuccess.
    printerRepository.queryContentAndPrint(
        shopId = ShopUtil.getShopId2(shopRepository),
        orderId = orderId,
        receiptType = receiptType,
        printerEntity = printerEntity,
        count = count,
        kitchenSetting = kitchenSetting,
        isDelivery = isDelivery,
        onSuccess = { preparationFlag.element = true },
    )

    // The manual-print log is written after queryContentAndPrint returns, whatever the print
    // outcome was. It records the same arguments the print received.
    LogUtils.log(
        "print", mapOf(
            "printType" to "manual",
            "shopId" to ShopUtil.getShopId2(shopRepository),
            "orderId" to orderId,
            "receiptType" to receiptType,
            "printerEntity" to printerEntity,
            "kitchenSetting" to kitchenSetting,
            "isDelivery" to isDelivery,
            "count" to count
        )
    )
}

// ---- The view model (merged from OrderOperationViewModel.2.kt … .12.kt) ----

/**
 * @Description: order operation flow on the detail page, including refund, urge and related UI state.
 *
 * Every lateinit field must be assigned before a getter or operation reads it. An earlier read
 * throws UninitializedPropertyAccessException.
 */
@HiltViewModel
class OrderOperationViewModel @Inject constructor(
    internal val printRepository: PrintRepository,
    internal val changeScheduleRepository: ChangeScheduleRepository,
    internal val shopRepository: ShopRepository,
    internal val printerRepository: PrinterRepository,
    internal val orderRepository: OrderRepository,
    val cloudPrinterRepository: CloudPrinterRepository,
    internal val checkoutRepository: CheckoutRepository,
    internal val userRepository: UserRepository
) : ViewModel() {

    /**
     * Callback for an operation that reports back with a success value or an error message.
     */
    interface OperateCallback {
        /**
         * The tips-entry overload of orderTipsEnterWithTransaction calls this with the transaction
         * id (empty when absent) as success and a null errorMsg. It is called only after the
         * server has recorded the tips.
         */
        fun onOperateCallback(success: String?, errorMsg: String?)
    }

    // 订单详情数据
    var orderDetail: OrderDetailModel? = null

    /**
     * Written only by setRefundEnabled. checkPermissionOrderRefund passes it the value of
     * isAllSelected() when the user holds the refund permission.
     */
    private var isProcessing: Boolean = false

    /**
     * 获取修改金额退款的回调
     */
    private var amountCallback: ((Long) -> Unit)? = null

    // State to hold the refund amount
    var refundAmount: MutableState<Long> = mutableStateOf(0L)
    var customTipsAmount: MutableState<Long> = mutableStateOf(0L)
    /**
     * Backs isRefundSuccessVisible, setRefundSuccessVisible and isEmailSendingEnabled, so these
     * three share one flag. setOrderDetail and refundBills raise it when a bill refund opens, and
     * submitPayment lowers it after a bill refund succeeds.
     */
    private val emailEnabledState: MutableState<Boolean> = mutableStateOf(false)
    val refundState = mutableStateOf(false)

    private var isRefundQuantityMatching = mutableStateOf(false)

    var selectedRefundItem by mutableStateOf<Any?>(null)

    var isRefundLoading = mutableStateOf(false)

    // Refund Order Bill State: the bill whose refund just went through (the success view reads it)
    var orderBill: MutableState<OrderDetailBillModel?> = mutableStateOf(null)

    // The bill being refunded
    var currentBill: OrderDetailBillModel? by mutableStateOf(null)

    // 退款结果
    var refundResult: MutableState<BillRefundResultModel?> = mutableStateOf(null)

    /**
     * Holds the error text of a failed bill refund. handleError writes it when isRefunding is
     * true, or when a RefundBackInfoException carries exactly one transaction and that transaction
     * failed.
     */
    var errorMessage2: MutableState<String> = mutableStateOf("")

    // 选择的退款 bills
    var refundDishItems: SnapshotStateList<BillRefundDishItemModel> = mutableStateListOf()

    // 选择的退款交易
    var refundTransactions: SnapshotStateList<BillRefundTransactionModel> = mutableStateListOf()

    // 退款原因选项: index into refundReasonResIds; refundReasonResIds.size means "other"
    private val errorCode: MutableState<Int?> = mutableStateOf(null)

    /**
     * Read back through selectedCount, which reports the pay channel chosen for an order refund
     * without bills.
     */
    var refundTypeIndex by mutableStateOf(0)

    /**
     * Starts true. setRefundInProgress writes it and isAllSelected reads it.
     * checkPermissionOrderRefund copies the value into isProcessing through setRefundEnabled.
     */
    private val allSelectedState: MutableState<Boolean> = mutableStateOf(true)

    /**
     * errorCode indexes this array for the reason text, and the same index picks the server code
     * from orderIds. The two arrays must keep the same length and order. An index equal to their
     * size (3) stands for the typed-in other reason.
     */
    val refundReasonResIds = arrayOf(
        R.string.order_refund_dont_wanna_eat,
        R.string.order_refund_serving_too_long,
        R.string.order_refund_order_wrong
    )

    /**
     * orderIds[i] is the server code for refundReasonResIds[i]. For example, errorCode 1 sends
     * "service_time_too_long", while errorCode 3 (the array size) makes orderRefundRequest and
     * submitPayment send "other" together with billIdState's text.
     */
    val orderIds = arrayOf(
        "do_not_wanna_eat",
        "service_time_too_long",
        "order_wrong"
    )

    // The typed-in "other" refund reason
    private val billIdState: MutableState<String> = mutableStateOf("")

    /**
     * A MutableSharedFlow with no replay and one extra buffer slot. tryEmit from non-suspending
     * code such as handleError does not suspend; while the slot is full and a collector has not
     * yet taken it, tryEmit returns false. collectEvents filters out nulls before passing it to
     * collectWithLifecycle3.
     */
    val eventFlow = MutableSharedFlow<EventModel?>(extraBufferCapacity = 1)
    private val _eventFlow2 = MutableStateFlow<EventModel?>(null)
    /**
     * emailEvents, actionChannel and dialogEvents have no replay and no buffer. An emit suspends
     * until every collector takes the value, and a value emitted while nothing collects is lost.
     * collectEvents starts the collectors on the activity's lifecycle scope.
     */
    private val emailEvents = MutableSharedFlow<EventModel>()
    private val actionChannel = MutableSharedFlow<EventModel>()
    private val dialogEvents = MutableSharedFlow<EventModel>()

    private val isDialogVisible: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Exposed through getCanRefundState. It is a separate state from canRefund, which the
     * permission and order-refund paths raise.
     */
    private val isCanRefund: MutableState<Boolean> = mutableStateOf(false)
    private val cancelState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Set by setAllRefundDishesSelected and read by getSelectAllDishes. buildRefundDishes does not
     * read it; it only receives the same boolean as an argument.
     */
    private val isSelectAllDishes: MutableState<Boolean> = mutableStateOf(false)

    var isPrinting by mutableStateOf(false)
    var printErrorMessage by mutableStateOf("")

    val printEventFlow = MutableStateFlow<EventModel?>(null)
    val refundEventFlow = MutableStateFlow<EventModel?>(null)

    val isSendingReceipt = mutableStateOf(false)

    var printReceiptItems: List<PrintReceiptItemModel> = ArrayList()

    val uiEventFlow = MutableSharedFlow<EventModel>()

    /**
     * Both lazy flags create their state on first access. printReceipt() is the method that raises
     * them.
     */
    private val isPrintReceiptShown by lazy { mutableStateOf(false) }
    private val isRefundReceiptShown by lazy { mutableStateOf(false) }

    var isItemSelected = mutableStateOf(false)
    var refundNote = ""
    var pinCode = ""
    var transTpeId = ""
    /**
     * Holds the PIN digits typed so far, at most four, because addScannedCode stops adding at size
     * 4. The list is exposed as logs and getLogList, and it is shrunk by removeLastSelectedId and
     * clearSelectedIds.
     */
    private val logList = mutableStateListOf<String>()
    val isBillSplit = mutableStateOf(false)
    private val amountState = mutableStateOf(0L)
    /**
     * Raised by checkPermissionOrderRefund, onPermissionDenied and refundOrder once tipAmountState
     * holds the amount to show. This opens the PIN or refund confirmation step.
     */
    val canRefund = mutableStateOf(false)
    private val alertState = mutableStateOf(false)

    // sms receipt
    var smsReceiptModel = OrderSendSmsReceiptModel()

    // Email Dialog State
    val emailDialogVisible = mutableStateOf<Boolean>(false)
    /**
     * Defaults to SmsReceipt. onEmailReceipt and onSmsReceipt overwrite it before deciding whether
     * to open the bill picker, so after a bill is picked the page can tell which receipt to send.
     */
    private val selectedAction: MutableState<OrderSelectBillAction> =
        mutableStateOf(OrderSelectBillAction.SmsReceipt)

    // 是否允许部分退款 (shows the "send to this phone number" dialog)
    val allowPartialRefund = mutableStateOf(false)
    private val isPaymentDone = mutableStateOf(false)
    private val isReceiptSent = mutableStateOf(false)
    // shows the "send to this email" dialog
    val cashRefundEnabled = mutableStateOf(false)

    // The email address of the current email receipt
    val errorMessage = mutableStateOf("")

    // 电子小票
    private var currentTask =
        OrderSendEmailReceiptModel()

    private val _isDisplayingPinCode = mutableStateOf(false)

    private val refundEntryVisible = mutableStateOf(false)
    var isRefundDishSelectModelsType = mutableStateOf(false)

    private var sourceType = "undetermined"

    /**
     * setSmsReceipt assigns the same instance here and to smsReceiptModel. confirmSmsReceipt
     * writes the typed phone into smsReceiptModel, and initModelToSmsReceipt reads the phone back
     * through smsReceipt.
     */
    var smsReceipt = OrderSendSmsReceiptModel()

    var isQuerying: MutableState<Boolean> = mutableStateOf(false)

    var sendSmsReceiptModel: OrderSendSmsReceiptModel? = null

    val isShowRetryQueryDialog: MutableState<Boolean> = mutableStateOf(false)

    var count: Int by mutableStateOf(0)
        private set

    /**
     * Backs the refund-type choice. setRefundEntryVisible writes it, and isRefundEntryVisible,
     * isSmsSendingEnabled and refundTypeDialogVisible all read this one state object.
     */
    var loadingState = mutableStateOf(false)
    val booleanState = mutableStateOf(false)

    private val pendingRefundState: MutableState<Any?> = mutableStateOf(null)
    private val dialogState: MutableState<Any?> = mutableStateOf(null)
    private val resultState: MutableState<Any?> = mutableStateOf(null)
    /**
     * Raised after any successful refund in orderRefundRequest or submitPayment.
     * tryLockScreenAfterRefund returns early unless it is true.
     */
    private val processingState: MutableState<Boolean> = mutableStateOf(false)
    // The print dialog of the detail page
    val successState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Without this JVM name, the property getter and the getNoShiftDialogState() function below
     * would both compile to getNoShiftDialogState() with no parameters, which is a JVM signature
     * clash.
     */
    @get:JvmName("noShiftDialogStateValue")
    val noShiftDialogState: MutableState<Boolean> = mutableStateOf(false)

    private val tipsAmountState: MutableState<Long> = mutableStateOf(0L)
    private val refundAmountState: MutableState<Long> = mutableStateOf(0L)

    private val printReceiptLazy: Lazy<Any> = lazy { Any() }
    // The PAX terminal manager (payments_hub / pax_store)
    private val printerStatusLazy: Lazy<PaxSiPayManager> = lazy { PaxSiPayManager() }
    // The ADY PAX terminal (transaction look-up and cancel)
    private val printStatus: AdyPaxSiPayManager by lazy { AdyPaxSiPayManager() }

    // Set while the print flow runs into a missing receipt or a print error, so the footer can be
    // used again
    val operationEnabled = mutableStateOf(false)

    // The amount edited in the refund amount keypad and its upper limit (null: no limit)
    val editingAmount = mutableStateOf(0L)
    val editingMaxAmount = mutableStateOf<Long?>(null)

    private val emailSendingState: MutableState<Int> = mutableStateOf(0)

    /**
     * Raised by setOrderDetail when bill refunds are unavailable, the order was split-checked-out
     * and it contains a payment method for online refunds. Exposed as
     * unsupportedRefundDialogVisible.
     */
    val splitCheckoutDialogVisible: MutableState<Boolean> = mutableStateOf(false)
    val onlineRefundEnabled: MutableState<Boolean> = mutableStateOf(false)

    // Shows the bill picker of the email / SMS receipt
    val tipsRefundEnabled: MutableState<Boolean> = mutableStateOf(false)

    // Shows the phone number input of the SMS receipt
    val refundDialogVisible: MutableState<Boolean> = mutableStateOf(false)

    // Shows the email input of the email receipt
    val depositRefundEnabled: MutableState<Boolean> = mutableStateOf(false)

    val isDisplayingPinCode: MutableState<Boolean> = mutableStateOf(false)

    // The refund amount shown in the PIN dialog
    val tipAmountState: MutableState<Long> = mutableStateOf(0L)

    // Set when a bill refund on the terminal fails; the failure dialog shows it
    val statusMessage: MutableState<String?> = mutableStateOf(null)

    /**
     * "all", "items" or "amount": how the current bill is refunded.
     */
    var refundType: String by mutableStateOf("all")

    val reasonResIds =
        arrayOf(R.string.suspend_dish, R.string.unread_menu, R.string.restaurant_close)

    /**
     * The repositories are internal constructor properties, and these public accessors return the
     * injected instances.
     */
    fun getShopRepository(): ShopRepository = shopRepository

    fun getUserRepository(): UserRepository = userRepository

    fun getPrinterRepository(): PrinterRepository = printerRepository

    /** The pay channel picked for an order refund without bills. */
    val selectedCount: Int get() = refundTypeIndex

    /**
     * Forwards to voidPaxTransaction. That method uses the refund's enum and deviceId to choose
     * the terminal, then either credits or voids.
     */
    internal suspend fun payRefund(context: Context, model: BillTransactionRefundModel) = voidPaxTransaction(context, model)

    /**
     * Forwards to cancelTransaction. It returns a failure unless the configured terminal is
     * TerminalBrandInfo.ADY_PAX; otherwise it looks the transaction up and cancels it.
     */
    internal suspend fun getTransactionResult(transTPEID: String) = cancelTransaction(transTPEID)

    // ---- from .2 ----

    fun hasRefundableQuantity(id: String, index: Int): Boolean {
        // Matches on both id and index, so two lines of the same dish stay apart. A missing entry
        // or a numerator of 0 gives false; for example, after buildRefundDishes(false) every line
        // answers false.
        return refundDishItems.find { it.id == id && it.index == index }?.quantity?.numerator?.let {
            it > 0
        } ?: false
    }

    // 菜品原始数量大于已选退款数量时返回 true
    fun isRefundQuantityExceeded(id: String, index: Int): Boolean {
        // When nothing is chosen for this line, the answer is false before the bill's dish is
        // looked up.
        if (hasRefundableQuantity(id, index).not()) {
            return false
        }
        val dish = currentBill?.dishes_list?.getOrNull(index)
        // The original count prefers the shared numerator, then the dish's plain quantity. It is 1
        // when the bill has no dish at that index.
        val originalQuantity = dish?.share_quantity?.numerator ?: dish?.quantity ?: 1
        val limitQuantity = refundDishItems.firstOrNull { it.id == id && it.index == index }?.quantity?.numerator ?: 1
        // Only numerators are compared. For example, a dish of quantity 3 with 2 chosen gives 3 >
        // 2, so true; choosing all 3 gives false, so the increase control can stop at the bill's
        // count.
        if (originalQuantity <= limitQuantity) {
            return false
        }
        return true
    }

    // 检查所有退款项的退款数量是否为0
    fun areAllRefundQuantitiesZero(): Boolean {
        // An empty list also yields true, because all() holds for no elements. Before any bill is
        // applied, every quantity counts as zero.
        return refundDishItems.all { it.quantity.numerator == 0 }
    }

    /**
     * Sets every refund dish to its full quantity (selected) or to zero.
     */
    fun setAllRefundDishesSelected(selected: Boolean) {
        // The flag is stored first, then the list is rebuilt from currentBill. True restores each
        // dish's full quantity and false sets each to zero; either way, per-dish edits made
        // earlier are discarded.
        isSelectAllDishes.value = selected
        buildRefundDishes(selected)
    }

    fun editRefundBillDishesTransactionAmount(
        model: BillRefundTransactionModel,
        quantity: Long = 0L,
        valid: Boolean = false
    ) {
        // The update runs in a coroutine switched to the main dispatcher, so the snapshot-state
        // changes happen on the main thread. This method returns before the update has run.
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                refundBillTransactionAmountUpdate(valid, quantity, model)
            }
        }
    }

    // ---- from .3 ----

    fun getProcessingState(): MutableState<Boolean> = processingState

    /**
     * getPrinterStatusUtil, getPaxSiPayManager and paxSiPayManager() all read printerStatusLazy.
     * They return one shared PaxSiPayManager, created on the first call.
     */
    fun getPrinterStatusUtil(): PaxSiPayManager = printerStatusLazy.value

    /**
     * The PAX terminal manager is created on the first call and reused afterwards.
     */
    fun getPaxSiPayManager(): PaxSiPayManager = printerStatusLazy.value

    fun getSelectAllDishes(): Boolean = isSelectAllDishes.value

    fun getTipsAmountState(): MutableState<Long> = tipsAmountState

    fun getAlertState(): MutableState<Boolean> = alertState

    fun getAmountState(): MutableState<Long> = amountState

    fun getCanRefundState(): MutableState<Boolean> = isCanRefund

    fun getAmountCallback(): ((Long) -> Unit)? = amountCallback

    fun getNoShiftDialogState(): MutableState<Boolean> = noShiftDialogState

    fun getRefundAmountState(): MutableState<Long> = refundAmountState

    @JvmName("getErrorMessageFn")
    fun getErrorMessage(): MutableState<String> = errorMessage

    fun getLogList(): SnapshotStateList<String> = logList

    fun getDialogEvents(): SharedFlow<EventModel> = dialogEvents

    fun getSelectedAction(): OrderSelectBillAction? = selectedAction.value

    fun getCurrentTask(): OrderSendEmailReceiptModel? = currentTask

    @JvmName("getTipsRefundEnabledFn")
    fun getTipsRefundEnabled(): MutableState<Boolean> = tipsRefundEnabled

    fun getErrorCode(): MutableState<Int?> = errorCode

    fun getRefundReasonIds(): Array<Int> = refundReasonResIds

    @JvmName("getRefundTransactionsFn")
    fun getRefundTransactions(): SnapshotStateList<BillRefundTransactionModel> = refundTransactions

    /**
     * Reads emailEnabledState, the same state isEmailSendingEnabled returns and
     * setRefundSuccessVisible writes.
     */
    fun isRefundSuccessVisible(): Boolean = emailEnabledState.value

    /**
     * Reads loadingState, the state shared with isSmsSendingEnabled and refundTypeDialogVisible.
     */
    fun isRefundEntryVisible(): Boolean = loadingState.value

    /**
     * An empty billList sends nothing. A null billList
     * does nothing beyond recording the selected action. More than one bill raises the tips-refund
     * flag instead of sending, so the user picks a bill first.
     */
    fun onEmailReceipt(model: OrderDetailModel, email: String?) {
        viewModelScope.launch {
            setSelectedAction(OrderSelectBillAction.EmailReceipt)
            model.billList?.let {
                // Several bills raise tipsRefundEnabled, exposed as selectBillDialogVisible, so
                // the user picks a bill first. The picked bill then goes to sendEmailReceipt or
                // sendSmsReceipt, depending on selectBillAction.
                if (it.size > 1) getTipsRefundEnabled().value = true
                else it.firstOrNull()?.let { bill -> initBillToEmailReceipt(model, bill, email) }
            }
        }
    }

    /**
     * Same bill rule as onEmailReceipt: one bill sends directly, more than one raises the
     * tips-refund flag, and an empty list sends nothing.
     */
    fun onSmsReceipt(model: OrderDetailModel) {
        viewModelScope.launch {
            // The action is recorded before the bill count is checked, so selectBillAction is
            // already SmsReceipt when the picker opens.
            setSelectedAction(OrderSelectBillAction.SmsReceipt)
            model.billList?.let {
                if (it.size > 1) getTipsRefundEnabled().value = true
                else it.firstOrNull()?.let { bill -> initModelToSmsReceipt(model, bill) }
            }
        }
    }

    fun operationRefundBillDishesSelectAll() {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                // Runs on Main like the other refund-list edits. The top-level toggleSelectAll at
                // the end of this file forwards to the member of the same name.
                toggleSelectAll(this@OrderOperationViewModel)
            }
        }
    }

    fun editRefundBillDishesTransactionTipsAmount(model: BillRefundTransactionModel, amount: Long, tips: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                // The boolean goes first as useTransactionTips. Per startRefundTipsEdit, true
                // takes the transaction's whole tips and false takes amount as entered.
                refundBillTransactionTipsUpdate(this@OrderOperationViewModel, tips, amount, model)
            }
        }
    }

    fun operationRefundBillDishes(id: String, operation: RefundBillOperation, index: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                // The dish id travels last and arrives in the member as customerId. The index and
                // operation pick the line and the change to make.
                operationRefundBillDishesUpdate(
                    this@OrderOperationViewModel,
                    index, operation, id
                )
            }
        }
    }

    /**
     * Opens the refund amount keypad result for one transaction: the given amount, or with
     * [isIncrease] the transaction's whole amount.
     */
    fun startRefundEdit(model: BillRefundTransactionModel, amount: Long = 0L, isIncrease: Boolean = false) {
        // isIncrease fills the valid parameter of editRefundBillDishesTransactionAmount. With true
        // the whole transaction amount is used, with false the given amount.
        editRefundBillDishesTransactionAmount(model, amount, isIncrease)
    }

    /**
     * Same as startRefundEdit for the tips part: the given tips, or with [isIncrease] the
     * transaction's whole tips.
     */
    fun startRefundTipsEdit(model: BillRefundTransactionModel, amount: Long = 0L, isIncrease: Boolean = false) {
        editRefundBillDishesTransactionTipsAmount(model, amount, isIncrease)
    }

    fun getOnGoingShift(model: OrderDetailModel) {
        viewModelScope.launch {
            val changeScheduleRepository = getChangeScheduleRepository(this@OrderOperationViewModel)
            val shopInfoRepository = getShopRepository(this@OrderOperationViewModel)
            // The shift lookup takes the shop id from getShopId, while most other calls in this
            // class use getShopId2.
            val result = changeScheduleRepository.getShiftInfo(
                ShopUtil.getShopId(shopInfoRepository)
            )
            result.onSuccess {
                // Shift feature active but no shift items: show the no-shift dialog
                if (it?.shiftFeatureStatus == "activated") {
                    // With the shift feature activated, null items count as zero items and open
                    // the no-shift dialog. Any items at all let the refund continue to
                    // setOrderDetail.
                    if ((it?.items?.size ?: 0) == 0) {
                        noShiftDialogState.value = true
                    } else {
                        setOrderDetail(this@OrderOperationViewModel, model)
                    }
                } else {
                    setOrderDetail(this@OrderOperationViewModel, model)
                }
            }.onFailure {
                // A failed shift query does not block the refund. The order continues exactly as
                // if the shift feature were off.
                setOrderDetail(this@OrderOperationViewModel, model)
            }
        }
    }

    fun verifyPinCode(context: Context, detailViewModel: OrderDetailViewModel, orderDetail: OrderDetailModel, pinCode: String, sucInvoke: () -> Unit, failInvoke: () -> Unit) {
        viewModelScope.launch {
            // The arguments are passed in a different order from verifyPinCode's own parameters.
            // The wrapper at the bottom hands them unchanged to OrderRefundCoroutine.
            orderRefundCoroutine(pinCode, this@OrderOperationViewModel, orderDetail, detailViewModel, failInvoke, sucInvoke, context)
        }
    }

    /**
     * Each response type yields its card brand: the card type for a PaxSi response and the card
     * brand for a transaction-details response. Null or any other type gives an empty string.
     */
    fun extractCardInfo(result: Any?): String? {
        return when (result) {
            is PaxSiPayResponseModel -> result.cardType
            is TransDetailsResponse -> result.cardBrand
            else -> ""
        }
    }

    // ---- from .4 ----

    internal fun handleError(e1: Throwable, isRefunding: Boolean = false) {
        // Loading is hidden before any branch, so each kind of error ends the spinner that
        // showLoading started.
        hideLoading()
        when (e1) {
            is ShiftIsNotOpenException -> {
                // A closed shift is reported as an order_start_shift event rather than as a
                // message, whatever isRefunding says.
                eventFlow.tryEmit(EventModel("order_start_shift"))
            }

            is RefundBackInfoException -> {
                val refundBackInfo = e1.refundBackInfo
                // A single failed transaction shows its own error message
                if (refundBackInfo?.trans_list?.size == 1 && refundBackInfo.trans_list?.firstOrNull() != null && refundBackInfo.trans_list!!.firstOrNull()!!.is_success == false) {
                    errorMessage2.value = refundBackInfo.trans_list!!.firstOrNull()!!.err_msg ?: ""
                } else {
                    // The else branch copies the bill with only the refund record id and keeps the
                    // full back-info in refundResult. The success view can then show the
                    // per-transaction outcome.
                    orderBill.value = currentBill?.copy(
                        refund_info = BillRefundInfoModel(
                            refundBackInfo?.refund_record_id, 0L, null, null, null, 0L, 0L, null
                        ), edcType = currentBill?.edcType ?: ""
                    )
                    refundResult.value = e1.refundBackInfo
                }

            }

            is CommonApiException -> {
                // A CommonApiException without msg shows nothing. With a message, a refund in
                // progress shows it in the dialog and any other call shows a toast.
                e1.msg?.let {
                    if (isRefunding) {
                        errorMessage2.value = it
                    } else {
                        ToastHelper.showErrorText(it)
                    }
                }
            }

            else -> {
                // A throwable without a message falls back to the generic terminal refund failure
                // text. Outside a refund it is sent as an event_fail event, and collectEvent shows
                // that event as an error toast.
                val errorMsg = e1.message
                    ?: StringResUtils.getStringResource(R.string.pax_refund_fail)
                if (isRefunding) {
                    errorMessage2.value = errorMsg
                } else {
                    eventFlow.tryEmit(EventModel(
                        "event_fail",
                        errorMsg
                    ))
                }
            }
        }
    }

    /**
     * Same shared PaxSiPayManager instance as getPaxSiPayManager.
     */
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

            // Nothing happens until a refund reason is chosen, and not even loading is shown.
            // setOrderDetail resets errorCode to null for each new detail.
            if (errorCode.value == null) return@launch
            showLoading()

            val shopId = ShopUtil.getShopId2(shopRepository)

            // An empty bill id selects the order-level refund branch below; a current bill id
            // selects the bill refund.
            val currentBillId = this@OrderOperationViewModel.currentBill?.bill_id.orEmpty()

            // Indexes past the preset reasons stand for a custom reason
            val refundCode =
                if (errorCode.value!! >= refundReasonResIds.size) "other" else orderIds[errorCode.value!!]
            // billIdState holds the typed-in other reason. It is sent only when the code is other
            // and the text is not blank.
            val otherReason = billIdState.value

            // Only an items refund sends dishes, and only lines with a positive numerator. For
            // example, 0/1 lines are left out.
            val items =
                if (refundType == "items") refundDishItems.filter { (it.quantity.numerator) > 0 } else listOf()
            // A transaction is sent when at least one of its amount or tips is set. A line that
            // buildRefundTransactions left null in both fields and that was never edited is left
            // out.
            val itemRefunds =
                refundTransactions.filter { it.refund_amount != null || it.refund_tips_amount != null }

            if (currentBillId.isEmpty()) {
                // In this order-level call, the custom reason is null when unused, while the bill
                // call below sends an empty string instead.
                orderRepository.orderRefund(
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
                    refund_for_all_modifiers ?: "",
                ).onSuccess {
                    // Printing runs in its own coroutine, so success handling, the toast and
                    // onSuccess do not wait for the printer.
                    viewModelScope.launch {
                        printRefundReceipt(orderId, carryToken, printType, null, userId)
                    }
                    currentBill = null
                    ToastHelper.showSuccessText(StringResUtils.getStringResource(R.string.pax_refund_success))
                    onSuccess()
                    processingState.value = true
                }.onFailure {
                    handleError(it)
                    onError()
                }
            } else {
                // An amount refund sends null for the full-refund flag; all and items refunds pass
                // is_full_refund through.
                val requestIsFullRefund =
                    if (refundType == "amount") null else is_full_refund
                orderRepository.orderBillRefund(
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
                    refund_for_all_modifiers ?: ""
                ).onSuccess { billRefundResult ->
                    viewModelScope.launch {
                        printRefundReceipt(orderId, carryToken, printType, billRefundResult, userId)
                    }
                    // orderBill gets a copy of the refunded bill that carries only the new refund
                    // record id. It keeps its edcType, or an empty string.
                    orderBill.value = currentBill?.copy(
                        refund_info = BillRefundInfoModel(
                            billRefundResult?.refund_record_id, 0L, null, null, null, 0L, 0L, null
                        ), edcType = currentBill?.edcType ?: ""
                    )
                    // currentBill and both selection lists are cleared after success. A repeated
                    // call with the same state would have an empty bill id and take the
                    // order-level branch.
                    currentBill = null
                    refundDishItems.clear()
                    refundTransactions.clear()
                    onSuccess()
                    processingState.value = true
                }.onFailure {
                    handleError(it, true)
                    onError()
                }
            }

            // These three steps run after either branch, on success or failure. The page gets a
            // finish event, the history reloads and the refund-type choice closes.
            eventFlow.emitWithDebugLog(EventModel("event_finish_order_detail_page", orderId))
            refreshOrderDetail()
            setRefundEntryVisible(false)
        }
    }

    /**
     * Prints the refund receipt of an in-store order: for a bill refund with its refund record,
     * otherwise without one.
     */
    internal suspend fun printRefundReceipt(
        orderId: String,
        subType: String,
        tableId: String,
        refundResult: BillRefundResultModel?,
        orderSource: String
    ) {
        // coroutineScope returns only after all child work launched in it has finished. A bill
        // refund prints with its refund record, an order refund without one.
        coroutineScope {
            if (refundResult != null) {
                RefundRequestLambda(this@OrderOperationViewModel, orderId, subType, tableId, refundResult, orderSource)(this)
            } else {
                RefundPrintLambda(this@OrderOperationViewModel, orderId, subType, tableId, orderSource)(this)
            }
        }
    }

    /**
     * For a PaxSiPayResponseModel the cardNo extension at the bottom of the file turns a null
     * cardNumber into an empty string. Any other type, or null, also gives an empty string.
     */
    fun toCardNumber(model: Any?): String {
        return if (model is PaxSiPayResponseModel) {
            model.cardNo
        } else if (model is TransDetailsResponse) {
            model.cardNumber ?: ""
        } else {
            ""
        }

    }

    // ---- from .5 ----

    /**
     * 使用交易信息入账小费
     */
    fun orderTipsEnterWithTransaction(
        context: Context,
        orderId: Long,
        transaction: BillTransactionModel,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            showLoading()
            // Only payments_hub and pax_store transactions go through the terminal adjustment
            // first. Any other channel records the tips on the server directly and returns.
            if (transaction.pay_channel != "payments_hub" && transaction.pay_channel != "pax_store") {
                // 不需要psi支付，直接入账小费
                checkoutRepository.orderTipsEnterWithTransaction(orderId, transaction.trans_id ?: "", ShopUtil.getShopId2(shopRepository)).onSuccess {
                    hideLoading()
                    ToastManager.showSuccess(StringResUtils.getStringResource(R.string.tip_entered))
                    HistoryEventBus.sendRefreshHistoryList()
                    onSuccess.invoke()
                }.onFailure {
                    hideLoading()
                    ToastManager.showError(
                        StringResUtils.getStringResource(R.string.common_fail),
                        R.drawable.ic_toast_error,
                        size = CommonToastSize.LARGE
                    )
                }
                return@launch
            }
            // The server entry runs only after the terminal adjustment succeeds. A terminal
            // failure leaves the tips unrecorded on the server and shows an error toast.
            paxTransactionAdjust(context, orderId, transaction).onSuccess {
                checkoutRepository.orderTipsEnterWithTransaction(orderId, transaction.trans_id ?: "", ShopUtil.getShopId2(shopRepository)).onSuccess {
                    hideLoading()
                    ToastManager.showSuccess(StringResUtils.getStringResource(R.string.tip_entered))
                    HistoryEventBus.sendRefreshHistoryList()
                    onSuccess.invoke()
                }.onFailure {
                    hideLoading()
                    ToastManager.showError(
                        StringResUtils.getStringResource(R.string.common_fail),
                        R.drawable.ic_toast_error,
                        size = CommonToastSize.LARGE
                    )
                }
            }.onFailure {
                // A PaxException shows its own msg when present; any other failure shows the
                // generic failure text. Loading is hidden first in both cases.
                hideLoading()
                when (it) {
                    is PaxException -> {
                        ToastManager.showError(
                            it.msg ?: StringResUtils.getStringResource(R.string.common_fail),
                            R.drawable.ic_toast_error,
                            size = CommonToastSize.LARGE
                        )
                    }

                    else -> {
                        ToastManager.showError(
                            StringResUtils.getStringResource(R.string.common_fail),
                            R.drawable.ic_toast_error,
                            size = CommonToastSize.LARGE
                        )
                    }
                }
            }
        }
    }

    /** Enters the tips of one bill transaction; [callback] hears of success. */
    fun orderTipsEnterWithTransaction(
        mContext: Context,
        tipsAmount: Long,
        billTransactionModel: BillTransactionModel,
        callback: OperateCallback,
    ) = orderTipsEnterWithTransaction(mContext, tipsAmount, billTransactionModel) {
        // The callback hears only of success, with the transaction id or an empty string. Failures
        // show a toast and never reach it.
        callback.onOperateCallback(billTransactionModel.trans_id ?: "", null)
    }

    // ---- from .6 ----

    suspend fun paxTransactionAdjust(context: Context, tipsAmount: Long, transaction: BillTransactionModel): Result<PaxSiPayResponseModel> {

        // An empty shop id is only logged. The terminal lookup below still runs with it and may
        // then find no terminal.
        val shopId = ShopUtil.getShopId(shopRepository)
        if (shopId.isEmpty()){
            LogUtils.logEvent("Exception", mapOf(
                "func" to "paxTransactionAdjust",
                "msg" to "shopId is empty",
                "transId" to transaction.trans_id,
                "callStack" to LogUtils.buildCallStack(),
            ))
        }

        // 查询 shop 的 terminal 列表, 如果 device 为 pax, 则获取 ip 和 port
        val terminalList = shopRepository.getThirdPartyTerminalList(shopId, "payments_hub", useCache = false)

        // paxModel stays null when the list is empty or no terminal's terminal_id equals the
        // transaction's device_id. Both cases are logged and lead to the fallback below.
        var paxModel: ThirdPartyTerminalItemModel? = null
        if (!terminalList.isNullOrEmpty()) {
            paxModel = terminalList.find {
                it.terminal_id == transaction.device_id
            }
            if (paxModel == null) {
                LogUtils.logEvent("Exception", mapOf(
                    "func" to "paxTransactionAdjust",
                    "msg" to "terminal not found",
                    "shopId" to shopId,
                    "transId" to transaction.trans_id,
                    "device_id" to transaction.device_id,
                    "terminalList.size" to terminalList.size,
                    "terminalList" to terminalList,
                    "callStack" to LogUtils.buildCallStack(),
                ))
            }
        } else {
            LogUtils.logEvent("Exception", mapOf(
                "func" to "paxTransactionAdjust",
                "msg" to "ThirdPartyTerminalList isNullOrEmpty",
                "shopId" to shopId,
                "transId" to transaction.trans_id,
                "terminalList" to terminalList?.size,
                "callStack" to LogUtils.buildCallStack(),
            ))
        }


        // ip and port are vars because the fallback below may replace them with the local terminal
        // config.
        var ip = paxModel?.ip
        var port = paxModel?.port


        // 如果拿不到信息, 尝试从终端配置中获取
        if (ip.isNullOrBlank() || port.isNullOrBlank()) {
            if (paxModel != null) {
                LogUtils.logEvent("Exception", mapOf(
                    "func" to "paxTransactionAdjust",
                    "msg" to "ip or port err",
                    "transId" to transaction.trans_id,
                    "ip" to paxModel?.ip,
                    "port" to paxModel?.port,
                    "paxModel" to paxModel,
                    "callStack" to LogUtils.buildCallStack(),
                ))
            }

            // The fallback uses the locally configured terminal only when it is
            // TerminalBrandInfo.PAX and its serial equals the transaction's device_id. Otherwise
            // the values stay blank.
            val terminalConfig = shopRepository.getPaymentTerminalConfig()
            if (terminalConfig?.brandInfo == TerminalBrandInfo.PAX && terminalConfig.sn == transaction.device_id) {
                // Pax信息
                ip = terminalConfig.ip
                port = terminalConfig.port
            } else {
                LogUtils.logEvent("Exception", mapOf(
                    "func" to "paxTransactionAdjust",
                    "msg" to "terminalConfig is null",
                    "transId" to transaction.trans_id,
                    "device_id" to transaction.device_id,
                    "sn" to (terminalConfig?.sn ?: "null"),
                    "brandInfo" to (terminalConfig?.brandInfo ?: "null"),
                    "ip" to (terminalConfig?.ip ?: "null"),
                    "port" to (terminalConfig?.port ?: "null"),
                    "terminalConfig" to (terminalConfig ?: "null"),
                    "callStack" to LogUtils.buildCallStack(),
                ))
            }
        }

        // Without both an ip and a port, no request is sent. The failure carries code "2" and a
        // message naming the transaction's device id.
        if (ip.isNullOrBlank() || port.isNullOrBlank()) {
            return Result.failure(
                PaxNoTerminalException("2", StringResUtils.getFormattedString(R.string.payment_terminal_no_terminal_sn, transaction.device_id ?: ""))
            )
        }
        // 设置目标设备信息
        getPaxSiPayManager().setupCommunication(ip, port)

        // The tips are sent as their decimal string, for example 250L becomes "250". The terminal
        // transaction is the third-party transaction id, and the device id is the sync id.
        val result = getPaxSiPayManager().doCreditRequestForAdjustTips(
            context,
            transId = transaction.third_party_trans_id ?: "",
            amount = tipsAmount.toString(),
            syncTransId = transaction.device_id,
            posId = ShopUtil.getShopId(shopRepository),
            shopRepository,
        )

        return result
    }

    /**
     * 获取已选中已支付的商品 对应的各个金额总计
     */
    val adjustableAmount: Long get() {

        // The bill is read once into a local, so all the bill amounts below come from the same
        // bill.
        val currentBillModel = currentBill

        // 已选中商品消费累计总额
        val selectDishAmountTotal = refundDishItems.selectDishAmountTotal()

        // Each bill-level deduction is charged to the selection in proportion to this rate.
        val selectDishRate = refundDishItems.getSelectDishRate()

        val dishPaidAmountTotal = selectDishAmountTotal


        // 计算 已选商品 被整单扣减的金额
        val discountTotal = DecimalMath.multiply(BigDecimal.valueOf(currentBillModel?.discount_total ?: 0L), selectDishRate)
        val couponTotal = DecimalMath.multiply(BigDecimal.valueOf(currentBillModel?.coupon_total ?: 0L), selectDishRate)
        val cashier = DecimalMath.multiply(BigDecimal.valueOf(currentBillModel?.cash_voucher ?: 0L), selectDishRate)
        val cashDiscountTotal = DecimalMath.multiply(BigDecimal.valueOf(currentBillModel?.cash_discount_total ?: 0L), selectDishRate)

        // The four prorated deductions are subtracted from the dish total. A missing bill field
        // counts as 0, so without a bill only the dish total remains.
        val resultAmount =  dishPaidAmountTotal.subtract(discountTotal).subtract(couponTotal).subtract(cashier).subtract(cashDiscountTotal)

        // The decimal result is converted to a whole number of cents using the current currency
        // symbol and decimal places.
        val cents = DecimalMath.toCents(resultAmount, CurrencySetting(MoneyFormatter.currencySymbol, MoneyFormatter.decimalPlaces))

        // The result is clamped to between 0 and the bill total. For example, -50 becomes 0 and
        // 12000 on a 10000 bill becomes 10000. A bill with no positive total, or no bill, gives 0.
        return if ((currentBillModel?.total ?: 0L) > 0L) {
            Math.min(Math.max(cents, 0L), currentBillModel?.total ?: 0L)
        } else {
            0L
        }


    }

    // ---- from .7 ----

    suspend fun voidPaxTransaction(
        context: Context,
        refund: BillTransactionRefundModel
    ): Result<PaxSiPayResponseModel> {
        // These start as no adjustment support and no address. For refunds other than payments_hub
        // and pax_store, terminal set-up is skipped and the request below is sent without a
        // setupCommunication call in this method.
        var isSupportTransactionAdjustment = false
        var ipAddress: String? = null
        var port: String? = null

        if (refund.enum == "payments_hub" || refund.enum == "pax_store") {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val paxTerminalList = shopRepository.getThirdPartyTerminalList(
                shopId,
                "payments_hub",
                true
            )
            // The listed terminal must match the refund's deviceId. No match leaves ip and port
            // null and triggers the local-config fallback.
            val currentPosTerminal = paxTerminalList?.firstOrNull {
                it.terminal_id == refund.deviceId
            }
            ipAddress = currentPosTerminal?.ip
            port = currentPosTerminal?.port
            // Adjustment support is first judged from the listed terminal alone. It is refined
            // below with the app name the terminal reports on init.
            isSupportTransactionAdjustment =
                currentPosTerminal.isSupportTransactionAdjustment()

            // Fall back to the locally configured PAX terminal
            if (ipAddress.isNullOrBlank() || port.isNullOrBlank()) {
                // The local config is read twice. The first pass needs a TerminalBrandInfo.PAX
                // with the refund's serial. The second accepts any PAX config when the payment is
                // settled or a bar tab, and its values override the first pass.
                var posTerminal = shopRepository.getPaymentTerminalConfig()
                if (posTerminal != null) {
                    if (posTerminal.sn == refund.deviceId
                        && posTerminal.brandInfo == TerminalBrandInfo.PAX
                    ) {
                        ipAddress = posTerminal.ip
                        port = posTerminal.port
                    }
                }
                posTerminal = shopRepository.getPaymentTerminalConfig()
                if (posTerminal != null) {
                    val isPax = posTerminal.brandInfo == TerminalBrandInfo.PAX
                    val isPosTerminal = refund.isSettled || refund.isBarTabOrder || posTerminal.sn == refund.deviceId
                    if (isPax && isPosTerminal) {
                        ipAddress = posTerminal.ip
                        port = posTerminal.port
                    }
                }
            }

            // With no usable address, the refund fails with code "2" before any terminal request
            // is sent.
            if (ipAddress.isNullOrBlank() || port.isNullOrBlank()) {
                return Result.failure(PaxNoTerminalException("2", StringResUtils.getStringResource(R.string.payment_terminal_no_terminal)))
            }

            getPaxSiPayManager().setupCommunication(ipAddress, port)

            val initResult = getPaxSiPayManager().initRequest(
                context,
                refund.deviceId,
                ShopUtil.getShopId2(shopRepository),
                shopRepository
            )
            // Only a successful init refines the support flag. A failed init leaves the list-based
            // value and does not stop the void or credit.
            initResult.onSuccess { initResponse ->
                isSupportTransactionAdjustment =
                    currentPosTerminal.isSupportTransactionAdjustment(initResponse.appName)
            }
        }

        // Settled or bar-tab payments are reversed through a credit request for the refunded amount
        if (refund.isSettled || refund.isBarTabOrder) {
            // The refund amount plus the refund tips is credited back, for example 1000 + 150
            // sends "1150". This replaces a void of the original payment.
            return getPaxSiPayManager().doCreditRequestForAdjustTips(
                context,
                (refund.refundAmount + refund.refundTipsAmount).toString(),
                refund.deviceId,
                ShopUtil.getShopId2(shopRepository),
                shopRepository
            )
        } else {
            // Otherwise the original payment reference, or an empty string, is voided. The void
            // type and the amount and tip fields all depend on isSupportTransactionAdjustment.
            return getPaxSiPayManager().transactionVoid(
                context,
                getVoidTransactionType(refund, isSupportTransactionAdjustment),
                reference = refund.paymentId ?: "",
                requestTransactionAmount(refund, isSupportTransactionAdjustment),
                requestTipAmount(refund, isSupportTransactionAdjustment),
                refund.deviceId,
                ShopUtil.getShopId2(shopRepository),
                shopRepository
            )
        }

    }

    fun removeLastSelectedId() {
        // removeLast on an empty list throws NoSuchElementException, so the empty check guards the
        // delete key.
        if (logList.isNotEmpty()) {
            logList.removeLast()
        }
    }

    fun clearSelectedIds() {
        // Clears every typed PIN digit at once.
        if (logList.isNotEmpty()) {
            logList.clear()
        }
    }

    // ---- from .8 ----

    fun printAllCheckoutRecord(orderId: String, checkoutIds: List<String>?, refundIds: List<String>?) {
        viewModelScope.launch {
            val serviceType = ShopUtil.getServiceType(shopRepository)
            val shopId = ShopUtil.getShopId2(shopRepository)
            // e_menu shops print at the origin level. Otherwise a blank orderId prints at the sub
            // level and any other at the parent level.
            val source = when (serviceType) {
                "e_menu" -> "origin"
                else -> if (orderId.isBlank()) "sub" else "parent"
            }

            var hasMissReceipt = false  // 有未收据打印
            var hasPrintError = false
            var hasSuccess = false
            var offlinePrint = false  // 离线打印
            var hasPrintException = false // 有打印异常
            // Non-null refundIds wins: refund records are printed even when checkoutIds is also
            // given.
            val type = if (refundIds != null) {
                "refund"
            } else {
                "checkout"
            }
            val ids = refundIds ?: checkoutIds
            // With neither list the method returns before showing the printing toast, so there is
            // nothing to hide.
            ids ?: return@launch
            ToastManager.showToast(StringResUtils.getStringResource(R.string.printer_printing))
            // Each id gets a local print and then a server print. The flags only ever become true
            // and are not reset between ids, so an earlier id's result affects the stop rule for
            // later ones.
            for (id in ids) {
                // The printer list is read again for every id.
                val printers = printerRepository.getUniversalReceiptPrinters(shopId)
                val printErrorFlag = Ref.BooleanRef()
                PrinterHelper.printReceipts(
                    type,
                    printers,
                    onPrinterEmpty = {
                        hasMissReceipt = true
                    },
                    onConnectedFailed = {
                        offlinePrint = true
                    },
                    onPrint = PrintAllCheckoutRecordLambda(this@OrderOperationViewModel, orderId, type, id, printErrorFlag)
                )
                // printErrorFlag is set from the print callback; the flag counts the same as an
                // offline printer.
                if (printErrorFlag.element) {
                    offlinePrint = true
                }

                // The server print of this id uses the matching paper type and order level.
                val response = printRepository.printOrder(
                    shopId,
                    orderId,
                    extendId = id,
                    orderLevel = source,
                    paperTypeList = listOf(type)
                )
                // 0 means the print request succeeded
                when (response) {
                    // 15006 sets hasPrintError and 27005 sets hasPrintException. Any other
                    // non-zero code sets no flag.
                    0 -> hasSuccess = true
                    15006 -> hasPrintError = true
                    27005 -> hasPrintException = true
                }
                // The loop stops on the first id where no local printer was found and a server
                // error flag is set. It also stops, while no id has yet succeeded, where a local
                // printer exists and an offline or error flag is set. For example, with no local
                // printer and 27005 for the first id, later ids are not printed.
                if (hasMissReceipt && (hasPrintException || hasPrintError)) {
                    operationEnabled.value = true
                    break
                } else if (!hasMissReceipt && (offlinePrint || hasPrintError)) {
                    if (!hasSuccess) {
                        operationEnabled.value = true
                        break
                    }
                }
            }
            // The printing toast is hidden whether the loop finished or stopped early.
            ToastManager.hide()
        }
    }

    fun handleBillInfos(orderId: String, billInfos: List<BillInfoVO>) {
        viewModelScope.launch {
            // The lambda runs in this coroutine's scope, so the bill list prints inside this
            // launch.
            PrintBillListLambda(billInfos, this@OrderOperationViewModel, orderId)(this)
        }
    }

    // ---- from .9 ----

    /**
     * Prints one receipt type on the shop's local printers; reports whether any printer was there
     * and whether a local print went out.
     */
    private suspend fun printLocally(
        shopId: String,
        orderId: String,
        receiptType: String,
        extendId: String,
        onTypeSuccess: (Boolean) -> Unit,
        onPrintEvent: (Boolean) -> Unit,
    ) {
        // onTypeSuccess first reports whether any printer exists, and onPrinterEmpty may call it
        // again with false. The last call wins.
        val printerConfigs = printerRepository.getUniversalReceiptPrinters(shopId)
        onTypeSuccess(printerConfigs.isNotEmpty())
        // onPrintEvent can fire once per printer, with success or failure. The callers only latch
        // true, so one successful printer is enough.
        PrinterHelper.printReceipts(
            receiptType,
            printerConfigs,
            onPrinterEmpty = { onTypeSuccess(false) },
            onConnectedFailed = { onPrintEvent(false) },
        ) { count, _, printerEntity, kitchenSetting ->
            printerRepository.queryContentAndPrint(
                shopId = shopId,
                orderId = orderId,
                receiptType = receiptType,
                extendId = extendId,
                printerEntity = printerEntity,
                count = count,
                kitchenSetting = kitchenSetting,
                onFailure = { onPrintEvent(false) },
                onSuccess = { onPrintEvent(true) },
            )
        }
    }

    fun printPreparation(orderId: String, showSuccessToast: Boolean = false) {
        viewModelScope.launch {
            val serviceType = ShopUtil.getServiceType(shopRepository)
            val shopId = ShopUtil.getShopId2(shopRepository)
            // This local shadows the sourceType property, which keeps its own value.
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

            // The same receipt type is used for the local and the server print. The local print
            // passes an empty extend id.
            val receiptType = "kitchen_preparation"
            printLocally(
                shopId,
                orderId,
                receiptType,
                "",
                onTypeSuccess = { success -> btPrinter = success },
                onPrintEvent = { success -> if (success) printSuccess = true }
            )

            val resultCode = printRepository.printOrder(
                shopId = shopId,
                orderId = orderId,
                orderLevel = sourceType,
                paperTypeList = listOf(receiptType),
            )
            // 打印结果处理 (0: success; 15006 and 27005: result codes of the print request)
            when {
                // With a local printer, 27005 or 15006 from the server raises operationEnabled.
                btPrinter && (resultCode == 27005 || resultCode == 15006) -> {
                    operationEnabled.value = true
                }
                // Without a local printer, operationEnabled rises on a non-zero code when a local
                // print succeeded or the code is 15006. For example, 15006 with no printer raises
                // it, and 0 never does.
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
    fun getSelectedBill(): MutableState<OrderDetailBillModel?> {
        return orderBill
    }

    public fun printBillRefundReceipt(orderId: String, billId: String) {
        viewModelScope.launch {
            ToastHelper.showLoading()

            // 异步获取订单信息
            val orderResult = async {
                fetchOrderDetail(orderId)
            }.await()

            // A failed fetch, a missing bill, no refund info or no record id all end the same way:
            // the loading toast is cancelled with no message.
            if (orderResult.isFailure) {
                ToastHelper.cancelToast()
                return@launch
            }

            val orderModel = orderResult.getOrThrow()
            // The bill is looked up by billId in the freshly fetched V4 detail, not in
            // orderDetail.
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
            val shopId = ShopUtil.getShopId2(shopRepository)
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
            ToastHelper.cancelToast()
            ToastManager.showMessage(StringResUtils.getStringResource(R.string.printer_printing))

            // The refund record id is the extend id for both the local print and the server print.
            printLocally(
                shopId,
                orderId,
                "refund",
                refundId,
                onTypeSuccess = { success -> printBlueTooth = success },
                onPrintEvent = { success -> if (success) printCloud = true }
            )

            val resultCode = printRepository.printOrder(
                shopId = shopId,
                orderId = orderId,
                extendId = refundId,
                orderLevel = sourceType,
                paperTypeList = listOf("refund")
            )

            // 0: success; 15006 and 27005: result codes of the print request
            when {
                // Same outcome rule as printPreparation: with a local printer either listed server
                // code raises operationEnabled; without one, a non-zero code does when a local
                // print succeeded or the code is 15006.
                printBlueTooth && (resultCode == 27005 || resultCode == 15006) -> {
                    operationEnabled.value = true
                }
                !printBlueTooth && (printCloud || resultCode == 15006) && resultCode != 0 -> {
                    operationEnabled.value = true
                }
            }
            // Both toast systems are cleared, because this method used ToastHelper for loading and
            // ToastManager for printing.
            ToastManager.hide()
            ToastHelper.cancelToast()
        }

    }

    fun getBillId():String
    {
        // Returns the typed-in other refund reason, the same text as cancelReason.
        return billIdState.value
    }

    // ---- from .10 ----

    /**
     * Registers the callback that receives an amount.
     */
    fun setOnAmountChange(cb: ((Long) -> Unit)?) {
        // Passing null clears the callback. setOnEditConfirm registers through here.
        amountCallback = cb
    }

    /**
     * 设置当前选中的账单动作。
     */
    fun setSelectedAction(action: OrderSelectBillAction) {
        this.selectedAction.value = action
    }

    fun setRefundStep(processing: Int) {
        this.emailSendingState.value = processing
    }

    /**
     * Stores the typed-in other reason. It is sent only when the chosen reason index is past the
     * preset reasons.
     */
    fun setRefundReason(reason: String) {
        this.billIdState.value = reason
    }

    /**
     * Writes allSelectedState, which isAllSelected reads back.
     */
    fun setRefundInProgress(inProgress: Boolean) {
        this.allSelectedState.value = inProgress
    }

    /**
     * Whether tips are refunded with the order (and the refund counts as paid in full).
     */
    fun isAllSelected(): Boolean = allSelectedState.value

    fun setRefundEnabled(enabled: Boolean) {
        this.isProcessing = enabled
    }

    /**
     * Loading is a ToastManager message: showLoading shows it and hide() removes it.
     */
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
        // The bill is assigned first, because buildRefundDishes reads currentBill; with its
        // default argument every dish starts fully selected. A null bill empties the list.
        currentBill = bill
        buildRefundDishes()
    }

    /**
     * Rebuilds the refund dish list from the current bill's [OrderDetailBillModel.dishes_list].
     * Refund quantities start at zero unless [selectAll] is set.
     */
    fun buildRefundDishes(selectAll: Boolean = true) {
        // The list is cleared before rebuilding, so lines from a previous bill never mix in.
        refundDishItems.clear()
        val bill = currentBill
        val dishes = bill?.dishes_list.orEmpty()

        dishes.forEachIndexed { index, dish ->
            var numerator = dish.share_quantity?.numerator ?: 0
            // A missing or non-positive shared numerator falls back to the plain quantity. For
            // example, share 0/0 on a quantity of 2 gives 2.
            if (numerator <= 0) {
                numerator = dish.quantity
            }
            // A denominator of 0 or less becomes 1, so a dish without a share is a whole count
            // such as 2/1.
            val denominator = dish.share_quantity?.denominator ?: 0

            // The dish's position in dishes_list is stored with each item, so repeated dishes stay
            // separate lines.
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
    @JvmName("setOrderDetailFn")
    fun setOrderDetail(detail: OrderDetailModel?) {
        this.orderDetail = detail
        // Each new detail clears the chosen reason, so orderRefundRequest does nothing until a
        // reason is picked again.
        errorCode.value = null
        // Bill refunds need both a non-empty refund bill list and the shop's bill setting. If
        // either is missing, the order-level path is taken.
        val billEnabled =
            !detail?.getRefundBillList().isNullOrEmpty() && ShopSettingsStore.isBillEnabled
        if (!billEnabled) {
            val splitCheckout = detail?.flag?.is_split_checkout == true
            val parmentMethod = detail.containsPaymentMethods4OnlineRefunds()
            // A split checkout that also holds an online-refund payment method shows the
            // unsupported dialog. Anything else opens the refund-type choice through loadingState.
            if (splitCheckout && parmentMethod) {
                splitCheckoutDialogVisible.value = true
            } else {
                setRefundEntryVisible(true)
            }
            return
        }
        // With bill refunds, the first payment bill is applied, or null when there is none. The
        // bill refund dialog opens in both cases.
        applyBill(detail?.getRefundBillList()?.firstOrNull { it.type == "payment" })
        setRefundSuccessVisible(true)
    }

    /**
     * 退款后按商家配置决定是否锁屏并切到首页。
     */
    fun tryLockScreenAfterRefund() {
        viewModelScope.launch {
            // The screen locks only after a successful refund, and only when the shop's
            // after_refund lock setting is exactly true. A missing setting counts as off.
            if (!processingState.value) return@launch
            val shopSetting = ShopUtil.getShopFullSetting(shopRepository)
            val autoLockScreen = shopSetting?.operate_setting?.auto_lock_screen_setting?.after_refund
            if (autoLockScreen != true) return@launch
            // After 800 ms the click is tracked, the page switches to home and then the
            // lock-screen event goes out, in that order.
            delay(800)
            ClickTracker.click()
            ToastManager.sendChangePageEvent("home")
            EventBusHolder.lockScreen()
        }
    }

    fun urge(orderId: String, str: Int?) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val urgeResult = orderRepository.orderUrge(shopId, orderId)
            urgeResult.onSuccess {
                // A given string resource replaces the default success text.
                if (str != null) {
                    ToastManager.showToast(StringResUtils.getStringResource(str))
                } else {
                    ToastHelper.showSuccessText(StringResUtils.getStringResource(R.string.common_success))
                }
                // Only a successful urge tells the page to finish.
                eventFlow.emitWithDebugLog(EventModel("event_finish_order_detail_page", orderId))
            }
            // Failure is checked separately after onSuccess. Exactly one of the success and
            // failure toasts shows.
            if (urgeResult.exceptionOrNull() != null) {
                ToastHelper.showErrorRes(R.string.common_fail)
            }
        }
    }

    fun buildRefundTransactions(refundType: String) {
        refundTransactions.clear()
        val bill = currentBill
        val transactions = bill?.transaction_list.orEmpty()
        for (transaction in transactions) {
            // An all refund takes each transaction's whole amount. An items refund with a single
            // transaction is pre-filled with adjustableAmount. Otherwise the amount stays null for
            // the user to enter.
            val refundAmount =
                when {
                    refundType == "all" -> transaction.amount
                    refundType == "items" && transactions.size == 1 -> adjustableAmount
                    else -> null
                }

            val refundTips =
                when {
                    // An all refund takes the whole tips. For other types, a transaction that
                    // allows custom tips leaves them null to edit, and any other transaction has
                    // its full tips fixed.
                    refundType == "all" -> transaction.tips_details?.amount ?: 0L
                    transaction.allow_custom_refund_tips_amount == true -> null
                    else -> transaction.tips_details?.amount ?: 0L
                }

            // A null amount or null tips makes that field editable. For example, an amount refund
            // on a custom-tips transaction leaves both null and editable. hasTips is true only for
            // tips above zero.
            refundTransactions.add(
                BillRefundTransactionModel(
                    transId = transaction.trans_id.orEmpty(),
                    refund_amount = refundAmount,
                    refund_tips_amount = refundTips,
                    allowRefund = true,
                    hasTips = (transaction.tips_details?.amount ?: 0L) > 0L,
                    editableAmount = refundAmount == null,
                    editableTips = refundTips == null,
                    transaction = transaction,
                ),
            )
        }
    }

    fun onlyRefundableByAll(): Boolean {
        // An all refund always passes. Otherwise the result is true only when no chosen
        // transaction is marked only_refund_by_all, and an empty list also passes.
        if (refundType == "all") return true
       return refundTransactions.none {
            it.transaction.only_refund_by_all == true
        }
    }

    fun allTransactionsRefundable(): Boolean {
        // An empty transaction list gives true. A null allow_refund counts as not refundable.
        return refundTransactions.all {
            it.transaction.allow_refund == true
        }
    }

    // ---- from .11 ----

    fun checkPermissionOrderRefund(
        context: Context,
        amount: Long,
        detailViewModel: OrderDetailViewModel,
    ) {
        viewModelScope.launch {
            // With the refund permission, the confirmation opens with the amount the caller
            // passed. Without it, the amount comes from the chosen transactions' refund totals.
            if (UserPermissionUtil.checkPermission("refund")) {
                tipAmountState.value = amount
                canRefund.value = true
                setRefundEnabled(isAllSelected())
            } else {
                onPermissionDenied(this@OrderOperationViewModel.let { context }, detailViewModel, detailViewModel.detailForDisplay)
            }
        }
    }

    /**
     * Without the refund permission the refund needs a granting PIN: the PIN dialog opens with the
     * refund total of the chosen transactions.
     */
    private fun onPermissionDenied(context: Context, detailViewModel: OrderDetailViewModel, detail: OrderDetailModel) {
        // The total comes from refundTransactions, so the shown amount matches what a bill refund
        // would send.
        tipAmountState.value = refundTransactions.refundAmountTotal()
        canRefund.value = true
    }

    // Looks up the terminal transaction and, if found, cancels it on the ADY PAX terminal
    internal suspend fun cancelTransaction(transTPEID: String): Result<Any?> {
        val config = shopRepository.getPaymentTerminalConfig()
        // Only a TerminalBrandInfo.ADY_PAX config proceeds. No config, or any other brand, fails
        // with code "2" before any connection is made.
        if (config == null || config.brandInfo != TerminalBrandInfo.ADY_PAX) {
            return Result.failure(
                PaxNoTerminalException(
                    code = "2",
                    msg = StringResUtils.getStringResource(R.string.payment_terminal_no_terminal)
                )
            )
        }

        // The connection uses the configured ip and port together with this device's unique id.
        printStatus.setConnectionParams(config.ip, config.port, DeviceUtils.getUniqueDeviceId())
        // A successful look-up's cancel result replaces it, and a missing transPosId sends an
        // empty string. A failed look-up is returned as it is.
        var result: Result<Any?> = printStatus.getTransDetails(transTPEID)
        (result.getOrNull() as TransDetailsResponse?)?.let {
            result = printStatus.cancelTransaction(it.transPosId ?: "")
        }

        return result
    }

    /**
     * Keeps the email receipt form the next send uses.
     */
    fun setRefundAction(model: OrderSendEmailReceiptModel) {
        currentTask = model
    }

    /**
     * Keeps the SMS receipt form the next send uses.
     */
    @JvmName("setSmsReceiptFn")
    fun setSmsReceipt(model: OrderSendSmsReceiptModel) {
        smsReceipt = model
        smsReceiptModel = model
    }

    fun initBillToEmailReceipt(
        model: OrderDetailModel,
        bill: OrderDetailBillModel,
        status: String?
    ) {
        viewModelScope.launch {
            val orderId = model.orderId
            val shopId = ShopUtil.getShopId2(shopRepository)
            val customerName = bill.customer?.name
            // A bill counts as a refund when its type is refund or it carries a non-empty refund
            // record id. For example, a paid bill that was later refunded sends the refund
            // receipt.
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
            // The stored form is sent later by confirmEmailReceipt, which supplies the address.
            setRefundAction(
                OrderSendEmailReceiptModel(
                    order_id = orderId,
                    shop_id = shopId,
                    customer_name = customerName?: "",
                    extend_id = checkoutId?: "",
                    paper_type = type
                )
            )
            // errorMessage holds the trimmed customer email, exposed as emailInput. A known
            // address opens the confirm dialog through cashRefundEnabled, and no address opens the
            // input through depositRefundEnabled.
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
            // Only digits are kept, for example "+1 (23) 45-6" becomes "123456". The number is
            // wrapped in state so the input dialog can edit it.
            val phoneNumber = mutableStateOf((bill.customer?.phone ?: "").filter { it.isDigit() })
            val customerName = bill.customer?.name
            val shopId = ShopUtil.getShopId2(shopRepository)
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
            // Completion status travels with the receipt.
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
            // This reads the model that setSmsReceipt has just stored. A known number opens the
            // confirm dialog through allowPartialRefund, and none opens the number input through
            // refundDialogVisible.
            if (smsReceipt.phone_number.value.isNotEmpty()) {
                allowPartialRefund.value = true
            } else {
                refundDialogVisible.value = true
            }
        }
    }

    // ---- from .12 ----

    /**
     * Collect the event flows within the activity's lifecycle scope
     */
    fun collectEvents(orderDetailViewModel: OrderDetailViewModel, activity: FragmentActivity) {
        // Each flow gets its own coroutine in the activity's lifecycle scope, so collection stops
        // with the activity, not with this view model. Calling this twice collects every flow
        // twice and shows each toast twice.
        activity.lifecycleScope.launch { collectEvent(emailEvents, this) }
        activity.lifecycleScope.launch { collectEvent(actionChannel, this) }
        // eventFlow goes through collectWithLifecycle3 after nulls are filtered out; the other
        // four flows use collectEvent.
        activity.lifecycleScope.launch { collectWithLifecycle3(eventFlow.filterNotNull(), this@OrderOperationViewModel) }
        activity.lifecycleScope.launch { collectEvent(orderDetailViewModel.getEventFlow(), this) }
        activity.lifecycleScope.launch { collectEvent(dialogEvents, this) }
    }

    /**
     * Handle scanner input
     */
    fun addScannedCode(code: String) {
        val currentList = logList
        // Input past four entries is ignored. For example, a fifth digit leaves the list
        // unchanged.
        if (currentList.size < 4) {
            currentList.add(code)
        }
    }

    // ====== Email Sending ======
    /**
     * Confirm email sending
     */
    fun confirmEmailReceipt(
        email: String,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            // Sends the form stored by setRefundAction or initBillToEmailReceipt. The email
            // argument is the address used, not the form's own fields.
            val task = currentTask
            ToastManager.showMessage(StringResUtils.getStringResource(R.string.sms_sending))
            checkoutRepository.sendEmailReceipt(email, task.order_id, task.shop_id, task.customer_name, task.extend_id, task.paper_type).onSuccess {
                ToastManager.hide()
                onSuccess?.invoke()
                // Both outcomes reload the history, so the list and detail show any change on the
                // server.
                refreshOrderDetail()
                ToastManager.showSuccess(StringResUtils.getStringResource(R.string.sms_receipt_sent))
                // A sent refund receipt may lock the screen, subject to the checks in
                // tryLockScreenAfterRefund.
                if (task.paper_type == "refund") {
                    tryLockScreenAfterRefund()
                }
            }.onFailure {
                ToastManager.hide()
                refreshOrderDetail()
                // A non-blank server message is shown instead of the generic failure text.
                ToastManager.showToast(
                    (it as? CommonApiException)?.msg?.takeIf { msg -> msg.isNotBlank() }
                        ?: StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.sms_failed_to_send),
                    R.drawable.ic_toast_error,
                    CommonToastSize.LARGE
                )
                // onFailure runs 400 ms after the error toast appears.
                delay(400)
                onFailure?.invoke()
            }
        }
    }

    /**
     * Check if email sending is enabled
     */
    fun isEmailSendingEnabled(): Boolean {
        // Reads emailEnabledState, the same state behind isRefundSuccessVisible.
        return emailEnabledState.value
    }


    /**
     * Confirm SMS sending
     */
    fun confirmSmsReceipt(
        phone: String,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            ToastManager.showMessage(StringResUtils.getStringResource(R.string.sms_sending))
            // Update receipt model phone number
            smsReceiptModel.phone_number.value = phone

            // The phone is written into the shared smsReceiptModel before toPlain, so the kept
            // form also holds the new number.
            checkoutRepository.sendSmsReceipt(smsReceiptModel.toPlain()).onSuccess {
                ToastManager.hide()
                onSuccess?.invoke()
                refreshOrderDetail()
                ToastManager.showSuccess(StringResUtils.getStringResource(R.string.sms_receipt_sent))
                // As with email, only a refund receipt can trigger the screen lock.
                if (smsReceiptModel.paper_type == "refund") {
                    tryLockScreenAfterRefund()
                }
            }.onFailure {
                ToastManager.hide()
                refreshOrderDetail()
                // A quota error shows a dialog whose confirm and cancel both call onFailure. Other
                // errors show a toast picked by exception type and call onFailure after 400 ms.
                if (it is SmsQuotaErrorException) {
                    // Show a dialog for the SMS quota error
                    ToastManager.showDialog(
                        CommonConfirmParams(
                            title = StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.send_failed),
                            type = NewCommonDialogType.Error,
                            content = StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.sms_quota_error),
                            confirmButtonText = StringResUtils.getStringResource(R.string.got_it),
                            buttonArrangement = NewButtonArrangement.Single,
                            onConfirm = { onFailure?.invoke() },
                            onCancel = { onFailure?.invoke() },
                        )
                    )
                } else {
                    // Show toast for other errors
                    val msg = when (it) {
                        is SmsSendErrorException -> StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.sms_no_such_number_exists)
                        is SmsSendEnableException -> StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.sms_function_not_enabled)

                        else -> StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.sms_failed_to_send)
                    }
                    ToastManager.showToast(
                        msg,
                        R.drawable.ic_toast_error,
                        CommonToastSize.LARGE
                    )
                    delay(400)
                    onFailure?.invoke()
                }
            }
        }
    }

    /**
     * Check if SMS sending is enabled
     */
    fun isSmsSendingEnabled(): Boolean {
        // Reads loadingState, the same state behind isRefundEntryVisible and
        // refundTypeDialogVisible.
        return loadingState.value
    }

    // ====== Quantity Operations ======
    /**
     * Get formatted quantity text (numerator or numerator/denominator)
     */
    fun getQuantityText(id: String, index: Int): String {
        // A chosen quantity shows the selection; otherwise the bill's own quantity is shown. A
        // denominator of 1 shows only the numerator, for example 2/1 shows "2" and 1/2 shows
        // "1/2". No dish at the index shows "1".
        return if (hasRefundableQuantity(id, index)) {
            // first() finds the same match that hasRefundableQuantity just confirmed, so it does
            // not throw here.
            val item = refundDishItems.first { it.id == id && it.index == index }
            val quantity = item.quantity
            if (quantity.denominator == 1) {
                quantity.numerator.toString()
            } else {
                "${quantity.numerator}/${quantity.denominator}"
            }
        } else {
            val dish = currentBill?.dishes_list?.getOrNull(index)
            val shareQuantity = dish?.share_quantity
            if (shareQuantity != null) {
                if (shareQuantity.denominator == 1) shareQuantity.numerator.toString() else "${shareQuantity.numerator}/${shareQuantity.denominator}"
            } else dish?.quantity?.toString() ?: "1"
        }
    }

    // ---- the names the detail page (GalneVelDetailView) uses ----

    // The email receipt: the address, the "send to this address" dialog and the address input
    val emailInput: MutableState<String> get() = errorMessage
    /**
     * These getters return the same state objects as the fields they name, so writing through
     * either name updates both.
     */
    val existingEmailDialogVisible: MutableState<Boolean> get() = cashRefundEnabled
    val emailInputDialogVisible: MutableState<Boolean> get() = depositRefundEnabled

    // The SMS receipt: the phone number input; the bill picker of both receipts
    val phoneInputDialogVisible: MutableState<Boolean> get() = refundDialogVisible
    val selectBillDialogVisible: MutableState<Boolean> get() = tipsRefundEnabled
    /**
     * Reads selectedAction through getSelectedAction.
     */
    val selectBillAction: OrderSelectBillAction? get() = getSelectedAction()

    // The order is paid on a channel that can't be refunded here
    val unsupportedRefundDialogVisible: MutableState<Boolean> get() = splitCheckoutDialogVisible

    // The choice between refunding bills and refunding the whole order
    val refundTypeDialogVisible: MutableState<Boolean> get() = loadingState

    // The result of the last receipt send
    val receiptResultVisible: MutableState<Boolean> = mutableStateOf(false)
    val receiptSuccessMessage: MutableState<String?> = mutableStateOf(null)
    val receiptErrorMessage: MutableState<String?> = mutableStateOf(null)

    // The top bar message of the detail page
    val topBarState: MutableState<Boolean> = mutableStateOf(false)

    // The refund reasons and the typed-in "other" reason of the PIN dialog
    val refundReasons: Array<Int> get() = refundReasonResIds
    /**
     * Same text as getBillId.
     */
    val cancelReason: String get() = billIdState.value

    // The PIN digits typed so far
    val logs: SnapshotStateList<String> get() = logList

    /**
     * appendInput keeps the four-digit limit of addScannedCode, and deleteInput ignores an empty
     * list.
     */
    fun appendInput(code: String) = addScannedCode(code)

    fun deleteInput() = removeLastSelectedId()

    fun updateEmailReceipt(model: OrderSendEmailReceiptModel) = setRefundAction(model)

    fun updateSmsReceipt(model: OrderSendSmsReceiptModel) = setSmsReceipt(model)

    fun sendEmailToAddress(email: String, onSuccess: (() -> Unit)? = null, onFailure: (() -> Unit)? = null) =
        confirmEmailReceipt(email, onSuccess, onFailure)

    /**
     * No callbacks are passed, so the result shows only as a toast or dialog.
     */
    fun sendSmsToPhone(phone: String) = confirmSmsReceipt(phone)

    /**
     * The status argument is always null here.
     */
    fun sendEmailReceipt(model: OrderDetailModel, bill: OrderDetailBillModel) = initBillToEmailReceipt(model, bill, null)

    fun sendSmsReceipt(model: OrderDetailModel, bill: OrderDetailBillModel) = initModelToSmsReceipt(model, bill)

    fun verifyRefundPermission(
        context: Context,
        detailViewModel: OrderDetailViewModel,
        orderDetail: OrderDetailModel,
        pinCode: String,
        sucInvoke: () -> Unit,
        failInvoke: () -> Unit
    ) = verifyPinCode(context, detailViewModel, orderDetail, pinCode, sucInvoke, failInvoke)

    /** Refunds by bills: the first refundable bill opens the bill refund dialog. */
    fun refundBills(orderId: String, billInfo: List<BillInfoVO>) {
        // The type choice closes first. Then the first payment bill is applied, or failing that
        // the first refundable bill. The bill dialog opens only when a bill was found.
        setRefundEntryVisible(false)
        applyBill(orderDetail?.getRefundBillList()?.firstOrNull { it.type == "payment" } ?: orderDetail?.getRefundBillList()?.firstOrNull())
        setRefundSuccessVisible(currentBill != null)
    }

    /** Refunds the whole order: the PIN dialog opens with the order's receivable total. */
    fun refundOrder(orderId: String, isOnlineOrder: Boolean) {
        setRefundEntryVisible(false)
        // With no detail or fare, the confirmation shows 0.
        tipAmountState.value = orderDetail?.fare?.receivable_total ?: 0L
        canRefund.value = true
    }

    /** Whether the refund amount keypad of the bill refund dialog is open. */
    val amountEditorVisible: MutableState<Boolean> = mutableStateOf(false)

    /** Opens the refund amount keypad; the entered amount goes to [cb]. */
    fun setOnEditConfirm(cb: (Long) -> Unit) {
        // The callback is registered before the keypad opens, so a confirmed amount has a
        // receiver.
        setOnAmountChange(cb)
        amountEditorVisible.value = true
    }

    /**
     * refundBill and refundTransaction use the default isIncrease of false, so the given amount is
     * applied as entered.
     */
    fun refundBill(model: BillRefundTransactionModel, amount: Long) = startRefundEdit(model, amount)

    fun refundTransaction(model: BillRefundTransactionModel, amount: Long) = startRefundTipsEdit(model, amount)

    // ---- the names the in-store detail footer uses ----

    /** Prints the checkout / refund record of each bill. */
    fun done(orderId: String, billInfos: List<BillInfoVO>) = handleBillInfos(orderId, billInfos)

    /** Starts a refund of the order (after the shift check). */
    fun refund(model: OrderDetailModel) = getOnGoingShift(model)

    /** Sends the SMS receipt of the order (picking the bill first when it has several). */
    fun smsReceipt(model: OrderDetailModel) = onSmsReceipt(model)

    /** Sends the email receipt of the order (picking the bill first when it has several). */
    fun loadDishesInfo(model: OrderDetailModel) = onEmailReceipt(model, null)

    // ---- used by the refund coroutine ----

    /**
     * Tells the history page to reload the list and the selected detail, so both show the order as
     * the server now has it.
     */
    fun refreshOrderDetail() {
        // The two refresh events go out in order: the list first, then the selected detail.
        viewModelScope.launch {
            HistoryEventBus.sendRefreshHistoryList()
            HistoryEventBus.sendRefreshHistoryListSelectDetail()
        }
    }

    /**
     * Marks that the refund receipt is to be printed once the refund goes through.
     */
    fun printReceipt() {
        // Both lazy flags are created here if needed and raised together.
        isPrintReceiptShown.value = true
        isRefundReceiptShown.value = true
    }

    /** The card brand of a terminal refund result, sent as the refund's external channel. */
    fun buildBillTransactions(result: Any?): String? = extractCardInfo(result)

    /** The card number of a terminal refund result, sent as the refund's payment number. */
    fun buildPayInfo(result: Any?): String = toCardNumber(result)

    /**
     * Records a refund on the backend once the terminal side is done: the current bill's refund
     * (its type, dishes, transaction amounts and reason), or without a bill the order's refund on
     * the chosen channel. [refId] is the granting PIN.
     */
    suspend fun submitPayment(
        orderId: String,
        orderType: String?,
        origin: String?,
        tableId: String,
        enum: String? = null,
        refundInventoryState: Boolean?,
        paidInFull: Boolean,
        refId: String,
        billTransactions: String? = null,
        payInfo: String? = null,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
    ) {
        showLoading()
        val shopId = ShopUtil.getShopId(shopRepository)
        // Unlike orderRefundRequest, a missing reason defaults to index 0 rather than stopping.
        // For example, null sends do_not_wanna_eat.
        val reasonIndex = errorCode.value ?: 0
        val refundCode = if (reasonIndex >= refundReasonResIds.size) "other" else orderIds[reasonIndex]
        // The other reason is sent with the code other even when blank, and as an empty string for
        // any other code.
        val otherReason = if (refundCode == "other") billIdState.value else ""
        val bill = currentBill
        // A current bill chooses the bill refund. Without one, the whole order is refunded on the
        // chosen channel.
        if (bill != null) {
            val items = if (refundType == "items") refundDishItems.filter { it.quantity.numerator > 0 } else listOf()
            orderRepository.orderBillRefund(
                shopId,
                orderId,
                bill.bill_id.orEmpty(),
                refundType,
                "tablet",
                refundInventoryState,
                toRefundDishItemMap(items),
                refundCode,
                otherReason,
                toRefundTransactionMap(refundTransactions.filter { it.refund_amount != null || it.refund_tips_amount != null }),
                refId
            ).onSuccess { billRefundResult ->
                hideLoading()
                // Printing runs in its own coroutine after loading hides, so the success handling
                // does not wait for the printer.
                viewModelScope.launch {
                    printRefundReceipt(orderId, orderType.orEmpty(), tableId, billRefundResult, origin.orEmpty())
                }
                // orderBill gets a copy that carries only the new refund record id, for the
                // success view.
                orderBill.value = bill.copy(
                    refund_info = BillRefundInfoModel(
                        billRefundResult?.refund_record_id, 0L, null, null, null, 0L, 0L, null
                    ), edcType = bill.edcType
                )
                // A result where some transaction failed is shown in the success view.
                refundResult.value = billRefundResult?.takeIf { !allTransRefundHasSuccess(it) }
                // Clearing the bill, both lists and the bill dialog ends the bill flow.
                // processingState then allows the lock after the refund.
                currentBill = null
                refundDishItems.clear()
                refundTransactions.clear()
                setRefundSuccessVisible(false)
                processingState.value = true
                onSuccess()
            }.onFailure {
                handleError(it, true)
                onFailure()
            }
        } else {
            // The order refund sends an empty bill id, the channel, and the card number and brand
            // from the terminal result, with the PIN last.
            orderRepository.orderRefund(
                shopId,
                orderId,
                refundCode,
                "",
                "tablet",
                refundInventoryState,
                paidInFull,
                otherReason,
                enum,
                payInfo,
                billTransactions,
                refId
            ).onSuccess {
                hideLoading()
                viewModelScope.launch {
                    printRefundReceipt(orderId, orderType.orEmpty(), tableId, null, origin.orEmpty())
                }
                // Only the order-level path shows a success toast here; the bill path leaves the
                // outcome to the success view.
                ToastHelper.showSuccessText(StringResUtils.getStringResource(R.string.pax_refund_success))
                setRefundEntryVisible(false)
                processingState.value = true
                onSuccess()
            }.onFailure {
                // Order-level failures are not marked as refunding, so an API message shows as a
                // toast rather than in the dialog.
                handleError(it)
                onFailure()
            }
        }
    }
}

// ---- kept from the main file: the detail fetch the bill-refund print uses ----

private suspend fun OrderOperationViewModel.fetchOrderDetail(orderId: String): Result<OrderDetailV4> {
    // Uses getShopId and the V4 detail. The Result is returned as it is, so the caller can stop
    // quietly on failure.
    return orderRepository.getOrderDetailByOrderIdV4(
        orderId,
        ShopUtil.getShopId(shopRepository)
    )
}

// ---- the call forms the parts use ----

private fun toggleSelectAll(viewModel: OrderOperationViewModel) = viewModel.toggleSelectAll()

/**
 * These top-level wrappers only forward to members of the view model, which lets the class body
 * call them with the view model passed in.
 */
private fun refundBillTransactionTipsUpdate(
    viewModel: OrderOperationViewModel,
    useTransactionTips: Boolean,
    tipsAmount: Long,
    model: BillRefundTransactionModel
) = viewModel.refundBillTransactionTipsUpdate(useTransactionTips, tipsAmount, model)

private fun operationRefundBillDishesUpdate(
    viewModel: OrderOperationViewModel,
    index: Int,
    operation: RefundBillOperation,
    customerId: String
) = viewModel.operationRefundBillDishesUpdate(index, operation, customerId)

/**
 * Reach the internal repositories through the view model.
 */
private fun getChangeScheduleRepository(viewModel: OrderOperationViewModel) = viewModel.changeScheduleRepository

private fun getShopRepository(viewModel: OrderOperationViewModel) = viewModel.shopRepository

/**
 * getShiftInfo is only another name for queryCurrentShift on the given shop.
 */
private suspend fun ChangeScheduleRepository.getShiftInfo(shopId: String) = queryCurrentShift(shopId)

private fun setOrderDetail(viewModel: OrderOperationViewModel, model: OrderDetailModel) = viewModel.setOrderDetail(model)

/**
 * This is an extension on CoroutineScope, but it forwards only its parameters, in the same order,
 * to OrderRefundCoroutine.
 */
private suspend fun CoroutineScope.orderRefundCoroutine(
    pinCode: String,
    model: OrderOperationViewModel,
    orderDetail: OrderDetailModel,
    detailViewModel: OrderDetailViewModel,
    onFailure: () -> Unit,
    onSuccess: () -> Unit,
    context: Context,
) = OrderRefundCoroutine(pinCode, model, orderDetail, detailViewModel, onFailure, onSuccess, context)

/**
 * A null card number becomes an empty string, so toCardNumber always returns a non-null value for
 * PaxSi results.
 */
private val PaxSiPayResponseModel.cardNo: String get() = cardNumber ?: ""

