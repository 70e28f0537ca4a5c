/*
 * Renders the tip-selection step of checkout and turns the chosen tip into an order update. The
 * composable reads the payable amount and the current confirm model, shows the amount due with a
 * breakdown, and offers one card per entry of MoneyFormatter.currencyList plus custom and no-tip
 * buttons. All selection state lives in tipSelectViewModel: tipType holds a percentage string,
 * "custom", "no" or empty; tipAmount holds a custom amount; and tipConfirmed opens the amount
 * dialog. Continue computes the tip, applies it with its percentage, resets the selection and
 * moves payState to waitPay. SelectedFlag draws the corner marker on whichever option is selected.
 */
package com.fensaren.module_checkout.ui.view.screen2

import android.annotation.SuppressLint
import amountinput.Screen2AmountInputDialog
import app.ui.screen2.ContinueButton
import app.util.AmountFormatter
import app.common.util.MoneyFormatter
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.hardware.screen2.scaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.inputAmount
import com.fensaren.module_checkout.model.totalAmountWithoutTips
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.payableState
import com.fensaren.module_common.R as CommonR
import com.fensaren.module_common.ext.clickWithEffect
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import colors.selectedColor
import colors.textPrimary
import colors.textSecondary
import colors.unselectedColor
import decimal.DecimalMath
import java.math.BigDecimal

/**
 * The lint suppression covers the two String.format calls below, which use the default locale, so
 * the decimal separator in the percentage text follows the device locale.
 */
