package com.fensaren.module_home.change_schedule.getoff

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import appstate.AppStateHolder
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_home.R
import kotlinx.coroutines.launch
import login.LoginService

/**
 * End-of-shift ("get off") dialog: the shift, its expected cash, the counted (actual) cash typed on
 * the calculator, the difference, then ending the shift on the server.
 */
class GetOffStatViewModel(
    private val loginService: LoginService,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    var isDialogVisible by mutableStateOf(false)
        private set

    var isSuccessVisible by mutableStateOf(false)
        private set

    var shiftInfo by mutableStateOf<ShiftInfoItemModel?>(null)
        private set

    var expectedCash by mutableStateOf(0L)
        private set

    /** Counted cash in minor units; -1 while nothing has been entered. */
    var actualCash by mutableStateOf(-1L)
        private set

    val calculatorOutput: MutableState<CalculatorOutputModel> = mutableStateOf(CalculatorOutputModel())

    /** Counted cash minus expected cash (positive: over, negative: short). */
    val difference: Long
        get() = if (actualCash < 0) 0L else actualCash - expectedCash

    val actualCashText: String
        get() = if (actualCash < 0) "" else MoneyFormatter.formatNumber(actualCash)

    @JvmName("updateDialogVisible")
    fun setDialogVisible(visible: Boolean) {
        isDialogVisible = visible
    }

    @JvmName("updateSuccessVisible")
    fun setSuccessVisible(visible: Boolean) {
        isSuccessVisible = visible
    }

    @JvmName("updateShiftInfo")
    fun setShiftInfo(info: ShiftInfoItemModel?) {
        shiftInfo = info
    }

    @JvmName("updateExpectedCash")
    fun setExpectedCash(cash: Long) {
        expectedCash = cash
    }

    /** The amount on the calculator now. */
    fun currentValue(): Long = calculatorOutput.value.getAmount()

    /** Takes the calculator's amount as the counted cash (the dialog's OK) and ends the shift with it. */
    fun refreshActualCash() {
        refreshData()
        getOff()
    }

    /** Keeps the counted cash in step with the calculator while it is typed. */
    fun refreshData() {
        val value = calculatorOutput.value.calculatorValue.value
        if (value.isNotEmpty()) {
            actualCash = currentValue().coerceAtLeast(0L)
        }
    }

    /** Starts a new count for the shift set by setShiftInfo and opens the dialog. */
    fun refresh() {
        actualCash = -1L
        calculatorOutput.value = CalculatorOutputModel()
        isDialogVisible = true
    }

    /** Ends the shift with the counted cash (the expected cash when nothing was counted). */
    fun getOff() {
        val shift = shiftInfo ?: return
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val actual = if (actualCash < 0) expectedCash else actualCash
            changeScheduleRepository.shiftEnd(actual, expectedCash, shift.id, shopId)
                .onSuccess {
                    isDialogVisible = false
                    isSuccessVisible = true
                    AppStateHolder.refreshFlow().tryEmit(true)
                }
                .onFailure {
                    if (it is ChangeScheduleHadCurrentShiftException) {
                        isDialogVisible = false
                        ToastHelper.showFailureIcon(R.string.shift_end_has_ended)
                    } else {
                        ToastHelper.showFailureIcon()
                    }
                }
        }
    }

    /** Closes the dialogs and forgets the ended shift. */
    fun finishShift() {
        isDialogVisible = false
        shiftInfo = null
        actualCash = -1L
        expectedCash = 0L
    }

    fun logout() {
        viewModelScope.launch {
            loginService.logout()
        }
    }
}
