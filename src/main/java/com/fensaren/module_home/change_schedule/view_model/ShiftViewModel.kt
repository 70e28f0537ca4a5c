/*
 * Drives the shift screens. It starts and lists shifts, clocks staff in, prints shift and
 * settlement reports, uploads business data files and settles card terminals in batches. Nearly
 * all state lives in Compose MutableState fields and snapshot lists that the screens read
 * directly. The public methods launch coroutines in viewModelScope, call the repositories and then
 * write those fields. Terminal data moves in two steps: queryAllPaxDeviceListSync fills
 * paxDevices, then queryUnSettledTransactionListSync copies them into thirdPartyTerminals and
 * keeps only those that have a matching transaction, so the first call must come before the
 * second. Pay devices take another path: init combines payDeviceFlow and deviceTransactionFlow
 * into payDevices. Many members near the end are aliases or forwarding overloads, and the @JvmName
 * renames keep function names apart from property accessors on the JVM.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.FileProvider
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.calculator.ui.CalculatorController
import app.common.ui.ToastManager
import app.common.util.FileUploader
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil
import app.datacache.DataCacheUtil
import app.endpoints.ServerUrls
import app.log.LogUtils
import app.pax.pay.PaxSiPayManager
import app.printer.helper.PrinterHelper
import com.fensaren.data.change_schedule.repository.getShiftSoldDishes
import com.fensaren.data.change_schedule.repository.getShiftSettlementList
import com.fensaren.module_home.change_schedule.print.reportCloudPrinting
import com.fensaren.module_home.change_schedule.print.printReceipts
import com.fensaren.module_home.change_schedule.print.printReport
import app.printer.helper.ShiftReportPrinter
import app.printer.settlement.ShiftReceiptPrinter
import app.printer.settlement.ShiftSettlementPrinter
import app.router.home.RouterHome
import app.shift.ShopSettingsStore
import app.util.DateFormatter
import app.util.LanguageUtil
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockConflictTimeException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockDuplicateException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNoRoleException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockPINNotSetException
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleTipsNotEntryException
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.ShiftSoldDishesModel
import com.fensaren.data.change_schedule.model.SoldDishesListItem
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.model.hasUnSupportAuthTransaction
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.canBatch
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxBatchCloseException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.printer.exception.CloudPrintNotBind
import com.fensaren.data.printer.exception.CloudPrintOffline
import com.fensaren.data.printer.model.PrintingReportParams
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isStripePay
import com.fensaren.data.shop.model.isSunbayPay
import com.fensaren.data.shop.model.isWalLeePay
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.KeyboardInputModel
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.ext.isTrue
import com.fensaren.module_common.ext.orFalse
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.model.FrequencyLimit
import com.fensaren.project_common.model.UpgradePopupModel
import com.fensaren.project_common.net.CommonApiException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.lifecycle.HiltViewModel
import device.DeviceSupport
import event.history.HistoryEventBus
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.Pair
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fensaren.module_common.ext.emitEvent
import com.fensaren.data.change_schedule.repository.log
import com.fensaren.data.change_schedule.repository.ErrorLoggerInstance

/**
 * Hilt supplies the seven repositories. Because the class is also a DefaultLifecycleObserver, an
 * owner that registers it triggers initPayDeviceType through onCreate when that owner reaches
 * ON_CREATE.
 */
