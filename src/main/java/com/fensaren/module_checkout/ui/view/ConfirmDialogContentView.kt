/*
 * Builds the body of a checkout confirmation dialog from a CheckoutConfirmModel: a
 * change-or-unpaid banner, a scrolling breakdown of what was paid, a total line and a confirm
 * button. The sign of changeOrUnpaid drives most choices: below zero means change is owed, above
 * zero means a shortfall, and zero hides the banner. BillViewModel supplies the current bill order
 * for the round-down amount and runs the payment. PayRecordViewModel supplies the payment records
 * passed to that payment call. Two private row composables lay out a title with a right-aligned
 * amount formatted by MoneyFormatter, one for main lines and one smaller with an arrow icon for
 * sub-lines.
 */
package com.fensaren.module_checkout.ui.view

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.common.util.MoneyFormatter

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_checkout.model.getRoundDownPrice
import com.fensaren.module_checkout.model.getTotalAmountWithAllPaymentMethod
import com.fensaren.module_checkout.model.getTotalAmountWithoutTips
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.mustUseCardPriceForBill
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import kotlin.math.abs

@Composable
fun ConfirmDialogContent(checkoutConfirmModel: CheckoutConfirmModel) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this dialog
    // shares bill state with any other composable under the same owner.
    val billViewModel = viewModel<BillViewModel>()
    val payRecordViewModel = viewModel<PayRecordViewModel>()
    // The dialog must be hosted where LocalContext is an Activity, because this cast throws
    // otherwise and confirmPayment needs the Activity.
    val mActivity = LocalContext.current as Activity

    // 计算可支付的总额
    val totalPayable = if (checkoutConfirmModel.changeOrUnpaid < 0) {
        val totalIn = getTotalAmountWithAllPaymentMethod(checkoutConfirmModel)
        val change = abs(checkoutConfirmModel.changeOrUnpaid)
        totalIn - change
    } else {
        getTotalAmountWithAllPaymentMethod(checkoutConfirmModel)
    }

    // 当有缺口时，未付金额为缺口加上抹零金额
    val totalWithGap = if (checkoutConfirmModel.changeOrUnpaid > 0) {
        val gap = abs(checkoutConfirmModel.changeOrUnpaid)
        // getRoundDownPrice is given the current order and whether the bill must use card prices,
        // so the round-down value depends on that pricing mode.
        val r = billViewModel.currentBillOrder()?.let {
            getRoundDownPrice(
                it,
                billViewModel.mustUseCardPriceForBill(billViewModel.currentBillOrder())
            )
        }
        val price = r?.value
        // This line requires a current bill order whenever changeOrUnpaid is positive, because the
        // non-null assertion throws when none exists.
        gap + price!!
    } else {
        0L
    }

    Column(
        modifier = Modifier
            .padding(40.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Change or Unpaid section
        if (checkoutConfirmModel.changeOrUnpaid.toInt() != 0) {
            Box(
                modifier = Modifier
                    .width(440.dp)
                    .height(120.dp)
                    .background(AppColors.summaryBackground())
                    .padding(horizontal = 40.dp, vertical = 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        // Both the label and its colour follow the sign, using the change string
                        // and colour below zero and the unpaid ones above zero.
                        Text(
                            text = stringResource(
                                if (checkoutConfirmModel.changeOrUnpaid < 0) {
                                    R.string.print_change
                                } else {
                                    R.string.print_unpaid
                                }
                            ),
                            style = if (checkoutConfirmModel.changeOrUnpaid < 0) {
                                AppTypography.titleStyle()
                                    .copy(color = AppColors2.changeColor())
                            } else {
                                AppTypography.titleStyle()
                                    .copy(color = AppColors.unpaidColor())
                            },
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        // Change is shown as the absolute value of changeOrUnpaid, while unpaid
                        // shows totalWithGap rather than the raw gap, so the round-down amount is
                        // included.
                        Text(
                            text = if (checkoutConfirmModel.changeOrUnpaid < 0) {
                                MoneyFormatter.formatMoney(abs(checkoutConfirmModel.changeOrUnpaid))
                            } else {
                                MoneyFormatter.formatMoney(totalWithGap)
                            },
                            style = if (checkoutConfirmModel.changeOrUnpaid < 0) {
                                AppTypography.amountStyle()
                                    .copy(color = AppColors2.changeColor())
                            } else {
                                AppTypography.amountStyle()
                                    .copy(color = AppColors.unpaidColor())
                            }
                        )
                    }
                }
            }
            // This spacing sits inside the banner condition, so no gap is left above the list when
            // the banner is hidden.
            Spacer(modifier = Modifier.height(24.dp))
        }
        // The height cap of 200dp makes a long breakdown scroll inside the dialog instead of
        // pushing the confirm button off screen.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .sizeIn(maxHeight = 200.dp),
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // All breakdown lines sit in one lazy item, and each line is emitted only when its
            // amount is above zero, so zero or negative components leave no empty rows.
            item {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Points Payment
                    if (checkoutConfirmModel.pointsPayment > 0L) {
                        ConfirmItemView(
                            amount = checkoutConfirmModel.pointsPayment,
                            title = stringResource(R.string.point_points_payment)
                        )
                    }

                    // Payment Method
                    val totalAmountWithoutTips =
                        getTotalAmountWithoutTips(checkoutConfirmModel)
                    // The main payment line uses the model's paymentName as its title and shows
                    // the total excluding tips, so tips appear only on their own sub-line.
                    if (totalAmountWithoutTips > 0L) {
                        ConfirmItemView(
                            amount = totalAmountWithoutTips,
                            title = checkoutConfirmModel.paymentName
                        )
                    }

                    // Commission Fee
                    if (checkoutConfirmModel.commissionFee > 0L) {
                        // The commission fee is passed into the common_incl string with its name
                        // and drawn as a smaller sub-line under the payment line.
                        ConfirmTipsItemView(
                            amount = checkoutConfirmModel.commissionFee,
                            title = stringResource(
                                R.string.common_incl,
                                checkoutConfirmModel.commissionFeeName
                            )
                        )
                    }

                    // Tips
                    if (checkoutConfirmModel.tips > 0L) {
                        ConfirmTipsItemView(
                            amount = checkoutConfirmModel.tips,
                            title = stringResource(R.string.tips_xiaofei)
                        )
                    }
                }
            }

            item {
                Divider()
            }

            // When change is owed the closing line shows the payable amount computed above;
            // otherwise it shows the full total across all payment methods, the same value
            // totalPayable holds in that case.
            item {
                if (checkoutConfirmModel.changeOrUnpaid < 0) {
                    ConfirmItemView(
                        amount = totalPayable,
                        title = stringResource(R.string.checkout_payable)
                    )
                } else {
                    ConfirmItemView(
                        amount = getTotalAmountWithAllPaymentMethod(checkoutConfirmModel),
                        title = stringResource(R.string.common_total)
                    )
                }
            }
        }

        // Confirm Button
        Box(
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .height(60.dp)
                .background(
                    AppColors2.primary(),
                    shape = AppShapes.buttonShape()
                )
                .clickableNoIndication {
                    // The dialog is hidden and the loading state raised before confirmPayment
                    // starts, so the user cannot tap confirm again while the payment runs;
                    // confirmPayment receives the current Activity and the records from
                    // PayRecordViewModel.
                    billViewModel.showConfirmDialog(false)
                    billViewModel.showLoading(true)
                    billViewModel.confirmPayment(
                        mActivity,
                        payRecordViewModel.records
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.common_confirm),
                style = AppTypography.bodyStyle().copy(color = Color.White)
            )
        }
    }
}

