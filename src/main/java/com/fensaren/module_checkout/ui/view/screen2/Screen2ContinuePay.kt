/*
 * Shows the "continue payment" screen for a bill: a title, the amount still due taken from the
 * calculator state, and a scrollable list of payments already made. The amount due is read from
 * the view model's payment selection state each time the screen composes. The paid list comes from
 * the bill order. Gift card balances are matched against a gift card detail flow that is collected
 * as state, so the list redraws when that flow emits. Each paid row can add indented sub-lines for
 * commission fee, tips and gift card balance through Screen2PaidOtherPriceView. All sizes pass
 * through getScaleValue.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

import app.calculator.ui.CalculatorController
import app.common.util.MoneyFormatter
import app.payment.PayChannelFormatter
import theme.AppColors

@Composable
fun Screen2ContinuePay(billViewModel: BillViewModel) {
    // When no payment selection exists, this is null, so tip becomes null and the amount due falls
    // back to 0.
    val paymentSelect = billViewModel.paymentSelectState().value
    val tip = paymentSelect?.calculatorOutputModel?.value
    // 计算器没有输入时金额为 0
    val amount = if (tip?.calculatorValue?.value.isNullOrEmpty()) {
        0L
    } else {
        // This branch runs only when tip and its calculator value are non-null and non-empty,
        // because a null anywhere in the chain makes isNullOrEmpty return true, so tip!! cannot
        // throw here.
        val tipAmount = CalculatorController.computeNumericValue(tip!!)
        // The amount due is the stored difference plus the number typed into the calculator. For
        // example, diffMoney 500 plus a computed 200 gives 700, which is passed to formatMoney.
        tip.diffMoney + tipAmount
    }
    val billOrder = billViewModel.billOrder()
    // Collecting as state makes the gift card balance lookup below run again whenever the flow
    // emits a new list.
    val giftCardList = billViewModel.giftCardDetailModelsFlow().collectAsState()
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.White), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .width(getScaleValue(720).dp)
                .padding(top = getScaleValue(30).dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.cds_continue_payment),
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.textPrimary(),
                fontSize = getScaleValue(32).sp,
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(getScaleValue(40).dp))
            //剩余付款
            Text(
                text = stringResource(id = R.string.cds_amount_due),
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.textSecondary(),
                fontSize = getScaleValue(32).sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(getScaleValue(20).dp))
            Text(
                text = MoneyFormatter.formatMoney(amount),
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.textPrimary(),
                fontSize = getScaleValue(60).sp,
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(getScaleValue(80).dp))
            Text(
                text = stringResource(id = R.string.cds_paid_amount),
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.textSecondary(),
                fontSize = getScaleValue(32).sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(getScaleValue(20).dp))
            LazyColumn {
                // A null list is treated as empty, so the screen then shows only the headings with
                // no payment rows.
                val paymentInfoList = billOrder.paymentInfoList ?: emptyList()
                items(paymentInfoList) { paymentInfo ->
                    // 支付方式名称
                    val paymentSubChannelName = PayChannelFormatter.formatChannel(paymentInfo.payChannel, paymentInfo.paySubChannel, paymentInfo.paymentForm)
                    // SpaceBetween pins the channel name to the left edge and the paid amount to
                    // the right edge of the row.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text(text = paymentSubChannelName, color = AppColors.textPrimary(), fontSize = getScaleValue(24).sp)
                        Text(
                            text = MoneyFormatter.formatMoney(paymentInfo.amount),
                            color = AppColors.textPrimary(),
                            fontSize = getScaleValue(24).sp,
                            fontWeight = FontWeight.W600
                        )
                    }
                    Spacer(modifier = Modifier.height(getScaleValue(10).dp))
                    // 手续费
                    val commissionFeeAmount = paymentInfo.commissionFeeAmount ?: 0L
                    // A fee that is null (mapped to 0 above) or not positive adds no sub-line.
                    if (commissionFeeAmount > 0L) {
                        Screen2PaidOtherPriceView(
                            label = stringResource(R.string.common_incl, paymentInfo.commissionFeeName.toString()), price = commissionFeeAmount
                        )
                    }
                    // 小费
                    if (paymentInfo.tipsAmount > 0L) {
                        Screen2PaidOtherPriceView(
                            label = stringResource(R.string.tips), price = paymentInfo.tipsAmount
                        )
                    }
                    // 礼品卡余额
                    if (paymentInfo.payChannel == "gift_card") {
                        // The first card whose card_number equals this payment's paymentNo is
                        // used. If none matches, no balance line is shown.
                        val giftCardInfo = giftCardList.value.find { gc ->
                            gc.card_number == paymentInfo.paymentNo
                        }
                        if (giftCardInfo != null) {
                            // A matched card with a null balance is shown as 0 rather than
                            // skipped.
                            Screen2PaidOtherPriceView(
                                label = stringResource(R.string.gift_card_balance), price = giftCardInfo.balance ?: 0L
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(getScaleValue(10).dp))
        }
    }
}
/**
 * Draws one secondary line under a payment: an icon, the label next to it, and the price aligned
 * to the right, followed by a small gap.
 */
@Composable
fun Screen2PaidOtherPriceView(label: String, price: Long) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(id = R.drawable.ic_incl_tip),
            contentDescription = null,
            modifier = Modifier
                .width(getScaleValue(20).dp)
                .height(getScaleValue(20).dp)
        )
        Text(modifier = Modifier.padding(start = getScaleValue(4).dp), text = label, color = AppColors.textSecondary(), fontSize = getScaleValue(20).sp)
        // The weighted spacer takes up all leftover width, which pushes the price text to the
        // right edge.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = MoneyFormatter.formatMoney(price), color = AppColors.textSecondary(), fontSize = getScaleValue(20).sp
        )
    }
    // This spacer sits outside the Row, so it is placed in the caller's layout and separates
    // stacked sub-lines from one another.
    Spacer(modifier = Modifier.height(getScaleValue(5).dp))
}