@HiltViewModel
class ShiftViewModel @Inject constructor(
    val userRepository: UserRepository,
    val shopRepository: ShopRepository,
    val changeScheduleRepository: ChangeScheduleRepository,
    val printerRepository: PrinterRepository,
    val orderRepository: OrderRepository,
    val checkoutRepository: CheckoutRepository,
    val barTabRepository: BarTabRepository
) : ViewModel(), DefaultLifecycleObserver {


    /**
     * Starts a shift on the server. When the loaded attendance status is off_work and a role is
     * picked, the same request also clocks that person in. The clock time is workTime, or the
     * calculator's current output when workTime is null. On success and on failure the shift list
     * is reloaded, so the screen shows the server's view. loadingState runs only on success.
     */
    fun startChangeSchedule(workTime: Long?, loadingState: (() -> Unit)?) {
        viewModelScope.launch {
            val clockTime = workTime
                ?: CalculatorController.helpers.getOutputValue(calculatorOutputState.value)
            val isAttendanceOffWork = attendanceStatus?.attendance_status == "off_work"
            val attendanceRoleId = attendanceStatusRole?.id.orEmpty()
            // Attendance data is sent only when the status is off_work and a role is picked. An
            // off_work status with an empty role id sends an empty map, but isAttendanceOffWork is
            // still passed as true to the repository below.
            val needAttendance = isAttendanceOffWork && attendanceRoleId.isNotEmpty()
            val shopId = ShopUtil.getShopId2(shopRepository)
            val data = if (needAttendance) {
                mapOf<String, Any>(
                    "punch_role_id" to attendanceRoleId,
                    "external" to mapOf(
                        "role_id" to attendanceRoleId,
                        "role_name" to (attendanceStatusRole?.name.orEmpty()),
                        "user_id" to (attendanceStatus?.external?.user_id.orEmpty()),
                        "user_name" to (attendanceStatus?.external?.user_name.orEmpty())
                    )
                )
            } else {
                emptyMap()
            }
            changeScheduleRepository.startChangeSchedule(
                shopId,
                clockTime,
                isAttendanceOffWork,
                data
            ).onSuccess {
                // The punch result is read only when the status was off_work and the server
                // returned a punch. Every other case falls to the plain shift-started toast.
                val punch = it?.punch
                if (isAttendanceOffWork && punch != null) {
                    if (punch.is_success == true) {
                        // The shift date text shows the person's nickname, or the account when
                        // there is no nickname.
                        setShiftDateText(attendanceStatus?.nickname ?: attendanceStatus?.account.orEmpty())
                        val punchTime = punch.punch_time
                        // A punch_time of 0 or less leaves the time blank and does not format it.
                        // Otherwise the pattern follows the device setting. For example, the same
                        // moment prints as 02:05:09 PM on a 12-hour device and as 14:05:09 on a
                        // 24-hour one.
                        val dateTime = if (punchTime > 0) {
                            DateFormatter.format(
                                punchTime,
                                if (DateFormatter.is12Hour()) "hh:mm:ss a" else "HH:mm:ss"
                            )
                        } else {
                            ""
                        }
                        setShiftNote(StringUtils.getString(R.string.attendance_clock_in_at, dateTime))
                        clockInSuccessState.value = true
                    } else {
                        // clock-in failed: show the reason for known error codes
                        when (punch.error_code ?: 0) {
                            // A null error_code becomes 0. Like any code not listed here, it shows
                            // no message, and the flow goes on to the reload below.
                            15020 -> {
                                ToastHelper.showInfoRes(R.string.attendance_clock_conflicts_time)
                            }
                            15022 -> {
                                ToastHelper.showInfoRes(R.string.attendance_clock_no_role)
                            }
                            15023 -> {
                                ToastHelper.showInfoRes(R.string.attendance_clock_duplicate_clock)
                            }
                            15024 -> {
                                ToastHelper.showInfoRes(R.string.attendance_clock_pin_not_set)
                            }
                        }
                    }
                } else {
                    // Reached when the status was not off_work, or when the server returned no
                    // punch object.
                    val msg = StringUtils.getString(R.string.shift_shift_started)
                    ToastHelper.showSuccessText(msg)
                }

                // These four steps run after both branches. Printing is allowed again, and the
                // picked attendance status and role are cleared, so a later start does not send
                // the same person's punch data again. The shift list is then reloaded.
                setPrintEnabled(true)
                setAttendanceStatus(null)
                setAttendanceStatusRole(null)
                reloadShiftState(false)
                loadingState?.invoke()
            }.onFailure {
                // A failure reloads the list first and then shows a toast. An already-started
                // shift allows printing, a closed shift feature disallows it, and any other error
                // is shown as a network error.
                reloadShiftState(false)
                when (it) {
                    is ChangeScheduleHadCurrentShiftException -> {
                        setPrintEnabled(true)
                        ToastHelper.showErrorRes(R.string.shift_a_shift_already_started)
                    }
                    is ChangeScheduleShiftFeatureIsCloseException -> {
                        setPrintEnabled(false)
                        ToastHelper.showErrorRes(R.string.shift_a_shift_feature_not_activated)
                    }
                    else -> {
                        ToastHelper.showErrorRes(R.string.common_network_error_tips)
                    }
                }
            }
        }
    }


    fun toAttendanceRecord() {
        // Opens the attendance time-clock record page as a web page by sending a page change
        // event. ServerUrls.getWebUrl resolves the path.
        viewModelScope.launch {
            ToastManager.sendChangePageEvent(
                pageId = "web_page", url = ServerUrls.getWebUrl("attendance/attendance_manage/time_clock_record")
            )
        }
    }


    /**
     * Uploads one shift's business data. With needUpload false, the value in
     * mIncomingRecordsPageNo is passed as the file URL to uploadFileDirectly and shiftId as the
     * record id. Otherwise the server is asked to upload shift shiftId, and the upload record list
     * is reloaded afterwards. isUploadSuccessDelete matters only on the direct path, where true
     * turns into once = false.
     */
    fun uploadFile(
        needUpload: Boolean,
        isNeedToast: Boolean,
        shiftId: String,
        mIncomingRecordsPageNo: String,
        isUploadSuccessDelete: Boolean
    ) {
        viewModelScope.launch {
            if (!needUpload) {
                uploadFileDirectly(mIncomingRecordsPageNo, shiftId, isUploadSuccessDelete, isNeedToast)
                return@launch
            }

            if (isNeedToast) {
                ToastHelper.showLoading(R.string.end_upload)
            }

            // Either result handler clears uploading. While uploading and isNeedToast are both
            // true, the loop below shows the loading toast again every 1500 ms.
            var uploading = true
            changeScheduleRepository.businessDataUpload(mapOf(
                "id" to shiftId,
                "shop_id" to ShopUtil.getShopId2(shopRepository)
            )).onSuccess {
                uploading = false
                ToastHelper.showSuccessRes(R.string.end_upload_successful)
                onUploadFinished(isNeedToast)
            }.onFailure {
                uploading = false
                ToastHelper.showFailure(R.string.end_not_uploaded)
                onUploadFinished(isNeedToast)
            }

            while (isNeedToast && uploading) {
                ToastHelper.showLoading(R.string.end_upload)
                delay(1500)
            }
        }
    }


    var primaryFlag: Boolean = false

    var secondaryFlag: Boolean = false

    val isDialogVisible = mutableStateOf(false)

    private var _isDialogVisible = mutableStateOf(false)

    val isDialogVisible2 = mutableStateOf(false)

    /**
     * A separate flag from clockInSuccessState, which is the one the clock-in and start paths set.
     */
    var clockInSuccess by mutableStateOf(true)

    /**
     * The settlement of the shift being viewed. Its times.start_time and end_time bound the
     * unsettled transaction query and the unclosed count query, and each reads as 0 when the
     * settlement or its times are null.
     */
    val shiftSettlement: MutableState<ShiftSettlementModel?> = mutableStateOf(null)

    // 自动批次结算设置
    val autoBatchSettlementState = mutableStateOf(AutoBatchSettlementSettingModel())

    var cashDrawerState by mutableStateOf(false)

    var hiddenBreakdownKeys: MutableList<String> = mutableListOf()

  /**
   * Load state of the unsettled transaction list. queryUnSettledTransactionListSync sets Loading
   * and then Completed on both outcomes, and initPayDeviceType also writes it. shiftLoadState and
   * getShiftLoadState return this same object.
   */
  var loadState: MutableState<LoadState> =
    mutableStateOf(
      LoadState.NoLoading,
    )

    /**
     * Cleared at the start of every unsettled query, so it is empty while a request is in flight
     * and stays empty after a failure.
     */
    val unSettledTransactions =
        androidx.compose.runtime.mutableStateListOf<UnSettledTransactionModel>()

    //包含商家设备信息和交易相关内容
    var unSettledTransactionList = mutableStateOf(null as UnSettledTransactionListModel?)

    val isLoadingShifts = mutableStateOf(false)

    /**
     * Load state of the upload record list. It is set to Completed on success and on failure, so
     * it never stays at Loading once the request returns.
     */
    var loadState2 = mutableStateOf<LoadState>(LoadState.NoLoading)

    var cachedTags: List<String> = emptyList()

    /**
     * Records from the last upload record query. When asked, isShiftActive is derived from them:
     * it is true if any record is not completed.
     */
    val uploadRecords = androidx.compose.runtime.mutableStateListOf<UploadBusinessDataRecordModel>()

    /**
     * Written by both setSubmitted and setUploadEnabled. paxEnabled reads it together with
     * shiftInfo's is_end.
     */
    val isUploading = mutableStateOf(false)

    /**
     * Read by isShiftActive2 and written by setShiftActive2.
     */
    val isDownloading = mutableStateOf(false)

    /**
     * Created on first access. With Channel.BUFFERED, a send suspends only once the default buffer
     * is full.
     */
    val eventChannel by lazy { Channel<ShiftUiEvent>(Channel.BUFFERED) }


    val isPaxSelectionShown = mutableStateOf(false)


    /**
     * printShiftDetail moves the state from IDLE to SUBMITTING when a job starts. It then goes to
     * DISPATCHED on the first printer or cloud hand-off, or to FAILED when the printer error
     * dialog opens or the job throws. printShiftDetail never moves it back to IDLE.
     */
    enum class ShiftPrintDispatchState {
        IDLE,
        SUBMITTING,
        DISPATCHED,
        FAILED
    }


    val autoSettlementEnabled = mutableStateOf(false)


    val uploadSetting = mutableStateOf(UploadBusinessDataSettingModel())

    val pendingCount = mutableStateOf<Int?>(null)

    val countState = mutableStateOf<Int>(0)

    /**
     * Count of unsettled transactions in the shift window, written by queryUnclosedCountModel and
     * also reached as copyCountState.
     */
    val retryCount = mutableStateOf<Int>(0)

    val autoPrintEnabled = mutableStateOf(false)

    val isCashierMode = androidx.compose.runtime.mutableStateOf("")

    var isDialogOpen by androidx.compose.runtime.mutableStateOf(false)

    val gateOpen = androidx.compose.runtime.mutableStateOf(false)

    val isClockInVisible = androidx.compose.runtime.mutableStateOf(false)

    val isDeleteVisible = mutableStateOf(false)

    var isCashDrawerOpen by androidx.compose.runtime.mutableStateOf(false)

    val terminalListState = mutableStateOf<Boolean?>(null)

    val isGiftCardVisible = mutableStateOf(false)

    var pendingAction: (() -> Unit)? = null

    var isSpecialCaseVisible by mutableStateOf(false)

    var isShiftEndVisible by androidx.compose.runtime.mutableStateOf(false)

    val shiftInfoItems = androidx.compose.runtime.mutableStateListOf<ShiftInfoItemModel>()

    val selectedShiftInfo = androidx.compose.runtime.mutableStateOf<ShiftInfoItemModel?>(null)

    var currentShiftState = mutableStateOf<ShiftInfoItemModel?>(null)


    var deviceTypeState by mutableStateOf<LoadState>(LoadState.NoLoading)

    val selectedTabIndex = androidx.compose.runtime.mutableStateOf(0)

  val calculatorOutput =
    mutableStateOf(
      CalculatorOutputModel(
        KeyboardInputModel(),
      ),
    )

    /**
     * Resolved once, when the view model is built, so the titles stay in the language in use at
     * that moment.
     */
    val tabTitles = listOf(
        StringUtils.getString(R.string.common_cash),
        StringUtils.getString(R.string.payment_methods_title),
        StringUtils.getString(R.string.stored_value)
    )

    /**
     * Shift id that updatePayDeviceType prints. An empty value still reaches the server request,
     * because no fallback shift is passed on that path.
     */
    var currentShiftCode = ""

    val selectedDate = androidx.compose.runtime.mutableStateOf("")

    val giftCardState = mutableStateOf("")

    val isDeviceListVisible = mutableStateOf(false)

    /**
     * printShiftSettlement sets this true, in place of the success toast, when its printer checks
     * fail. Also reached through getIsBatchCloseRunning.
     */
    val isBatchCloseRunning = mutableStateOf(false)

    val printDispatchState = MutableStateFlow(ShiftPrintDispatchState.IDLE)

    var shopOperateSetting: ShopOperateSettingModel? = null

    /**
     * Default report sections. hiddenPaymentKeys, getHiddenPaymentKeys and
     * getHiddenPaymentKeysList all return this same list object. So initShiftManagement's removals
     * also change what printShiftDetail prints when no choice is saved. For example, with tips off
     * and gift cards closed, six of the eight keys remain.
     */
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

    val paxSelection = mutableStateOf(Pair(mutableStateOf(false), mutableStateOf(0)))

    val messageState: MutableState<String> = mutableStateOf("")

    /**
     * A plain list, not snapshot state, so Compose does not observe changes to it.
     * queryAllPaxDeviceListSync replaces its contents, and queryUnSettledTransactionListSync
     * copies it into thirdPartyTerminals.
     */
    val paxDevices: MutableList<ThirdPartyTerminalItemModel> = mutableListOf()

    /**
     * Terminals offered for batch settlement: the paxDevices that had a transaction in the last
     * unsettled query. It holds the same objects as paxDevices, so check, result and error states
     * set through one list show through the other.
     */
    val thirdPartyTerminals =
        androidx.compose.runtime.mutableStateListOf<ThirdPartyTerminalItemModel>()


    val isPaymentDeviceLoading = mutableStateOf(false)

    val isCardPaymentEnabled = mutableStateOf(false)


    val isBatchRunning = mutableStateOf(false)

    val isBatchDone = mutableStateOf(false)

    /**
     * Per-terminal settle results. After a failed server settle it holds one item with the API
     * error message instead.
     */
    val settleItems = androidx.compose.runtime.mutableStateListOf<SettleItem>()

    //单个Pax机批次返回结果
    val batchResultState = mutableStateOf(false)

    var deviceIds2 = mutableListOf<String>()

    val pinnedKeys = mutableListOf<String>()

    var loadState3: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    var autoClose by mutableStateOf(false)

    var isTransactionVisible by mutableStateOf(false)

    var autoBatchSettlementSetting: MutableState<AutoBatchSettlementSettingModel?> = mutableStateOf(null)

    var autoBatchSettingState: MutableState<AutoBatchSettlementSettingModel?> = mutableStateOf(null)

    val isAutoBatchEnabled = mutableStateOf(false)

    val giftCardOpen = mutableStateOf(false)

    val batchSettlementRunning = mutableStateOf(false)

    /**
     * Returned by getUnrecordCount and by the unrecordCount property.
     */
    val abnormalSettleState = mutableStateOf(0)

    // Attendance status for clock in
    var attendanceStatus: AttendanceStatusModel? = null


    /**
     * Role chosen for clock-in. startChangeSchedule sends it as punch_role_id and clears it after
     * a successful start, and clockIn also puts it into the external map.
     */
    var attendanceStatusRole: AttendanceStatusRoleModel? = null


    val dispatching: MutableState<Boolean> = mutableStateOf(false)

    val isAutoSettleOn = mutableStateOf(false)

    var deviceName: String = ""

    var currentDeviceId: String? = null

    val isPaxPrintVisible:MutableState<Boolean>  = mutableStateOf(false)

    val payChannelList = mutableStateOf<PayChannelListModel?>(null)

    /**
     * First input of the combine in init. fetchServerPaymentDevices writes the pay devices here.
     */
    var payDeviceFlow: MutableStateFlow<List<PayDeviceListItemModel>> = MutableStateFlow(emptyList())

    /**
     * Second combine input: the device transactions from the last unsettled query.
     */
    var deviceTransactionFlow: MutableStateFlow<List<DeviceTransaction>> = MutableStateFlow(emptyList())

    /**
     * Output of the combine in init, cleared and refilled on every emission. Items added to or
     * removed from it directly are lost at the next emission.
     */
    val payDevices: SnapshotStateList<PayDeviceListItemModel> = mutableStateListOf()

    val selectedPayDevices = mutableStateListOf<PayDeviceListItemModel>()

    /**
     * Holds the checked total from whichever of updateThirdPartyCheckedTotal and
     * updateCheckedPayDeviceTotal ran last. getDuration reads it.
     */
    val durationState = mutableStateOf(0L)

    var activeJob: Job? = null



    var upgradePopup: UpgradePopupModel? = null

    var isSyncing by mutableStateOf(false)

    init {

        // Keeps payDevices in step with both flows. Each device gets the first transaction whose
        // deviceId equals the device's deviceId or its deviceCode, or null when none matches. For
        // example, a device with deviceId D1 and deviceCode C9 picks up a transaction whose
        // deviceId is C9. Both flows start as empty lists, so the collector runs once at start and
        // again on every change of either flow.
        viewModelScope.launch {
            combine(
                payDeviceFlow,
                deviceTransactionFlow
            ) { deviceList, transactions ->

                deviceList.map { device ->
                    val matched = transactions.find { tx ->
                        tx.deviceId == device.deviceId ||
                                tx.deviceId == device.deviceCode
                    }

                    // copy makes a new item, so the objects held in payDeviceFlow do not get
                    // transactionRequest set themselves.
                    device.copy(
                        transactionRequest = matched


                    )
                }

            }.collect { updatedList ->

                payDevices.clear()
                payDevices.addAll(updatedList)
            }
        }
    }



    fun checkAndBatchSettlementForSelectPax(
        activity: Activity,
        onCompletion: () -> Unit
    ) {
        // Batches the terminals the user checked. The shift open flag marks the run as busy. When
        // the batch job ends, whether it finished, failed or was cancelled, a fresh coroutine
        // clears the flag and calls onCompletion.
        viewModelScope.launch {
            setShiftOpen(true)
            // Only terminals whose isCheck state is true are passed on, in list order.
            val selectedDevices = thirdPartyTerminals.filter { it.isCheck.value }

            val job = startPaxDeviceSettlement(
                activity,
                selectedDevices,
                false
            )

            job.invokeOnCompletion {
                viewModelScope.launch {
                    setShiftOpen(false)
                    onCompletion()
                }
            }
        }
    }

    var autoBatchSettlement: AutoBatchSettlementSettingModel? = null

    var hasLoadedShift: Boolean = false

    var isDataLoaded: Boolean = false

    var isRefreshing: MutableState<Boolean> = mutableStateOf(false)

    val showShiftDialog: MutableState<Boolean> = mutableStateOf(false)

    var isTransactionQueryActive by mutableStateOf(false)

    var loadingState: MutableState<Boolean> = mutableStateOf(false)

    var isPendingDialogVisible by mutableStateOf(false)

    var isUploadEnabled by mutableStateOf(false)

    var isPaymentDeviceListExpanded by mutableStateOf(false)

  val uploadBusinessDataSetting =
    mutableStateOf(
      UploadBusinessDataSettingModel(),
    )

    val pendingOrderCount: MutableState<Int> = mutableStateOf(0)

    val openBarTabCount: MutableState<Int> = mutableStateOf(0)

    val unsettledPaymentCount: MutableState<Int> = mutableStateOf(0)

    var isDrawerOpen by mutableStateOf(false)

    var isQuitShiftActive by mutableStateOf(false)

    var isPendingQueryEnabled by mutableStateOf(false)

    val loadingProgress: MutableState<Pair<MutableState<Boolean>, MutableState<Int>>> =
        mutableStateOf(Pair(mutableStateOf(false), mutableStateOf(0)))

    val showTerminalDialog: MutableState<Boolean> = mutableStateOf(false)

    val showPayDeviceDialog: MutableState<Boolean> = mutableStateOf(false)

    val showBatchResultDialog: MutableState<Boolean> = mutableStateOf(false)

    var isSettlementEnabled by mutableStateOf(false)

    var isShiftActive by mutableStateOf(false)

    val showAttendanceDialog: MutableState<Boolean> = mutableStateOf(false)

    var isUpgradeDrawerOpen by mutableStateOf(false)

    var isHistoryVisible by mutableStateOf(false)

    // 0..3, derived from shift permission, ongoing shift and attendance status
    var attendanceMode by mutableStateOf(0)

    val showExitShiftDialog: MutableState<Boolean> = mutableStateOf(false)

    val showUploadDialog: MutableState<Boolean> = mutableStateOf(false)

    val showUpgradeDialog: MutableState<Boolean> = mutableStateOf(false)

    fun setAllPayDevicesChecked(checked: Boolean) {
        // Only a device with a positive transaction count can be checked. All other devices are
        // forced to unchecked, even when checked is true.
        payDevices.forEach { device ->
            device.isCheck.value = if (device.hasTransactions()) checked else false
        }
    }


    fun setDeviceChecked(deviceId: String, checked: Boolean) {
        // An unknown terminal id changes nothing.
        thirdPartyTerminals.find { it.terminal_id == deviceId }?.isCheck?.value = checked
    }


    fun setAllTerminalsChecked(checked: Boolean) {
        thirdPartyTerminals.forEach { terminal ->
            terminal.isCheck.value = checked
        }
    }


    suspend fun checkFrequencyLimit(ruleId: String, frequencyLimit: FrequencyLimit?): Boolean {
        // Returns true when the popup of ruleId has already been shown maxCount times within the
        // last timeWindow seconds. A missing limit or count, or a count or window of zero or less,
        // never throttles. For example, with maxCount 2 and timeWindow 3600 the window is
        // 3,600,000 ms. Shows stored 1,000 s and 5,000 s ago count only the first, and 1 < 2, so
        // the result is false.
        if (frequencyLimit == null) return false
        val maxCount = frequencyLimit.maxCount ?: return false
        val timeWindow =
            (frequencyLimit.timeWindow ?: 0L) * 1000L // convert seconds to milliseconds
        if (maxCount <= 0 || timeWindow <= 0L) return false

        val groupKey = "version_upgrade_frequency_$ruleId"
        // recordUpgradeShow writes these timestamps. It keeps only the last 30 days and at most
        // 100 entries, so a window longer than 30 days counts at most that many days.
        val storedTimestamps = getShowTimestamps(groupKey)
        val nowTime = System.currentTimeMillis()
        val validTimestamps = storedTimestamps.filter { (nowTime - it) < timeWindow }

        return validTimestamps.size >= maxCount
    }


    suspend fun checkVersionUpgrade() {
        // Fetches the tablet upgrade popup for the shop and distributor and keeps it in
        // upgradePopup even when it is not shown. The popup shows only when the server marks it as
        // hit, the frequency limit does not throttle it, and ShopSettingsStore is not syncing. A
        // rule that cannot be closed skips the frequency check. A null popup or a null rule stops
        // here.
        val shopId = ShopUtil.getShopId(shopRepository)
        val distributorId = ShopUtil.getDistributorId(shopRepository)
        upgradePopup = shopRepository.checkUpgradePopup(
            "tablet",
            shopId,
            distributorId
        )
        val tips = upgradePopup ?: return
        val rule = tips.rule ?: return
        val ruleId = rule.id ?: ""
        // Check frequency limit
        val isThrottled = if (rule.canClose == true) {
            checkFrequencyLimit(ruleId, rule.frequencyLimit)
        } else {
            false
        }

        // Only show popup if hit and not suppressed by frequency limit
        if (upgradePopup?.isHit == true && !isThrottled && ShopSettingsStore.isSyncing().not()) {
            // The popup is shown through setTipsShown, which sets the Compose isSyncing flag of
            // this class. That flag is separate from the ShopSettingsStore.isSyncing() checked
            // just above.
            setTipsShown(true)
        }
    }


    suspend fun checkShiftAndAttendance() {
        // Derives attendanceMode from three facts: shift permission with the shift feature
        // activated, whether a shift is ongoing, and, on attendance V1 shops, whether the user is
        // at_work. Nothing happens without a current user. The mode is written only when at least
        // one of the two features applies and no sync is running; otherwise it keeps its last
        // value.
        val currentUser = ShopSettingsStore.getCurrentUser().value ?: return
        var shiftPermissionOfNext = false
        var hasOnGoingShift = false
        val shiftPermission = UserPermissionUtil.checkPermission("shift_manage")
        var isAttendanceV1 = ShopSettingsStore.isAttendanceV1()
        var shiftPermissionOfAttendance = false
        //查询是否有当前班次
        val onGoingResult = changeScheduleRepository.getOnGoingShift(ShopUtil.getShopId(shopRepository))
        onGoingResult.onSuccess { onGoingModel->
            if(onGoingModel!=null){
                shiftPermissionOfNext = onGoingModel.shiftFeatureStatus=="activated" && shiftPermission
                // Side effect: whenever the query returns a model, the read-only state in
                // ShopSettingsStore is set to shiftPermissionOfNext.
                ShopSettingsStore.getReadOnlyState().value = shiftPermissionOfNext
                hasOnGoingShift = onGoingModel.haveOnGoingShift==true
            }
        }
        // A failed ongoing-shift query counts as having no shift permission.
        if(onGoingResult.isFailure)shiftPermissionOfNext = false

        if(isAttendanceV1) {
            //查询用户考勤状态
            val result = changeScheduleRepository.getAttendanceStatus(ShopUtil.getShopId(shopRepository), ShopUtil.getShopStoreCode(shopRepository), currentUser.userId)
            result.onSuccess {
                attendanceStatus = it
                shiftPermissionOfAttendance = it.attendance_status=="at_work"
            }
            // A failed attendance query turns the attendance path off for the rest of this call,
            // as if the shop were not on V1.
            if(result.isFailure)isAttendanceV1 = false
        }
        if((shiftPermissionOfNext || isAttendanceV1) && !ShopSettingsStore.isSyncing()){
            // Worked cases with both features on: no shift and not at work gives 2, no shift but
            // at work gives 1, a shift but not at work gives 3, and a shift and at work gives 0.
            // With shift permission only, no shift gives 1 and an ongoing shift gives 0. With
            // attendance only, not at work gives 3 and at work gives 0.
            val status = when {
                shiftPermissionOfNext && isAttendanceV1 -> when {
                    !hasOnGoingShift && !shiftPermissionOfAttendance -> 2//无班次无签到
                    hasOnGoingShift -> when {
                        !shiftPermissionOfAttendance -> 3//无签到
                        else -> 0//有班次有签到
                    }

                    else -> 1
                }

                shiftPermissionOfNext && !hasOnGoingShift -> 1
                isAttendanceV1 && !shiftPermissionOfAttendance -> 3//无签到
                else -> 0
            }
            attendanceMode = status

        }

    }

    @set:JvmName("setRetryActionValue")
    var retryAction: (() -> Unit)? = null

    private var updateServiceOnInitialize: Boolean = false

    private var idList: List<String> = emptyList()

    private var labelList: List<String> = emptyList()

    private val isAutoPrintEnabled: MutableState<Boolean> = mutableStateOf(false)

    private val isSyncStatus: MutableState<Boolean> = mutableStateOf(false)

    private val isCheckingAllPayDevices: MutableState<Boolean> = mutableStateOf(false)

    private val isTerminalConnectedByUser: MutableState<Boolean> = mutableStateOf(false)

    private val isExecutingPayment: MutableState<Boolean> = mutableStateOf(false)

    private var currency: String = ""

    fun clockIn() {
        // Punches the picked person in through the attendance API. It sends the shop and supplier
        // ids and, when known, the staff id and role, both as top-level fields and in the external
        // map. On success the clock text shows the nickname or account and the formatted punch
        // time, and clockInSuccessState is set. Known refusals show their own message. Any other
        // failure cancels the loading toast and sets clockInErrorState.
        viewModelScope.launch {
            ToastHelper.showLoading()
            val params = mutableMapOf<String, Any>()
            val shopId = ShopSettingsStore.getCurrentUser().value?.shopId ?: ""
            params["shop_id"] = shopId //门店ID
            val supplierId = ShopSettingsStore.getCurrentUser().value?.supplierId ?: ""
            params["supplier_id"] = supplierId // 供应商ID
            // 构建 external 对象
            val externalMap = mutableMapOf<String, Any>()
            // Without a loaded status, no punch_staff_id is sent and the external map has no user
            // fields.
            getAttendanceStatus()?.let { status ->
                params["punch_staff_id"] = status.user_id ?: ""  //标记员工id
                externalMap["user_id"] = status.external?.user_id ?: ""
                externalMap["user_name"] = status.external?.user_name ?: ""
            }
            // 如果有 role 信息，添加到 external 中
            getAttendanceStatusRole()?.let { role ->
                externalMap["role_id"] = role.id
                externalMap["role_name"] = role.name
                params["punch_role_id"] = role.id   // 标记员工角色ID
            }
            params["external"] = externalMap

            val result = changeScheduleRepository.attendancePunchInOrOut(true, params)
            result.onSuccess { res ->
                ToastHelper.cancelToast()
                val name = getAttendanceStatus()?.nickname ?: getAttendanceStatus()?.account ?: ""
                setClockTextName(name)
                // 格式化打卡时间，根据系统的12/24小时制设置
                val pattern = if (DateFormatter.isTwelveHourFormat()) {
                    "hh:mm:ss a" // 12小时制 + AM/PM
                } else {
                    "HH:mm:ss" // 24小时制
                }
                // The pattern is built the same way as in startChangeSchedule, but through
                // isTwelveHourFormat and formatTime.
                val formattedTime = DateFormatter.formatTime(res.punch_time, pattern)
                setClockInText(StringUtils.getString(R.string.attendance_clock_in_at, formattedTime))
                getClockInSuccessState().value = true
            }.onFailure {
                when (it) {
                    is AssignToEmployeePermissionException -> {
                        ToastHelper.showInfoRes(R.string.pin_code_invalid)
                    }

                    is ChangeScheduleClockNoRoleException -> {
                        ToastHelper.showInfoRes(R.string.attendance_clock_no_role)

                    }
                    is ChangeScheduleClockConflictTimeException -> {
                        ToastHelper.showInfoRes(R.string.attendance_clock_conflicts_time)

                    }
                    is ChangeScheduleClockDuplicateException -> {
                        ToastHelper.showInfoRes(R.string.attendance_clock_duplicate_clock)
                    }

                    is ChangeScheduleClockPINNotSetException -> {
                        ToastHelper.showInfoRes(R.string.attendance_clock_pin_not_set)
                    }

                    else -> {
                        ToastHelper.cancelToast()
                        getClockInErrorState().value = true
                    }
                }
            }
        }
    }


    /**
     * The JVM getter of the settleVisibleState property is also getSettleVisibleState(). This
     * function therefore gets another JVM name to avoid a platform declaration clash. Both return
     * isBatchRunning.
     */
    @JvmName("getSettleVisibleStateFn")


    fun getSettleVisibleState(): MutableState<Boolean> = isBatchRunning

    /**
     * Reads isDownloading, the flag setShiftActive2 writes.
     */
    fun isShiftActive2(): Boolean = isDownloading.value

    @JvmName("setClockInVisibleFn")
    fun setClockInVisible(value: Boolean) {
        isClockInVisible.value = value
    }


    /**
     * Settles the checked pay devices through the server's DeJaVoo settle call, with the shift
     * open flag marking the request as busy. If any item is abnormal, the full result list is
     * shown; a clean result shows the success toast. Both the success and failure paths then
     * reload the shift detail and the unsettled list.
     */
    fun settleDeJaVooTransactions() {
        viewModelScope.launch {
            setShiftOpen(true)
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = changeScheduleRepository.updateDeJaVooTransactionSettle(
                shopId,
                shiftIdsOf(),
                false
            )

            // The busy flag is cleared before the result is handled, so it is already off while
            // dialogs show and the reloads run.
            setShiftOpen(false)
            result.onSuccess { settleItems ->
                val hasAbnormal =
                    settleItems?.any { it.settleStatus == "abnormal" }
                if (hasAbnormal.isTrue()) {
                    getSettleItems().clear()
                    settleItems?.let { getSettleItems().addAll(it) }
                    getSettleVisibleState().value = true
                } else {
                    ToastHelper.showSuccessToast()
                }
                refreshData()
            }.onFailure { err ->
                getSettleVisibleState().value = true
                getSettleItems().clear()
                err.takeIf { it is CommonApiException }?.let {
                    getSettleItems().add(SettleItem((it as CommonApiException).msg))
                }
                refreshData()
            }
        }
    }


    /**
     * JVM rename, needed because the uploadVisibleState property's getter has the same signature.
     * Both return isBatchDone.
     */
    @JvmName("getUploadVisibleStateFn")


    fun getUploadVisibleState(): MutableState<Boolean> = isBatchDone

    /**
     * The isLoadingShifts property already compiles to a JVM method named isLoadingShifts(), hence
     * the rename.
     */
    @JvmName("isLoadingShiftsFn")
    fun isLoadingShifts(): Boolean = isLoadingShifts.value

    //切换 record 弹窗状态
    @JvmName("setRecordOpenFn")
    fun setRecordOpen(status: Boolean) {
        // Writes the same state as the isRecordOpen property. The JVM rename keeps this function
        // apart from that property's setter, setRecordOpen.
        terminalListState.value = status
    }


    fun downloadFile(context: Context, url: String) {
        // Runs the download and, when it succeeds, the install of the downloaded APK. See
        // performDownload.
        viewModelScope.launch {
            performDownload(context, url)
        }
    }


    /**
     * Renamed so it does not clash with the unrecordCount property's JVM getter.
     */
    @JvmName("getUnrecordCountFn")


    fun getUnrecordCount(): Int = abnormalSettleState.value

    /**
     * Reads isAutoPrintEnabled, a private flag separate from the public autoPrintEnabled.
     */
    fun isSettleInitiated(): Boolean = isAutoPrintEnabled.value

    fun setTipsShown(value: Boolean) {
        // Sets the Compose isSyncing flag. checkVersionUpgrade uses this call to show the upgrade
        // popup.
        isSyncing = value
    }


    fun launchGetOffStat(
        getOffStatViewModel: GetOffStatViewModel,
        selectedShift: ShiftInfoItemModel,
        forcePrint: Boolean,
    ) {
        // The action stored first is what the end-shift question continues with.
        // EndCurrentShiftAction then runs with forcePrint, this view model, the shift and the
        // stats view model.
        viewModelScope.launch {
            // What the end-shift question (shown by setSubmitted(true)) goes on with: the count
            setRetryAction { endCurrentShiftConfirm(getOffStatViewModel) }
            endCurrentShiftAction(forcePrint, this@ShiftViewModel, selectedShift, getOffStatViewModel)
        }
    }


    // The cached value is a comma-separated list of timestamps
    suspend fun getShowTimestamps(key: String): List<Long> {
        // A missing key reads as an empty string and gives an empty list. Parts that do not parse
        // are dropped, so "1700,x,1800" gives [1700, 1800].
        val stored = CacheStore.readString(Utils.getApp(), key, "")
        if (stored.isEmpty()) return emptyList()
        return stored.split(",")
            .mapNotNull { it.toLongOrNull() }
    }


    fun getCurrentText(): String = isCashierMode.value

    fun setPinRequired(value: Boolean) {
        isPaxSelectionShown.value = value
    }


    @JvmName("getDurationFn")


    fun getDuration(): Long = durationState.value

    // Falls back to true when the language cannot be read
    fun isHebrewLanguage(): Boolean {
        // Compares the app's applied language, or else the app context language, with the prefix
        // iw. Java's Locale reports Hebrew under the legacy code iw. The result decides whether
        // universal-brand printers are treated as bitmap printers.
        return try {
            if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage().language.lowercase(Locale.getDefault()).startsWith("iw")
            } else {
                LanguageUtils.getAppContextLanguage().language.lowercase(Locale.getDefault()).startsWith("iw")
            }
        } catch (e: Exception) {
            true
        }
    }


    fun setShiftActive2(value: Boolean) {
        // Writes isDownloading, the flag isShiftActive2 reads.
        isDownloading.value = value
    }


    fun endCurrentShiftConfirm(getOffStatViewModel: GetOffStatViewModel) {
        // Replaces the stored action with ConfirmEndShiftAction, then decides what comes next.
        // When money formatting is enabled and the shown shift has unrecorded tip orders, the
        // record dialog opens. Otherwise the stored action runs at once. For example, with
        // un_record_orders 3 the dialog opens; with 0 or null, ConfirmEndShiftAction runs
        // directly. In both cases the end-shift question is closed first.
        viewModelScope.launch {
            val selectedShift = shiftInfo.value

            setRetryAction(
                ConfirmEndShiftAction(this@ShiftViewModel, getOffStatViewModel, selectedShift)
            )
            if (MoneyFormatter.getEnabled() && (selectedShift?.tips?.un_record_orders
                    ?: 0L) > 0L
            ) {
                setSubmitted(false)
                setRecordOpen(true)
            } else {
                setSubmitted(false)
                getOnCompleted()?.invoke()
            }
        }
    }


    /**
     * Returns countState.
     */
    fun getGetOffSelectionState(): MutableState<Int> = countState

    fun openUnknownAppSourcesSettings(context: Context) {
        // Opens the system page where this app can be allowed to install unknown apps, using
        // package:<name> as data. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be
        // an Activity. Any failure is logged and shown as a toast.
        try {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:${context.packageName}")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("ShiftViewModel", "无法打开安装权限设置页面", e)
            ToastHelper.showInfoRes(R.string.failed_to_open_settings)
        }
    }


    fun setLoadingShifts(isLoading: Boolean) {
        isLoadingShifts.value = isLoading
    }

    /**
     * Job of the last printShiftDetail call. While it is active, new print requests are turned
     * away.
     */
    var batchJob: Job? = null

    var shiftDetail: MutableState<Any?> = mutableStateOf(null)

  var selectedShift =
    mutableStateOf(
      null as ShiftInfoItemModel?,
    )

    var shiftRecords: MutableState<Any?> = mutableStateOf(null)

    var printerStatus: MutableState<Any?> = mutableStateOf(null)

    var isConfirmDialogVisible: MutableState<Boolean> = mutableStateOf(false)


    private fun fetchServerPaymentDevices(
        shopId: String,
        token: String,
    ) {
        // Loads the shop's pay devices. The resulting list goes into selectedDevices (the
        // selectedPayDevices list) and into payDeviceFlow; the flow's new value makes the combine
        // in init rebuild payDevices. The shopId parameter is passed second, after the id from
        // ShopUtil. A failure changes nothing.
        viewModelScope.launch {
            shopRepository.getPayDeviceList(
                ShopUtil.getShopId2(shopRepository),
                shopId,
                token,
                true,
            ).onSuccess { payDevices ->
                selectedDevices.clear()
                selectedDevices.addAll(payDevices)
                payDeviceFlow.value = payDevices
            }
        }
    }


    fun copyCountState(): MutableState<Int> {
        return retryCount
    }

    private fun isBitmapPrinter(printer: PrinterEntity): Boolean {
        // A printer prints as a bitmap when its mode is bitmap, or when it is a universal-brand
        // printer and the language is Hebrew. isNetworkPrinter and isPrintWithHelper are both the
        // negation of this.
        return (printer.printer_brand == "universal" && isHebrewLanguage()) || printer.printer_mode == "bitmap"
    }


     fun setAutoPrintEnabled(enabled: Boolean) {
        autoPrintEnabled.value = enabled

    }

    /**
     * 打印班次详情。
     *
     * @param shiftId 班次 ID；为空且 fallbackShiftInfo 非空时直接使用 fallbackShiftInfo，不请求服务端。
     * @param fallbackShiftInfo 本地班次数据。
     * @param onPrintFinish 打印派发完成后回调，只调用一次。
     */
    fun printShiftDetail(
        shiftId: String?,
        fallbackShiftInfo: ShiftInfoItemModel?,
        onPrintFinish: (() -> Unit)? = null,
    ) {
        // While an earlier print job is still active, a second call only shows the printing toast
        // and returns. onPrintFinish is not called for that second call, and the dispatch state is
        // left as it is.
        if (batchJob?.isActive == true) {
            ToastHelper.showSuccessRes(R.string.printer_printing)
            return
        }

        val job = viewModelScope.launch {
            // printCalled lets markDispatched run its body at most once per job, even though
            // several printers and the cloud path may call it.
            var printCalled = false

            // 只派发一次：更新状态并通知调用方
            fun markDispatched() {
                if (printCalled) return
                printCalled = true
                printDispatchState.value = ShiftPrintDispatchState.DISPATCHED
                onPrintFinish?.invoke()
            }
            printDispatchState.value = ShiftPrintDispatchState.SUBMITTING

            val application = Utils.getApp()
            // With no saved choice (an empty list), hiddenPaymentKeys is used as the type list.
            val typeList = getPrintTypeList(application).ifEmpty { hiddenPaymentKeys }
            ToastHelper.showLoading()

            var hasBt = false
            var hasNet = false
            var cloudNotBind = false
            var cloudOffline = false
            var cloudPrinted = false

            // A failed currency lookup gives an empty symbol and does not stop the print.
            val currencyModel = printerRepository
                .getCustomCurrencySymbol(ShopUtil.getShopId2(shopRepository))
                .getOrNull()
            val currencySymbol = currencyModel?.let { getCurrencyByStatus(it) } ?: ""

            // shiftId 为空且有本地班次数据时不请求服务端
            val printModelResult = if (shiftId.isNullOrEmpty() && fallbackShiftInfo != null) {
                // Only this local path fills currenShopCurrencySymbol itself. The server path
                // returns its own model, and the symbol is still passed to each printer call
                // separately.
                Result.success(
                    PrintShiftDetailModel(
                        currenShopCurrencySymbol = currencySymbol,
                        shiftData = fallbackShiftInfo,
                    )
                )
            } else {
                // A null shiftId with no fallback shift arrives here as an empty id.
                changeScheduleRepository.getShiftPrintDetail(shiftId.orEmpty())
            }

            // A failed detail request skips the local printers but still tries the cloud printer
            // below.
            if (printModelResult.isSuccess) {
                printModelResult.getOrNull()?.let { printModel ->
                    val printers = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository))

                    // The helper's two callbacks record whether Bluetooth or network printers were
                    // found. The trailing block gets a printer, prints the report on it in the
                    // layout the printer type needs, and marks the job dispatched.
                    PrinterHelper.printReceipts(
                        tag = "report",
                        printers = printers,
                        onHasBlueTooth = { hasBt = true },
                        onHasNet = { hasNet = true },
                    ) { printer ->
                        printShiftDetailReceipt(printer, printModel, currencySymbol, typeList, shiftId)
                        markDispatched()
                    }
                }
            }

            // 云打印
            val cloudPrintResult = withContext(Dispatchers.Default) {
                // The cloud request always runs on Dispatchers.Default, even after local printers
                // have printed. Offline and not-bound cloud printers come back as distinct
                // exceptions.
                requestPrint(typeList, this@ShiftViewModel, shiftId)
            }
            cloudPrintResult.onSuccess {
                cloudPrinted = true
                markDispatched()
                ToastHelper.showSuccessRes(R.string.printer_printing)
            }
            // Cloud errors other than offline and not-bound set neither flag.
            cloudPrintResult.onFailure { e ->
                if (e is CloudPrintOffline) {
                    cloudOffline = true
                } else if (e is CloudPrintNotBind) {
                    cloudNotBind = true
                }
            }

            // Worked cases. A Bluetooth printer found and the cloud printer not bound gives FAILED
            // and the printer error dialog. No Bluetooth, a network printer found and the cloud
            // printing not accepted also fails. If the cloud printing was accepted, the last
            // branch runs and the job ends DISPATCHED. With no local printer and a cloud error
            // other than offline or not bound, the last branch runs as well.
            if (hasBt && (cloudNotBind || cloudOffline)) {
                showPrinterErrorDialog.value = true
                printDispatchState.value = ShiftPrintDispatchState.FAILED
            } else if (!hasBt && (hasNet || cloudOffline) && !cloudPrinted) {
                showPrinterErrorDialog.value = true
                printDispatchState.value = ShiftPrintDispatchState.FAILED
            } else {
                ToastHelper.showSuccessRes(R.string.printer_printing)
                // Covers the case where neither a printer block nor the cloud path has dispatched
                // yet.
                if (!printCalled) {
                    markDispatched()
                }
            }
        }
        // Runs after the job ends. A normal end or a cancellation keeps the state already set; any
        // other exception marks the job FAILED.
        job.invokeOnCompletion { throwable ->
            if (throwable == null || throwable is CancellationException) return@invokeOnCompletion
            printDispatchState.value = ShiftPrintDispatchState.FAILED
        }
        // Stored after launch, so the guard at the top sees this job on the next call.
        batchJob = job
    }



    fun setTimestamp(timestamp: Long) {
        durationState.value = timestamp
    }


    fun terminalItems(): List<ThirdPartyTerminalItemModel> {
        // Returns paxDevices, the full list of terminals, not the filtered thirdPartyTerminals.
        return paxDevices
    }

    /**
     * The attendanceStatus property's JVM getter has this same signature, hence the rename.
     */
    @JvmName("getAttendanceStatusFn")
    fun getAttendanceStatus(): AttendanceStatusModel? {
        return attendanceStatus
    }

    /**
     * Renamed because the unSettledTransactions2 property's getter compiles to the same name.
     */
    @JvmName("getUnSettledTransactions2Fn")
    fun getUnSettledTransactions2(): MutableState<UnSettledTransactionListModel?> {
        return unSettledTransactionList
    }

    fun printShiftSettlement() {
        // Prints the shift settlement report with the sold products on the local printers, then
        // sends a cloud print report for the shop. It mirrors printShiftDetail's decision: the
        // flags collected from the printer callbacks and the cloud result choose between setting
        // isBatchCloseRunning and showing the printing toast. A failed settlement query skips
        // local printing but not the cloud report.
        viewModelScope.launch {
            ToastHelper.showLoading()
            var mandatorySettlement = false
            var isPrintingBind = false
            var isPrintingBind2 = false
            var isPrintingDigital = false
            var isPrintingOnline = false
            // 货币符号
            val customCurrencySymbolModel = printerRepository.getCustomCurrencySymbol(ShopUtil.getShopId2(shopRepository)).getOrNull()
            // A failed currency lookup gives an empty symbol.
            val currencySymbol = customCurrencySymbolModel?.getCurrencyByStatus() ?: ""

            val shiftSettlementResult = withContext(Dispatchers.Default) {
                        changeScheduleRepository.getShiftSettlementList(
                            uploadBusinessId = ""
                        )}

            // 售卖商品列表
            val soldDishesList = withContext(Dispatchers.Default){
                changeScheduleRepository.getShiftSoldDishes(
                    ShiftSoldDishesModel("",1,"","","",200)
                ) }
            // A failed sold-dishes query prints the report with no product lines and does not
            // stop.
            var itemList= emptyList<SoldDishesListItem>()
            if (soldDishesList.isSuccess){
                itemList = soldDishesList.getOrNull()?.items ?: emptyList()
            }
            if (shiftSettlementResult.isSuccess) {
                shiftSettlementResult.getOrNull()?.let {
                    val list = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository))
                    // The first callback sets mandatorySettlement and the second sets
                    // isPrintingBind. The last callback receives a printer id and IP, and passes
                    // them to printShiftSettlementReport with the settlement, the products and the
                    // symbol.
                    PrinterHelper.printReport(
                        "report",
                        list,
                        null,
                        null,
                        { isOffline, isBind ->
                            mandatorySettlement = true
                        },
                        { isOffline, isBind ->
                            isPrintingBind = true
                        },
                        { printerId, printerIp ->
                            printShiftSettlementReport(this@ShiftViewModel,
                                it,printerId,printerIp,itemList,currencySymbol)
                        }
                    )
                }
            }

            val reportResult = withContext(Dispatchers.Default) {
                // Every field is empty or 0 apart from the shop id and the cloud-printer-setting
                // type. The result only tells whether the cloud printer accepted, is offline, or
                // is not bound.
                printerRepository.reportCloudPrinting(
                    PrintingReportParams(
                        business_id = ShopUtil.getShopId2(shopRepository),
                        printer_settings_id = "",
                        business_type = "cloud-printer-setting",
                        business_name = 0,
                        business_status = 0,
                        business_amount = "",
                        business_tip_amount = "",
                        business_number = "",
                        time = "",
                        printer_display_name = "",
                        printer_physical_id = "",
                        printer_ip_address = "",
                        printer_mac_address = "",
                        business_uuid = "",
                        html_string = "",
                        customer_identifier = ""
                    )
                )
            }
            if (reportResult.isSuccess) {
                isPrintingOnline = true
                ToastHelper.showSuccessRes(R.string.printer_printing)
            }

            reportResult.exceptionOrNull()?.let {
                if (it is CloudPrintOffline) {
                    isPrintingDigital = true
                } else if (it is CloudPrintNotBind) {
                    isPrintingBind2 = true
                }
            }

            // isBatchCloseRunning is set in two cases. The first is when the first printer
            // callback fired and the cloud report was not bound or offline. The second is when
            // that callback did not fire, the second callback fired or the cloud was offline, and
            // nothing printed through the cloud. Otherwise the printing toast shows, a second time
            // when the cloud report already succeeded.
            if (mandatorySettlement && (isPrintingBind2 || isPrintingDigital)) {
                getIsBatchCloseRunning().value = true
            } else if (!mandatorySettlement && (isPrintingBind || isPrintingDigital) && !isPrintingOnline){
                getIsBatchCloseRunning().value = true
            }else {
                ToastHelper.showSuccessRes(R.string.printer_printing)
            }
        }
    }

    
    /**
     * Renamed away from the JVM getter of the shiftLoadState property. Both return loadState.
     */
    @JvmName("getShiftLoadStateFn")
    fun getShiftLoadState(): MutableState<LoadState> {
        return loadState
    }

    // 提交班次流水
    fun shiftSettlementSettle() {
        // Asks the server to settle the shop's shift. When the answer carries both a business data
        // file URL and an upload record id, that file is uploaded and the record updated
        // afterwards. The shift detail then reloads. A shift that is not ended, tips that are not
        // entered, or an open clock-in each get their own response; anything else counts as a
        // network error.
        viewModelScope.launch {
            ToastHelper.showLoading()
            val shiftSettlementResult = changeScheduleRepository.shiftSettlementSettle(ShopUtil.getShopId2(shopRepository))
            if (shiftSettlementResult.isSuccess) {
                val result = shiftSettlementResult.getOrNull()
                // 如果有报告，上报报告
                val businessDataFileUrl = result?.business_data_file_url?:""
                val businessDataUploadRecordId = result?.business_data_upload_record_id?:""
                // Both values must be non-empty. A URL without a record id would leave no record
                // to mark as completed or failed.
                if (businessDataFileUrl.isNotEmpty() && businessDataUploadRecordId.isNotEmpty()) {
                    uploadCloudPrintBusinessData(businessDataFileUrl,businessDataUploadRecordId)
                }
                queryShiftDetail()
                ToastHelper.cancelToast()
            }
            // An open clock-in does not show a toast. It sets batchSettlementRunning instead.
            shiftSettlementResult.exceptionOrNull()?.let {
                when (it) {
                    is ChangeScheduleShiftNotCloseException -> ToastHelper.showFailureIcon(R.string.end_please_end_shift_first)
                    is ChangeScheduleTipsNotEntryException -> ToastHelper.showFailureIcon(R.string.end_please_enter_tips_first)
                    is ChangeScheduleClockNotCloseException -> setBatchSettlementRunning(true)
                    else -> ToastHelper.showErrorRes(R.string.common_network_error_tips)
                }
            }
        }
    }

    /**
     * Source of getCheckedDeviceIds, and a separate list from payDevices.
     */
    val payDeviceList = mutableStateListOf<PayDeviceListItemModel>()

    val selectedPayDeviceList = mutableStateListOf<PayDeviceListItemModel>()


    /**
     * 查詢所有 PAX 裝置列表並更新相關狀態
     */
    suspend fun queryAllPaxDeviceListSync() {
        // Replaces paxDevices with the shop's payments_hub terminals, excluding virtual ones.
        // Every terminal gets fresh check, batch result and error states. A null answer leaves the
        // old list and its states as they were; an empty list clears it.
        val shopId = ShopUtil.getShopId2(shopRepository)
        val data = shopRepository.getThirdPartyTerminalList(shopId, "payments_hub",false)
        data?.let {
            paxDevices.clear()
            paxDevices.addAll(it)
            paxDevices.forEach { device ->
                device.check = mutableStateOf(false)
                device.batchResult = mutableStateOf(null)
                device.errorResult = mutableStateOf(null)
            }
        }
    }


    fun showConfirmPaxSettlementDialog() {
        // Prepares the confirm step of a terminal batch. It resets each terminal's states, reloads
        // the unsettled list and updates the checked total. The confirm flag uploadState opens
        // only when there are transactions, none of them is an unsupported authorization, and no
        // order is still paying. The unsettled query reuses the terminals from the last
        // queryAllPaxDeviceListSync and does not load them again.
        viewModelScope.launch {
            thirdPartyTerminals.forEach { device ->
                device.check = mutableStateOf(false)
                device.batchResult = mutableStateOf(null)
                device.errorResult = mutableStateOf(null)
            }

            // This reload rebuilds thirdPartyTerminals from paxDevices, so the list shown
            // afterwards holds only terminals with transactions.
            queryUnSettledTransactionListSync()

            updateThirdPartyCheckedTotal()
            if (unSettledTransactions.isNotEmpty()) {

                // ✅ 有不支援的授權交易時阻止批次並提示
                if (unSettledTransactions.hasUnSupportAuthTransaction()) {
                    ToastHelper.showInfoRes(R.string.need_old_version_batch)
                    return@launch
                }
                // ✅ 若還有 pending：不能 batch
                val pendingCount = unSettledTransactions2.value?.paying_order_count ?: 0
                // paying_order_count comes from the last unsettled answer. For example, a count of
                // 2 blocks the batch with a toast, while 0 or a missing value lets it through.
                if (pendingCount > 0) {
                    ToastHelper.showInfoRes(R.string.payment_terminal_batch_disabled_pending)
                    return@launch
                }
                // uploadState opens the confirm dialog for the batch.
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
        // Returns the launched Job, so callers such as checkAndBatchSettlementForSelectPax can
        // react when the whole run ends. Cancelling that Job stops the run in viewModelScope.
        return viewModelScope.launch {
            paxDeviceSettlement(
                devices = paxDevices,
                viewModel = this@ShiftViewModel,
                activity = activity,
                isAutoBatchSettlement = isAutoBatchSettlement
            )
        }
    }




    /**
     * Clears the calculator output so the dialog starts from zero, and opens gateOpen through
     * setIsSaveEnabled.
     */
    fun showCurrentShiftDialog() {
        viewModelScope.launch {
            calculatorOutputState.value = CalculatorOutputModel()
            setIsSaveEnabled(true)
        }
    }


    fun startShiftWithCash(
        startCashAmount: Long?,
        onStartShiftCompleted: () -> Unit
    ) {
        // Hands the amount, this view model and the completion callback to
        // StartChangeScheduleCoroutine inside viewModelScope.
        viewModelScope.launch {
            StartChangeScheduleCoroutine(
                startCashAmount,
                this@ShiftViewModel,
                onStartShiftCompleted
            )

        }
    }


    fun startShift(activity: Activity, isSettlementNeeded: Boolean, startTime: String) {
        // initAutoBatchSettlement reaches this function through the overload with the extra Unit
        // parameter, passing true for isSettlementNeeded and the time from the cached setting.
        viewModelScope.launch {
            StartAutoBatchSettlementPeriodically(isSettlementNeeded, this@ShiftViewModel, startTime, activity)()
        }
    }


    fun queryBusinessDataUploadRecordList(
        isShowLoadingState: Boolean,
        getShiftEndInfo: Boolean
    ) {
        // Reloads the shop's business data upload records. The list is cleared first, so it stays
        // empty until the answer arrives, and stays empty after a failure. With getShiftEndInfo
        // true, isShiftActive becomes true when any record's upload status is not completed. An
        // empty list sets it false.
        viewModelScope.launch {
            uploadRecords.clear()
            // Only the spinner depends on isShowLoadingState. Completed is written either way.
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
                    // For example, records with the statuses completed, failed and completed give
                    // true, because one of them is unfinished.
                    val isAnyUnfinished = uploadRecords.any {
                        it.upload_info.status != "completed"
                    }
                    setShiftActive(isAnyUnfinished)
                }
            }
            if (result.isFailure) {
                loadState2.value = LoadState.Completed
            }
        }
    }

  /**
   * Keys of the transaction count fields, handed out by getTransactionCountKeys.
   */
  private val transactionCountKeys =
    listOf(
      "local_transaction_count",
      "third_party_transaction_count",
      "pending_transaction_count",
      "ongoing_transaction_count",
    )

  /**
   * Shifts from the last queryCurrentShift, cleared on every answer before being refilled.
   */
  val shiftItems = mutableStateListOf<ShiftInfoItemModel>()

  private val shiftSummary =
    mutableStateOf(
      null as ShiftInfoItemModel?,
    )

  private val inputText =
    mutableStateOf(
      "",
    )

  /**
   * Handed out by getPendingKeys.
   */
  private var pendingKeys =
    listOf(
      "union",
      "pending_settlement",
      "tgw_final",
    )

  /**
   * Load state of the pay channel setup. initPayDeviceType sets it to Completed, and payDeviceType
   * and getPayDeviceType return it.
   */
  var queryLoadState: MutableState<LoadState> =
    mutableStateOf(
      LoadState.NoLoading,
    )

  /**
   * Spinner of queryCurrentShift, used only when it is called with isShowLoading.
   */
  var isLoading =
    mutableStateOf(
      false,
    )

  var isInitialized = false

  lateinit var upgradePopupModel: UpgradePopupModel

  suspend fun queryCurrentShift(
    isShowLoading: Boolean,
    callback: ((Boolean) -> Unit)?,
  ) {
    // Loads the shop's ongoing shifts, with the owner filter taken from the view_ongoing_shifts
    // permission. It picks which shift is selected and whether printing is allowed. On success and
    // on failure the list and summary are cleared first, and the callback is called with
    // getSettledState(), which is true when a shift is selected.
    if (isShowLoading) {
      isLoading.value = true
    }
    val currentShopId = ShopUtil.getShopId2(shopRepository)
    val useOwnerFilter =
      UserPermissionUtil.checkPermission("view_ongoing_shifts")
    val result =
      changeScheduleRepository.queryCurrentShift(
        currentShopId,
        useOwnerFilter,
      )
    result.onSuccess { details ->
      if (isShowLoading) {
        isLoading.value = false
      }
      shiftItems.clear()
      shiftSummary.value = null
      // A null answer or an inactive shift feature leaves the list empty and printing off.
      if (details == null || details.shiftFeatureStatus != "activated") {
        setPrintEnabled(false)
      } else {
        // Printing stays off until a shift is selected below.
        setPrintEnabled(false)
        details.items?.let { shiftItems.addAll(it) }
        details.summary?.let { shiftSummary.value = it }
        if (shiftItems.isNotEmpty()) {
          val user =
            ShopSettingsStore
              .getCurrentUser()
              .value
          // The current user's own shift is selected by default
          selectedShift.value =
            shiftItems.firstOrNull { it.creatorId == user?.userId }
          // When the shop runs every employee in the same shift, the first shift is selected
          // instead. For example, with shifts [A by u1, B by u2] and the user u2, B is selected,
          // or A when all employees share a shift. If no shift belongs to the user and shifts are
          // not shared, nothing is selected.
          val same =
            ShopSettingsStore
              .isAllEmployeesSameShift()
          if (same) {
            selectedShift.value = shiftItems.firstOrNull()
          }
          // Printing is allowed exactly when a shift is selected.
          setPrintEnabled(selectedShift.value != null)
        }
      }
      callback?.invoke(getSettledState())
    }
    // The previous selection stays in selectedShift after a failure. Only the list and the summary
    // are cleared.
    result.onFailure { error ->
      shiftItems.clear()
      shiftSummary.value = null
      if (isShowLoading) {
        isLoading.value = false
      }
      when (error) {
        is ChangeScheduleHadCurrentShiftException -> {
          setPrintEnabled(true)
          ToastHelper.showErrorRes(R.string.shift_a_shift_already_started)
        }

        is ChangeScheduleShiftFeatureIsCloseException -> {
          setPrintEnabled(false)
          ToastHelper.showErrorRes(
            R.string.shift_a_shift_feature_not_activated,
          )
        }

        else ->
          ToastHelper.showErrorRes(
            R.string.common_network_error_tips,
          )
      }
      callback?.invoke(getSettledState())
    }
  }


  fun reloadShiftData() {
    // Reloads without a spinner and without a callback.
    viewModelScope.launch {
      queryCurrentShift(false, null)
    }
  }


  /**
   * JVM rename against the calculatorOutputState property's getter. Both return calculatorOutput.
   */
  @JvmName("getCalculatorOutputStateFn")


  fun getCalculatorOutputState(): MutableState<CalculatorOutputModel> = calculatorOutput

  fun getUploadBusinessDataSettingState(): MutableState<UploadBusinessDataSettingModel> = uploadBusinessDataSetting

  fun updateBusinessDataUploadRecord(
    recordId: String,
    isSuccess: Boolean,
    isRetry: Boolean,
    needReload: Boolean,
  ) {
    // Reports an upload's outcome to the server. The payload holds the record id, the shop, the
    // upload method ftp, the status completed or failed, and the FTP host and port from the shop
    // settings. Afterwards the upload records may be reloaded, depending on needReload and
    // isRetry.
    viewModelScope.launch {
      val setting =
        getShopOperateSetting()?.upload_business_data_setting
      // Without loaded shop settings, the host is empty and the port is 0.
      val host = setting?.host.orEmpty()
      val port = setting?.port ?: 0
      val ftpInfo =
        mapOf(
          "host" to host,
          "port" to port,
        )
      val currentShopId = ShopUtil.getShopId2(shopRepository)
      val payload =
        mapOf(
          "ftp_info" to ftpInfo,
          "id" to recordId,
          "shop_id" to currentShopId,
          "upload_method" to "ftp",
          "upload_status" to (if (isSuccess) "completed" else "failed"),
        )
      val result =
        changeScheduleRepository.updateBusinessDataUploadRecord(payload)
      // A success reloads whenever needReload is set; a failure reloads only on a first try. For
      // example, onUploadFinished with once true passes isRetry false, so either result reloads;
      // with once false, only a success reloads.
      if (result.isSuccess && needReload) {
        refreshShift(true)
      }
      if (result.isFailure && needReload && !isRetry) {
        refreshShift(true)
      }
    }
  }


  /**
   * Renamed against the shiftItems property's JVM getter.
   */
  @JvmName("getShiftItemsFn")
  fun getShiftItems(): SnapshotStateList<ShiftInfoItemModel> = shiftItems

  /**
   * Only devices with a positive transaction count. Renamed against the activePayDevices property,
   * whose getter calls this function.
   */
  @JvmName("getActivePayDevicesFn")
  fun getActivePayDevices(): List<PayDeviceListItemModel> =
    payDevices.filter {
      it.hasTransactions()
    }


  fun queryShiftDetail() {
    // Runs ShiftDetailQueryLambda on Dispatchers.IO in its own coroutine and returns at once.
    // Callers such as refreshData therefore do not wait for the detail.
    viewModelScope.launch {
      withContext(Dispatchers.IO) {
        fetchShiftDetail()
      }
    }
  }


  fun updateThirdPartyCheckedTotal() {
    // Sums payModel.transactionAmount over the checked terminals, with a missing amount counted as
    // 0. For example, checked terminals with 1200 and 800 and an unchecked one with 500 give 2000.
    // The total is stored through setTimestamp.
    val total =
      thirdPartyTerminals
        .filter { it.isCheck.value == true }
        .sumOf { it.payModel?.transactionAmount ?: 0L }
    setTimestamp(total)
  }


  /**
   * Falls back to the first shift in the list when nothing is selected, and gives null when the
   * list is empty.
   */
  fun getSelectedShift(): ShiftInfoItemModel? = selectedShift.value ?: shiftItems.getOrNull(0)

  fun getTransactionCountKeys(): List<String> = transactionCountKeys

  fun queryUnSettledTransactionList() {
    // Loads the terminals first because the unsettled query matches its transactions to
    // paxDevices. The two calls run in that order inside one coroutine.
    viewModelScope.launch {
      queryAllPaxDeviceListSync() // the shop's PAX terminals, which the unsettled list is matched to
      queryUnSettledTransactionListSync()
    }
  }


  fun updateCheckedPayDeviceTotal() {
    // Like updateThirdPartyCheckedTotal, but for payDevices. A checked device without transactions
    // adds nothing. Both write the same durationState.
    val total =
      payDevices
        .filter { it.isCheck.value && it.hasTransactions() }
        .sumOf { it.transactionAmount ?: 0L }
    setTimestamp(total)
  }


  /**
   * Renamed because the queryLoadState property's JVM getter has the same name. The two return
   * different states: this function returns unSettledTransactionList, while the property returns
   * queryLoadState.
   */
  @JvmName("getQueryLoadStateFn")


  fun getQueryLoadState(): MutableState<UnSettledTransactionListModel?> = unSettledTransactionList

  fun getPendingKeys(): List<String> = pendingKeys

    var isActive by mutableStateOf(false)

    //查询该shift内未处理的交易
    suspend fun queryUnSettledTransactionListSync(){
        // Loads the unsettled transactions of the shift window bounded by shiftSettlement's times,
        // with 0 for each missing time. It then refreshes thirdPartyTerminals from paxDevices, so
        // queryAllPaxDeviceListSync must have run first. On failure only the load state is
        // completed: the old transaction list stays cleared, and thirdPartyTerminals and
        // deviceTransactionFlow keep their old values.
        unSettledTransactions.clear()
        loadState.value = LoadState.Loading
        val result = changeScheduleRepository.queryUnSettledTransactionList(
            shopId = ShopUtil.getShopId2(shopRepository),
            startTime = shiftSettlement.value?.times?.start_time ?: 0,
            endTime = shiftSettlement.value?.times?.end_time ?: 0
        )
        if (result.isSuccess) {
            val data = result.getOrNull()
            loadState.value = LoadState.Completed

            unSettledTransactionList.value = data
            unSettledTransactions.clear()
            val deviceItems = data?.deviceItems ?: listOf()
            // Setting this flow also makes the combine in init attach these transactions to
            // payDevices.
            deviceTransactionFlow.value = deviceItems
            data?.items?.let { unSettledTransactions.addAll(it) }

            // thirdPartyTerminals is rebuilt from paxDevices each time, so terminals dropped by an
            // earlier query can come back.
            thirdPartyTerminals.clear()
            thirdPartyTerminals.addAll(paxDevices)

            //获取三方设备支付结果
            if (thirdPartyTerminals.isNotEmpty()) {
                // Terminals are matched only on terminal_id equal to the transaction's deviceId.
                // The combine in init also accepts deviceCode. For example, terminal T1 keeps the
                // transaction whose deviceId is T1, and a terminal with no such transaction is
                // removed just below.
                thirdPartyTerminals.forEach { item ->
                    val transactionModel = deviceTransactionFlow.value.firstOrNull {
                        item.terminal_id == it.deviceId
                    }
                    item.payModel = transactionModel
                }
                //remove all terminals without transactions
                thirdPartyTerminals.removeAll { it.payModel == null }
            }
        }

        if(result.isFailure){
            // The old unsettled model and lists are not cleared on failure.
            loadState.value = LoadState.Completed
        }
    }


    //上传文件
    fun launchRecordRequest(url: String, recordId: String, once: Boolean, manual: Boolean, loading: Boolean){
        // Uploads the file at url and later reports the result under recordId. once decides
        // whether a failed result still reloads the records, and loading shows the toasts.
        viewModelScope.launch {
            //上传
            uploadFileUseFTP(
                fileName = url,
                resultKey = recordId,
                once = once,
                loading = loading
            )
        }
    }


    //检查item是否有交易记录
    fun PayDeviceListItemModel.hasTransactions(): Boolean {
        // transactionCount is a string. It is trimmed and parsed as a double, so " 3 " and "2.0"
        // count. "0", an empty string, text that is not a number, and null do not count.
        val count = transactionCount?.trim()?.toDoubleOrNull()
        return count != null && count > 0.0
    }


    //查询未关闭订单数量和未结算交易数量
    fun queryUnclosedCountModel() {
        // Fetches two counts: the shop's unclosed orders go into batchCount, and the unsettled
        // transactions inside the settlement's time window go into copyCountState. Each count is
        // reset to 0 before its request, so a failed request leaves 0.
        viewModelScope.launch {
            batchCount.value = 0
            val count = orderRepository
                .getCheckUnclosedOrdersCount(ShopUtil.getShopId2(shopRepository))
            count.onSuccess {
                batchCount.value = it
            }

            copyCountState.value = 0
            val count2 = orderRepository.getUnSettledTransactionCount(
                ShopUtil.getShopId2(shopRepository),
                settlement.value?.times?.start_time ?: 0,
                settlement.value?.times?.end_time ?: 0
            )

            count2.onSuccess {
                copyCountState.value = it
            }
        }
    }


    //检查是否有选中的设备
    fun hasCheckedItem(): Boolean {
        // Looks only at active devices. A checked device without transactions does not count.
        return activePayDevices.any { it.isCheck.value }
    }


    //记录版本升级提示的显示时间
    suspend fun recordUpgradeShow(ruleId: String) {
        // Adds the current time to the show history of this rule. Entries 30 days old or older are
        // dropped, then at most the newest 100 are kept. For example, with 100 recent entries,
        // adding one keeps entries 2 to 101. The list is saved under the same key that
        // checkFrequencyLimit reads.
        val key  = "version_upgrade_frequency_" + ruleId
        val now = System.currentTimeMillis()
        // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms.
        val oneMonthMillis = 30L * 24 * 60 * 60 * 1000 // 30天毫秒数

        // 读取现有数据
        val existingTimes = getShowTimestamps(key).toMutableList()

        // 过滤超过1个月的数据
        val validTimes = existingTimes.filter { now - it < oneMonthMillis }.toMutableList()

        // 插入新的显示时间
        validTimes.add(now)

        // 只保留最近100条记录
        val toSave = if (validTimes.size > 100) {
            // takeLast keeps the end of the list, which is where add just put the newest time.
            validTimes.takeLast(100)
        } else {
            validTimes
        }

        // 保存到CacheStore
        CacheStore.saveValue(Utils.getApp(), key, toSave.joinToString(separator = ","))
    }


    fun uploadFileUseFTP(fileName: String, resultKey: String, once: Boolean, loading: Boolean) {
        // Sends fileName with a FileUploader built from the shop's upload settings, then reports
        // the result through onUploadFinished under resultKey. shopOperateSetting is filled by
        // initShiftDetail or by setShopOperateSetting. Until then, host, username and password are
        // empty and the port is 0.
        viewModelScope.launch {
            val hostName =
                shopOperateSetting?.upload_business_data_setting?.host ?: ""
            val port = shopOperateSetting?.upload_business_data_setting?.port ?: 0
            val username = shopOperateSetting?.upload_business_data_setting?.username ?: ""
            val password = shopOperateSetting?.upload_business_data_setting?.password ?: ""
            val fileUploader = FileUploader(hostName, port, username, password)

            if (loading) {
                ToastHelper.showLoading(R.string.end_upload)
            }

            // 上传结束后回调置为false
            var result = true
            // The transfer's callback clears result and passes the success flag on to
            // onUploadFinished.
            fileUploader.transferFile(fileName) { success ->
                result = false
                onUploadFinished(resultKey, success, once, loading)
            }

            if (loading) {
                // While the callback has not run, the loading toast is shown again every 1500 ms.
                // It runs only when loading was requested.
                while (result) {
                    ToastHelper.showLoading(R.string.end_upload)
                    delay(1500)
                }
            }
        }
    }

    // PAX terminal manager, created on first use
    private val paxSiPayManagerLazy: Lazy<PaxSiPayManager> = lazy { PaxSiPayManager() }

    fun hourlyGtoSalesExport() {
        // Asks the server for the hourly GTO sales export, with the shop, the app language code
        // and the merchant id from uploadSetting. On success the current time is saved under
        // upload_business_data_last_time; on failure the network error toast shows.
        viewModelScope.launch {
            ToastHelper.showLoading()
            val shopId = ShopUtil.getShopId2(shopRepository)
            val languageCode = LanguageUtil.getLanguageCode()
            val merchantId = uploadSetting.value?.upload_business_data_merchant_id ?: ""
            changeScheduleRepository.hourlyGtoSalesExport(shopId, languageCode, merchantId)
                .onSuccess {
                    CacheStore.saveLong(
                        Utils.getApp(),
                        "upload_business_data_last_time",
                        System.currentTimeMillis()
                    )
                    ToastHelper.cancelToast()
                }
                .onFailure {
                    ToastHelper.showNetworkError()
                }
        }
    }


    fun refreshData() {
        // Reloads the shift detail and the unsettled list, then asks the history list to refresh.
        // queryShiftDetail starts its own coroutine, so the unsettled query does not wait for the
        // detail.
        viewModelScope.launch {
            queryShiftDetail()
            queryUnSettledTransactionListSync()
            //更新历史订单
            HistoryEventBus.sendRefreshHistoryList()
        }
    }


    //交班六维批次业务
    fun wyndMeTransactionSettle() {
        // Batches the WyndMe transactions through the server, using the shift open flag as busy.
        // It shows a success or failure toast and then reloads in both cases.
        viewModelScope.launch {
            setShiftOpen(true)
            val shopId = ShopUtil.getShopId2(shopRepository)
            changeScheduleRepository.updateWyndMeTransactionSettle(shopId)
                .onSuccess {
                    setShiftOpen(false)
                    ToastHelper.showSuccessRes(R.string.payment_terminal_batch_capture_successful)
                    refreshData()
                }
                .onFailure {
                    setShiftOpen(false)
                    ToastHelper.showFailureIcon(R.string.payment_terminal_batch_capture_failed)
                    refreshData()
                }
        }
    }


    /**
     * The manager is made on the first call and the same instance is returned afterwards.
     */
    fun getPaxSiPayManager(): PaxSiPayManager {
        return paxSiPayManagerLazy.value
    }



    fun initAutoBatchSettlement(activity: Activity) {
        // Reads the cached auto batch setting, which must not be null here because of !!. When the
        // setting is enabled, the start is logged and the periodic settlement is started at its
        // time.
        viewModelScope.launch {
            autoBatchSettlementState.value =
                DataCacheUtil.fetchAutoBatchSettlement()!!
            // A disabled setting only updates autoBatchSettlementState and starts nothing.
            if (!autoBatchSettlementState.value.enable) return@launch

            LogUtils.ErrorLoggerInstance.writeLog(
                tag = "AutoBatchSettlement",
                data = mapOf(
                    "data" to "init start auto batch settlement scheduled task",
                    "shopName" to ShopUtil.getShopName(shopRepository),
                    "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository)
                )
            )
            // The named argument isStartTaskJOB matches only the overload with a defaulted Unit
            // parameter. That overload passes the values on, in order, to startShift(activity,
            // isSettlementNeeded, startTime).
            startShift(
                activity = activity,
                isStartTaskJOB = true,
                startTime = autoBatchSettlementState.value.time
            )
        }
    }


    fun updateAutoBatchSettlement(model: AutoBatchSettlementSettingModel) {
        // Hands the model and this view model to SaveAutoBatchSettlementSetting inside
        // viewModelScope.
        viewModelScope.launch {
            saveAutoBatchSettlementSetting(model, this@ShiftViewModel)
        }
    }


    suspend fun getPaxTerminalString(): String {
        // Lists the shop's payments_hub terminals, without virtual ones, as "name(id)" joined by
        // ", ". A missing name leaves the brackets alone. For example, terminals Front/T1 and one
        // with no name and id T2 give "Front(T1), (T2)". A null or empty list gives the
        // no-terminal text.
        val paxTerminalList = shopRepository.getThirdPartyTerminalList(
            ShopUtil.getShopId2(shopRepository),
            orgName = "payments_hub",
            isIncludeVirtualTerminal = false
        )
        return if (!paxTerminalList.isNullOrEmpty()) {
            paxTerminalList.map {
                "${it.terminal_name ?: ""}(${it.terminal_id})"
            }.joinToString()
        } else {
            StringUtils.getString(R.string.payment_terminal_no_terminal)
        }
    }


    // 初始化自动批次结算相关设置和状态

    fun initAutoBatchSettlementSetting() {
        // Loads the cached auto batch setting into autoBatchSettlementState without scheduling
        // anything. As in initAutoBatchSettlement, !! requires the cache to return a value.
        viewModelScope.launch {
            autoBatchSettlementState.value =
                DataCacheUtil.fetchAutoBatchSettlement()!!
        }
    }

    /**
     * Set from the view_ongoing_shifts permission by initData and initShiftDetail.
     */
    var canViewOngoingShifts: MutableState<Boolean> = mutableStateOf(false)

    var selectedCode: String? = null

    // Keys of the summary items shown for the shift; disabled features are removed in initData
    var summaryItemKeys: MutableList<String> = mutableListOf()

    var deviceTransactions: StateFlow<List<DeviceTransaction>>? = null

    fun serverTransactionSettle(payChannel: String, isUpload: Boolean) {
        // Settles the terminals in payDeviceTypes through the server for payChannel. With isUpload
        // set and results present, the result dialog shows; otherwise any abnormal item opens the
        // error dialog, and a clean answer shows the success toast. A failure opens the error
        // dialog with the API message when one exists. Both paths then reload the shift data.
        viewModelScope.launch {
            setSettleLoading(true)
            changeScheduleRepository.transactionSettle(
                ShopUtil.getShopId(shopRepository),
                payDeviceTypes,
                false,
                payChannel
            ).onSuccess { list ->
                setSettleLoading(false)
                val hasAbnormal = list?.any { it.settleStatus == "abnormal" } == true
                settleItems.clear()
                if (list != null) {
                    settleItems.addAll(list)
                }
                // The upload case wins over the abnormal case. For example, with isUpload true and
                // one abnormal item, the result dialog shows, not the error dialog.
                if (isUpload && settleItems.isNotEmpty()) {
                    settleResultDialogVisible.value = true
                } else if (hasAbnormal) {
                    settleErrorDialogVisible.value = true
                } else {
                    ToastHelper.showSuccessToast()
                }
                refreshAfterSettle()
            }.onFailure { e ->
                setSettleLoading(false)
                settleErrorDialogVisible.value = true
                settleItems.clear()
                (e as? CommonApiException)?.let {
                    settleItems.add(SettleItem(it.msg))
                }
                refreshAfterSettle()
            }
        }
    }


    fun initData() {
        // Sets up the overview page. It reads the permission, drops the tips and gift card summary
        // keys when those features are off, and loads the settlement and the unsettled list.
        // loadShiftSettlement returns before the detail arrives, so the unsettled query runs with
        // whatever shiftSettlement holds at that moment.
        viewModelScope.launch {
            setShiftDetailMode(false)
            canViewOngoingShifts.value = UserPermissionUtil.hasPermission("view_ongoing_shifts")
            if (!MoneyFormatter.isTipEnabled()) {
                summaryItemKeys.remove("tips")
            }
            val giftCardSetting = ShopUtil.getCompanySetting(shopRepository)?.gift_card_setting
            if (giftCardSetting == null || giftCardSetting.is_open == false) {
                summaryItemKeys.remove("gift_card")
            }
            loadShiftSettlement()
            loadUnsettledTransactions()
        }
    }


    fun initPayDeviceType() {
        // Finds the shop's first pay channel of a kind this screen settles (DeJaVoo, WyndMe,
        // WalLee, Stripe or Sunbay) and keeps it in payChannel. Both load states are Completed
        // afterwards, even when no channel matched.
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val paymentConfiguration = ShopUtil.getPaymentConfiguration(
                shopRepository,
                false,
                ShopUtil.getShopId(shopRepository)
            )
            // A null configuration or no matching channel leaves payChannel null, and
            // setupPayChannel is skipped.
            payChannel.value = paymentConfiguration?.payChannelList?.firstOrNull {
                it.isDeJaVooPay() || it.isWyndMePay() || it.isWalLeePay() || it.isStripePay() || it.isSunbayPay()
            }
            payChannel.value?.let {
                // Missing enum values are passed as empty strings.
                setupPayChannel(it.enum ?: "", it.method_enum ?: "")
            }
            loadState.value = LoadState.Completed
            queryLoadState.value = LoadState.Completed // the pay channel's own state (loadState also follows the unsettled list's reloads)
        }
    }


    fun initShiftDetail() {
        // Sets up the detail page. It loads the shop settings, which are also the upload
        // credentials, sets the upload flag, rebuilds the four table header lists, then loads the
        // detail, the unsettled list and the upload records.
        viewModelScope.launch {
            setShiftDetailMode(true)
            canViewOngoingShifts.value = UserPermissionUtil.hasPermission("view_ongoing_shifts")
            shopOperateSetting = ShopUtil.getShopOperateSetting(shopRepository)
            setUploadBusinessData(
                shopOperateSetting?.upload_business_data_setting?.is_upload_business_data == true
            )

            // Each list is cleared before it is filled, so calling init again does not repeat the
            // headers. The currency symbol is read at this moment.
            transactionHeaders.clear()
            transactionHeaders.addAll(
                listOf(
                    "No.",
                    StringUtils.getString(R.string.table_meal_number),
                    StringUtils.getString(R.string.end_transaction_ID),
                    StringUtils.getString(R.string.print_card_types),
                    StringUtils.getString(R.string.order_status),
                    StringUtils.getString(R.string.common_amount) + "(" + MoneyFormatter.currencySymbol() + ")",
                    StringUtils.getString(R.string.settlement_device),
                    StringUtils.getString(R.string.tips_tips) + "(" + MoneyFormatter.currencySymbol() + ")",
                    StringUtils.getString(R.string.common_time),
                    StringUtils.getString(R.string.settlement_error_message)
                )
            )

            settleErrorHeaders.clear()
            settleErrorHeaders.addAll(
                listOf(
                    StringUtils.getString(R.string.table_meal_number),
                    StringUtils.getString(R.string.bill_number_transaction_id),
                    StringUtils.getString(R.string.common_amount) + "(" + MoneyFormatter.currencySymbol() + ")",
                    StringUtils.getString(R.string.settlement_device),
                    StringUtils.getString(R.string.tips_tips) + "(" + MoneyFormatter.currencySymbol() + ")",
                    StringUtils.getString(R.string.common_time),
                    StringUtils.getString(R.string.settlement_error_message)
                )
            )

            orderHeaders.clear()
            orderHeaders.addAll(
                listOf(
                    "No.",
                    StringUtils.getString(R.string.table_meal_number),
                    StringUtils.getString(R.string.order_status),
                    StringUtils.getString(R.string.common_amount) + "(" + MoneyFormatter.currencySymbol() + ")",
                    StringUtils.getString(R.string.settlement_device),
                    StringUtils.getString(R.string.common_time)
                )
            )

            documentHeaders.clear()
            documentHeaders.addAll(
                listOf(
                    StringUtils.getString(R.string.common_mall),
                    StringUtils.getString(R.string.end_document),
                    StringUtils.getString(R.string.end_status),
                    StringUtils.getString(R.string.end_time),
                    StringUtils.getString(R.string.end_operation)
                )
            )

            // Starts three loads that do not wait for one another.
            loadShiftDetail()
        }
    }


    fun initShiftManagement() {
        // Sets up the shift management page. It marks processing, reads the ongoing shifts
        // permission, removes the report sections for disabled tips and closed gift cards from the
        // shared deviceIds list, and reloads the shifts with a spinner. Removing a key that is
        // already gone does nothing, so repeated calls are harmless.
        viewModelScope.launch {
            setProcessing(true)
            getOngoingShiftsState().value =
                UserPermissionUtil.checkPermission("view_ongoing_shifts")
            // These removals change deviceIds itself, which printShiftDetail uses as the default
            // type list.
            if (!MoneyFormatter.enabled) {
                getHiddenPaymentKeys().remove("print_tips_breakdown")
            }
            val giftCardSetting =
                ShopUtil.getCompanySetting(shopRepository)?.gift_card_setting
            if (giftCardSetting == null || giftCardSetting.is_open == false) {
                getHiddenPaymentKeys().remove("print_gift_card_breakdown")
            }
            // upgradeState follows the gift card setting's is_open flag.
            getUpgradeState().value = giftCardSetting?.is_open.orFalse()
            refreshShiftState(true)
        }
    }


    fun setShiftOpen(isOpen: Boolean) {
        // Used as the busy flag around terminal batches and the server settle calls.
        shiftOpenState.value = isOpen
    }


    suspend fun getPrintTypeList(context: Context?): List<String> {
        // Reads the saved print section choice, stored as a JSON list under
        // preference_key_new_print_shift_type. An empty value or JSON that fails to parse gives an
        // empty list, and printShiftDetail then prints the deviceIds defaults.
        var printTypeList: List<String> = emptyList()
        val localPrintTypeListStr =
            AppCache.getString(context, "preference_key_new_print_shift_type", "")
        if (!StringUtils.isEmpty(localPrintTypeListStr)
        ) {
            try {
                printTypeList =
                    GsonUtils.fromJson(localPrintTypeListStr, MutableList::class.java) as List<String>
            } catch (_: Exception) {
            }
        }
        return printTypeList
    }


    fun installApk(context: Context?) {
        // Installs orderpin.apk from the app's files directory. The steps stop with a toast at the
        // first failing check: the file exists, it can be read, its size is above 0, and on
        // Android 8.0 or later the app may request package installs. When that permission is
        // missing, the system settings page opens instead. Any exception is logged and shown as an
        // install failure.
        try {
            val sdkVersion = Build.VERSION.SDK_INT
            Log.d("ShiftViewModel", "Android SDK版本: $sdkVersion")
            Log.d("ShiftViewModel", "Android版本: ${Build.VERSION.RELEASE}")

            // 使用应用私有目录存储的APK文件
            val privateDir = context!!.filesDir
            // The same path that performDownload writes to.
            val apkFile = File(privateDir, "orderpin.apk")

            Log.d("ShiftViewModel", "APK文件路径: ${apkFile.absolutePath}")
            Log.d("ShiftViewModel", "私有目录路径: ${privateDir.absolutePath}")
            Log.d("ShiftViewModel", "文件是否存在: ${apkFile.exists()}")

            // 检查APK文件是否存在
            if (!apkFile.exists()) {
                Log.e("ShiftViewModel", "APK文件不存在: ${apkFile.absolutePath}")
                ToastHelper.showInfoRes(R.string.apk_file_not_found)
                return
            }

            // 检查文件权限
            if (!apkFile.canRead()) {
                Log.e("ShiftViewModel", "APK文件不可读: ${apkFile.absolutePath}")
                Log.e(
                    "ShiftViewModel",
                    "文件权限详情 - 可读: ${apkFile.canRead()}, 可写: ${apkFile.canWrite()}, 可执行: ${apkFile.canExecute()}"
                )
                ToastHelper.showInfoRes(R.string.apk_file_not_readable)
                return
            }

            // 检查文件大小
            val fileSize = apkFile.length()
            if (fileSize <= 0) {
                Log.e("ShiftViewModel", "APK文件大小为0或无效: $fileSize")
                ToastHelper.showInfoRes(R.string.apk_file_invalid)
                return
            }

            Log.d("ShiftViewModel", "APK文件路径: ${apkFile.absolutePath}")
            Log.d("ShiftViewModel", "APK文件大小: $fileSize 字节")
            Log.d("ShiftViewModel", "APK文件是否存在: ${apkFile.exists()}")
            Log.d("ShiftViewModel", "APK文件是否可读: ${apkFile.canRead()}")

            // 检查安装权限（Android 8.0及以上版本）
            if (sdkVersion >= Build.VERSION_CODES.O) {
                // canRequestPackageInstalls exists from API 26, which is why the check sits behind
                // the version test.
                val canInstallApps =
                    context.packageManager.canRequestPackageInstalls()

                if (!canInstallApps) {
                    Log.w("ShiftViewModel", "缺少安装权限 REQUEST_INSTALL_PACKAGES")
                    ToastHelper.showInfoRes(R.string.install_permission_required)

                    openUnknownAppSourcesSettings(context)
                    return
                }
            }

            // 创建安装Intent
            val intent = Intent(Intent.ACTION_VIEW)
            // The authority must equal the package name plus .fileprovider, matching a provider
            // declared in the app manifest. Otherwise getUriForFile throws, and the catch below
            // shows the install failure.
            val apkUri: Uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                apkFile
            )
            Log.d("ShiftViewModel", "使用FileProvider生成的URI: $apkUri")
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)

            Log.d("ShiftViewModel", "Intent数据URI: ${apkUri}")
            Log.d("ShiftViewModel", "Intent类型: ${intent.type}")
            Log.d("ShiftViewModel", "Intent标志: ${intent.flags}")

            // 检查是否有应用可以处理这个Intent
            val resolvedActivities = context.packageManager.queryIntentActivities(intent, 0)
            Log.d("ShiftViewModel", "可以处理此Intent的Activity数量: ${resolvedActivities.size}")

            // startActivity is called only when some activity can handle the intent, which avoids
            // an ActivityNotFoundException.
            if (resolvedActivities.isNotEmpty()) {
                Log.d("ShiftViewModel", "正在启动安装界面...")
                context.startActivity(intent)
            } else {
                Log.e("ShiftViewModel", "没有找到可以处理APK安装的应用")
                ToastHelper.showInfoRes(R.string.no_app_to_handle_apk)
            }
        } catch (e: Exception) {
            Log.e("ShiftViewModel", "安装APK时发生异常", e)
            ToastHelper.showInfoRes(R.string.failed_to_install_apk)
        }
    }


    fun setShiftDateText(text: String) {
        shiftDateText = text
    }


    fun getLoadingState2(): MutableState<Boolean> = loadingState2

    /**
     * An empty active list gives false, so "all checked" never holds when there is nothing to
     * check.
     */
    fun areAllDevicesChecked(): Boolean {
        val devices = getActivePayDevices()
        return devices.isNotEmpty() && devices.all { it.isCheck.value }
    }



    fun setShiftNote(text: String) {
        shiftNote = text
    }


    /** 根据 reasonType 返回对应的结算错误提示文本，无对应提示时返回 null */
    fun getSettlementErrorMessage(reasonType: Int): String? = when {
        // Worked values: 1 gives the device-not-connected text, 2 a bar tab not closed, 3 a failed
        // pre-authorized query, 4 a capture error, and 5 no transaction. 0, negative values and
        // values above 5, such as the 6 from batchClose, give null. The caller then falls back to
        // its own message.
        reasonType <= 0 -> null
        reasonType == 1 -> StringUtils.getString(R.string.settlement_pax_device_not_connected)
        reasonType == 2 -> StringUtils.getString(R.string.settlement_bar_tab_order_not_closed)
        reasonType == 3 -> StringUtils.getString(R.string.settlement_fail_to_query_pre_authorized_orders)
        reasonType == 4 -> StringUtils.getString(R.string.settlement_fail_to_order_capture_exception)
        reasonType == 5 -> StringUtils.getString(R.string.settlement_no_transaction)
        else -> null
    }


    /**
     * Renamed against the isShiftOpen property, whose JVM getter is also isShiftOpen().
     */
    @JvmName("isShiftOpenFn")


    fun isShiftOpen(): Boolean = shiftOpenState.value

    fun setRetryAction(action: (() -> Unit)?) {
        // Stores into pendingAction, which getOnCompleted and onCompleted return. The retryAction
        // property is not touched.
        pendingAction = action
    }


    @JvmName("getPayChannelsFn")


    fun getPayChannels(): MutableState<PayChannelListModel?> = payChannels

    /**
     * Renamed against the isDeviceSupported property, whose getter calls this function.
     */
    @JvmName("isDeviceSupportedFn")

    fun isDeviceSupported(): Boolean = DeviceSupport.isSupported()

    fun setPrintEnabled(enabled: Boolean) {
        // Also reached as printEnabledState. Only queryCurrentShift and startChangeSchedule write
        // it here.
        printEnabledState.value = enabled
    }


    fun getCheckedDeviceIds(): Array<String> {
        // Reads payDeviceList, which is a separate list from payDevices. It keeps checked devices
        // that have transactions and returns their device_id values in order.
        return payDeviceList
            .filter { it.isCheck.value && it.hasTransactions() }
            .map { it.device_id }
            .toTypedArray()
    }


    /**
     * Reads the private syncing field, which is not the Compose isSyncing property. The rename is
     * needed because that property's getter is also isSyncing() on the JVM.
     */
    @JvmName("isSyncingFn")
    fun isSyncing(): Boolean = syncing

    @JvmName("setCurrentShiftCodeFn")
    fun setCurrentShiftCode(code: String) {
        // Renamed against the JVM setter of the currentShiftCode property.
        currentShiftCode = code
    }


    /**
     * The attendanceStatusRole property's getter compiles to this name, hence the rename.
     */
    @JvmName("getAttendanceStatusRoleFn")
    fun getAttendanceStatusRole(): AttendanceStatusRoleModel? = attendanceStatusRole


    @JvmName("setAttendanceStatusRoleFn")
    fun setAttendanceStatusRole(role: AttendanceStatusRoleModel?) {
        // Renamed against that property's setter for the same reason.
        attendanceStatusRole = role
    }


    fun isOrderActive(): Boolean = orderActiveState.value

    fun isOverlayVisible(): Boolean = overlayVisibleState.value

    fun isFreezeEnabled(): Boolean = freezeEnabledState.value

    /**
     * The isGateOpen property reads gateOpenState as well. The rename avoids a clash with its JVM
     * getter.
     */
    @JvmName("isGateOpenFn")

    fun isGateOpen(): Boolean = gateOpenState.value

    fun isCupPayAvailable(): Boolean = cupPayAvailableState.value

    /**
     * Together with setRemindEnabled, renamed against the isRemindEnabled property, whose getter
     * and setter have these same JVM signatures.
     */
    @JvmName("isRemindEnabledFn")

    fun isRemindEnabled(): Boolean = remindState.value

    @JvmName("setRemindEnabledFn")

    fun setRemindEnabled(enabled: Boolean) {
        remindState.value = enabled
    }


    fun setRuleRemindManualClosed() {
        // Only a rule that can be closed is recorded as closed by hand, under a key with the rule
        // id. A missing rule id is saved as an empty suffix.
        viewModelScope.launch {// 判断 rule.canClose
            if (getUpgradePopup()?.rule?.canClose.orFalse()) {
                saveRuleRemindManualClosed(getUpgradePopup()?.rule?.id.orEmpty())
            }
        }
    }


    override fun onCreate(owner: LifecycleOwner) {
        // Runs when the owner that registered this observer reaches ON_CREATE, and loads the
        // shop's pay channel.
        super.onCreate(owner)
        initPayDeviceType()
    }


    fun isSkipConfirm(): Boolean = skipConfirmState.value

    /**
     * Renamed against the shiftInfo property's getter.
     */
    @JvmName("getShiftInfoFn")
    fun getShiftInfo(): MutableState<ShiftInfoItemModel> = shiftInfo

    /**
     * Renamed against the payDeviceFlow property's getter. Callers get the read-only StateFlow
     * type.
     */
    @JvmName("getPayDeviceFlowFn")
    fun getPayDeviceFlow(): StateFlow<List<PayDeviceListItemModel>> = payDeviceFlow

    /**
     * The Compose isSyncing property has a JVM setter named setSyncing(Boolean), hence the rename.
     * This function writes the private syncing field instead.
     */
    @JvmName("setSyncingFn")
    fun setSyncing(isSyncing: Boolean) {
        syncing = isSyncing
    }


    /**
     * Returns selectedPayDevices, the same list the selectedDevices property exposes.
     */
    @JvmName("getSelectedDevicesFn")


    fun getSelectedDevices(): SnapshotStateList<PayDeviceListItemModel> = selectedPayDevices

    fun setProcessing(isProcessing: Boolean) {
        processing = isProcessing
    }


    /**
     * Renamed against the settleItems property's getter.
     */
    @JvmName("getSettleItemsFn")
    fun getSettleItems(): SnapshotStateList<SettleItem> = settleItems

    /**
     * Renamed against the JVM setter of the shopOperateSetting property.
     */
    @JvmName("setShopOperateSettingFn")
    fun setShopOperateSetting(shopOperateSetting: ShopOperateSettingModel?) {
        this.shopOperateSetting = shopOperateSetting
    }


    fun setSkipConfirm(skip: Boolean) {
        skipConfirmState.value = skip
    }


    /**
     * Renamed against the printDispatchState property's getter, and exposed read-only.
     */
    @JvmName("getPrintDispatchStateFn")
    fun getPrintDispatchState(): StateFlow<ShiftPrintDispatchState> = printDispatchState

    @JvmName("getHiddenBreakdownKeysFn")

    fun getHiddenBreakdownKeys(): MutableList<String> = hiddenBreakdownKeys

    /**
     * Renamed against the settlement property's getter. Returns shiftSettlement.
     */
    @JvmName("getSettlementFn")
    fun getSettlement(): MutableState<ShiftSettlementModel?> = settlement

    /**
     * The autoClose property's setter would also be setAutoClose(Boolean). This function writes
     * autoCloseState, not that property.
     */
    @JvmName("setAutoCloseFn")
    fun setAutoClose(enabled: Boolean) {
        autoCloseState.value = enabled
    }


    fun isAutoClose(): Boolean = autoCloseState.value

    /**
     * Renamed against the shiftInfoItemState property's getter.
     */
    @JvmName("getShiftInfoItemStateFn")
    fun getShiftInfoItemState(): MutableState<ShiftInfoItemModel?> {
        return this.selectedShiftInfo
    }


    
    fun isPaxEnabled(): Boolean {
        // Reads isGiftCardVisible. The paxEnabled property is computed from other state.
        return this.isGiftCardVisible.value
    }


    fun setBatchSettlementRunning(running: Boolean) {
        batchSettlementRunning.value = running
    }


    @JvmName("getShopOperateSettingFn")
    fun getShopOperateSetting(): ShopOperateSettingModel? {
        return this.shopOperateSetting
    }


    /**
     * Renamed against the settlementInProgress property's getter. Both return isDeviceListVisible.
     */
    @JvmName("getSettlementInProgressFn")


    fun getSettlementInProgress(): MutableState<Boolean> {
        return this.isDeviceListVisible
    }


    fun setAutoSettlementEnabled(enabled: Boolean) {
        this.autoSettlementEnabled.value = enabled
    }

    private var isBatchDialogVisible: MutableState<Boolean> = mutableStateOf(false)

    private lateinit var thirdPartyOrderRepository: OrderRepository

    fun addBatchSettlementRecordAboutFailure(
        isAutoBatchSettlement: Boolean, // true: 自动结算；false: 手动结算
        reason: Int, // 失败原因
        device: ThirdPartyTerminalItemModel, // 设备信息
        timeStamp: String?
    ) {
        // Records a failed terminal batch. It marks the terminal in thirdPartyTerminals as failed
        // with the message, sends an abnormal settle record to the server, then writes a PAX log.
        // The message is getSettlementErrorMessage's text for reason, otherwise timeStamp,
        // otherwise the force-batch title. For example, reason 6 with timeStamp "TIMEOUT" has no
        // text, so "TIMEOUT" is recorded. Reason 1 records the not-connected text, whatever
        // timeStamp holds.
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(this@ShiftViewModel.shopRepository)
            val deviceId = device.terminal_id
            val terminalName = device.terminal_name.orEmpty()
            
            // The amount comes from the transaction matched in the last unsettled query, or 0 when
            // there is none.
            val paymentModel = device.payModel
            val salePrice = paymentModel?.transactionAmount ?: 0L
            // A failed batch reports a settle_total of 0. The terminal's own amount goes into
            // payment_terminal_settled_total.
            val gatewaySalePrice = 0L
            
            val status = "abnormal"
            
            // Fall back to the caller's message, then to the generic force-batch title
            val failureReason = getSettlementErrorMessage(reason)
                ?: timeStamp
                ?: StringUtils.getString(R.string.settlement_force_batch_title)
            
            val settleType = if (isAutoBatchSettlement) "auto" else "manual"
            
            val settleRecord = TransactionSettleUpdateModel(
                settle_behavior = settleType,
                payment_terminal_settled_total = salePrice,
                settle_id = deviceId,
                settle_terminal_name = terminalName,
                settle_total = gatewaySalePrice,
                settle_brand = "pax_si",
                payment_channel = "payments_hub",
                status = status,
                failure_reason = failureReason
            )

            // The marks show on the screen's list before the server call returns. A terminal that
            // is not in the list is skipped.
            getThirdPartyTerminals().firstOrNull {
                it.terminal_id == device.terminal_id
            }?.apply {
                this.batchResult.value = false
                this.errorResult.value = failureReason
            }
            // The record is sent as a list of one.
            this@ShiftViewModel.changeScheduleRepository.updateTransactionSettleForSale(
                shopId = shopId,
                settleList = listOf(settleRecord)
            )

            val shopName = ShopUtil.getShopName(this@ShiftViewModel.shopRepository)
            val shopStoreCode = ShopUtil.getShopStoreCode(this@ShiftViewModel.shopRepository)

            LogUtils.writeLog(
                "PAX",
                mapOf(
                    "data" to "addBatchSettlementRecord, status: $status,",
                    "shopName" to shopName,
                    "shopStoreCode" to shopStoreCode,
                    "deviceId" to deviceId,
                    "deviceName" to terminalName,
                    "autoBatchSettlement" to isAutoBatchSettlement,
                    "reasonType" to reason,
                    "amount" to salePrice,
                    "gatewayAmount" to gatewaySalePrice,
                    "remark" to failureReason
                ),
            )

        }
    }

    fun getIsTerminalLoading(): MutableState<Boolean> = isAutoBatchEnabled

    fun getIsBatchCloseRunning(): MutableState<Boolean> = isBatchCloseRunning

    fun setIsSaveEnabled(enabled: Boolean) {
        gateOpen.value = enabled
    }


    suspend fun batchClose(
        activity: Activity,
        paxSiPayManager: PaxSiPayManager,
        model: ThirdPartyTerminalItemModel,
        isAuto: Boolean,
    ) {
        // Runs the PAX batch close on one terminal and reports the outcome to the server, then
        // always writes a PAX log with errorMsg. On success the settled total is the response's
        // credit amount, or 0 when it is missing. One specific PAX error is also treated as a
        // finished batch. Any other failure is sent to Crashlytics and recorded as reason 6.
        val typ = if (isAuto) "auto" else "manual"
        var errorMsg = ""

        // 记录结账总额
        val transactionAmount =
            thirdPartyTerminals.firstOrNull { it.terminal_id == model.terminal_id }?.payModel?.transactionAmount ?: 0L

        // 执行批处理
        val result = paxSiPayManager.batchClose2(activity)

        // The terminal is marked done before the server update. If that update fails, only a
        // failure toast and the log show it; the mark stays.
        if (result.isSuccess) {
            val response = result.getOrThrow()
            val transactionSettleUpdateModel = TransactionSettleUpdateModel(
                settle_behavior = typ,
                payment_terminal_settled_total = transactionAmount, //交易总额
                settle_id = model.terminal_id, //设备id
                settle_terminal_name = model.terminal_name ?: "",//设备名字
                settle_total = response.totalAmount?.creditAmount?.toLong() ?: 0L,
                settle_brand = "pax_si",
                payment_channel = "payments_hub",

                data = GsonUtils.toJson(response),
                status = "success",
                failure_reason = ""
            )

            thirdPartyTerminals.firstOrNull { it.terminal_id == model.terminal_id }?.apply {
                batchResult.value = true
                errorResult.value = ""
            }

            // 批处理后updateTransactionSettle
            val updateResult = changeScheduleRepository.updateTransactionSettleForSale( ShopUtil.getShopId2(shopRepository),listOf(transactionSettleUpdateModel))

            // 处理结果
            if (updateResult.isSuccess) {
                // errorMsg feeds only the log at the end, not the screen.
                errorMsg="BatchClose Success !"
            }
            updateResult.exceptionOrNull()?.let { ex ->
                ToastHelper.showFailure()
                errorMsg = "BatchClose success but update result failed, e：${ex}, code：${ex.cause}，msg：${ex.message}"
            }


        } else {
            val exception = result.exceptionOrNull()
            if (exception != null) {
                // Only PAX error code 100023 with the message NOT FOUND takes this path. A success
                // record with a settle total of 0 is sent and the terminal is marked done, like a
                // normal batch.
                if (exception is PaxBatchCloseException && exception.code == "100023" && exception.msg == "NOT FOUND") {
                    // 没有交易数据，也一样上报结算
                    val transactionSettleUpdateModel = TransactionSettleUpdateModel(
                        settle_behavior = typ,
                        payment_terminal_settled_total = transactionAmount, //交易总额
                        settle_id = model.terminal_id, //设备id
                        settle_terminal_name = model.terminal_name ?: "",//设备名字
                        settle_total = 0L,
                        settle_brand = "pax_si",
                        payment_channel = "payments_hub",

                        status = "success", // 一样硬性success！
                        failure_reason = ""
                    )

                    thirdPartyTerminals.firstOrNull { it.terminal_id == model.terminal_id }?.apply {
                        batchResult.value = true
                        errorResult.value = ""
                    }

                    // 批处理后updateTransactionSettle
                    val updateResult = changeScheduleRepository.updateTransactionSettleForSale( ShopUtil.getShopId2(shopRepository),listOf(transactionSettleUpdateModel))

                    // 处理结果
                    updateResult.fold(
                        onSuccess = {
                            // 成功表示批处理结束，即使没有交易
                            ToastHelper.showInfoText("PaxBatchCloseException, No transaction to batchClose!")
                            errorMsg =
                                "PaxBatchCloseException - Not Found Exception, updateTransactionSettle success, e：${exception}, code：${exception.code}，msg：${exception.msg}"
                        },
                        onFailure = { ex ->
                            ToastHelper.showFailure()
                            errorMsg =
                                "PaxBatchCloseException -Not Found Exception, updateTransactionSettle fail, e：${ex}, code：${ex.cause}，msg：${ex.message}"
                        }
                    )


                } else {
                    // Errors of any other kind end up here. They are recorded in Crashlytics
                    // before the failure record is made.
                    FirebaseCrashlytics.getInstance().recordException(exception)

                    errorMsg = if (exception is PaxException) {
                        "BatchClose failed, e：${exception}, code：${exception.code}，msg：${exception.msg}"
                    } else {
                        "BatchClose failed, e：${exception}, code：${exception.cause}，msg：${exception.message}"
                    }

                    // These named arguments match only the overload with the defaulted Unit
                    // parameter. It passes them, in order, to the four-parameter version, so the
                    // PAX message becomes its fallback text.
                    addBatchSettlementRecordAboutFailure(
                        isAuto = isAuto,
                        failureReason = 6,
                        model = model,
                        exceptionMsg = (exception as? PaxException)?.msg
                    )
                }
            }
        }

        // 覆盖 PAX batchClose 成功和失败逻辑
        val shopName = ShopUtil.getShopName(shopRepository)
        val shopStoreCode = ShopUtil.getShopStoreCode(shopRepository)
        // Written for every path above, including the success path.
        LogUtils.writeLog(
            tag = "PAX",
            lParams = mapOf(
                "data" to errorMsg,
                "shopName" to shopName,
                "shopStoreCode" to shopStoreCode,
                "model" to model,
            )
        )

    }


    /**
     * Check and batch settlement
     * @param activity The activity
     * @param model The UI data model for terminal
     * @param isBatch Whether this is an automatic batch settlement
     */
    private fun checkAndBatchSettlement(
        activity: Activity,
        model: ThirdPartyTerminalItemModel,
        isBatch: Boolean
    ) = viewModelScope.launch {
        // The terminal address must be set first, because connect talks to the terminal at
        // model.ip and model.port.
        paxHelper().setAddress(model.ip, model.port)
        // paxHelper() returns the same lazily made manager on every call. The address set above is
        // therefore the one that connect and the later batch use.
        var paxInitResponse = paxHelper().connect(activity)
        var sn = paxInitResponse.getOrNull()?.sn ?: ""
        // A blank SN means the terminal could not be reached. Manual mode logs it, records reason
        // 1 and stops at once, while automatic mode retries below.
        if (sn.isBlank()) {
            if (!isBatch) {
                LogUtils.log(
                    "PAX",
                    mapOf(
                        "data" to "\u83b7\u53d6deviceSN\u5931\u8d25",
                        "shopName" to ShopUtil.getShopName(shopRepository),
                        "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository)
                    ),
                    upload = true
                )
                reportBatchResult(false, 1, model)
                return@launch
            }
            // Automatic mode retries reading the device SN, six attempts in total
            var retry = 1
            // retry starts at 1, so the loop makes up to five more connects, each after a 1 s
            // wait. A terminal that answers on the third try passes after about 2 s.
            while (retry < 6 && sn.isBlank()) {
                retry++
                delay(1000)
                paxInitResponse = paxHelper().connect(activity)
                sn = paxInitResponse.getOrNull()?.sn ?: ""
            }
            if (sn.isBlank()) {
                reportBatchResult(true, 1, model)
                ToastManager.eventFlow().emitEvent(EventModel("main_event_auto_batch_settlement_error"))
                LogUtils.log(
                    "AutoBatchSettlement",
                    mapOf(
                        "data" to "\u83b7\u53d6deviceSN\u5931\u8d25",
                        "shopName" to ShopUtil.getShopName(shopRepository),
                        "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository)
                    ),
                    upload = true
                )
                return@launch
            }
        }
        // Checks for uncaptured bar tabs on this terminal's SN. With none, the batch runs:
        // automatic mode runs it only when model.canBatch() allows, and manual mode always runs
        // it. Open bar tabs mark the terminal's error in manual mode, or record reason 2 and raise
        // the auto error event in automatic mode.
        barTabRepository.hasUncapturedBarTabs(ShopUtil.getShopId(shopRepository), sn)
            .onSuccess { hasUncaptured ->
                if (!hasUncaptured) {
                    if (isBatch) {
                        // In automatic mode, a terminal that canBatch rejects is skipped with no
                        // record and no event.
                        if (model.canBatch()) {
                            batchSettlement(activity, paxHelper(), model, true)
                        }
                    } else {
                        batchSettlement(activity, paxHelper(), model, false)
                    }
                } else if (!isBatch) {
                    // Manual mode only shows the error on the terminal's row. No failure record is
                    // sent to the server.
                    terminalList().firstOrNull { it.terminal_id == model.terminal_id }?.let {
                        it.batchResult.value = false
                        it.errorResult.value = StringUtils.getString(R.string.transaction_bartab_not_captured)
                    }
                } else {
                    reportBatchResult(isBatch, 2, model)
                    ToastManager.eventFlow().emitEvent(EventModel("main_event_auto_batch_settlement_error"))
                    LogUtils.log(
                        "AutoBatchSettlement",
                        mapOf(
                            "data" to "\u5b58\u5728\u672a\u5b8c\u7ed3\u7684\u9884\u6388\u6743\u8ba2\u5355",
                            "shopName" to ShopUtil.getShopName(shopRepository),
                            "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository)
                        ),
                        upload = true
                    )
                }
            }
            .onFailure {
                // Both modes show the fail toast. Only automatic mode records reason 3 and raises
                // the error event.
                ToastHelper.show(R.string.common_fail)
                if (isBatch) {
                    reportBatchResult(true, 3, model)
                    ToastManager.eventFlow().emitEvent(EventModel("main_event_auto_batch_settlement_error"))
                    LogUtils.log(
                        "AutoBatchSettlement",
                        mapOf(
                            "data" to "\u67e5\u8be2\u9884\u6388\u6743\u8ba2\u5355\u5931\u8d25",
                            "shopName" to ShopUtil.getShopName(shopRepository),
                            "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository)
                        ),
                        upload = true
                    )
                }
            }
    }


    fun isDeleteShown(): Boolean {
        return isDeleteVisible.value
    }


    /**
     * Writes isUploading: the end-shift question of the shift page's top layer shows while it is set and
     * shiftInfo is an open shift.
     */
    fun setSubmitted(value: Boolean) {
        isUploading.value = value
    }


    // ---- Members the parts above call whose own definitions were not in the tree ----

    /** Page of the shift screen: detail of the current settlement (true) or the overview (false). */
    val shiftDetailMode = mutableStateOf(false)

    /**
     * True selects the detail page. initShiftDetail and initData set it.
     */
    fun setShiftDetailMode(detail: Boolean) {
        shiftDetailMode.value = detail
    }

    /**
     * The shift the end-shift flow works on. It starts as an empty model, and endShift sets it.
     */
    val shiftInfo: MutableState<ShiftInfoItemModel> = mutableStateOf(ShiftInfoItemModel())

    /**
     * The same MutableState object as shiftSettlement, under the name the settle code uses.
     */
    val settlement: MutableState<ShiftSettlementModel?>
        get() = shiftSettlement

    /**
     * The property's JVM setter would be setShiftOpen(Boolean), the same as the setShiftOpen
     * function, so the setter is renamed. Both write shiftOpenState.
     */
    @set:JvmName("setShiftOpenValue")
    var shiftOpen: Boolean
        get() = shiftOpenState.value
        set(value) {
            shiftOpenState.value = value
        }

    /**
     * Backing states for the matching get, set and is functions. They are private, so the screens
     * reach them only through those functions and properties.
     */
    private val shiftOpenState = mutableStateOf(false)
    private val autoCloseState = mutableStateOf(false)
    private val cupPayAvailableState = mutableStateOf(false)
    private val freezeEnabledState = mutableStateOf(false)
    private val gateOpenState = mutableStateOf(false)
    private val orderActiveState = mutableStateOf(false)
    private val overlayVisibleState = mutableStateOf(false)
    private val remindState = mutableStateOf(false)
    private val skipConfirmState = mutableStateOf(false)
    val printEnabledState = mutableStateOf(false)
    /**
     * getLoadingState2() already exists as a function, so the property's getter is named
     * loadingState2Value on the JVM.
     */
    @get:JvmName("loadingState2Value")
    val loadingState2 = mutableStateOf(false)
    /**
     * Set true after a successful punch by startChangeSchedule and clockIn.
     */
    val clockInSuccessState = mutableStateOf(false)
    val clockInErrorState = mutableStateOf(false)
    val uploadState = mutableStateOf(false)
    val showPrinterErrorDialog = mutableStateOf(false)
    val settleErrorDialogVisible = mutableStateOf(false)
    val settleResultDialogVisible = mutableStateOf(false)
    val settleLoading = mutableStateOf(false)
    val batchCount = mutableStateOf(0)
    val ongoingShiftsState = mutableStateOf(false)
    val upgradeState = mutableStateOf(false)
    val uploadBusinessDataEnabled = mutableStateOf(false)
    val payChannel = mutableStateOf<PayChannelListModel?>(null)
    val clockTextName = mutableStateOf("")
    val clockInText = mutableStateOf("")
    /**
     * Renamed setter, so that setShiftDateText can exist as a plain function.
     */
    @set:JvmName("setShiftDateTextValue")
    var shiftDateText by mutableStateOf("")
    /**
     * Same reason as shiftDateText, for setShiftNote.
     */
    @set:JvmName("setShiftNoteValue")
    var shiftNote by mutableStateOf("")

    /** Terminals (device ids) of the payment channel being settled. */
    var payDeviceTypes: Array<String> = emptyArray()

    /** Column titles of the settlement detail tables. */
    val transactionHeaders = mutableStateListOf<String>()
    val settleErrorHeaders = mutableStateListOf<String>()
    val orderHeaders = mutableStateListOf<String>()
    val documentHeaders = mutableStateListOf<String>()

    /** The report sections printed by default. */
    val hiddenPaymentKeys: MutableList<String>
        get() = deviceIds

    /**
     * Renamed against the hiddenPaymentKeys property's getter. Both return deviceIds.
     */
    @JvmName("getHiddenPaymentKeysFn")
    fun getHiddenPaymentKeys(): MutableList<String> = deviceIds

    @JvmName("getOngoingShiftsStateFn")
    fun getOngoingShiftsState(): MutableState<Boolean> = ongoingShiftsState

    @JvmName("getUpgradeStateFn")
    fun getUpgradeState(): MutableState<Boolean> = upgradeState

    /**
     * Renamed against the upgradePopup property's getter.
     */
    @JvmName("getUpgradePopupFn")
    fun getUpgradePopup(): UpgradePopupModel? = upgradePopup

    @JvmName("getClockInSuccessStateFn")
    fun getClockInSuccessState(): MutableState<Boolean> = clockInSuccessState

    @JvmName("getClockInErrorStateFn")
    fun getClockInErrorState(): MutableState<Boolean> = clockInErrorState

    @JvmName("getThirdPartyTerminalsFn")
    fun getThirdPartyTerminals(): SnapshotStateList<ThirdPartyTerminalItemModel> = thirdPartyTerminals

    fun setClockTextName(name: String) {
        clockTextName.value = name
    }

    fun setClockInText(text: String) {
        clockInText.value = text
    }

    @JvmName("setAttendanceStatusFn")
    fun setAttendanceStatus(status: AttendanceStatusModel?) {
        attendanceStatus = status
    }

    fun setSettleLoading(loading: Boolean) {
        settleLoading.value = loading
    }

    @JvmName("setShiftActiveFn")
    fun setShiftActive(active: Boolean) {
        isShiftActive = active
    }

    fun setUploadBusinessData(enabled: Boolean) {
        uploadBusinessDataEnabled.value = enabled
    }

    /** Settles the terminals of this channel and method through the server. */
    fun setupPayChannel(channel: String, methodEnum: String) {
        // Takes the device ids of payDevices as they are at this moment, which is whatever the
        // combine in init last produced. serverTransactionSettle sends these ids.
        payDeviceTypes = payDevices.map { it.device_id }.toTypedArray()
    }

    /** True when a shift of the shop is selected, i.e. the shift state is known. */
    @JvmName("getSettledStateFn")
    fun getSettledState(): Boolean = selectedShift.value != null

    /** The action kept by setRetryAction, run once the unrecorded-tips dialog is done. */
    @JvmName("getOnCompletedFn")
    fun getOnCompleted(): (() -> Unit)? = pendingAction

    /** Device ids of the checked terminals. */
    fun shiftIdsOf(): Array<String> = getCheckedDeviceIds()

    fun queryUnclosedCount() = queryUnclosedCountModel()

    /**
     * Printers that do not print as bitmaps get the receipt layout in printShiftDetailReceipt.
     */
    fun isNetworkPrinter(printer: PrinterEntity): Boolean = !isBitmapPrinter(printer)

    fun isPrintWithHelper(printer: PrinterEntity): Boolean = !isBitmapPrinter(printer)

    /** Reloads the current shift(s). */
    fun reloadShiftState(showLoading: Boolean) {
        // Reloads the current shifts without a callback. startChangeSchedule calls it after both
        // success and failure.
        viewModelScope.launch {
            queryCurrentShift(showLoading, null)
        }
    }

    fun refreshShiftState(showLoading: Boolean) = reloadShiftState(showLoading)

    /**
     * Reloads the upload records and recomputes isShiftActive from them.
     */
    fun refreshShift(showLoading: Boolean) = queryBusinessDataUploadRecordList(showLoading, getShiftEndInfo = true)

    fun refreshAfterSettle() = refreshData()

    suspend fun fetchShiftDetail() {
        // Runs ShiftDetailQueryLambda with this view model and viewModelScope. queryShiftDetail
        // calls it on Dispatchers.IO.
        ShiftDetailQueryLambda(this).invoke(viewModelScope)
    }

    fun loadShiftSettlement() = queryShiftDetail()

    suspend fun loadUnsettledTransactions() = queryUnSettledTransactionListSync()

    /**
     * Three independent loads. The detail and the upload records each start their own coroutine,
     * and the unsettled query gets one here, so none of them waits for another.
     */
    fun loadShiftDetail() {
        queryShiftDetail()
        viewModelScope.launch {
            queryUnSettledTransactionListSync()
        }
        queryBusinessDataUploadRecordList(isShowLoadingState = true, getShiftEndInfo = false)
    }

    /** After an upload through the server: reload the upload records. */
    private fun onUploadFinished(isNeedToast: Boolean) {
        // Reloads the upload records after a server upload. The spinner shows only when toasts
        // were wanted, and isShiftActive is recomputed.
        queryBusinessDataUploadRecordList(isShowLoadingState = isNeedToast, getShiftEndInfo = true)
    }

    /** After an SFTP upload: record its result on the server. */
    private fun onUploadFinished(recordId: String, success: Boolean, once: Boolean, loading: Boolean) {
        // The result toast shows only when loading was requested. The server record is then always
        // updated with isRetry set to !once and reload on. So a failed upload with once false does
        // not reload the list, and one with once true does.
        if (loading) {
            if (success) ToastHelper.showSuccessRes(R.string.end_upload_successful) else ToastHelper.showFailureIcon(R.string.end_not_uploaded)
        }
        updateBusinessDataUploadRecord(recordId, success, isRetry = !once, needReload = true)
    }

    /** Uploads a record's file over SFTP without asking the server to build it first. */
    private fun uploadFileDirectly(fileUrl: String, recordId: String, deleteOnSuccess: Boolean, isNeedToast: Boolean) {
        // deleteOnSuccess true becomes once false. A later failure of that upload therefore does
        // not reload the records.
        uploadFileUseFTP(fileUrl, recordId, once = !deleteOnSuccess, loading = isNeedToast)
    }

    /** Sends the settlement's business data file to the mall's SFTP server. */
    private fun uploadCloudPrintBusinessData(fileUrl: String, recordId: String) {
        // Always shows the upload toasts, and once is true, so any result reloads the record list.
        launchRecordRequest(fileUrl, recordId, once = true, manual = false, loading = true)
    }

    /** Prints the shift report on one printer: text printers get the receipt layout. */
    private suspend fun printShiftDetailReceipt(
        printer: PrinterEntity,
        model: PrintShiftDetailModel,
        currencySymbol: String,
        typeList: List<String>,
        shiftId: String?
    ) {
        // Text printers, meaning those that are not bitmap printers, use the receipt printer
        // layout. Bitmap printers use the report printer. Both get the same model, sections,
        // serial number and symbol.
        if (isNetworkPrinter(printer)) {
            ShiftReceiptPrinter.printShiftDetail(model, typeList, printer.sn, printer, currencySymbol)
        } else {
            ShiftReportPrinter.printShiftDetail(model, typeList, printer.sn, printer, currencySymbol)
        }
    }


    /** The detail page's second button: prints the shown shift (by id, or the local copy). */
    fun handleDetailAction(shiftId: String?, shift: ShiftInfoItemModel?) {
        // Prints with no finish callback. An empty id with a local shift prints that local copy.
        printShiftDetail(shiftId, shift)
    }


    // ---- Names the shift screens use for the states above ----

    val shiftState = mutableStateOf(false)
    val pendingState = mutableStateOf(false)
    val statusText = mutableStateOf("")
    val optionEnabled = mutableStateOf(false)
    val autoSettlementDialogShow = mutableStateOf(false)
    val showSettlementList = mutableStateOf(false)
    private val endSettlementConfirm = mutableStateOf(false)
    val isSummaryVisible = mutableStateOf(false)

    val selectedDevices: SnapshotStateList<PayDeviceListItemModel>
        get() = selectedPayDevices
    val payDeviceItems: SnapshotStateList<PayDeviceListItemModel>
        get() = payDevices
    val deviceList: List<PayDeviceListItemModel>
        get() = payDevices
    val settleVisibleState: MutableState<Boolean>
        get() = isBatchRunning
    val uploadVisibleState: MutableState<Boolean>
        get() = isBatchDone
    val settlementInProgress: MutableState<Boolean>
        get() = isDeviceListVisible
    val unSettledTransactions2: MutableState<UnSettledTransactionListModel?>
        get() = unSettledTransactionList
    val payChannels: MutableState<PayChannelListModel?>
        get() = payChannel
    val shiftInfoItemState: MutableState<ShiftInfoItemModel?>
        get() = selectedShiftInfo
    val shiftLoadState: MutableState<LoadState>
        get() = loadState
    val calculatorOutputState: MutableState<CalculatorOutputModel>
        get() = calculatorOutput
    val terminalItems: List<ThirdPartyTerminalItemModel>
        get() = paxDevices
    val onCompleted: (() -> Unit)?
        get() = pendingAction
    val settledState: Boolean
        get() = getSettledState()
    val unrecordCount: Int
        get() = getUnrecordCount()
    val duration: Long
        get() = getDuration()
    /**
     * True while the end-shift question is raised (isUploading) for a shift that has not ended.
     * endShift sets both.
     */
    val paxEnabled: Boolean
        get() = isUploading.value && !shiftInfo.value.is_end
    /**
     * 0 when there is no settlement or it has no times. The unsettled query uses the same
     * fallback.
     */
    val startTime: Long
        get() = shiftSettlement.value?.times?.start_time ?: 0L
    val endTime: Long
        get() = shiftSettlement.value?.times?.end_time ?: 0L
    /**
     * Its JVM getter and setter are isRemindEnabled() and setRemindEnabled(Boolean), which is why
     * the functions with those names are renamed.
     */
    var isRemindEnabled: Boolean
        get() = remindState.value
        set(value) {
            remindState.value = value
        }
    val isGateOpen: Boolean
        get() = gateOpenState.value
    val isShiftOpen: Boolean
        get() = shiftOpenState.value
    val isDeviceSupported: Boolean
        get() = isDeviceSupported()
    /** A shift row of the current shifts dialog was tapped: end (or show) that shift. */
    fun isClockInVisible(getOffStatViewModel: GetOffStatViewModel, item: ShiftInfoItemModel) =
        launchGetOffStat(getOffStatViewModel, item, item.is_end)

    /** Batch of one terminal; forceAliPay is the automatic (retrying) mode. */
    fun checkAndBatchSettlement(activity: Activity, item: ThirdPartyTerminalItemModel, forceAliPay: Boolean, unit: Unit = Unit) =
        checkAndBatchSettlement(activity, item, forceAliPay)

    /** Batch of the terminals one after another (automatic settlement). */
    fun checkAndBatchSettlement(activity: Activity, terminals: List<ThirdPartyTerminalItemModel>, auto: Boolean) =
        startPaxDeviceSettlement(activity, terminals, auto)
    /** "Start shift": the start-of-shift cash page. */
    fun startShift() {
        // Opens the start-shift page with the picked role as JSON.
        RouterHome.openEndShiftWithRole(GsonUtils.toJson(attendanceStatusRole))
    }

    val mShiftItems: SnapshotStateList<ShiftInfoItemModel>
        get() = shiftItems
    val mOngoingShift: MutableState<ShiftInfoItemModel?>
        get() = selectedShift
    /**
     * Same state as ongoingShiftsState, which initShiftManagement sets from the
     * view_ongoing_shifts permission.
     */
    val mBtnRecordShow: MutableState<Boolean>
        get() = ongoingShiftsState

    @JvmName("setHistoryVisibleFn")
    fun setHistoryVisible(visible: Boolean) {
        isHistoryVisible = visible
    }
    /**
     * A null terminalListState reads as closed.
     */
    var isRecordOpen: Boolean
        get() = terminalListState.value == true
        set(value) {
            terminalListState.value = value
        }

    @JvmName("getShiftStateFn")
    fun getShiftState(): MutableState<Boolean> = shiftState

    @JvmName("unSettledTransactionsFn")
    fun unSettledTransactions(): List<UnSettledTransactionModel> = unSettledTransactions

    fun getUnSettledTransactions(): List<UnSettledTransactionModel> = unSettledTransactions

    /**
     * Renamed against the terminalItems property's getter. Both give paxDevices.
     */
    @JvmName("getTerminalItemsFn")
    fun getTerminalItems(): List<ThirdPartyTerminalItemModel> = terminalItems()

    fun getHiddenPaymentKeysList(): MutableList<String> = deviceIds

    fun getHeaderTitles(): List<String> = transactionHeaders

    @JvmName("getPinnedKeysFn")
    fun getPinnedKeys(): List<String> = pinnedKeys

    fun getPayDeviceItems(): List<PayDeviceListItemModel> = payDevices

    /** Loaded state of the shop's payment channel (initPayDeviceType). */
    val payDeviceType: MutableState<LoadState>
        get() = queryLoadState

    /**
     * Renamed against the payDeviceType property's getter. Returns queryLoadState.
     */
    @JvmName("getPayDeviceTypeFn")
    fun getPayDeviceType(): MutableState<LoadState> = payDeviceType

    fun showEndSettlementConfirm(): MutableState<Boolean> = endSettlementConfirm

    /** The settlement list's visibility: the flag the daily settlement screen opens (setCashDrawerOpen) and its dismiss clears. */
    @JvmName("isSettlementEnabledFn")
    fun isSettlementEnabled(): Boolean = isCashDrawerOpen

    /**
     * Renamed against the isCashDrawerOpen property's JVM getter.
     */
    @JvmName("isCashDrawerOpenFn")
    fun isCashDrawerOpen(): Boolean = isCashDrawerOpen

    @JvmName("setCashDrawerOpenFn")
    fun setCashDrawerOpen(isOpen: Boolean) {
        // The JVM rename keeps this function apart from the property's setter, setCashDrawerOpen.
        isCashDrawerOpen = isOpen
    }

    @JvmName("setAttendanceModeFn")
    fun setAttendanceMode(mode: Int) {
        // The attendanceMode property's setter has the same JVM signature, hence the rename.
        // Values 0 to 3 come from checkShiftAndAttendance.
        attendanceMode = mode
    }

    @JvmName("setUploadEnabledFn")
    fun setUploadEnabled(enabled: Boolean) {
        // Writes isUploading, the same flag setSubmitted writes, not the isUploadEnabled property
        // whose setter name forced the rename.
        isUploading.value = enabled
    }

    fun isOptionEnabled(): Boolean = optionEnabled.value

    fun setOptionEnabled(enabled: Boolean) {
        optionEnabled.value = enabled
    }

    fun setAutoSettlementDialogShow(show: Boolean) {
        autoSettlementDialogShow.value = show
    }

    fun setShowSettlementList(show: Boolean) {
        showSettlementList.value = show
    }

    fun setAllChecked(checked: Boolean) = setAllTerminalsChecked(checked)

    /**
     * The print type dialog's Print: prints the report of the shift set by setCurrentShiftCode (the ended shift's
     * "print shift"); onDone runs once it is handed to the printers. [state] is not used.
     */
    fun updatePayDeviceType(state: MutableState<LoadState>, onDone: (() -> Unit)?) {
        // Prints currentShiftCode with no fallback shift. An empty code therefore still makes a
        // server request, with an empty id. onDone is called once the report is handed to a
        // printer or the cloud, or at the end when neither path dispatched and the job did not
        // fail.
        printShiftDetail(currentShiftCode, null, onDone)
    }

    /** Clears the marks of an earlier batch before a new settlement. */
    fun prepareSettlement() {
        // Resets the states of the terminal objects themselves, so paxDevices, which holds the
        // same objects, shows the reset too.
        thirdPartyTerminals.forEach { device ->
            device.isCheck.value = false
            device.batchResult.value = null
            device.errorResult.value = null
        }
        settleItems.clear()
    }

    /**
     * Loads the terminals and then the unsettled list, in that order.
     */
    fun refreshSettlementList() = queryUnSettledTransactionList()

    /** "End settlement": checks the transactions, then asks to confirm the terminal batch. */
    fun endBatchSettlement() = showConfirmPaxSettlementDialog()

    /** Settles this channel's terminals through the server. */
    fun settleDevice(channel: String) = serverTransactionSettle(channel, false)

    /**
     * Same call as settleDevice. No result dialog is shown for non-empty results.
     */
    fun startSettlement(channel: String) = serverTransactionSettle(channel, false)

    /** Confirmed in the settle dialog: close it and settle the Sunbay terminals. */
    fun closeShiftDialog() {
        shiftState.value = false
        // The dialog flag is cleared before the settle request starts.
        serverTransactionSettle("sunbay", false)
    }

    /** Dismissed the settle dialog. */
    fun selectSunbay() {
        shiftState.value = false
    }

    fun hideSettleItems() {
        // Hides the settle result list (isBatchRunning).
        settleVisibleState.value = false
    }

    /** Closes the upload result and shows the reloaded transactions. */
    fun displayTransactionDetails() {
        uploadVisibleState.value = false
        // Hides isBatchDone, then reloads the detail and the unsettled list.
        refreshData()
    }

    /** Ends [shift], the one tapped (by default the one selected for the current user). */
    fun endShift(shift: ShiftInfoItemModel? = getSelectedShift()) {
        // A null shift, which happens when no shift is selected and the list is empty, does
        // nothing.
        shift?.let {
            shiftInfo.value = it
            setSubmitted(true)
        }
    }

    fun loadShiftList(resetShiftList: Boolean = false) {
        // Clearing first leaves the list empty until the reload answers. queryCurrentShift clears
        // it again in any case.
        if (resetShiftList) shiftItems.clear()
        reloadShiftState(false)
    }

    suspend fun loadUnSettledTransactions() = queryAllPaxDeviceListSync() // the auto batch loop's first load: the terminals its list is matched to


    /**
     * Written by setSyncing and read by the isSyncing() function. The upgrade popup uses the
     * separate Compose isSyncing property.
     */
    private var syncing: Boolean = false

    private var processing: Boolean = false

    /** Downloads the new app version to the app's files (orderpin.apk), then starts its install. */
    private suspend fun performDownload(context: Context, url: String) {
        // The same path installApk reads. A successful download overwrites any earlier file.
        val target = File(context.filesDir, "orderpin.apk")
        val ok = withContext(Dispatchers.IO) {
            try {
                val request = okhttp3.Request.Builder().url(url).build()
                okhttp3.OkHttpClient().newCall(request).execute().use { response ->
                    val body = response.body
                    // A non-success HTTP status or a missing body gives false. Any exception,
                    // including an I/O error while copying, also gives false.
                    if (!response.isSuccessful || body == null) return@use false
                    target.outputStream().use { out -> body.byteStream().copyTo(out) }
                    true
                }
            } catch (e: Exception) {
                false
            }
        }
        // Any failure shows the file-not-found toast, whatever the cause.
        if (ok) installApk(context) else ToastHelper.showInfoRes(R.string.apk_file_not_found)
    }

    /** Remembers that the user closed the upgrade reminder of this rule. */
    private suspend fun saveRuleRemindManualClosed(ruleId: String) {
        // Stores the current time in milliseconds as text under a key separate from the show
        // history that checkFrequencyLimit reads.
        CacheStore.putString(Utils.getApp(), "version_upgrade_manual_closed_$ruleId", System.currentTimeMillis().toString())
    }


    /** Prints the settlement report on the printer [printerId] (its SN) with the sold products. */
    private suspend fun printShiftSettlementReport(
        viewModel: ShiftViewModel,
        settlement: ShiftSettlementModel,
        printerId: String,
        printerIp: String,
        soldProducts: List<SoldDishesListItem>,
        currencySymbol: String,
    ) {
        val shopId = ShopUtil.getShopId(viewModel.shopRepository)
        // Looks the printer up by the serial number from the print callback, then prints the
        // settlement, the products, the shop name and the symbol on it.
        val printer = viewModel.printerRepository.getPrinterBySn(shopId, printerId)
        ShiftSettlementPrinter.printShiftSettlement(
            settlement, soldProducts, printerId, ShopUtil.getShopName(viewModel.shopRepository), printer, currencySymbol)
    }

    /** Sends the shift report to the cloud printer. */
    private suspend fun requestPrint(typeList: List<String>, viewModel: ShiftViewModel, shiftId: String?): Result<Boolean> =
        ShiftReportSender(typeList, viewModel, shiftId).send()


    // ---- The parts' own names for the calls above ----

    val activePayDevices: List<PayDeviceListItemModel>
        get() = getActivePayDevices()

    /**
     * The count of unsettled transactions, read from retryCount through copyCountState().
     */
    val copyCountState: MutableState<Int>
        get() = copyCountState()

    /**
     * The lazily made PaxSiPayManager; every call returns the same instance.
     */
    fun paxHelper(): PaxSiPayManager = getPaxSiPayManager()

    fun terminalList(): List<ThirdPartyTerminalItemModel> = terminalItems()

    /**
     * Lets printShiftDetail call the extension in function form, passing the model as an argument.
     */
    private fun getCurrencyByStatus(model: CustomCurrencySymbolModel): String? = model.getCurrencyByStatus()

    /**
     * These private helpers pass this view model and their arguments to the callable objects
     * EndCurrentShiftAction, ProcessBatchSettlementLambda and SaveAutoBatchSettlementSetting, and
     * call them at once.
     */
    private fun endCurrentShiftAction(isOpen: Boolean, viewModel: ShiftViewModel, shift: ShiftInfoItemModel, getOffStat: GetOffStatViewModel) =
        EndCurrentShiftAction(isOpen, viewModel, shift, getOffStat)()

    private suspend fun paxDeviceSettlement(
        devices: List<ThirdPartyTerminalItemModel>,
        viewModel: ShiftViewModel,
        activity: Activity,
        isAutoBatchSettlement: Boolean,
    ) = ProcessBatchSettlementLambda(devices, viewModel, activity, isAutoBatchSettlement)()

    private suspend fun saveAutoBatchSettlementSetting(model: AutoBatchSettlementSettingModel, viewModel: ShiftViewModel) =
        SaveAutoBatchSettlementSetting(model, viewModel)()

    /**
     * Under the name used by checkAndBatchSettlement, runs batchClose with the given manager.
     */
    private suspend fun batchSettlement(activity: Activity, manager: PaxSiPayManager, model: ThirdPartyTerminalItemModel, isAuto: Boolean) =
        batchClose(activity, manager, model, isAuto)

    /**
     * Passes null as the fallback message. A reason without text therefore records the force-batch
     * title, while reasons 1 to 5 record their own text.
     */
    private fun reportBatchResult(isAuto: Boolean, reason: Int, model: ThirdPartyTerminalItemModel) =
        addBatchSettlementRecordAboutFailure(isAuto, reason, model, null)

    /**
     * Lets callers use the parameter names isAuto, failureReason, model and exceptionMsg. The
     * defaulted Unit parameter gives this overload a JVM signature different from the
     * four-parameter version, so the two can coexist. The call inside has no named arguments, so
     * it resolves to that four-parameter version.
     */
    fun addBatchSettlementRecordAboutFailure(
        isAuto: Boolean,
        failureReason: Int,
        model: ThirdPartyTerminalItemModel,
        exceptionMsg: String?,
        unit: Unit = Unit,
    ) = addBatchSettlementRecordAboutFailure(isAuto, failureReason, model, exceptionMsg)

    /**
     * The extra Unit parameter lets this overload exist next to startShift(activity,
     * isSettlementNeeded, startTime) and be chosen through the argument name isStartTaskJOB. It
     * forwards positionally to that function.
     */
    fun startShift(activity: Activity, isStartTaskJOB: Boolean, startTime: String, unit: Unit = Unit) =
        startShift(activity, isStartTaskJOB, startTime)

}

/** One-off events of the shift screens, sent through ShiftViewModel.eventChannel. */
sealed interface ShiftUiEvent
