/*
 * Shows a dialog that lists the order's refund bills from the shared OrderOperationViewModel, lets
 * the user pick one, and then moves a caller-owned step counter forward. Each row is titled by
 * seat number or by bill position, and shows the bill number, paid total and tips. Tapping a row
 * passes that bill to applyBill. The footer is enabled only once currentBill is non-null, and
 * submitting it increments currentStep.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import app.common.util.MoneyFormatter
import widget.RefundBillItem
import com.fensaren.data.order.model.detail_v2.ext.refundBillList
import com.fensaren.data.order.model.detail_v2.tipsPrice
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

import ext.orFalse

/**
 * The caller owns currentStep and decides what each value shows. This dialog only adds one to it
 * on submit.
 */
@Composable
fun RefundBillSelectView(
    currentStep: MutableState<Int>,
) {
    // With no key, viewModel() returns the instance scoped to the nearest ViewModelStoreOwner.
    // Other steps that use the same owner therefore see the bill chosen here.
    val orderOperationViewModel: OrderOperationViewModel = viewModel()
    // show is fixed at true, so whether the dialog appears depends on the caller composing it.
    // Outside clicks are disabled, and both dismiss paths call setRefundSuccessVisible(false).
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.bill_number_refund),
        body = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 388.dp),
                state = rememberLazyListState(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // If orderDetail or refundBillList is null, the list stays empty while the footer
                // still renders.
                orderOperationViewModel.orderDetail?.refundBillList?.let { refundBillList ->
                    items(refundBillList) { refundBill ->
                        val seatText = if (refundBill.seat_number?.isNotEmpty().orFalse()) {
                            "${stringResource(R.string.seat_order_seat)} ${refundBill.seat_number}"
                        } else {
                            ""
                        }
                        // Bills without a seat are labelled by their position in the order's bill list
                        val indexBill =
                            orderOperationViewModel.orderDetail?.billList?.indexOfFirst {
                                it.bill_id == refundBill.bill_id
                            } ?: 0
                        // If billList has no matching bill_id, indexOfFirst gives -1 and the label
                        // reads 0. A null billList falls back to 0 and gives 1. A bill at index 2
                        // gives 3.
                        val billText = "${stringResource(R.string.bill_number_bill)} ${indexBill + 1}"
                        // The seat text wins when non-empty. A null total is formatted as 0, and
                        // only rows whose type is "refund" are passed as enabled.
                        RefundBillItem(
                            title = if (seatText.isEmpty()) billText else seatText,
                            billNum = "${stringResource(R.string.bill_number_bill_no)} ${refundBill.bill_number}",
                            refundAmount = "${stringResource(R.string.bill_number_paid)}: ${MoneyFormatter.formatMoney(refundBill.total ?: 0L)}",
                            tips = "${stringResource(R.string.tips_tips)}: ${MoneyFormatter.formatMoney(refundBill.tipsPrice)}",
                            isSelect = orderOperationViewModel.currentBill?.bill_id == refundBill.bill_id,
                            isEnable = refundBill.type == "refund"
                        ) {
                            // Row highlighting and the footer both read currentBill, so they
                            // follow whatever applyBill stores.
                            orderOperationViewModel.applyBill(refundBill)
                        }
                    }
                }
            }
        },
        showBottom = true,
        footer = {
            RefundAmountField(
                isEnable = orderOperationViewModel.currentBill != null,
                onSubmitRequested = {
                    currentStep.value += 1
                }
            )
        },
        horizontalPadding = 20,
        buttonArrangement = NewButtonArrangement.None,
        showClose = true,
        storeDismiss = {
            orderOperationViewModel.setRefundSuccessVisible(false)
        },
        centerDismiss = {
            orderOperationViewModel.setRefundSuccessVisible(false)
        },
        properties = DialogProperties(
            dismissOnClickOutside = false,
        )
    )
}
