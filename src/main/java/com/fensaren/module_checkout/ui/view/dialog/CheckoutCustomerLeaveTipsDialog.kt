/*
 * Renders the checkout tip step as a modal dialog that stays open while the bill view model holds
 * customer info. All tip state lives in the bill view model's tip view model. The preset
 * percentage cards and the custom and no-tip cards write its tipType and tipAmount, and the custom
 * card opens an amount input that fills tipAmount. The bottom bar reads that state to enable
 * Confirm. Confirm turns the choice into a money amount and a rate string via updateTip, while
 * Skip records a zero tip and swaps in a fresh tip view model; both then call setTipInfo(null).
 */
package com.fensaren.module_checkout.ui.view.dialog

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CustomerTipSelectViewModel
import com.fensaren.module_checkout.view_model.payableState
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import decimal.DecimalMath
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import app.util.AmountFormatter
import app.common.util.MoneyFormatter
import app.amountinput.AmountInputDialog
import java.math.BigDecimal

/**
 * The String.format calls below use the default locale, which is what this lint suppression
 * covers, so the decimal separator in the rate strings follows the device locale.
 */
@SuppressLint("DefaultLocale")
@Composable
fun CheckoutCustomerLeaveTipsDialog(billViewModel: BillViewModel) {
    val tipViewModel = billViewModel.tipViewModel
    // Every card amount, both rate calculations and the custom input's paid amount use this single
    // Long. Confirm's rate is 100 * money / payable with two decimals, e.g. money 150 on payable
    // 1000 gives 15000 / 1000 = "15.00".
    val payable = billViewModel.billOrderModel.getPayable(billViewModel.payableState()).value.toLong()
    // Visibility is tied to customerInfo, so dismissing clears it to hide the dialog; taps outside
    // the dialog do not dismiss it.
    NewCommonDialog(
        show = billViewModel.customerInfo != null,
        title = stringResource(R.string.cds_customer_leave_tips_tip),
        newButtonArrangement = NewButtonArrangement.None,
        dialogProperties = DialogProperties(
            dismissOnClickOutside = false
        ),
        onDismiss = {
            billViewModel.screenState.updateCustomerInfo(null)
        },
        onConfirm = {
            if (billViewModel.inputCode != "") {
                // A non-empty input code takes precedence, so only the amount input is shown and
                // the tip info and page are left as they are.
                billViewModel.showAmountInput(show = true)
                return@NewCommonDialog
            }
            billViewModel.setTipInfo(null)
            billViewModel.screenState.page.value = Screen2PageKeys.confirmPrice
        },
        minH = 808.dp,
        onCustomBottom = {
            CustomerSelectTipBottomView(
                next = if (tipViewModel.tipType != "custom" && tipViewModel.tipType.isNotEmpty()) {
                    // Confirm is enabled for any non-empty type other than custom, i.e. a preset
                    // or no tip. For custom it is enabled only once a non-zero amount exists. An
                    // empty type, as left by a cancelled custom input with no amount, keeps it
                    // disabled.
                    true
                } else tipViewModel.tipType == "custom" && tipViewModel.tipAmount != 0L,
                onSkip = {
                    billViewModel.updateTip(0L,"")
                    billViewModel.setTipInfo(null)
                    billViewModel.tipViewModel = CustomerTipSelectViewModel()
                }, onConfirm = {
                    val money = tipViewModel.calculateTip(payable)
                    val tipRate = String.format("%.2f", (100 * money).toFloat() / payable)
                    billViewModel.updateTip(money, tipRate)
                    billViewModel.setTipInfo(null)
                }
            )
        }
    ) {
        // The warning banner sits above all tip cards.
        CustomerSelectTipBanner()
        Spacer(Modifier.height(20.dp))
        // The preset row and its trailing spacer are both inside this check, so an empty list
        // removes the row without leaving an extra gap.
        if (MoneyFormatter.currencyList.isNotEmpty()) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each entry is a string that serves both as the card's percent label and as the
                // tipType value, and each card takes an equal share of the row width.
                for (i in MoneyFormatter.currencyList) {
                    // Selection is plain string equality with tipType, so two equal entries would
                    // highlight together.
                    val check = tipViewModel.tipType == i
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(160.dp)
                            .background(
                                color = if (check) AppColors2.selectedTip else AppColors.unselectedTip,
                                shape = AppShapes.card,
                            )
                            .clickableNoIndication {
                                // Picking a preset zeroes tipAmount, which discards any earlier
                                // custom amount and returns the custom card to its plain label.
                                tipViewModel.tipType = i
                                tipViewModel.tipAmount = 0L
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The entry is divided by the formatter's money factor, and the result is
                        // truncated by toLong(), dropping any fraction, before being passed on as
                        // the percent string.
                        val moneyFactor = DecimalMath.divide(
                            BigDecimal(i),
                            MoneyFormatter.moneyFactorBigDecimal()
                        )
                        // This converts that percent of payable into an amount using the current
                        // currency sign and decimal places. The card shows that amount formatted,
                        // below the percent label.
                        val tipPrice = DecimalMath.percentToAmount(
                            percent = moneyFactor.toLong().toString(),
                            currencySetting = CurrencySetting(
                                currency = AmountFormatter.currencySign,
                                decimalPlaces = AmountFormatter.decimalPlaces
                            ), originalAmount = payable, factorType = "percent"
                        )
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "$i%",
                                color = if (check) Color.White else AppColors.textDefault,
                                fontSize = 36.sp,
                                fontWeight = FontWeight.W600
                            )
                            Spacer(Modifier.height(12.dp))
                            Text(
                                text = MoneyFormatter.formatMoney(tipPrice),
                                color = if (check) Color.White else AppColors.textDefault,
                                textAlign = TextAlign.Center,
                                fontSize = 20.sp
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
        }
        // This row is always shown, with the custom card and the no-tip card each taking half the
        // width.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The custom card is highlighted as soon as it is chosen, even before any amount has
            // been entered.
            val customTipSelect = (tipViewModel.tipType == "custom")
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(80.dp)
                    .background(
                        color = if (customTipSelect) AppColors2.selectedTip else AppColors.unselectedTip,
                        shape = AppShapes.card,
                    )
                    .clickableNoIndication {
                        // Setting customTipVisible opens the amount input below. tipAmount is left
                        // unchanged here, so a previous custom amount prefills the input.
                        tipViewModel.tipType = "custom"
                        tipViewModel.customTipVisible = true
                    },
                contentAlignment = Alignment.Center
            ) {
                // While the amount is zero, the card shows the custom tip label. Otherwise it
                // shows the amount with a whole-number rate, e.g. tipAmount 150 on payable 1000
                // gives 150 / 1000 * 100 = 15, so the card reads the formatted 150 followed by
                // "(15%)".
                val showCustomTip = if (tipViewModel.tipAmount == 0L) stringResource(R.string.cds_custom_tip)
                        else {
                        val tipRate = String.format("%.0f", tipViewModel.tipAmount.toFloat() / payable * 100)
                        "${MoneyFormatter.formatMoney(tipViewModel.tipAmount)}(${tipRate}%)"
                    }

                Text(
                    text = showCustomTip,
                    color = if (customTipSelect) Color.White else AppColors.textDefault,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600,
                )
            }
            val noTipSelect = (tipViewModel.tipType == "no")
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(80.dp)
                    .background(
                        color = if (noTipSelect) AppColors2.selectedTip else AppColors.unselectedTip,
                        shape = AppShapes.card,
                    )
                    .clickableNoIndication {
                        // Choosing no tip also clears any custom amount, so the custom card
                        // reverts to its label.
                        tipViewModel.tipType = "no"
                        tipViewModel.tipAmount = 0L
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.cds_no_tip),
                    color = if (noTipSelect) Color.White else AppColors.textDefault,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600,
                )
            }
        }

        // The input is composed inside the dialog content only while the flag is set; both of its
        // callbacks clear the flag to close it.
        if (tipViewModel.customTipVisible)
            // The input is prefilled with the current amount, capped at 1,000,000, offers no quick
            // amounts, and receives payable as the paid amount.
            AmountInputDialog(
                inputTitle = stringResource(R.string.cds_custom_tip),
                defaultNumber = tipViewModel.tipAmount,
                max = 1_000_000L,
                quickAmounts = emptyList(),
                paidAmount = payable,
                onCustom = {
                    tipViewModel.tipAmount = it
                    tipViewModel.customTipVisible = false
                },
                onError = {
                    tipViewModel.customTipVisible = false
                    if (tipViewModel.tipAmount == 0L){
                        // Cancelling or failing with no amount yet clears the type, so no card is
                        // highlighted and Confirm stays disabled. An existing amount keeps the
                        // custom choice.
                        tipViewModel.tipType = ""
                    }
                }
            )

    }
}