/**
 * Draws one main breakdown line with the title on the left and the formatted amount pushed to the
 * right edge.
 */
@Composable
private fun ConfirmItemView(amount: Long, title: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = title,
            style = AppTypography.bodyStyle().copy(color = AppColors.textPrimary())
        )
        // The weighted Box takes whatever width the title leaves, and its end alignment keeps
        // every amount lined up on the right across rows.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(
                text = MoneyFormatter.formatMoney(amount),
                style = AppTypography.bodyStyle().copy(color = AppColors.textPrimary())
            )
        }
    }
}

/**
 * Draws a sub-line for amounts such as commission and tips, with an arrow icon before the title
 * and smaller secondary-coloured text.
 */
@Composable
private fun ConfirmTipsItemView(amount: Long, title: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The icon is decorative and has no content description, so accessibility services
            // announce only the title and the amount.
            Image(
                painter = painterResource(id = R.drawable.ic_payment_method_arrow),
                contentDescription = null,
                modifier = Modifier
                    .width(20.dp)
                    .height(20.dp)
            )
            Text(
                text = title,
                style = AppTypography.smallStyle().copy(color = AppColors.textSecondary())
            )
        }
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(
                text = MoneyFormatter.formatMoney(amount),
                style = AppTypography.smallStyle().copy(color = AppColors.textSecondary())
            )
        }
    }
}
