/*
 * Renders the second-screen wait-for-payment view from the bill view model. It reads the selected
 * payment channel and the confirmed order, then derives three values: the amount due, an optional
 * breakdown of base amount plus commission and tips, and an unpaid remainder for split payments.
 * These are laid out in a centred column under a card or cash prompt, with a matching icon. Every
 * value is recomputed from view model state on each recomposition, since nothing is kept with
 * remember. All sizes pass through getScaleValue before becoming dp or sp.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.inputAmount
import com.fensaren.module_checkout.model.totalAmount
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.calculatePayableAmount
import com.fensaren.module_common.R as CommonR
import app.common.util.MoneyFormatter
import app.payment.PayChannelFormatter
import theme.AppColors
import theme.AppColors2

/**
 * Screen 2 收银 - 待支付状态
 * 居中显示已选支付方式、待支付金额、明细和支付图标。
 */
@Composable
fun Screen2WaitPay(billViewModel: BillViewModel) {
    val selectedPayment = billViewModel.selectedPaymentState().value
    // This flag picks the prompt text, the payment icon and whether a breakdown can appear at all.
    val isCardPayment = PayChannelFormatter.isCardChannel(selectedPayment?.enum)
    val billOrderModel = billViewModel.confirmModel()

    // Each missing order field defaults to zero, so a null confirm model yields no tips or
    // commission and a zero total.
    val tips = billOrderModel?.tips ?: 0L
    val commissionFee = billOrderModel?.commissionFee ?: 0L
    val inputAmount = billOrderModel?.inputAmount ?: 0L
    var orderTotal = billOrderModel?.totalAmount ?: 0L
    val currentPaid = billOrderModel?.changeOrUnpaid ?: 0L
    // A negative changeOrUnpaid lowers the total by its magnitude. For example, a total of 1000
    // with changeOrUnpaid -300 gives 700, while zero or positive values leave the total unchanged.
    if (currentPaid < 0L) {
        orderTotal -= kotlin.math.abs(currentPaid)
    }

    val rawAmount = selectedPayment?.calculatorOutputModel?.value?.amount ?: 0L
    // The selected payment's calculator amount is shown only when the adjusted total is exactly
    // zero. For example, a total of 300 with changeOrUnpaid -300 falls back to rawAmount.
    val amountDue = if (orderTotal == 0L) rawAmount else orderTotal
    val orderOrderModel = billViewModel.currentBillOrder()

    // An empty string marks an absent part, which keeps it out of both hasTipOrCommission and the
    // breakdown.
    val tipsText = if (tips > 0L) {
        MoneyFormatter.formatMoney(tips) + " " + stringResource(CommonR.string.tips)
    } else {
        ""
    }
    val commissionText = if (commissionFee > 0L) {
        MoneyFormatter.formatMoney(commissionFee) + " " + billOrderModel?.commissionFeeName
    } else {
        ""
    }
    val hasTipOrCommission = tipsText.isNotEmpty() || commissionText.isNotEmpty()
    val isSplitPayment = orderOrderModel.isMixPayment.value

    // For split payments, this is the mixed payable amount minus this payment's amount, clamped at
    // zero. Payable 1000 with raw 400 gives 600, and raw 1200 gives 0. Non-split payments always
    // give 0.
    val unpaidAmount = if (isSplitPayment) {
        val splitAmountDue = billViewModel.calculatePayableAmount(isMixPayment = true)
        val remainingAmount = splitAmountDue - rawAmount
        if (remainingAmount <= 0L) 0L else remainingAmount
    } else {
        0L
    }

    // A breakdown exists only for card payments with a tip or commission. It is the input amount,
    // then commission, then tips, joined by plus signs inside parentheses.
    val amountBreakdown = if (isSplitPayment && isCardPayment && hasTipOrCommission) {
        var text = "(" + MoneyFormatter.formatMoney(inputAmount)
        if (commissionText.isNotEmpty()) {
            text += " + $commissionText"
        }
        if (tipsText.isNotEmpty()) {
            text += " + $tipsText"
        }
        "$text)"
    } else if (isCardPayment && hasTipOrCommission) {
        var text = "(" + MoneyFormatter.formatMoney(inputAmount)
        if (commissionText.isNotEmpty()) {
            text += " + $commissionText"
        }
        if (tipsText.isNotEmpty()) {
            text += " + $tipsText"
        }
        "$text)"
    } else {
        ""
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(getScaleValue(100).dp))

        Text(
            text = stringResource(if (isCardPayment) R.string.cds_pls_tap_card_tip else R.string.cds_pay_in_cash),
            color = AppColors.textPrimary(),
            fontSize = getScaleValue(32).sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(getScaleValue(40).dp))

        Text(
            text = stringResource(R.string.cds_amount_due),
            color = AppColors.textSecondary(),
            fontSize = getScaleValue(32).sp
        )

        Spacer(modifier = Modifier.height(getScaleValue(20).dp))

        Text(
            text = MoneyFormatter.formatMoney(amountDue),
            color = AppColors.textPrimary(),
            fontSize = getScaleValue(60).sp,
            fontWeight = FontWeight.W600
        )

        // Both optional rows bring their own spacer, so a hidden row leaves no gap.
        if (amountBreakdown.isNotEmpty()) {
            Spacer(modifier = Modifier.height(getScaleValue(10).dp))
            Text(
                text = amountBreakdown,
                color = AppColors.textSecondary(),
                fontSize = getScaleValue(24).sp
            )
        }

        // The unpaid line shows in the warning colour, and only when a positive split remainder
        // exists.
        if (unpaidAmount > 0L) {
            Spacer(modifier = Modifier.height(getScaleValue(10).dp))
            Text(
                text = stringResource(CommonR.string.common_unpaid) + ": " + MoneyFormatter.formatMoney(unpaidAmount),
                color = AppColors2.textWarning(),
                fontSize = getScaleValue(24).sp
            )
        }

        Spacer(modifier = Modifier.height(getScaleValue(40).dp))

        // The icon follows the same card or cash choice as the prompt above.
        Image(
            painter = painterResource(id = if (isCardPayment) CommonR.drawable.ic_pay_card else CommonR.drawable.ic_pay_cash),
            contentDescription = null,
            modifier = Modifier
                .width(getScaleValue(400).dp)
                .height(getScaleValue(300).dp)
        )
    }
}