@SuppressLint("DefaultLocale")
@Composable
fun Screen2TipSelect(billViewModel: BillViewModel) {
    val tipSelectViewModel = billViewModel.tipSelectViewModel
    // Payable is read as a Long from the order for the current payable state and is the base for
    // every percentage on this screen: the card previews, the custom-button percentage and the
    // final tip percentage.
    val payable = billViewModel.billOrder.getPayable(
        billViewModel.payableState()
    ).value.toLong()
    val confirmModel = billViewModel.checkoutConfirmState.currentModel()
    // With no current confirm model, subtotal, entered amount and fee all fall back to 0, so the
    // breakdown line can only come from a tip and the amount due shows only the tip.
    val subTotal = confirmModel?.totalAmountWithoutTips ?: 0L
    val inputTotal = confirmModel?.inputAmount ?: 0L
    val addedFee = confirmModel?.commissionFee ?: 0L

    // The tip for the present selection is recomputed on each recomposition, so the amount due and
    // the breakdown follow every tap.
    val feeTips = tipSelectViewModel.calculateTip(payable)
    val tips = if (feeTips > 0) MoneyFormatter.formatMoney(feeTips) + " " + stringResource(CommonR.string.tips) else ""
    val formatAddedFee = if (addedFee > 0) {
        MoneyFormatter.formatMoney(addedFee) + " " + confirmModel?.commissionFeeName
    } else {
        ""
    }
    // The breakdown appears only when a fee or a tip is above zero, and it always lists the
    // entered amount first, then the fee with its name, then the tip with its label, all wrapped
    // in parentheses and joined by " + ".
    val subtitle = if (tips.isNotEmpty() || formatAddedFee.isNotEmpty()) {
        buildString {
            append("(")
            append(MoneyFormatter.formatMoney(inputTotal))
            if (formatAddedFee.isNotEmpty()) {
                append(" + ")
                append(formatAddedFee)
            }
            if (tips.isNotEmpty()) {
                append(" + ")
                append(tips)
            }
            append(")")
        }
    } else {
        ""
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .clickWithEffect { },
        contentAlignment = Alignment.TopCenter
    ) {
        // The content column is capped at a scaled width of 720 and centered at the top of the
        // white full-screen box.
        Column(
            modifier = Modifier.width(720.scaleValue.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(70.scaleValue.dp))
            // Title
            Text(
                text = stringResource(R.string.cds_leave_tips_tip),
                color = textPrimary(),
                fontSize = 32.scaleValue.sp,
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(40.scaleValue.dp))
            Text(
                text = stringResource(R.string.cds_amount_due),
                color = textSecondary(),
                fontSize = 32.scaleValue.sp,
            )
            // The large figure below is subTotal plus the current tip rather than payable, so
            // choosing a card changes it immediately.
            Spacer(modifier = Modifier.height(20.scaleValue.dp))
            // Amount
            Text(
                text = MoneyFormatter.formatMoney(subTotal + feeTips),
                color = textPrimary(),
                fontSize = 60.scaleValue.sp,
                fontWeight = FontWeight.W600,
            )
            if (subtitle.isNotEmpty()) {
                Spacer(modifier = Modifier.height(10.scaleValue.dp))
                Text(
                    text = subtitle,
                    color = textSecondary(),
                    fontSize = 24.scaleValue.sp,
                )
            }
            Spacer(modifier = Modifier.height(40.scaleValue.dp))
            // Tip options
            if (MoneyFormatter.currencyList.isNotEmpty()) {
                // Tip cards are emitted only when the currency list is non-empty; otherwise the
                // screen offers only the custom and no-tip buttons.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(20.scaleValue.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each entry is used as a decimal percentage string: it is shown with a %
                    // suffix and parsed with BigDecimal, which throws NumberFormatException on a
                    // non-numeric entry. map is used only to emit one card per entry, and its
                    // result is discarded.
                    MoneyFormatter.currencyList.map { tipPercentage ->
                        val selected = tipSelectViewModel.tipType == tipPercentage
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(162.scaleValue.dp)
                                .border(
                                    3.scaleValue.dp,
                                    if (selected) {
                                        selectedColor()
                                    } else {
                                        unselectedColor()
                                    },
                                    RoundedCornerShape(12.scaleValue.dp)
                                )
                                .clickWithEffect {
                                    // Choosing a percentage clears any custom amount, so the
                                    // custom button shows its label again instead of an earlier
                                    // amount.
                                    tipSelectViewModel.tipType = tipPercentage
                                    tipSelectViewModel.tipAmount = 0
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The flag is emitted first, so the text column is drawn over it in
                            // the box's stacking order.
                            SelectedFlag(selected)
                            // Extract percentage value from tip string
                            val percentageBigDecimal = BigDecimal(tipPercentage)
                            // The preview amount for this card is computed against payable through
                            // DecimalMath. The percentage is first converted by percentToPoints
                            // using the money factor, then passed as a whole-number string.
                            val displayAmount =
                                DecimalMath.calculatePercentValue(
                                    opr = "percent",
                                    inputAmountKey = DecimalMath.percentToPoints(
                                        percentageBigDecimal,
                                        MoneyFormatter.moneyFactorBigDecimal
                                    ).toLong().toString(),
                                    targetCs1 = CurrencySetting(
                                        AmountFormatter.currencyCode,
                                        AmountFormatter.currencySign
                                    ),
                                    baseAmount = payable
                                )
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = "$tipPercentage%",
                                    color = if (selected) selectedColor() else textPrimary(),
                                    fontSize = 40.scaleValue.sp,
                                    fontWeight = FontWeight.W600
                                )
                                Spacer(Modifier.height(12.scaleValue.dp))
                                // Amount display
                                Text(
                                    text = MoneyFormatter.formatMoney(displayAmount),
                                    color = if (selected) selectedColor() else textSecondary(),
                                    fontSize = 28.scaleValue.sp,
                                    textAlign = TextAlign.Center
                                )
                            }


                        }
                    }
                }
                Spacer(modifier = Modifier.height(20.scaleValue.dp))
            }
            // Other amount / No Tip buttons
            Row(
                horizontalArrangement = Arrangement.spacedBy(20.scaleValue.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // These flags and the card check compare tipType exactly, so only the option whose
                // value matches tipType is highlighted.
                val customSelected = tipSelectViewModel.tipType == "custom"
                val noSelected = tipSelectViewModel.tipType == "no"
                // Other amount button
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(80.scaleValue.dp)
                        .border(
                            3.scaleValue.dp,
                            if (customSelected) {
                                selectedColor()
                            } else {
                                unselectedColor()
                            },
                            RoundedCornerShape(12.scaleValue.dp)
                        )
                        .clickWithEffect {
                            // Selecting custom also raises tipConfirmed, which shows the amount
                            // dialog at the end of this composable. tipAmount is left as it is, so
                            // the dialog opens with any earlier value.
                            tipSelectViewModel.tipType = "custom"
                            tipSelectViewModel.tipConfirmed = true
                        },
                    contentAlignment = Alignment.Center
                ) {
                    SelectedFlag(customSelected)
                    // Once an amount is set, the button shows it with its share of payable rounded
                    // to a whole percent; for example, tipAmount 150 and payable 1000 give 15%.
                    // The division is done in Float, so a payable of 0 formats as Infinity rather
                    // than throwing.
                    val customText = if (tipSelectViewModel.tipAmount == 0L) {
                        stringResource(R.string.cds_custom_tip)
                    } else {
                        MoneyFormatter.formatMoney(tipSelectViewModel.tipAmount) +
                                "(" + String.format("%.0f", tipSelectViewModel.tipAmount.toFloat() / payable * 100) + "%)"
                    }
                    Text(
                        text = customText,
                        color = if (customSelected) selectedColor() else textPrimary(),
                        fontSize = 28.scaleValue.sp,
                        fontWeight = FontWeight.W600
                    )
                }

                // No Tip button
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(80.scaleValue.dp)
                        .border(
                            3.scaleValue.dp,
                            if (noSelected) {
                                selectedColor()
                            } else {
                                unselectedColor()
                            },
                            RoundedCornerShape(12.scaleValue.dp)
                        )
                        .clickWithEffect {
                            // No tip also zeroes tipAmount, so a custom amount does not remain
                            // behind the no-tip choice.
                            tipSelectViewModel.tipType = "no"
                            tipSelectViewModel.tipAmount = 0
                        },
                    contentAlignment = Alignment.Center
                ) {
                    SelectedFlag(noSelected)
                    Text(
                        text = stringResource(R.string.cds_no_tip),
                        color = if (noSelected) selectedColor() else textPrimary(),
                        fontSize = 28.scaleValue.sp,
                        fontWeight = FontWeight.W600
                    )
                }
            }
            Spacer(modifier = Modifier.height(40.scaleValue.dp))

            // Continue is enabled for any non-empty choice other than custom, and for custom only
            // once a non-zero amount is stored. An empty tipType, meaning nothing was chosen or an
            // empty custom entry was cancelled, keeps it disabled.
            val enable =
                (tipSelectViewModel.tipType != "custom" && tipSelectViewModel.tipType.isNotEmpty()) ||
                        (tipSelectViewModel.tipType == "custom" && tipSelectViewModel.tipAmount != 0L)
            ContinueButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.scaleValue.dp),
                nextContinue = stringResource(CommonR.string.common_continue),
                enable = enable
            ) {
                // 获取小费并添加到订单
                val tip = tipSelectViewModel.calculateTip(payable)
                // The percentage is 100 times the tip divided by payable, with two decimals; for
                // example, a tip of 150 on a payable of 1000 gives "15.00". The multiplication
                // happens before the Float conversion.
                val tipPercent =
                    String.format("%.2f", (100 * tip).toFloat() / payable)
                // The tip and its percentage are taken from the current selection before
                // resetTipSelect runs. Setting payState to waitPay afterwards moves checkout on to
                // payment.
                billViewModel.applyTip(tip, tipPercent)

                billViewModel.resetTipSelect(null)

                billViewModel.checkoutConfirmState.payState().value = waitPay
            }
        }
    }
    // The custom amount dialog sits outside the main box and shows while tipConfirmed is true;
    // both callbacks lower that flag to close it. It starts from the current tipAmount, and
    // subTotal is passed as its max.
    if (tipSelectViewModel.tipConfirmed) {
        Screen2AmountInputDialog(
            title = stringResource(R.string.cds_custom_tip),
            inputed = tipSelectViewModel.tipAmount,
            max = subTotal,
            amountInput = tipSelectViewModel.amountInput,
            maxLength = 1000000L,
            onConfirm = {
                tipSelectViewModel.tipAmount = it
                tipSelectViewModel.tipConfirmed = false
            },
            onCancel = {
                tipSelectViewModel.tipConfirmed = false
                if (tipSelectViewModel.tipAmount == 0L) {
                    // Cancelling with no stored amount clears tipType, so custom is no longer
                    // highlighted and Continue becomes disabled.
                    tipSelectViewModel.tipType = ""
                }
            },
        )
    }
}

