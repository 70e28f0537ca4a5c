package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.project_common.model.UpgradePopupModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Lifecycle callbacks reach this class only after it is added as an observer to some lifecycle.
 */
internal class ShiftViewModel constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val printerRepository: PrinterRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository
) : ViewModel(), DefaultLifecycleObserver {

    var primaryFlag: Boolean = false
    var secondaryFlag: Boolean = false

    var isDialogVisible = mutableStateOf(false)
    private var _isDialogVisible = mutableStateOf(false)
    val isDialogVisible2 = mutableStateOf(false)
    var clockInSuccess by mutableStateOf(true)
    val shiftSettlement = mutableStateOf<ShiftSettlementModel?>(null)
    var autoBatchSettlementState by mutableStateOf(false)
    var cashDrawerState by mutableStateOf(false)

    /**
     * Declared read-only even though it starts as a mutable list, so callers can only replace it
     * as a whole.
     */
    private var hiddenBreakdownKeys: List<String> = mutableListOf()
    var loadState = mutableStateOf<LoadState>(LoadState.Loading)

    val unSettledTransactions =
        androidx.compose.runtime.mutableStateListOf<UnSettledTransactionModel>()

    var unSettledTransactionList = mutableStateOf<UnSettledTransactionListModel?>(null)
    var isLoadingShifts by mutableStateOf(false)

    var loadState2 = mutableStateOf<LoadState>(LoadState.Loading)
    var cachedTags = mutableListOf<String>()

    val uploadRecords = androidx.compose.runtime.mutableStateListOf<UploadBusinessDataRecordModel>()
    var isUploading by mutableStateOf(false)
    var isDownloading by mutableStateOf(false)

    /**
     * Created on first access. Channel.BUFFERED gives the default buffer size, and send suspends
     * once that buffer is full.
     */
    val eventChannel by lazy { Channel<ShiftUiEvent>(Channel.BUFFERED) }

    var isPaxSelectionShown by mutableStateOf(false)

    enum class ShiftPrintDispatchState {
        IDLE,
        SUBMITTING,
        DISPATCHED,
        FAILED
    }

    var autoSettlementEnabled by mutableStateOf(false)

    val uploadSetting = mutableStateOf<UploadBusinessDataSettingModel?>(null)
    val pendingCount = mutableStateOf(0)
    val countState = mutableStateOf(0)
    val retryCount = mutableStateOf(0)
    var autoPrintEnabled by mutableStateOf(false)
    var isCashierMode by androidx.compose.runtime.mutableStateOf("")

    var isDialogOpen by androidx.compose.runtime.mutableStateOf(false)
    var gateOpen by androidx.compose.runtime.mutableStateOf(false)
    var isClockInVisible by androidx.compose.runtime.mutableStateOf(false)
    var isDeleteVisible by androidx.compose.runtime.mutableStateOf(false)
    var isCashDrawerOpen by androidx.compose.runtime.mutableStateOf(false)
    var terminalListState by mutableStateOf(false)
    var isGiftCardVisible by mutableStateOf(false)
    /**
     * Held until something invokes it and clears it. While null, there is nothing to run.
     */
    var pendingAction: (() -> Unit)? = null
    var isSpecialCaseVisible by mutableStateOf(false)

    var isShiftEndVisible by androidx.compose.runtime.mutableStateOf(false)

    val shiftInfoItems = androidx.compose.runtime.mutableStateListOf<ShiftInfoItemModel>()
    val selectedShiftInfo = androidx.compose.runtime.mutableStateOf<ShiftInfoItemModel?>(null)

    var currentShiftState = mutableStateOf<ShiftInfoItemModel?>(null)


    var deviceTypeState by mutableStateOf<LoadState>(LoadState.NoLoading)

    val selectedTabIndex = androidx.compose.runtime.mutableStateOf(0)
    val calculatorOutput =
        androidx.compose.runtime.mutableStateOf(CalculatorOutputModel())
    val tabTitles = listOf("current shift", "shift history")
    var currentShiftCode = ""

    val selectedDate = androidx.compose.runtime.mutableStateOf("")

    val giftCardState = mutableStateOf("")
    val isDeviceListVisible = mutableStateOf(false)
    val isBatchCloseRunning = mutableStateOf(false)
    /**
     * Starts at IDLE. Being a StateFlow, it re-emits only when the new state differs from the
     * current one.
     */
    val printDispatchState = MutableStateFlow(ShiftPrintDispatchState.IDLE)

    var shopOperateSetting: ShopOperateSettingModel? = null

    var deviceIds = mutableListOf(
        "print_shift_info",
        "print_sales_summary",
        "print_payment_breakdown",
        "print_tips_breakdown",
        "print_cash_management",
        "print_gift_card_breakdown",
        "print_special_case",
        "credit_tip_audit",
    )
    /**
     * Replacing the Pair notifies through the outer state; changing either inner state notifies
     * only readers of that inner state.
     */
    val paxSelection = mutableStateOf(Pair(mutableStateOf(false), mutableStateOf(0)))
    private val messageState: MutableState<String> = mutableStateOf("")
    val paxDevices: MutableList<ThirdPartyTerminalItemModel> = mutableListOf()
    val thirdPartyTerminals =
        androidx.compose.runtime.mutableStateListOf<ThirdPartyTerminalItemModel>()


    val isPaymentDeviceLoading = mutableStateOf(false)
    val isCardPaymentEnabled = mutableStateOf(false)


    val isBatchRunning = mutableStateOf(false)
    val isBatchDone = mutableStateOf(false)

    val settleItems = androidx.compose.runtime.mutableStateListOf<SettleItem>()
    val batchResultState = mutableStateOf(false)

    var deviceIds2 = mutableListOf<String>()

    private val pinnedKeys = mutableListOf<String>()

    var loadState3 = mutableStateOf<LoadState>(LoadState.Loading)
    var autoClose by mutableStateOf(false)

    var isTransactionVisible by mutableStateOf(false)

    var autoBatchSettlementSetting: AutoBatchSettlementSettingModel? = null

    //自动bs
    var autoBatchSettingState = mutableStateOf(AutoBatchSettlementSettingModel())

    val isAutoBatchEnabled = mutableStateOf(false)

    var giftCardOpen by mutableStateOf(false)

    var batchSettlementRunning by mutableStateOf(false)

    var abnormalSettleState by mutableStateOf(0)

    var attendanceStatus: AttendanceStatusModel? = null

    var attendanceStatusRole: AttendanceStatusRoleModel? = null

    val dispatching = mutableStateOf(false)

    val isAutoSettleOn = mutableStateOf(false)

    var deviceName: String = ""

    var currentDeviceId: String = ""

    val isPaxPrintVisible = mutableStateOf(false)

    val payChannelList = mutableStateOf<PayChannelListModel?>(null)
    /**
     * combine in init holds the flow instances present at construction. Update these through
     * value; assigning a new flow to the property is never seen by payDevices.
     */
    var payDeviceFlow: MutableStateFlow<List<PayDeviceListItemModel>> = MutableStateFlow(emptyList())
    var deviceTransactionFlow: MutableStateFlow<List<DeviceTransaction>> = MutableStateFlow(emptyList())


    val payDevices = mutableStateListOf<PayDeviceListItemModel>()
    val selectedPayDevices = mutableStateListOf<PayDeviceListItemModel>()

    var durationState by mutableStateOf(0L)

    var activeJob: Job? = null

    var upgradePopup: UpgradePopupModel? = null

    var isSyncing by mutableStateOf(false)

    init {

        viewModelScope.launch {
            // Each emission rebuilds the whole device list. A device is matched by its deviceId or
            // its deviceCode against the transaction's deviceId, and the first matching
            // transaction wins. Both sources are StateFlows that already hold empty lists, so this
            // first emits right away with an empty result. Setting a list equal to the current one
            // emits nothing.
            combine(
                payDeviceFlow,
                deviceTransactionFlow
            ) { deviceList, transactions ->

                deviceList.map { device ->
                    val matched = transactions.find { tx ->
                        tx.deviceId == device.deviceId ||
                                tx.deviceId == device.deviceCode
                    }

                    // Devices with no match get a null transactionRequest, so a cleared
                    // transaction also clears the device's request on the next emission.
                    device.copy(
                        transactionRequest = matched


                    )
                }

            }.collect { updatedList ->

                payDevices.clear()
                // payDevices is replaced wholesale and never merged, so anything written into it
                // directly is lost on the next emission.
                payDevices.addAll(updatedList)
            }
        }
    }


    fun checkAndBatchSettlementForSelectPax(
        activity: Activity,
        onCompletion: () -> Unit
    ) {
        // The chosen terminals are read once, when this coroutine runs. Later changes to isCheck
        // do not reach this settlement run. An empty selection is still passed on.
        viewModelScope.launch {
            setShiftOpen(true)
            val selectedDevices = thirdPartyTerminals.filter { it.isCheck.value }

            val job = startPaxDeviceSettlement(
                activity,
                selectedDevices,
                false
            )

            // The handler runs however the job ends, including failure and cancellation, so the
            // shift flag is always reset when the job finishes. It is a plain callback that may
            // run on whichever thread completes the job. Relaunching in viewModelScope moves the
            // reset and onCompletion onto that scope. If the scope is already cancelled, the new
            // coroutine does not run its body and onCompletion is never called.
            job.invokeOnCompletion {
                viewModelScope.launch {
                    setShiftOpen(false)
                    onCompletion()
                }
            }
        }
    }




}
