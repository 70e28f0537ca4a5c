/*
 * Shows the dialog that follows a bill refund, built from two view models: OrderOperationViewModel
 * holds the selected bill and the refund result, and OrderDetailViewModel supplies the order being
 * displayed. Whether a refund result exists, whether every transaction in it succeeded, and
 * whether the shop is in guest mode pick the title, the three button labels and their layout. The
 * click handlers branch on the same facts to print a receipt, start an SMS receipt, or clear
 * selectedBill and refundResult and call tryLockScreenAfterRefund. The body lists each
 * transaction's outcome when the result carries a non-empty transaction list, otherwise a single
 * success message.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.order.model.detail_v2.allTransRefundHasSuccess
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import app.payment.PayChannelFormatter
import app.shift.ShopSettingsStore
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import utils.BooleanUtils

@Composable
fun RefundSuccessBillView() {
    val viewModel: OrderOperationViewModel = viewModel()
    // The detail view model is used only for the displayed order, whose orderId and
    // detailForDisplay feed the print and SMS receipt calls.
    val model: OrderDetailViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    val refundModel =
        viewModel.selectedBill.value ?: return
    val refundResult = viewModel.refundResult.value
    val shopStore = ShopSettingsStore.instance
    // A present refundResult switches the title to the generic notice; without one the title reads
    // as a plain refund completion.
    val title = if (refundResult != null) stringResource(R.string.common_notice) else stringResource(
        R.string.bill_number_refund_completed
    )
    val thirdText = if (!shopStore.isGuest()) stringResource(R.string.print_receipt)
    else stringResource(R.string.no_print_receipt)
    // Labels swap with guest mode: a non-guest shop gets "no print" on confirm and "print" on the
    // third button, and a guest gets the reverse. onConfirmClick and onThirdButtonClick swap their
    // actions to match. When any transaction failed, confirm only says "got it".
    val confirmText = if (refundResult != null) {
        if (allTransRefundHasSuccess(refundResult)) {
            if (!shopStore.isGuest()) stringResource(R.string.no_print_receipt) else stringResource(
                R.string.print_receipt
            )
        } else stringResource(R.string.got_it)
    } else {
        if (!shopStore.isGuest()) stringResource(R.string.no_print_receipt)
        else stringResource(R.string.print_receipt)
    }

    // Only a guest with no failed transaction gets the SMS receipt label; every other case leaves
    // it empty.
    val cancelText = if (refundResult != null) {
        if (allTransRefundHasSuccess(refundResult)) {
            if (shopStore.isGuest()) stringResource(R.string.sms_sms_receipt) else ""
        } else ""
    } else {
        if (shopStore.isGuest()) stringResource(R.string.sms_sms_receipt) else ""
    }

    // Example: a guest with one failed transaction gets the notice title, "got it", an empty
    // cancel label and Single. A guest whose transactions all succeeded gets print, SMS and
    // no-print in VerticalTypeII.
    val arrangement = if (refundResult != null) {
        if (allTransRefundHasSuccess(refundResult)) {
            if (!shopStore.isGuest()) {
                NewButtonArrangement.Horizontal
            } else {
                NewButtonArrangement.VerticalTypeII
            }
        } else {
            NewButtonArrangement.Single
        }
    } else {
        if (!shopStore.isGuest()) {
            NewButtonArrangement.Horizontal
        } else {
            NewButtonArrangement.VerticalTypeII
        }
    }

    NewCommonDialog(
        needButton = true,
        title = title,
        confirmButtonText = confirmText,
        cancelButtonText = cancelText,
        thirdButtonText = thirdText,
        arrangementMode = arrangement,
        properties = DialogProperties(dismissOnClickOutside = false),
        needCloseButton = true,
        onConfirmClick = {
            if (!ShopSettingsStore.instance.isGuest() || (refundResult != null && !allTransRefundHasSuccess(refundResult))) {
                // Reached for a non-guest, whose confirm label is "no print", or after a partial
                // failure, whose label is "got it"; both values this dialog reads are reset before
                // locking.
                viewModel.selectedBill.value = null
                viewModel.refundResult.value = null
                viewModel.tryLockScreenAfterRefund()
            } else {
                // Guest with full success, where confirm means print; a missing bill_id is sent as
                // an empty string.
                val value = viewModel.selectedBill.value
                if (value != null) {
                    viewModel.printBillRefundReceipt(model.detailForDisplay.orderId, value.bill_id ?: "")
                }
            }
        },
        onCancelClick = {
            if (!ShopSettingsStore.instance.isGuest()) {
                // The non-guest path only calls tryLockScreenAfterRefund and leaves selectedBill
                // and refundResult as they are.
                viewModel.tryLockScreenAfterRefund()
            } else {
                // The guest path hands the displayed order and the selected bill to the SMS
                // receipt setup.
                viewModel.initModelToSmsReceipt(model.detailForDisplay, refundModel)
            }
        },
        onThirdButtonClick = {
            if (!ShopSettingsStore.instance.isGuest()) {
                // For a non-guest the third button is labelled print, so it prints here.
                val value = viewModel.selectedBill.value
                if (value != null) {
                    viewModel.printBillRefundReceipt(model.detailForDisplay.orderId, value.bill_id ?: "")
                }
            } else {
                // For a guest the third button is labelled "no print", so it resets and locks,
                // matching the non-guest confirm path.
                viewModel.selectedBill.value = null
                viewModel.refundResult.value = null
                viewModel.tryLockScreenAfterRefund()
            }
        },
        onCloseButton = {
            viewModel.selectedBill.value = null
            viewModel.refundResult.value = null
            viewModel.tryLockScreenAfterRefund()
        },
    ) {
        // The height is capped at 500dp with vertical scrolling, so a long transaction list
        // scrolls inside the dialog instead of growing it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 500.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // One row per refunded transaction when per-transaction results are available
            if (BooleanUtils.isTrue(viewModel.refundResult.value?.trans_list?.let { it.isNotEmpty() })) {
                // refundResult is read again from the view model here rather than from the local
                // captured at the top.
                viewModel.refundResult.value?.trans_list?.forEach { item ->
                    val success = item.is_success ?: false
                    val err_msg = item.err_msg ?: ""
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(AppShapes.cardShape())
                            .background(AppColors.cardBackground())
                            .padding(horizontal = 20.dp)
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(
                                if (success) R.drawable.ic_success else R.drawable.ic_toast_error,
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                        )
                        Spacer(modifier = Modifier.size(10.dp))
                        Text(
                            text = PayChannelFormatter.format(item.pay_channel ?: ""),
                            modifier = Modifier.weight(1f),
                            style = AppTypography.body1().copy(AppColors.textPrimary()),
                        )
                        // Both texts take weight 1f, so the channel name and the status split the
                        // row width evenly after the icon.
                        Text(
                            text = if (success) stringResource(R.string.bill_number_refund_processed) else err_msg,
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.End,
                            style = AppTypography.body2().copy(if (success) AppColors.textPrimary() else AppColors.textError()),
                        )
                    }
                }
            } else {
                // Used when there is no result or its transaction list is null or empty; it always
                // shows success.
                Image(
                    painter = painterResource(R.drawable.ic_success),
                    contentDescription = null,
                    modifier = Modifier.size(60.dp),
                )
                Spacer(modifier = Modifier.size(20.dp))
                Text(
                    text = stringResource(R.string.bill_number_refund_processed),
                    color = AppColors.textPrimary(),
                    style = AppTypography.title(),
                )
            }
            // The fixed 40dp spacer keeps a gap under the content above the dialog buttons.
            Spacer(modifier = Modifier.size(40.dp))
        }
    }
}
