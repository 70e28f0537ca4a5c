package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.exception.CloudPrintNotBind
import com.fensaren.data.printer.exception.CloudPrintOffline
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_home.R
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.printer.helper.PrinterHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class ShiftViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository,
) : ViewModel(), DefaultLifecycleObserver {

    private var isDataLoaded = false
    private var hasLoadedShift = false

    private var batchJob: Job? = null

    lateinit var loadingState: MutableState<Boolean>
    lateinit var isDialogVisible: MutableState<Boolean>
    lateinit var isDialogVisible2: MutableState<Boolean>
    lateinit var clockInSuccess: MutableState<Boolean?>
    lateinit var shiftSettlement: MutableState<ShiftSettlementModel?>

    lateinit var cashDrawerState: MutableState<CashDrawerState>
    lateinit var shiftDetail: MutableState<Any?>
    lateinit var unSettledTransactions: SnapshotStateList<UnSettledTransactionModel>
    lateinit var unSettledTransactionList: MutableState<UnSettledTransactionListModel?>
    lateinit var uploadSetting: MutableState<UploadBusinessDataSettingModel?>
    lateinit var retryCount: MutableState<Int>
    lateinit var autoPrintEnabled: MutableState<Boolean?>
    lateinit var isCashierMode: MutableState<Boolean?>
    lateinit var selectedShift: MutableState<Any?>
    lateinit var shiftRecords: MutableState<Any?>
    lateinit var printerStatus: MutableState<Any?>
    lateinit var isDeviceListVisible: MutableState<Boolean>

    private lateinit var paxDevices: MutableList<ThirdPartyTerminalItemModel>

    lateinit var thirdPartyTerminals: SnapshotStateList<ThirdPartyTerminalItemModel>
    lateinit var isPaymentDeviceLoading: MutableState<Boolean>
    lateinit var isBatchRunning: MutableState<Boolean>

    private var currentDeviceId: String? = null

    lateinit var isConfirmDialogVisible: MutableState<Boolean>
    lateinit var durationState : MutableState<Long?>


    /**
     * A print goes from SUBMITTING to either DISPATCHED or FAILED.
     */
    enum class ShiftPrintDispatchState {
        IDLE, SUBMITTING, DISPATCHED, FAILED
    }

    private fun fetchServerPaymentDevices(
        shopId: String,
        token: String,
    ) {
        viewModelScope.launch {
            shopRepository.getPayDeviceList(
                ShopUtil.getShopId2(shopRepository),
                shopId,
                token,
                true,
            ).onSuccess { payDevices ->
                selectedDevices.clear()
                // The list is replaced only on success. On failure the previous devices stay.
                selectedDevices.addAll(payDevices)
                payDeviceFlow.value = payDevices
            }
        }
    }

    /**
     * This returns the live state object, so writes through it update retryCount.
     */
    fun copyCountState(): MutableState<Int> {
        return retryCount
    }
    /**
     * Universal printers need bitmap output when the language is Hebrew. Any printer in bitmap
     * mode always does.
     */
    private fun isBitmapPrinter(printer: PrinterEntity): Boolean {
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
        // Only one print job runs at a time. A second call while it is active shows the printing
        // toast and does nothing else.
        if (batchJob?.isActive == true) {
            ToastHelper.showSuccessRes(R.string.printer_printing)
            return
        }

        val job = viewModelScope.launch {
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
            // When getPrintTypeList returns null, hiddenPaymentKeys is used as the type list.
            val typeList = getPrintTypeList(application) ?: hiddenPaymentKeys
            ToastHelper.showLoading()

            var hasBt = false
            var hasNet = false
            var cloudNotBind = false
            var cloudOffline = false
            var cloudPrinted = false

            val currencyModel = printerRepository
                .getCustomCurrencySymbol(ShopUtil.getShopId2(shopRepository))
                .getOrNull()
            // If the currency request fails, receipts are printed with an empty symbol.
            val currencySymbol = currencyModel?.let { getCurrencyByStatus(it) } ?: ""

            // shiftId 为空且有本地班次数据时不请求服务端
            val printModelResult = if (shiftId.isNullOrEmpty() && fallbackShiftInfo != null) {
                Result.success(
                    PrintShiftDetailModel(
                        currenShopCurrencySymbol = currencySymbol,
                        shiftData = fallbackShiftInfo,
                    )
                )
            } else {
                // A null shiftId with no local data is sent to the server as an empty string.
                changeScheduleRepository.getShiftPrintDetail(shiftId.orEmpty())
            }

            // If the detail request fails, local printers are skipped, but cloud printing is still
            // attempted below.
            if (printModelResult.isSuccess) {
                printModelResult.getOrNull()?.let { printModel ->
                    val printers = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository))

                    PrinterHelper.printReceipts(
                        tag = "report",
                        printers = printers,
                        onHasBlueTooth = { hasBt = true },
                        onHasNet = { hasNet = true },
                    ) { printer ->
                        printShiftDetailReceipt(printer, printModel, currencySymbol, typeList, shiftId)
                        // This runs once per printer that receives a receipt, and only the first
                        // call has any effect.
                        markDispatched()
                    }
                }
            }

            // 云打印
            val cloudPrintResult = withContext(Dispatchers.Default) {
                requestPrint(typeList, this@ShiftViewModel, shiftId)
            }
            cloudPrintResult.onSuccess {
                cloudPrinted = true
                markDispatched()
                ToastHelper.showSuccessRes(R.string.printer_printing)
            }
            // Cloud failures other than offline or not bound set no flag, so on their own they do
            // not count as an error.
            cloudPrintResult.onFailure { e ->
                if (e is CloudPrintOffline) {
                    cloudOffline = true
                } else if (e is CloudPrintNotBind) {
                    cloudNotBind = true
                }
            }

            // With a Bluetooth printer present, a cloud printer that is not bound or is offline
            // counts as a failure. Without Bluetooth, a network printer or an offline cloud
            // printer counts as a failure unless cloud printing succeeded.
            if (hasBt && (cloudNotBind || cloudOffline)) {
                showPrinterErrorDialog.value = true
                printDispatchState.value = ShiftPrintDispatchState.FAILED
            } else if (!hasBt && (hasNet || cloudOffline) && !cloudPrinted) {
                showPrinterErrorDialog.value = true
                printDispatchState.value = ShiftPrintDispatchState.FAILED
            } else {
                ToastHelper.showSuccessRes(R.string.printer_printing)
                // This fires the callback even when no printer was reached, so the caller is not
                // left waiting.
                if (!printCalled) {
                    markDispatched()
                }
            }
        }
        // An uncaught exception marks the print as FAILED. Cancellation leaves the state as it
        // was, which may still be SUBMITTING.
        job.invokeOnCompletion { throwable ->
            if (throwable == null || throwable is CancellationException) return@invokeOnCompletion
            printDispatchState.value = ShiftPrintDispatchState.FAILED
        }
        // The job is stored after launch so that the active check above sees it on the next call.
        batchJob = job
    }


    fun setTimestamp(timestamp: Long) {
        durationState.value = timestamp
    }

    fun terminalItems(): List<ThirdPartyTerminalItemModel> {
        // This is the backing list itself, so changes made by callers affect paxDevices.
        return paxDevices
    }
}