/**
 * The marker is drawn only when selected. As a BoxScope extension, it can align itself to the
 * top-end corner of the calling option's box.
 */
@Composable
fun BoxScope.SelectedFlag(selected: Boolean) {
    if (selected) {
        val flagSize = 40.scaleValue.dp
        // The marker box is clipped with the same scaled 12 radius as the option border, so the
        // triangle's outer corner follows the rounded corner of the option.
        Box(
            modifier = Modifier
                .width(flagSize)
                .height(flagSize)
                .clip(RoundedCornerShape(12.scaleValue.dp))
                .align(Alignment.TopEnd),
            contentAlignment = Alignment.TopStart
        ) {
            Canvas(Modifier.size(flagSize)) {
                // The path joins top-right, top-left and bottom-right, which fills the upper-right
                // half of the square as a corner triangle.
                val trianglePath = Path().apply {
                    moveTo(flagSize.toPx(), 0f)  // Top right
                    lineTo(0f, 0f)  // Top left
                    lineTo(flagSize.toPx(), flagSize.toPx())  // Bottom right
                    close()
                }
                drawPath(
                    path = trianglePath,
                    color = selectedColor()
                )
            }
            // The check icon is aligned to the top-end and shifted a scaled 4 left and 8 down, so
            // it sits inside the triangle.
            Image(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .width(14.scaleValue.dp)
                    .height(11.scaleValue.dp)
                    .offset((-(4.scaleValue)).dp, 8.scaleValue.dp),
                painter = painterResource(id = CommonR.drawable.ic_select_yes),
                contentDescription = null,
            )
        }
    }
}
