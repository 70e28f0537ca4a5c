package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import org.greenrobot.eventbus.EventBus

/**
 * The tips keypad listener of the tips entry dialog: the value the keypad starts from, and
 * whether Done may be pressed for what was keyed (any amount of zero or more).
 */
interface AmountCalculatorCallback : (CalculatorOutputModel) -> Unit {
    fun setInitialValue(): Long

    fun doneBtnAvailable(doneAction: () -> Unit)

    fun doneBtnUnavailable()

    override fun invoke(output: CalculatorOutputModel) {
        if (output.amount >= 0) doneBtnAvailable {} else doneBtnUnavailable()
    }
}

/** The keyed amount of a calculator output, in minor units. */
internal val CalculatorOutputModel.amount: Long
    get() = calculatorValue.value.toLongOrNull() ?: 0L

/** The output the keypad writes to now (the tips or the ratio one). */
internal val AmountInputViewModel.activeOutput: CalculatorOutputModel
    get() = getActiveOutput()

/** Tells the dialogs above the tips entry to close ([TYPE_CLOSE_ALL]: all of them). */
class NeedCloseEvent(val type: Int) {
    companion object {
        const val TYPE_CLOSE_ALL = 0

        fun post(type: Int) {
            EventBus.getDefault().post(NeedCloseEvent(type))
        }
    }
}

/** A tips entry went through. */
class TipsEnterOperateSuccessEvent

/** The tips of one transaction of one bill were entered. */
data class TipsEnterSingleSuccessEvent(
    val billId: String?,
    val transId: String?,
    val tipsAmount: Any?,
)

/** One bill of the tips entry list (TipsEnterBillItemView) under the names the list item uses. */
@androidx.compose.runtime.Composable
fun TipsEnterBillItemView(
    title: String,
    item: com.fensaren.data.order.model.detail_v2.OrderDetailBillModel,
    selectTransaction: com.fensaren.data.order.model.detail_v2.BillTransactionModel,
    onSelect: (com.fensaren.data.order.model.detail_v2.BillTransactionModel) -> Unit,
    isGiftCard: Boolean,
) {
    TipsEnterBillItemView(billTitle = title, bill = item, selected = selectTransaction, isMemberTipsEnter = isGiftCard, onSelect = onSelect)
}
