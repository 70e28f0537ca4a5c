package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.customer.state.CustomerScreenState
import login.LoginService
import app.printer.status.PrintStatusWorkListRepository
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.exception.GeneratedCodeLimitException
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_printer.printer.model.PrintReceiptItemModel
import com.fensaren.module_printer.printer.repository.PrintRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Screen state lives in Compose state holders, so composables that read them recompose when they
 * change. Five of the repositories are also handed to the base view model.
 */
class OrderDetailViewModel(
    // ---------- 仓库 ----------
    private val shopRepository: ShopRepository,
    private val loginService: LoginService,
    private val printRepository: PrintRepository,
    private val printerRepository: PrinterRepository,
    private val dishRepository: DishRepository,
    private val orderRepository: OrderRepository,
    private val crmRepository: CRMRepository,
    private val tableRepository: TableRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val barTabRepository: BarTabRepository,
    private val userRepository: UserRepository,
    private val checkoutRepository: CheckoutRepository,
    private val printerStatusRepository: PrintStatusWorkListRepository,

    ) : OrderBaseViewModel(shopRepository, dishRepository, barTabRepository, userRepository, checkoutRepository) {
    // --- UI State ---
    private val orderStatus = mutableStateOf("")
    private var orderId = mutableStateOf("")
    private var orderDetail2 = mutableStateOf<OrderDetailModel?>(null)
    private var checkoutInProgress = mutableStateOf(false)
    /**
     * This is a plain field, unlike orderId above, so changing it never triggers recomposition.
     */
    private var currentOrderId: String = ""
    private var isOrderLocked = mutableStateOf(false)
    val guestCount = mutableStateOf(0)
    val orderNoteText = mutableStateOf("")
    private var isRefreshing = mutableStateOf(false)
    private var orderType = mutableStateOf("in-store")
    private var orderChannelType = mutableStateOf("merchant")
    private var associatedUserId = ""
    var dishPriceText = mutableStateOf("")
    val cdsList = mutableStateListOf<CDSModel>()
    val orderDetailCache = uistate.ScreenState()
    val crmUserState = uistate.LeftPanelState()
    private val dishListFlow by lazy { CancelReasonCodes.instance }
    private val orderListFlow by lazy { CancelReasonResIds.instance }
    var dishesInclusiveTax = mutableStateOf(false)
    private var selectedIndex: Int = 0
    var isLoading = mutableStateOf(false)
    var pendingTextState = mutableStateOf("")
    private var cloudPrinterNameText = mutableStateOf("")
    private var isLoading2 = mutableStateOf(false)
    var isRefreshing2 = mutableStateOf(false)
    /**
     * With no replay and no buffer, anything emitted here while nothing is collecting is dropped,
     * not queued.
     */
    private var cleanTableEvents = MutableSharedFlow<EventModel>()
    private val eventFlow = MutableSharedFlow<EventModel>()
    private var currentUser: User? = null
    private val isRefreshing3 = mutableStateOf(false)
    val canPrint = mutableStateOf(false)
    val canEditPrice = mutableStateOf(false)
    val loadState4 = mutableStateOf<LoadState>(LoadState.NoLoading)

    private var tableId: String = ""
    private var tableCodeModel = mutableStateOf<TableCodeModel?>(null)

    private var printReceiptItems: List<PrintReceiptItemModel> = mutableListOf()

    val cancelDialogTitle = mutableStateOf("")
    /**
     * This is an ordinary list, not a state list, so adding reasons does not by itself recompose
     * anything that reads it.
     */
    val cancelReasonList = mutableListOf<String>()
    val openPriceItems = mutableStateListOf<OpenPriceListModel>()
    val discountState = mutableStateOf(true)
    val isDishesCompleted = mutableStateOf(false)

    val isMergeEnabled = mutableStateOf(false)
    var customerState = CustomerScreenState()
    val isSubmitting = mutableStateOf(false)

    val discountCodeText = mutableStateOf("")
    val reservationNoteText = mutableStateOf("")
    val guestCountVisible = mutableStateOf(false)

    /**
     * Values are read-only lists, so a seat's dishes change only by putting a new list under its
     * key, which the state map does observe.
     */
    val seatDishMap = mutableStateMapOf<String, List<SeatDishListItemModel>>()
    val actionEnabled = mutableStateOf(false)
    private val isEmployeeSet = mutableStateOf(false)
    var cancelReasonText = ""
    private var pendingOrderId = ""
    val cancelReasonVisible = mutableStateOf(false)
    val cancelReasonEnum = mutableStateOf<String?>(null)
    private var onGoingShiftStaffList: List<OnGoingShiftStaffItemModel> = mutableListOf()
    val canSplit = mutableStateOf(false)
    val selectedDishIds = mutableStateListOf<String>()
    private var pendingIndex: Int? = null
    val hasNewSubOrders = mutableStateOf(false)
    var orderOperatorText = ""
    var cancelOrderText = ""
    val isPaymentSelectorShown = mutableStateOf(false)
    val canCancel = mutableStateOf(false)
    val orderRemark = mutableStateOf("")
    val dishCancelVisible = mutableStateOf(false)
    val cancelReasonMessage = mutableStateOf("")
    val barTabExistDialog = mutableStateOf(false)
    private val isDishesEditable = mutableStateOf(false)
    private val cancelActionKey = "cancel"
    private var onCancelAction: (() -> Unit)? = null
    /**
     * Asks the table repository for one temporary code for this shop and prints it on success. It
     * runs in viewModelScope, so it is cancelled if the view model is cleared.
     */
    fun generateAndPrintTemporaryCode() {
        viewModelScope.launch {
            ToastHelper.showLoading()

            val shopId = ShopUtil.getShopId2(shopRepository)
            val preTableCode = getTableCode2()
            val result = tableRepository.generateTableCode(
                shopId,
                "temporary",
                1,
                preTableCode
            )
            // The code list is reloaded on both success and failure, so the screen shows the
            // repository's current codes even when generation was refused.
            result.onSuccess { model ->
                loadTableCode()
                handleGeneratedTableCode(model)
            }
            result.onFailure { error ->
                loadTableCode()
                // Only the generation limit gets its own message. Every other failure falls back
                // to the generic error toast.
                when (error) {
                    is GeneratedCodeLimitException -> {
                        // 已达到最大生成临时码次数
                        ToastHelper.showFailure(R.string.code_add_limit)
                    }
                    else -> {
                        // 其他错误
                        ToastHelper.showError()
                    }
                }
            }
        }
    }

    /**
     * Printing runs in its own coroutine, so the generate flow does not wait for the print to
     * finish.
     */
    private fun handleGeneratedTableCode(model: GenerateTableCodeModel) {
        viewModelScope.launch {
            printTemporaryCode(model, this@OrderDetailViewModel)
        }
    }

    /**
     * Returns the stored list itself. It stays empty until the field is assigned.
     */
    fun getOnGoingShiftStaffList(): List<OnGoingShiftStaffItemModel> {
        return onGoingShiftStaffList
    }
    fun getServiceChargeText(): String {
        return pendingOrderId
    }
}
