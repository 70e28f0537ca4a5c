package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleTipsNotEntryException
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.ShiftSoldDishesModel
import com.fensaren.data.change_schedule.model.SoldDishesListItem
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.exception.CloudPrintNotBind
import com.fensaren.data.printer.exception.CloudPrintOffline
import com.fensaren.data.printer.model.PrintingReportParams
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.d1_2
import kotlinx.coroutines.flow.z0_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.printer.helper.PrinterHelper
import app.common.util.ShopUtil
import app.common.util.ToastHelper

/**
 * This holds the Compose state for shift settlement, printing and attendance. As a lifecycle
 * observer it can be attached to the hosting screen's lifecycle.
 */
class ShiftViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository
) : ViewModel(), DefaultLifecycleObserver {

    private var clockInSuccess = mutableStateOf(false)

    private var loadingState = mutableStateOf(false)
    private val isDialogVisible = mutableStateOf(false)
    private val isDialogVisible2 = mutableStateOf(false)

    private var pendingAction: (() -> Unit)? = null

    val shiftSettlement = mutableStateOf(ShiftSettlementModel())
    val cashDrawerState = mutableStateOf(false)
    var loadState = mutableStateOf<LoadState>(LoadState.Idie)

    var unSettledTransactionList = mutableStateOf(UnSettledTransactionListModel())

    var loadState2 = mutableStateOf<LoadState>(LoadState.Idie)
    private var cachedTags: List<String> = emptyList()

    /**
     * The channel is created on first access only. BUFFERED lets sends proceed while no collector
     * is active, until the buffer fills.
     */
    private val eventChannel = lazy { Channel<Any>(Channel.BUFFERED) }

    private val uploadSetting = mutableStateOf(UploadBusinessDataSettingModel())
    private var attendanceStatus: AttendanceStatusModel? = null

    fun getAttendanceStatus(): AttendanceStatusModel? {
        return attendanceStatus
    }

    private var hasLoadedShift = false
    private var isDataLoaded = false

    val payChannelList = mutableStateOf(PayChannelListModel())
    private lateinit var payDeviceFlow: z0_2<List<PayDeviceListItemModel>>

    /**
     * This returns the same state object the ViewModel writes to, so readers see later updates.
     */
    fun getUnSettledTransactions2(): MutableState<UnSettledTransactionListModel> {
        return unSettledTransactionList
    }

    fun printShiftSettlement() {
        viewModelScope.launch {
            ToastHelper.showLoading()
            var mandatorySettlement = false
            var isPrintingBind = false
            var isPrintingBind2 = false
            var isPrintingDigital = false
            var isPrintingOnline = false
            // 货币符号
            val customCurrencySymbolModel = printerRepository.getCustomCurrencySymbol(ShopUtil.getShopId2(shopRepository)).getOrNull()
            // A failed lookup or a null model falls back to an empty symbol instead of aborting
            // the print.
            val currencySymbol = customCurrencySymbolModel?.getCurrencyByStatus() ?: ""

            val shiftSettlementResult = withContext(d1_2.a()) {
                        changeScheduleRepository.getShiftSettlementList(
                            uploadBusinessId = ""
                        )}

            // 售卖商品列表
            val soldDishesList = withContext(d1_2.a()){
                changeScheduleRepository.getShiftSoldDishes(
                    ShiftSoldDishesModel("",1,"","","",200)
                ) }
            // A failed sold-dishes request leaves the list empty, and the report still prints
            // without item lines.
            var itemList= emptyList<SoldDishesListItem>()
            if (soldDishesList.isSuccess){
                itemList = soldDishesList.getOrNull()?.items ?: emptyList()
            }
            // A failed settlement fetch skips local printing, but the cloud report below is still
            // sent.
            if (shiftSettlementResult.isSuccess) {
                shiftSettlementResult.getOrNull()?.let {
                    val list = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository))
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

            val reportResult = withContext(d1_2.a()) {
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

            // exceptionOrNull is non-null only on failure, so these flags are set only when the
            // cloud report failed. Any other exception type leaves every flag false.
            reportResult.exceptionOrNull()?.let {
                if (it is CloudPrintOffline) {
                    isPrintingDigital = true
                } else if (it is CloudPrintNotBind) {
                    isPrintingBind2 = true
                }
            }

            // If the first printReport callback fired, the batch-close flag is raised only when
            // the cloud report failed as offline or not bound. Otherwise it is raised when the
            // second callback fired or the cloud printer is offline, and the cloud report did not
            // succeed. In every other case the printing toast is shown.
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
     * This exposes the live state, so callers observe loading changes as they happen.
     */
    fun getShiftLoadState(): MutableState<LoadState> {
        return loadState
    }
    // 提交班次流水
    fun shiftSettlementSettle() {
        viewModelScope.launch {
            ToastHelper.showLoading()
            val shiftSettlementResult = changeScheduleRepository.shiftSettlementSettle(ShopUtil.getShopId2(shopRepository))
            if (shiftSettlementResult.isSuccess) {
                val result = shiftSettlementResult.getOrNull()
                // 如果有报告，上报报告
                val businessDataFileUrl = result?.business_data_file_url?:""
                val businessDataUploadRecordId = result?.business_data_upload_record_id?:""
                // The business data is uploaded only when both the file URL and the record id are
                // present. A null result counts as missing.
                if (businessDataFileUrl.isNotEmpty() && businessDataUploadRecordId.isNotEmpty()) {
                    uploadCloudPrintBusinessData(businessDataFileUrl,businessDataUploadRecordId)
                }
                // Reload the shift detail so the screen shows the settled state, then dismiss the
                // loading shown at the start.
                queryShiftDetail()
                ToastHelper.cancelToast()
            }
            // On failure the loading is not cancelled here. Each known case shows its own message,
            // and a clock not yet closed switches to batch settlement instead of a toast.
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

}
