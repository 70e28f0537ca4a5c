/*
 * Renders the payable header of the checkout bill panel with Compose: a label row with discount,
 * points and round-down tags, a mixed-payment label and switch, the payment amount area, and the
 * order title. It reads all its data from the BillViewModel returned by viewModel(), including the
 * current bill, pay status and order detail, each time it recomposes. A local mutable state
 * mirrors the bill's mixed-payment flag for the switch, and two LaunchedEffects copy the bill flag
 * back into that mirror. User actions go back to the view model: the switch flips the bill flag
 * and refreshes the order, and the pay callbacks set the paying or pre-auth flags before
 * billToPayPricePaymentValueView receives them.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.canCancelMixPayment
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.calculateToPayAmount
import com.fensaren.module_checkout.view_model.formatChangeAmount
import com.fensaren.module_checkout.view_model.formatPointsPaymentDisplay
import com.fensaren.module_checkout.view_model.getPointsPaymentAmount
import com.fensaren.module_checkout.view_model.getRoundDownPriceString
import com.fensaren.module_checkout.view_model.isMixPaymentNeeded
import com.fensaren.module_checkout.view_model.isPointsCoveringPayable
import com.fensaren.module_checkout.view_model.needsMixPaymentForGiftCard
import com.fensaren.module_checkout.view_model.updatePaidSummary
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.SwitchButton
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ext.BooleanUtils
import app.common.util.ToastHelper
import app.util.FlavorUtil
import app.util.StringResources

/**
 * Takes no parameters. It gets BillViewModel from the current ViewModelStoreOwner, so it shares
 * that instance with any other composable under the same owner that asks for it.
 */
