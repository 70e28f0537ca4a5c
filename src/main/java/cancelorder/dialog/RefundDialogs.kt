/*
 * Two refund dialogs for the online order detail page. Each one reads and clears a visibility flag
 * on the DeliveryOrderDetailViewModel that viewModel() returns for the current owner, so they
 * share that instance with whatever code sets the flags. They show nothing until a flag becomes
 * true.
 */
package cancelorder.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.CommonWarnDialog
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel

/** The online order cannot be refunded (its payment channel does not allow it). */
@Composable
fun EmptyStateView() {
    // Dismissing and confirming do the same thing, clearing the flag, so this acts as a
    // single-button notice (showCancel is false).
    val detailViewModel = viewModel<DeliveryOrderDetailViewModel>()
    CommonWarnDialog(
        show = detailViewModel.refundNotAllowedDialogVisible.value,
        onDismissRequest = { detailViewModel.refundNotAllowedDialogVisible.value = false },
        title = stringResource(R.string.online_refund_refund),
        content = stringResource(R.string.bill_number_payment_not_refundable),
        showCancel = false,
        onConfirm = { detailViewModel.refundNotAllowedDialogVisible.value = false },
    )
}

/** Asks to confirm refunding the shown online order; confirming refunds it. */
@Composable
fun RetryView() {
    val detailViewModel = viewModel<DeliveryOrderDetailViewModel>()
    // The flag is cleared before the refund starts. If orderDetail is null, confirming only closes
    // the dialog and nothing is refunded.
    CommonWarnDialog(
        show = detailViewModel.refundConfirmDialogVisible.value,
        onDismissRequest = { detailViewModel.refundConfirmDialogVisible.value = false },
        title = stringResource(R.string.online_refund_refund),
        content = stringResource(R.string.delivery_refund_confirm),
        onConfirm = {
            detailViewModel.refundConfirmDialogVisible.value = false
            detailViewModel.orderDetail.value?.let { detailViewModel.confirmRefund(it) }
        },
    )
}
