/*
 * Shows the refund-method dialog for the bill held in the shared OrderOperationViewModel and lets
 * the user pick a whole-bill, per-item or custom-amount refund. Each choice writes a refundType
 * string to the view model and moves the caller's currentStep forward. The "all" and "amount"
 * choices first build refund transactions and then jump to step 3, while "items" goes to step 2
 * without building them. Closing or dismissing the dialog only clears refundSuccessVisible on the
 * view model and leaves currentStep unchanged.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ui.button.CommonButton

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import com.fensaren.data.order.model.detail_v2.ext.hasMoreBill
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

@Composable
fun RefundBillMethodSelectView(
    currentStep: MutableState<Int>,
) {

    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this dialog
    // reads and writes the same state as any other composable under that owner.
    val viewModel: OrderOperationViewModel = viewModel()

    // Nothing is drawn while no bill is selected, and value is the non-null bill captured for this
    // composition.
    viewModel.currentBill?.let { value ->

        NewCommonDialog(
            isShowDialog = true,
            title = stringResource(R.string.bill_number_refund),
            isShowCloseButton = true,
            onDismissRequest = {
                viewModel.refundSuccessVisible = false
            },
            onCloseClick = {
                viewModel.refundSuccessVisible = false
            },
            buttonArrangement = NewButtonArrangement.None,
            isDismissOnBack = true,
            // A back button is only offered when the order has more than one bill
            buttonView = if (viewModel.orderDetail?.hasMoreBill() == true) {
                {
                    // Going back moves the caller's shared step down by one, so a step of 1
                    // becomes 0.
                    RefundAmountField(
                        onGoBack = { --currentStep.value },
                    )
                }
            } else {
                null
            },
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp * 2),
                horizontalAlignment = Alignment.Start,
            ) {
                // The whole-bill choice sets refundType before calling buildRefundTransactions
                // with it, so the build sees "all". It then jumps straight to step 3 and skips the
                // item selection at step 2.
                CommonButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .clip(AppShapes.buttonShape()),
                    color = AppColors.buttonBackground(),
                    text = stringResource(R.string.bill_number_entire_bill_check),
                    textStyle = AppTypography.buttonText().copy(
                        color = Color.White,
                    ),
                    onClick = {
                        viewModel.refundType = "all"
                        viewModel.buildRefundTransactions(viewModel.refundType)
                        currentStep.value = 3
                    },
                )

                // Comparing with false means a null flag is treated like true, so only the
                // whole-bill button is offered.
                if (value.is_only_refund_by_entire_bill == false) {
                    // The per-item choice sets refundType to "items" and goes to step 2 without
                    // building transactions, unlike the other two choices.
                    CommonButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp)
                            .clip(AppShapes.buttonShape()),
                        color = AppColors.buttonBackground(),
                        text = stringResource(R.string.bill_number_by_items),
                        textStyle = AppTypography.buttonText().copy(
                            color = Color.White,
                        ),
                        onClick = {
                            viewModel.refundType = "items"
                            currentStep.value = 2
                        },
                    )

                    // Like the whole-bill choice, the custom-amount choice builds transactions for
                    // "amount" before jumping to step 3.
                    CommonButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp)
                            .clip(AppShapes.buttonShape()),
                        color = AppColors.buttonBackground(),
                        text = stringResource(R.string.bill_number_custom_amount),
                        textStyle = AppTypography.buttonText().copy(
                            color = Color.White,
                        ),
                        onClick = {
                            viewModel.refundType = "amount"
                            viewModel.buildRefundTransactions(viewModel.refundType)
                            currentStep.value = 3
                        },
                    )
                }
            }
        }
    }
}