@Composable
fun BillToPayPriceView() {
    // viewModel() returns the same instance across recompositions for the same owner, so reading
    // state from it here does not reset between frames.
    val safeBillViewModel: BillViewModel = viewModel()
    //支付中便签订单
    val needPayOrder = safeBillViewModel.currentBill()
    //混合支付
    var isMixPayment = remember { mutableStateOf(false) }
    //获取账单最新的支付信息状态
    val payStatus = safeBillViewModel.payStatusState().value
    //订单详情
    val orderDetail = safeBillViewModel.orderDetailState().value
    //应付金额
    val amountToPay = orderDetail?.fare?.pay_in_total
    // The effect restarts whenever payStatus or amountToPay changes, including a change from null
    // to a value while the order detail loads. It first syncs the local switch state from the
    // bill, then recomputes the paid summary.
    LaunchedEffect(payStatus, amountToPay) {
        isMixPayment.value = safeBillViewModel.currentBill().isMixPayment().value
        // Runs when the pay status or the payable amount changes.
        updatePaidSummary(safeBillViewModel)
    }

// 全局订单 是否支持混合支付开关状态 外部强制修改时，需要更新UI
    val needPayOrderMixPaymentState = safeBillViewModel.currentBill().isMixPayment().value
    // Reading the bill's flag during composition subscribes this composable to it. When other code
    // flips the flag, the key changes and this effect copies the new value into isMixPayment, so
    // the switch follows changes it did not make.
    LaunchedEffect(needPayOrderMixPaymentState) {
        isMixPayment.value = safeBillViewModel.currentBill().isMixPayment().value
    }
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The column is a fixed 520dp wide with at least 128dp of height, so the header, payment
        // area and title stay within that width.
        Column(
            modifier = Modifier
                .width(520.dp)
                .heightIn(min = 128.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) lets the tag row take all the width that is left, which pushes the
                // mixed-payment label and switch to the right end of the 24dp header.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.common_payable),
                        color = Color.White,
                        style = AppTypography.bodyStyle(),
                        modifier = Modifier
                            .padding(end = 4.dp),
                    )
                    // Discount, points and round-down tags, and the tip icon, appear only while
                    // the bill is not paid. A paid bill shows just the payable label.
                    if (!needPayOrder.isPaid()) {
                        val roundDownTag = getRoundDownPriceString(safeBillViewModel, needPayOrder)
                        val pointsPayment = getPointsPaymentAmount(safeBillViewModel)
                        val hasRoundDown = roundDownTag.isNotEmpty()
                        // hasDiscount and hasPoints only decide which separators appear, and a "/"
                        // is drawn only when a later tag follows. For example, with a discount and
                        // a round-down but no points, the row is discount tag, "/", round-down
                        // tag. Points alone get no separator.
                        val hasDiscount = calculateToPayAmount(safeBillViewModel) > 0
                        val hasPoints = pointsPayment > 0
                        if (hasDiscount) {
                            Image(
                                painter = painterResource(R.drawable.ic_bill_cash_discount_tag),
                                contentDescription = null
                            )
                            Text(
                                text = formatChangeAmount(safeBillViewModel),
                                color = AppColors.primaryText(),
                                style = AppTypography.captionStyle()
                            )
                            if (hasRoundDown || hasPoints) {
                                Text(
                                    text = "/",
                                    color = AppColors.primaryText(),
                                    style = AppTypography.separatorStyle()
                                )
                            }
                        }
                        if (hasPoints) {
                            Image(
                                painter = painterResource(R.drawable.ic_bill_point_payment_tag),
                                contentDescription = null
                            )
                            Text(
                                text = formatPointsPaymentDisplay(safeBillViewModel),
                                color = AppColors.primaryText(),
                                style = AppTypography.captionStyle()
                            )
                            if (hasRoundDown) {
                                Text(
                                    text = "/",
                                    color = AppColors.primaryText(),
                                    style = AppTypography.separatorStyle()
                                )
                            }
                        }
                        if (hasRoundDown) {
                            Image(
                                painter = painterResource(R.drawable.ic_bill_round_down_tag),
                                contentDescription = null
                            )
                            Text(
                                text = roundDownTag,
                                color = AppColors.primaryText(),
                                style = AppTypography.captionStyle()
                            )
                        }

                        // The tip icon appears when there is a discount or a round-down, but not
                        // for points alone. Tapping it only asks the view model to show the cash
                        // discount tip.
                        if (calculateToPayAmount(safeBillViewModel) > 0 || hasRoundDown) {
                            Image(
                                modifier = Modifier
                                    .size(20.dp)
                                    .clickableNoIndication {
                                        safeBillViewModel.showCashDiscountTip(true)
                                    },
                                painter = painterResource(R.drawable.ic_question_mark_tip),
                                contentDescription = null,
                            )
                        }
                    }
                }
                // This is the same condition that guards onPay. Once the split payable item
                // reports paid, or points cover the payable amount, the mixed-payment controls are
                // hidden and paying is blocked.
                if (!BooleanUtils.isTrue(safeBillViewModel.splitPayableItem()?.isPaid())
                    && !isPointsCoveringPayable(safeBillViewModel)
                ) {
                    // Orders whose origin is "applet" or "online_ordering" get no mixed-payment
                    // label or switch. A null origin is not in the list, so those orders still
                    // show the controls.
                    if (!listOf("applet", "online_ordering")
                            .contains(safeBillViewModel.orderDetail()?.origin)
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(R.string.bill_mix_payment),
                                color = Color.White,
                                style = AppTypography.bodyStyle(),
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Image(
                                modifier = Modifier
                                    .size(20.dp)
                                    .clickableNoIndication {
                                        safeBillViewModel.showMixPaymentTip(true)
                                    },
                                painter = painterResource(R.drawable.ic_question_mark_tip),
                                contentDescription = null,
                            )
                        }
                        // The switch below can be used only while the bill status is exactly
                        // "created". Any other status, including null, disables it.
                        Spacer(modifier = Modifier.width(12.dp))
                        //是否支持混合支付显示
                        SwitchButton(
                            checkState = isMixPayment,
                            trackHeight = 24.dp,
                            trackWidth = 50.dp,
                            trackColor = AppColors2.trackColor(),
                            accentColor = AppColors.accent(),
                            enable = needPayOrder.status == "created",
                            onCheckedChange = {
                                if (it && !canCancelMixPayment(safeBillViewModel.currentBill())) {
                                    // it is the switch's state before the tap: when it was on
                                    // and canCancelMixPayment is false, the toggle stops here, and
                                    // the bill flag and order stay unchanged.
                                    ToastHelper.instance.showErrorText(StringResources.getString(R.string.bill_mix_payment_can_not_be_cancelled))
                                    return@SwitchButton
                                }
                                if ((!isMixPaymentNeeded(safeBillViewModel)) && (!needsMixPaymentForGiftCard(
                                        safeBillViewModel
                                    ))
                                ) {
                                    // The flag flips only when neither isMixPaymentNeeded nor
                                    // needsMixPaymentForGiftCard is true. Otherwise the tap
                                    // changes nothing here and shows no message. This code writes
                                    // the bill's own state rather than isMixPayment, and the
                                    // effect keyed on needPayOrderMixPaymentState then copies it
                                    // into the switch. The order is refreshed with the resolved
                                    // country code after the flip.
                                    safeBillViewModel.currentBill().isMixPayment().let { state ->
                                        state.value = !state.value
                                    }
                                    // 切换账单全局混合支付状态
                                    safeBillViewModel.refreshOrder(FlavorUtil.resolveCountryCode())
                                }
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            // With mixed payment off, only the cash method may start paying. Any other selection,
            // or no selection at all (null is not "cash"), shows the error tip and does not set
            // paying. Cash without mixed payment refreshes the order first, then sets paying. With
            // mixed payment on, it sets paying directly.
            val onPay = {
                if (!BooleanUtils.isTrue(safeBillViewModel.splitPayableItem()?.isPaid())
                    && !isPointsCoveringPayable(safeBillViewModel)
                ) {
                    if (!safeBillViewModel.currentBill().isMixPayment().value
                        && safeBillViewModel.paymentSelectState().value?.enum != "cash"
                    ) {
                        ToastHelper.instance.showInfoRes(R.string.bill_mix_payment_error_tip1)
                    } else {
                        if (!safeBillViewModel.currentBill().isMixPayment().value &&
                            safeBillViewModel.paymentSelectState().value?.enum == "cash"
                        ) {
                            safeBillViewModel.refreshOrder(FlavorUtil.resolveCountryCode())
                        }
                        safeBillViewModel.setPaying(true)
                    }
                }
            }
            // While barTabPreAuthPaying reports true for the order detail, the payment view gets a
            // null pre-auth action. Otherwise the lambda sets the pre-auth paying flag before
            // calling preAuthPay.
            val onPreAuth = if (barTabPreAuthPaying(safeBillViewModel.orderDetail())) {
                null
            } else {{
                safeBillViewModel.setPreAuthPaying(true)
                safeBillViewModel.preAuthPay()
            }}
            // The pay and pre-auth callbacks are built here and passed down, so the child view
            // triggers paying without checking these conditions itself.
            billToPayPricePaymentValueView(
                safeBillViewModel,
                needPayOrder,
                onPay,
                onPreAuth
            )
            //订单描述信息
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The order title is cut with an ellipsis after two lines, and the vertical
                // padding keeps the block spaced even when the title is short.
                Text(
                    modifier = Modifier
                        .padding(vertical = 6.dp),//上下保留一定间距
                    text = safeBillViewModel.orderTitle(),
                    color = AppColors.secondaryText(),
                    style = AppTypography.bodyStyle(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
    }
}
