package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.ui.ToastManager
import app.common.util.MoneyFormatter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.ui.view.NewButtonArrangement
import theme.BodyTextStyle
import theme.TextPrimary

/*
 * Pieces of BillPageTopLayerView's layer that live in this package.
 */

/** The page's blocking progress while [BillViewModel.loadingFlag] is set. */
@Composable
fun LoadingIndicators() {
    val vm = viewModel<BillViewModel>()
    if (vm.loadingFlag.value) {
        com.fensaren.module_common.ui.view.LoadingIndicators()
    }
}

/** Progress while the checkout receipt is printed. */
@Composable
fun PrintingDialog() {
    val vm = viewModel<BillViewModel>()
    if (vm.printingReceipt.value) {
        LoadingView(msg = stringResource(R.string.bill_printing_receipt))
    }
}

/** Progress while the payment moves to another terminal ([text]); it cannot be cancelled. */
@Composable
fun ShiftingTerminalDialog(text: String, cancellable: Boolean) {
    LoadingView(msg = text)
}

/**
 * The payment waits for the terminal. With several GHL terminals ([isGhl]) the close icon
 * ([onClose]) gives the payment up; [isGhlCancellable] adds a cancel button ([onGhlCancellable]).
 */
@Composable
fun PendingPaymentDialog(
    isGhl: Boolean,
    onClose: () -> Unit = {},
    isGhlCancellable: Boolean,
    onGhlCancellable: () -> Unit = {},
) {
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.common_notice),
        message = stringResource(R.string.bill_waiting_terminal_payment),
        cancelText = stringResource(R.string.common_cancel),
        arrangement = if (isGhlCancellable) NewButtonArrangement.SingleCancel else NewButtonArrangement.None,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        showCloseIcon = isGhl,
        onCancel = onGhlCancellable,
        onDismissRequest = onClose,
    )
}

/**
 * The terminal did not answer: [msg] / [msgSub]; No ([onCancel]) gives the payment up, Yes
 * ([onRetry]) asks the terminal again.
 */
@JvmName("awaitingPaymentRetryPayDialogCancelRetry")
@Composable
fun AwaitingPaymentRetryPayDialog(
    msg: String = stringResource(R.string.ecr_no_response_tips_1),
    msgSub: String = stringResource(R.string.ecr_no_response_tips_2),
    onCancel: () -> Unit,
    onRetry: () -> Any?,
) {
    AwaitingPaymentRetryPayDialog(
        title = msg,
        message = msgSub,
        onDismiss = onCancel,
        onConfirm = { onRetry() },
    )
}

/** The bill page settings ([show] = visible). */
@Composable
fun ShowBillPageSetting(show: Boolean) = BillPageSettingDialog(show)

/** Clears the ToastManager progress message when the bill page leaves. */
@Composable
fun ToastManagerHost() {
    DisposableEffect(Unit) {
        onDispose { ToastManager.hide() }
    }
}

/** The manager granted the fee exemption: apply the selected exemptions to the bill. */
internal class ApplyExemptFeeAction(private val bill: BillViewModel) : () -> Unit {
    override fun invoke() {
        bill.showExemptFeePermission.value = false
        bill.updateExemptFees()
    }
}

/** The ECR payment was synced with the server: the page may pay again. */
internal class EnableS3FlagLambda(private val bill: BillViewModel) : () -> Unit {
    override fun invoke() {
        bill.secondaryFlagEnabled.value = true
        bill.updateBillState(false)
    }
}

/** Rows of the special discount permission detail: dish, quantity and discount. */
fun LazyListScope.specialDiscountItems(specialVM: SpecialDiscountViewModel, billVM: BillViewModel) {
    val discountName = billVM.selectedDiscount.value?.name.orEmpty()
    items(specialVM.dishCountBySpuName.entries.toList()) { (spuName, count) ->
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(spuName.toString(), Modifier.padding(start = 16.dp).weight(1f), style = BodyTextStyle.copy(color = TextPrimary))
            Text(count.toString(), Modifier.padding(start = 16.dp).weight(1f), style = BodyTextStyle.copy(color = TextPrimary))
            Text(discountName, Modifier.padding(start = 16.dp).weight(1f), style = BodyTextStyle.copy(color = TextPrimary))
        }
    }
}