/**
 * Builds a full-width rounded banner with a warning icon followed by the customer-leaving-tips
 * text.
 */
@Composable
fun CustomerSelectTipBanner() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.bannerBackground, AppShapes.card)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {

        Image(
            painter = painterResource(R.drawable.ic_tips_warn),
            contentDescription = null,
            modifier = Modifier
                .width(20.dp)
                .height(20.dp)
        )
        Text(
            text = stringResource(R.string.cds_customer_leaving_tips),
            modifier = Modifier.padding(start = 8.dp),
            color = AppColors.bannerText,
            fontSize = 16.sp,
        )
    }
}

/**
 * Builds the bottom bar with Skip and Confirm aligned to the right. Skip always fires, while
 * Confirm is drawn at half opacity and ignores taps whenever next is false.
 */
@Composable
fun CustomerSelectTipBottomView(next: Boolean, onSkip: () -> Unit, onConfirm: () -> Unit) {
    Row(
        modifier = Modifier
            .height(80.dp)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted spacer takes all the free width, pushing both buttons to the end of the
        // row.
        Spacer(Modifier.weight(1f))
        Box(
            modifier = Modifier
                .height(40.dp)
                .widthIn(min = 100.dp)
                .background(color = AppColors.skipBackground, shape = AppShapes.card)
                .clickableNoIndication { onSkip() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.printer_guide_skip),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.W500
            )
        }
        Spacer(Modifier.width(12.dp))
        Box(
            modifier = Modifier
                .height(40.dp)
                .widthIn(min = 100.dp)
                .background(color = AppColors2.selectedTip, shape = AppShapes.card)
                .alpha(if (next) 1f else 0.5f)
                .clickableNoIndication {
                    // Lowering the alpha only dims the button, so this check is what actually
                    // blocks the confirm callback.
                    if (next) {
                        onConfirm()
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.common_confirm),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.W500
            )
        }
    }
}
