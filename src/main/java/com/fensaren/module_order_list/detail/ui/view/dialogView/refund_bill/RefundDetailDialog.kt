package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.ext.hasMoreBill
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

/*
 * The bill refund of the order detail page, one dialog per step:
 * 0 pick the bill (orders with more than one bill), 1 pick how (entire bill, by items, custom
 * amount), 2 by items (all dish lines start selected), 3 the refund amounts per payment,
 * 4 the reason (then the permission / PIN check runs the refund).
 */

/** The steps of the bill refund while the view model shows it. */
@Composable
fun RefundDetailDialog() {
    val viewModel: OrderOperationViewModel = viewModel()
    if (!viewModel.isRefundSuccessVisible()) return
    val firstStep = if (viewModel.orderDetail.hasMoreBill()) 0 else 1
    val step = remember { mutableStateOf(firstStep) }
    val confirmStep = remember { StepState(step) }
    when (step.value) {
        0 -> RefundBillSelectView(step)
        1 -> RefundBillMethodSelectView(step)
        2 -> LaunchedEffect(Unit) {
            // By items: every dish line is refunded unless deselected; the payments follow
            viewModel.buildRefundDishes()
            viewModel.buildRefundTransactions(viewModel.refundType)
            step.value = 3
        }
        3 -> RefundBillConfirmView(confirmStep)
        else -> RefundBillReasonSelectView(step)
    }
    RefundAmountEditor(viewModel)
}

/** The step as the confirm view takes it (a nullable step; null goes back to the start). */
private class StepState(private val step: MutableState<Int>) : MutableState<Int?> {
    private val start = step.value

    override var value: Int?
        get() = step.value
        set(value) {
            step.value = value ?: start
        }

    override fun component1(): Int? = value

    override fun component2(): (Int?) -> Unit = { value = it }
}

/** The refund amount keypad: the amount typed (capped at the payment's amount) goes to the view model. */
@Composable
private fun RefundAmountEditor(viewModel: OrderOperationViewModel) {
    if (!viewModel.amountEditorVisible.value) return
    val text = remember { mutableStateOf(viewModel.editingAmount.value.toString()) }
    val close = { viewModel.amountEditorVisible.value = false }
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.bill_number_refund),
        arrangement = NewButtonArrangement.Horizontal,
        onFirst = {
            val max = viewModel.editingMaxAmount.value
            val amount = (text.value.toLongOrNull() ?: 0L).let { if (max != null) it.coerceAtMost(max) else it }
            viewModel.editingAmount.value = amount
            viewModel.getAmountCallback()?.invoke(amount)
            close()
        },
        onCancel = close,
        onDismissRequest = close,
        content = {
            OutlinedTextField(
                value = text.value,
                onValueChange = { value -> text.value = value.filter { it.isDigit() } },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                label = { Text(stringResource(R.string.bill_number_refund)) },
            )
        },
    )
}
