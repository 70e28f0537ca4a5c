package com.fensaren.module_order_list.detail.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.detail_v2.BillRefundDishItemModel
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.R
import com.fensaren.module_printer.printer.model.PrintReceiptItemModel
import com.fensaren.module_printer.printer.repository.PrintRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class OrderOperationViewModel(
    private val printRepository: PrintRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val orderRepository: OrderRepository,
    val cloudPrinterRepository: CloudPrinterRepository,
    private val checkoutRepository: CheckoutRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    // 订单详情数据
    var orderDetail: OrderDetailModel? = null

    var isProcessing: Boolean = false

    /**
     * 获取修改金额退款的回调
     */
    var amountCallback: ((Long) -> Unit)? = null

    // State to hold the refund amount
    var refundAmount = mutableStateOf<Long?>(null)
    var customTipsAmount = mutableStateOf<Long?>(null)
    private var emailEnabledState by mutableStateOf(false)
    private var refundState by mutableStateOf(false)

    private var isRefundQuantityMatching = mutableStateOf(false)

    var selectedRefundItem by mutableStateOf<Any?>(null)

    var isRefundLoading = mutableStateOf(false)

    // Refund Order Bill State
    var orderBill = mutableStateOf<OrderDetailBillModel?>(null)

    // 退款结果
    var refundResult = mutableStateOf<BillRefundResultModel?>(null)

    var errorMessage2 = mutableStateOf<String?>(null)

    var errorState by mutableStateOf("all")

    // 选择的退款 bills
    var refundDishItems = mutableStateListOf<BillRefundDishItemModel>()

    // 选择的退款交易
    var refundTransactions = mutableStateListOf<BillRefundTransactionModel>()

    // 退款原因选项
    var errorCode = mutableStateOf<Int?>(null)

    var refundTypeIndex by mutableStateOf(0)

    var allSelectedState by mutableStateOf(true)

    val refundReasonResIds = arrayOf(
        R.string.order_refund_dont_wanna_eat,
        R.string.order_refund_serving_too_long,
        R.string.order_refund_order_wrong
    )

    val orderIds = arrayOf(
        "do_not_wanna_eat",
        "service_time_too_long",
        "order_wrong"
    )

    var billIdState by mutableStateOf<String>("")

    private val eventFlow = MutableStateFlow<EventModel?>(null)

    private var isDialogVisible by mutableStateOf(false)
    private var isCanRefund = mutableStateOf(false)
    private val cancelState = mutableStateOf(false)

    private var isSelectAllDishes = mutableStateOf(false)

    var isPrinting by mutableStateOf(false)
    var printErrorMessage by mutableStateOf("")

    val printEventFlow = MutableStateFlow<EventModel?>(null)
    val refundEventFlow = MutableStateFlow<EventModel?>(null)

    val isSendingReceipt = mutableStateOf(false)

    var printReceiptItems: List<PrintReceiptItemModel> = ArrayList()

    val uiEventFlow = MutableSharedFlow<EventModel>()

    /**
     * The state holder is created only on first access.
     */
    private val isPrintReceiptShown by lazy { mutableStateOf(false) }
    private val isRefundReceiptShown by lazy { mutableStateOf(false) }

    var isItemSelected = mutableStateOf(false)
    var refundNote = ""
    var pinCode = ""
    var transTpeId = ""
    val logList = mutableStateListOf<String>()
    val isBillSplit = mutableStateOf(false)
    val amountState = mutableStateOf(0L)
    val canRefund = mutableStateOf(false)
    val alertState = mutableStateOf(false)

    // sms receipt
    var smsReceiptModel = OrderSendSmsReceiptModel()

    // Email Dialog State
    val emailDialogVisible = mutableStateOf<Boolean>(false)
    var selectedAction by
        mutableStateOf<OrderSelectBillAction>(OrderSelectBillAction.SmsReceipt)

    // 是否允许部分退款
    private val allowPartialRefund = mutableStateOf(false)
    private val isPaymentDone = mutableStateOf(false)
    private val isReceiptSent = mutableStateOf(false)
    private val cashRefundEnabled = mutableStateOf(false)

    val errorMessage = mutableStateOf("")

    // 电子小票
    var currentTask =
        OrderSendEmailReceiptModel()

    private val _isDisplayingPinCode = mutableStateOf(false)

    fun hasRefundableQuantity(id: String?, index: Int): Boolean {
        // A null id never matches a transaction.
        if (id == null) return false

        // The match is by substring, so any billDishId containing "id-index" counts. For id "a"
        // and index 1 the key is "a-1", which also occurs inside "ba-12".
        var item = refundTransactions.find { tx -> tx.billDishId.contains("$id-$index") }
        // A matching transaction whose id is null is treated the same as no match.
        if (item?.id != null) {
            return true
        }

        return false
    }

    // 菜品原始数量大于已选退款数量时返回 true
    fun isRefundQuantityExceeded(id: String, index: Int): Boolean {
        // Without a matching transaction the quantity can never count as exceeded, so the result
        // is false.
        if (hasRefundableQuantity(id, index).not()) {
            return false
        }
        val dish = getCurrentBill()?.dishes_list?.getOrNull(index)
        // The original count prefers the shared quantity's numerator, then the plain quantity. It
        // falls back to 1 when the dish is out of range or both values are missing.
        val originalQuantity = dish?.share_quantity?.numerator ?: dish?.quantity ?: 1
        // With no refund item for this id and index, the limit defaults to 1. With an original
        // count of 3, a selected 2 gives true and a selected 3 gives false.
        val limitQuantity = refundDishItems.firstOrNull { it.id == id && it.index == index }?.quantity?.numerator ?: 1
        if (originalQuantity <= limitQuantity) {
            return false
        }
        return true
    }

    // 检查所有退款项的退款数量是否为0
    fun areAllRefundQuantitiesZero(): Boolean {
        // An empty refund list returns true, because all() holds for no elements.
        return refundDishItems.all { it.quantity.numerator == 0 }
    }

    // 获取当前退款账单
    fun getCurrentBill(): OrderDetailBillModel? {
        return orderBill.value
    }

    fun editRefundBillDishesTransactionAmount(
        model: BillRefundTransactionModel,
        quantity: Long = 0L,
        valid: Boolean = false
    ) {
        // The job belongs to viewModelScope and is cancelled when the ViewModel is cleared. The
        // update itself is forced onto the main thread.
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                RefundBillTransactionAmountUpdate(model, valid, quantity)
            }
        }
    }
}
