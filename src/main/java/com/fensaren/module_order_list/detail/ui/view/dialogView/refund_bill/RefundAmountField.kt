package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.ToastHelper
import app.ui.button.CommonButton
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

/**
 * The footer of a bill refund step: a back button when the step has one (onGoBack / onBack /
 * onValueChange) and a confirm button when it has one (onSubmitRequested / onConfirm / onDone).
 * A disabled confirm runs onClear instead (e.g. to say why). [label] is shown at the start.
 */
@Composable
fun RefundAmountField(
    label: String = "",
    onValueChange: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    btnConfirmEnable: Boolean = true,
    onGoBack: (() -> Unit)? = null,
    isEnable: Boolean = true,
    onSubmitRequested: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
    isConfirmEnabled: Boolean = true,
) {
    val back = onGoBack ?: onBack ?: onValueChange
    val confirm = onSubmitRequested ?: onConfirm ?: onDone
    val enabled = btnConfirmEnable && isEnable && isConfirmEnabled
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (label.isNotEmpty()) {
            Text(text = label, modifier = Modifier.weight(1f))
        }
        if (back != null) {
            CommonButton(
                modifier = Modifier.weight(1f).height(56.dp),
                text = stringResource(R.string.common_back),
                onClick = back,
            )
        }
        if (confirm != null) {
            CommonButton(
                modifier = Modifier.weight(1f).height(56.dp),
                text = stringResource(R.string.common_confirm),
                enabled = enabled,
                onClick = confirm,
                onDisabledClick = onClear,
            )
        }
    }
}

/** Back from the refund amounts: to the dish lines of an item refund, else to the refund types. */
class RefundAmountInputChange(
    private val viewModel: OrderOperationViewModel,
    private val currentStep: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        currentStep.value = if (viewModel.refundType == "items") 2 else 1
    }
}

/**
 * On to the refund reason. An item refund must first hand out the whole adjustable amount, so a
 * positive amount left shows a tip instead.
 */
class RefundAmountInputDone(
    private val viewModel: OrderOperationViewModel,
    private val amountLeft: Long,
    private val currentStep: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        if (viewModel.refundType == "items" && amountLeft > 0L) {
            ToastHelper.showFailureIcon(R.string.bill_number_amount_left_distribution_tips)
        } else {
            currentStep.value = 4
        }
    }
}

/** A tap on the disabled confirm: tells a user without the cash permission why. */
class RefundAmountInputOnClear(private val cashUnableToRefund: Boolean) : () -> Unit {
    override fun invoke() {
        ShowCashPermissionDeniedAction(cashUnableToRefund)()
    }
}

/** The payments of the bill with their refund amounts. */
@Composable
fun RefundBillScrollContent(
    listState: LazyListState,
    viewModel: OrderOperationViewModel,
    hasCashPermission: Boolean,
) {
    RefundBillConfirmContent(listState, viewModel, hasCashPermission).Content()
}
