/*
 * Runs the cash drawer page: opening the drawer, recording pay-ins and pay-outs with a reason, and
 * a paged list of drawer records with its totals, filtered by day. The page reads and writes the
 * date texts, chosen reason index and dialog flags through the accessor methods. Every change that
 * alters the records (opening, a pay-in or pay-out, new dates) ends in onDateFilterChanged, which
 * builds a fresh paged flow and bumps recordsVersion. The page must then collect recordsFlow again
 * to show the new list.
 */
package com.fensaren.module_home.cash_box

import com.fensaren.module_common.ui.view.dialog.DatePickerDialog
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.printer.helper.PrinterHelper
import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.CashRecordList
import com.fensaren.data.cash_box.model.PayInOutOptionList
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_home.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Cash drawer page (/module_home/cash_box): open the drawer, pay cash in or out with a reason, and
 * the list of drawer operations filtered by date.
 */
class CashBoxViewModel(
    private val shopRepository: ShopRepository,
    private val cashBoxRepository: CashBoxRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {

    /**
     * Date texts in "yyyy-M-d" form as the page sets them; blank means no bound on that side.
     */
    private val startTime = mutableStateOf("")
    private val endTime = mutableStateOf("")
    /**
     * Held only for the page to get and set; this class never opens or reads these dialogs.
     */
    private var startDatePickerDialog: DatePickerDialog? = null
    private var endDatePickerDialog: DatePickerDialog? = null
    /**
     * Index of the chosen pay-in/pay-out reason; -1 means none, and it is reset to -1 after a
     * successful submit.
     */
    private val selectedOptionIndex = mutableStateOf(-1)
    private val payInOptions = mutableStateListOf<PayInOutOptionList>()
    private val payOutOptions = mutableStateListOf<PayInOutOptionList>()
    private val shiftNotStartedDialogVisible = mutableStateOf(false)

    /** Totals of the filtered records (first page's response). */
    val summary = mutableStateOf(CashOperationModel())

    /**
     * Replaced on every onDateFilterChanged call and cached in viewModelScope, so pages already
     * loaded survive recomposition until the next rebuild.
     */
    var recordsFlow: Flow<PagingData<CashRecordList>> = emptyFlow()
        private set

    /** Bumped whenever the records flow is rebuilt, so the page collects the new one. */
    val recordsVersion = mutableStateOf(0)

    /**
     * Both calls launch their own coroutine, so they run without waiting on each other; the first
     * records load has blank dates and so no time bounds.
     */
    init {
        loadOptions()
        onDateFilterChanged()
    }

    fun startTime(): MutableState<String> = startTime

    fun endTime(): MutableState<String> = endTime

    fun startDatePickerDialog(): DatePickerDialog? = startDatePickerDialog

    fun setStartDatePickerDialog(dialog: DatePickerDialog?) {
        startDatePickerDialog = dialog
    }

    fun endDatePickerDialog(): DatePickerDialog? = endDatePickerDialog

    fun setEndDatePickerDialog(dialog: DatePickerDialog?) {
        endDatePickerDialog = dialog
    }

    fun selectedOptionIndex(): MutableState<Int> = selectedOptionIndex

    fun payInOptions(): List<PayInOutOptionList> = payInOptions

    fun payOutOptions(): List<PayInOutOptionList> = payOutOptions

    fun isShiftNotStartedDialogVisible(): Boolean = shiftNotStartedDialogVisible.value

    fun setShiftNotStartedDialogVisible(visible: Boolean) {
        shiftNotStartedDialogVisible.value = visible
    }

    /** Loads the shop's pay-in and pay-out reasons. */
    fun loadOptions() {
        viewModelScope.launch {
            cashBoxRepository.getCashDrawerOperationSetting(ShopUtil.getShopId(shopRepository))
                .onSuccess { setting ->
                    payInOptions.clear()
                    // A null setting leaves both lists empty; on failure the lists keep their
                    // previous contents.
                    setting?.pay_in_option_list?.let { payInOptions.addAll(it) }
                    payOutOptions.clear()
                    setting?.pay_out_option_list?.let { payOutOptions.addAll(it) }
                }
        }
    }

    /** Rebuilds the records list for the chosen dates ("yyyy-M-d" texts; blank = no bound). */
    fun onDateFilterChanged() {
        viewModelScope.launch {
            val params = mutableMapOf<String, Any>(
                "shop_id" to ShopUtil.getShopId(shopRepository),
                "page_size" to 20,
            )
            // With both dates blank neither bound is sent and all records are listed.
            dayStart(startTime.value)?.let { params["start_time"] = it }
            // A blank end date falls back to the start date, so one chosen day covers the whole
            // day. For a day starting at midnight T, end_time is T + 86,399,999, that day's last
            // millisecond.
            dayStart(endTime.value.ifBlank { startTime.value })?.let { params["end_time"] = it + DAY_MILLIS - 1 }
            recordsFlow = cashBoxRepository.getCashRecordsFlow(params) { summary.value = it }
                .cachedIn(viewModelScope)
            // Bumped only after recordsFlow is reassigned, so the page reacting to the new version
            // always reads the new flow.
            recordsVersion.value++
        }
    }

    /** Opens the drawer of every receipt printer and records the opening. */
    fun openCashBox() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            // The drawers open before the opening is recorded, and whether the record call
            // succeeds is not checked.
            PrinterHelper.openCashBoxes(printerRepository.getUniversalReceiptPrinters(shopId))
            cashBoxRepository.openCashBox(shopId)
            onDateFilterChanged()
        }
    }

    /**
     * Records a pay-in or pay-out ([type] "pay_in"/"pay_out") of [amount] (display text, e.g.
     * "12.50") with the chosen reason, then opens the drawer. A shift must be open.
     */
    fun submitPayInOut(option: PayInOutOptionList, type: String, amount: String, context: Context) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val cents = MoneyFormatter.toCents(amount, MoneyFormatter.moneyFactor())
            // Here the record comes first; the drawers open only if it succeeds.
            cashBoxRepository.operationCashBox(shopId, cents, option.name, type)
                .onSuccess {
                    selectedOptionIndex.value = -1
                    ToastHelper.showSuccessRes()
                    PrinterHelper.openCashBoxes(printerRepository.getUniversalReceiptPrinters(shopId))
                    onDateFilterChanged()
                }
                .onFailure {
                    // Without an open shift the page shows its dialog instead of a failure toast.
                    if (it is ShiftIsNotOpenException) {
                        shiftNotStartedDialogVisible.value = true
                    } else {
                        ToastHelper.showFailureIcon(R.string.common_fail)
                    }
                }
        }
    }

    private fun dayStart(text: String): Long? {
        if (text.isBlank()) return null
        return try {
            // Parses in the device's default time zone, giving local midnight of that day in epoch
            // milliseconds; unparsable text yields null, so that bound is dropped.
            SimpleDateFormat("yyyy-M-d", Locale.US).parse(text.trim())?.time
        } catch (e: Exception) {
            null
        }
    }

    private companion object {
        /**
         * 86,400,000 milliseconds.
         */
        const val DAY_MILLIS = 24L * 60 * 60 * 1000
    }
}
