package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.hasUnSupportAuthTransaction
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.project_common.model.UpgradePopupModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.time.Duration

/**
 * Holds the Compose and flow state for shifts, business data uploads and third-party terminal
 * batch settlement. All work runs in viewModelScope.
 */
class ShiftViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
) : ViewModel(), DefaultLifecycleObserver {
// Store data readiness state
    var isDataLoaded = false
    var cachedTags: List<String> = emptyList()



    var upgradePopup: UpgradePopupModel? = null



    val isDialogVisible2 = mutableStateOf(false)
    val clockInSuccess = mutableStateOf<Boolean?>(null)
    val shiftSettlement: MutableState<ShiftSettlementModel> = mutableStateOf(ShiftSettlementModel())
    val cashDrawerState = mutableStateOf<Boolean?>(null)

    var loadState2 = mutableStateOf<LoadState>(LoadState.Loading)


    val uploadRecords = mutableStateListOf<UploadBusinessDataRecordModel>()
    val uploadSetting = mutableStateOf<UploadBusinessDataSettingModel?>(null)
    val pendingCount = mutableStateOf<Int?>(null)

    val terminalListState = mutableStateOf<Boolean?>(null)
    val isShiftEndVisible = mutableStateOf<Boolean?>(null)
    val shiftInfoItems = mutableStateListOf<ShiftInfoItemModel>()

    var deviceIds: List<String> = emptyList()

    // PAX/第三方終端機狀態
    val messageState = mutableStateOf("")      // ✅ 純文字狀態
    val paxDevices = mutableListOf<ThirdPartyTerminalItemModel>()
    val isTransactionVisible = mutableStateOf<Boolean?>(null)
    var autoBatchSettlement: AutoBatchSettlementSettingModel? = null
    var batchJob: Job? = null
    var autoBatchSettingState: MutableState<AutoBatchSettlementSettingModel?> = mutableStateOf(null)
    var deviceName = ""
    var currentDeviceId = ""

    val isPaxPrintVisible:MutableState<Boolean>  = mutableStateOf(false)

    var payDeviceFlow = MutableStateFlow<List<PayDeviceListItemModel>?>(null)
    var hasLoadedShift = false
    var deviceTransactionFlow = MutableStateFlow<List<DeviceTransaction>?>(null)

    val payDeviceList = mutableStateListOf<PayDeviceListItemModel>()
    val selectedPayDeviceList = mutableStateListOf<PayDeviceListItemModel>()

    val durationState = mutableStateOf<Duration?>(null)


    /**
     * 查詢所有 PAX 裝置列表並更新相關狀態
     */
    suspend fun queryAllPaxDeviceListSync() {
        val shopId = ShopUtil.getShopId2(shopRepository)
        val data = shopRepository.getThirdPartyTerminalList(shopId, "payments_hub",false)
        // A null result leaves the previous device list as it was. A non-null result replaces it
        // entirely, even when that result is empty.
        data?.let {
            paxDevices.clear()
            paxDevices.addAll(it)
            // Each device gets new state holders, unchecked and with no batch or error result, so
            // no state from an earlier query survives a reload.
            paxDevices.forEach { device ->
                device.check = mutableStateOf(false)
                device.batchResult = mutableStateOf(null)
                device.errorResult = mutableStateOf(null)
            }
        }
    }

    fun showConfirmPaxSettlementDialog() {
        viewModelScope.launch {
            // Every terminal's check, batch and error state is reset before the query, so marks
            // from an earlier batch never carry over into this confirmation.
            thirdPartyTerminals.forEach { device ->
                device.check = mutableStateOf(false)
                device.batchResult = mutableStateOf(null)
                device.errorResult = mutableStateOf(null)
            }

            queryUnSettledTransactionListSync()

            updateThirdPartyCheckedTotal()
            // The checks run in this order: no transactions, then unsupported auth transactions,
            // then pending payments. uploadState is set to true only when all three pass.
            if (unSettledTransactions.isNotEmpty()) {

                // ✅ 有不支援的授權交易時阻止批次並提示
                if (unSettledTransactions.hasUnSupportAuthTransaction()) {
                    ToastHelper.showInfoRes(R.string.need_old_version_batch)
                    return@launch
                }
                // ✅ 若還有 pending：不能 batch
                val pendingCount = unSettledTransactions2.value?.paying_order_count ?: 0
                if (pendingCount > 0) {
                    ToastHelper.showInfoRes(R.string.payment_terminal_batch_disabled_pending)
                    return@launch
                }
                uploadState.value = true

            } else {
                ToastHelper.showInfoRes(R.string.settlement_no_transaction)
            }
        }
    }

    /**
     * 開始進行 PAX 終端機批次結算，
     *
     * 此函數會啟動一個新的協程，執行 paxDeviceSettlement 函數。
     */
    fun startPaxDeviceSettlement(activity: Activity, paxDevices: List<ThirdPartyTerminalItemModel>,isAutoBatchSettlement:Boolean) : Job {
        // The Job is returned so the caller can track or cancel the settlement. The
        // isAutoBatchSettlement flag is passed through unchanged.
        return viewModelScope.launch {
            paxDeviceSettlement(
                devices = paxDevices,
                viewModel = this@ShiftViewModel,
                activity = activity,
                isAutoBatchSettlement = isAutoBatchSettlement
            )
        }
    }



    fun showCurrentShiftDialog() {
        viewModelScope.launch {
            // Each time this runs, the calculator output starts from a new, empty model and saving
            // is enabled again.
            calculatorOutputState.value = CalculatorOutputModel()
            setIsSaveEnabled(true)
        }
    }

    fun startShiftWithCash(
        startCashAmount: Long?,
        onStartShiftCompleted: () -> Unit
    ) {
        viewModelScope.launch {
            StartChangeScheduleCoroutine(
                startCashAmount,
                this@ShiftViewModel,
                onStartShiftCompleted
            )

        }
    }

    fun startShift(activity: Activity, isSettlementNeeded: Boolean, startTime: String) {
        viewModelScope.launch {
            StartAutoBatchSettlementPeriodically(isSettlementNeeded, this@ShiftViewModel, startTime, activity)
        }
    }

    fun queryBusinessDataUploadRecordList(
        isShowLoadingState: Boolean,
        getShiftEndInfo: Boolean
    ) {
        viewModelScope.launch {
            // Cleared before the request, so the list stays empty while loading and after a
            // failure. A success with null items also leaves it empty.
            uploadRecords.clear()
            // With isShowLoadingState false, a refresh replaces the records without switching the
            // screen to Loading.
            if (isShowLoadingState) loadState2.value = LoadState.Loading

            val result = changeScheduleRepository.queryBusinessDataUploadRecordList(
                ShopUtil.getShopId2(shopRepository)
            )
            if (result.isSuccess) {
                val baseList = result.getOrNull()
                loadState2.value = LoadState.Completed
                baseList?.let {
                    it.items?.let { records ->
                        uploadRecords.addAll(records)
                    }
                }
                // ✅ 僅在未指定 getShiftEndInfo 為 false 的情況下更新 isShiftActive
                if (getShiftEndInfo) {
                    // An empty record list counts as no unfinished upload, so the shift is set
                    // inactive. A failed request never changes the shift-active flag.
                    val isAnyUnfinished = uploadRecords.any {
                        it.upload_info.status != "completed"
                    }
                    setShiftActive(isAnyUnfinished)
                }
            }
            // Success and failure both end in Completed, so a loading state shown at the start
            // never sticks.
            if (result.isFailure) {
                loadState2.value = LoadState.Completed
            }
        }
    }
}
