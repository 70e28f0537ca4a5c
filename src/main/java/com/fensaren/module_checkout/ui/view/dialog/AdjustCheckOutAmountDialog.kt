/*
 * Renders a Compose checkout dialog where the cashier adjusts the amount to charge for the
 * selected payment method, using a shared amount keypad. BillViewModel supplies the bill totals,
 * the payment method, the surcharge settings and the visibility flags. AmountInputViewModel owns
 * the keypad and pushes each edit back through a listener that is registered once when the dialog
 * enters composition. Those edits land in remembered state (payable amount, surcharge, change and
 * the keypad flag), and that state drives the two private cards below. On keypad confirm the
 * amount is validated, the surcharge and a secondary amount are folded in, and a
 * CheckoutConfirmModel is handed back to BillViewModel.
 */
package com.fensaren.module_checkout.ui.view.dialog

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.model.getRoundDownPrice
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.cashRoundingMode
import com.fensaren.module_checkout.view_model.cashRoundingText
import com.fensaren.module_checkout.view_model.extraAmount
import com.fensaren.module_checkout.view_model.payableAmount
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.deepCopy
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import app.amountinput.AmountKeyboard
import keyboard.CurrencySelector
import theme.amountTextStyle
import theme.captionTextColor
import theme.captionTextStyle
import theme.highlightColor
import theme.labelTextStyle
import theme.selectedBorderColor
import theme.selectedBorderShape
import theme.tagTextColor
import theme.tagTextStyle
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import kotlin.math.abs
import kotlin.math.min

/**
 * Emits nothing unless BillViewModel reports the adjust dialog as visible. All remembered state
 * below is created when the dialog enters composition and dropped when it leaves, so each opening
 * starts again from the current bill values.
 */
@OptIn(ExperimentalComposeUiApi::class)
@SuppressLint("DefaultLocale")
@Composable
fun AdjustCheckOutAmountDialog() {
    // Requests the view model from the current ViewModelStoreOwner, so the dialog gets the
    // instance held by that owner. It fails fast with this message when no owner is provided.
    val billViewModel: BillViewModel = viewModel(checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    })
    val isShowAdjustDiaLog = billViewModel.isShowAdjustDialog()
    if (isShowAdjustDiaLog) {
        // The keypad view model comes from the same owner, so it can outlive a single opening. The
        // LaunchedEffect below registers its listener and seeds it again each time.
        val amountInputViewModel: AmountInputViewModel = viewModel(checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        })
        // The currency selector is shown only when this list is non-empty and the dialog is in
        // mode 2.
        val currencySymbols = MoneyFormatter.currencyList.map { it }
        // There are three separate totals. dialogInitPayable is only the denominator of the
        // percentage on confirm. initPayable is the amount without surcharge that seeds the keypad
        // and the change calculation. initReceived is the unpaid amount shown in the title.
        val dialogInitPayable = billViewModel.initPayableTotal()
        val initPayable = billViewModel.payableAmount(withSubCharge = false)
        //未支付总金额
        val initReceived = billViewModel.payableAmount(withSubCharge = false, isUnPaid = true)
        // The title is the localized unpaid label, two spaces, then the formatted unpaid amount.
        val subTitle = stringResource(R.string.common_unpaid) + "  " + MoneyFormatter.formatMoney(initReceived)
        //应付金额默认值
        val initPayableAmount = billViewModel.defaultPayableAmount()
        //1: 输入应付金额, 2: 输入应收金额
        val payableMode = remember {
            // In mode 1, keypad output goes into payableOutput. In any other value, it goes into
            // paymentNumberOutput. Tapping the payable card sets mode 1.
            mutableStateOf(1)
        }
        val payableOutput = remember {
            // Seeded with initPayable both as the raw calculator string and as formatted display
            // text, so the card shows the starting amount before any key is pressed.
            mutableStateOf(
                CalculatorOutputModel(calculatorValue = mutableStateOf(initPayable.toString()))
                    .apply { formatShowText(initPayable) }
            )
        }
        //手续费金额
        val subChargeAmount = remember {
            // Stays 0 until the payable amount is edited while the selected payment has a
            // non-empty surcharge setting. It is not computed for the seeded amount.
            mutableStateOf(0L)
        }
        //手续费名字
        val subCharge = billViewModel.selectedPayment().value?.sub_charge_name
            ?: "Credit card fee"
        //手续费设置
        val subChargeFormat = billViewModel.selectedPayment().value?.sub_charge ?: ""
        //应收金额
        val paymentNumberOutput = remember {
            // This is the secondary amount, seeded from defaultPayableAmount. Only keypad input
            // outside mode 1 changes it. On confirm it is added to the charged amount and turned
            // into a percentage.
            mutableStateOf(
                CalculatorOutputModel(calculatorValue = mutableStateOf(initPayableAmount.toString()))
                    .apply { formatShowText(initPayableAmount) }
            )
        }
        //找零金额
        val changeAmount = remember {
            // Positive when the entered payable is below initPayable and negative when it exceeds
            // it. For example, initPayable 1000 and an entry of 1200 give -200.
            mutableStateOf(initPayable - payableOutput.value.amount)
        }
        //金额上限
        val discountLimit = if (billViewModel.selectedPayment().value?.enum == "gift_card") {
            // Caps the amount on confirm. For a gift card it is the card balance, or 0 when no
            // detail is loaded, which rejects every positive amount. For the balance method it is
            // the customer's wallet. For any other method it is null, meaning no cap.
            billViewModel.giftCardDetail().value?.balance ?: 0L
        } else if (billViewModel.selectedPayment().value?.enum == "balance") {
            billViewModel.customerStore().customer().value.wallet
        } else null
        // False while the seeded value is shown and true after a keypad edit. Both cards use it to
        // switch the amount color from light grey to the highlight color.
        val keypadMode = remember { mutableStateOf(false) }
        // Keyed on Unit, so this runs once each time the dialog enters composition.
        LaunchedEffect(Unit) {
            // The listener is registered before seeding, so it is already in place when
            // applyCalculatorValue runs.
            amountInputViewModel.setOutputListener {
                if (payableMode.value == 1) {
                    payableOutput.value = it.deepCopy()
                    // Change is recomputed from each new payable amount and never from the
                    // secondary amount.
                    changeAmount.value = initPayable - payableOutput.value.amount
                    //计算手续费
                    if (subChargeFormat.isNotEmpty()) {
                        // The surcharge is recalculated from the setting and the entered amount on
                        // every edit in mode 1. With an empty setting it keeps its previous value,
                        // which is 0 here.
                        subChargeAmount.value =
                            billViewModel.calculateSubCharge(subChargeFormat, payableOutput.value.amount)
                    }

                } else {
                    // Secondary input does not touch change or surcharge.
                    paymentNumberOutput.value = it.deepCopy()
                }
                keypadMode.value = true
            }
            // Seeds the keypad with initPayable and clears any maximum left on the shared keypad
            // view model. keypadMode is then forced back to false, so the seeded value still shows
            // as untouched even if seeding fired the listener.
            amountInputViewModel.applyCalculatorValue(initPayable)
            amountInputViewModel.setMaxAmount(null)
            keypadMode.value = false
        }
        // 弹窗内容
        NewCommonDialog(
            isOpen = billViewModel.isShowAdjustDialog(),
            title = subTitle,
            buttonArrangement = NewButtonArrangement.None,
            dialogProperties = DialogProperties(
                dismissOnClickOutside = false
            ),
            isMedium = true,
            onDismissRequest = {
                billViewModel.setShowAdjustDialog(false)
            },
            onConfirm = {
                if (billViewModel.pendingPaymentId().isNotEmpty()) {
                    // While a payment is pending, closing asks for exit confirmation instead of
                    // hiding the dialog directly.
                    billViewModel.setShowExitConfirm(true)
                } else billViewModel.setShowAdjustDialog(false)
            }) {
            Column(
                modifier = Modifier
                    .semantics {
                        testTagsAsResourceId = true
                    }
                    .testTag("adjust_checkout_dialog"),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start, content = {
                    val billOrder = billViewModel.billOrder()
                    val showText = billOrder?.let {
                        // The rounding text and round-down value come from the bill order under
                        // the current cash rounding mode. Without an order they fall back to empty
                        // and 0. The rounding tag shows only when the round-down value is non-zero
                        // and the entered payable is at least initPayable.
                        billViewModel.cashRoundingText(it)
                    } ?: ""
                    val roundDown =
                        billOrder?.getRoundDownPrice(billViewModel.cashRoundingMode())?.value
                            ?: 0L
                    val isShowRound = roundDown != 0L && payableOutput.value.amount >= initPayable

                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(
                            20.dp
                        ),
                        verticalAlignment = Alignment.Top
                    ) {
                        BillPayableView(
                            isSelected = payableMode.value == 1,
                            amount = payableOutput.value.showText.value.ifEmpty {
                                // Falls back to a formatted zero when the display text is empty,
                                // for example after the keypad is cleared.
                                MoneyFormatter.formatZero(payableOutput.value.solid)
                            },
                            subChargeAmount = subChargeAmount.value,
                            subChargeName = subCharge,
                            isRound = isShowRound,
                            text = showText,
                            reset = keypadMode.value
                        ) {
                            // Switches back to payable input and loads the card's current amount
                            // into the keypad, so further keys edit that value instead of the
                            // secondary one.
                            payableMode.value = 1
                            amountInputViewModel.applyCalculatorValue(payableOutput.value.amount)
                        }
                        BillChangeView(changeAmount.value, keypadMode.value)
                    }
                    Spacer(modifier = Modifier.size(20.dp))
                    if (currencySymbols.isNotEmpty() && payableMode.value == 2) {
                        CurrencySelector(
                            dialogInitPayable,
                            currencySymbols,
                            amountInputViewModel
                        )
                    }
                    Box(
                        modifier = Modifier
                            .semantics {
                                testTagsAsResourceId = true
                            }
                            .testTag("amount_input_keyboard"), contentAlignment = Alignment.TopStart
                    ) {
                        // Runs when the keypad confirms. Checks go in order: a zero or negative
                        // amount shows a failure toast, then an amount above discountLimit shows a
                        // toast with the formatted limit. Only after both pass is a confirm model
                        // built.
                        AmountKeyboard(amountInputViewModel) {
                            // Captured before calculatorValue is rewritten below, so the surcharge
                            // and the secondary amount are each added to the entered amount
                            // exactly once.
                            val amount = payableOutput.value.amount
                            if (amount <= 0) ToastHelper.showIconInfo(R.string.bill_pay_amount_can_not_be_zero, R.drawable.ic_common_failure)
                            else {
                                if (discountLimit != null && amount > discountLimit)
                                    ToastHelper.showInfoRes(StringResUtils.getFormattedString(R.string.bill_discount_dialog_discount_max, MoneyFormatter.formatMoney(discountLimit)))
                                else {
                                    // This writes into the same payableOutput object that is
                                    // passed on in the confirm model.
                                    if (subChargeAmount.value > 0) {
                                        //将手续费计入支付金额
                                        payableOutput.value.calculatorValue.value =
                                            (subChargeAmount.value + amount).toString()
                                    }
                                    val calMaxAmountValue =
                                        paymentNumberOutput.value.amount
                                    // The secondary amount as a percentage of dialogInitPayable,
                                    // as a two-decimal string. For example, 2500 against 10000
                                    // gives "25.00". The value is empty when there is no secondary
                                    // amount. String.format uses the default locale, so the
                                    // decimal separator follows the device.
                                    val payPercentage =
                                        if (calMaxAmountValue > 0) String.format(
                                            "%.2f",
                                            (calMaxAmountValue * 100)
                                                .toFloat() / dialogInitPayable
                                        ) else ""
                                    // Overrides the surcharge-only write above with the full
                                    // total. For example, amount 1000, surcharge 30 and secondary
                                    // 0 give "1030", and a secondary amount of 500 gives "1530".
                                    if (subChargeAmount.value > 0 || calMaxAmountValue > 0) {
                                        payableOutput.value.calculatorValue.value =
                                            (amount +
                                                    subChargeAmount.value +
                                                    calMaxAmountValue).toString()
                                    }
                                    // Change here is the value computed from the entered amount
                                    // alone. It does not include the surcharge or the secondary
                                    // amount just added to calculatorValue.
                                    val confirmAmount = CheckoutConfirmModel(
                                        payableOutput.value,
                                        billViewModel.selectedPayment().value?.getPaymentName()
                                            ?: "",
                                        calMaxAmountValue.toLong(),
                                        payPercentage,
                                        subChargeAmount.value,
                                        subCharge,
                                        changeAmount.value,
                                        billViewModel.extraAmount()
                                    )
                                    // When BillViewModel asks for it, the dialog is hidden before
                                    // applyConfirm runs. Otherwise submitConfirm runs and the
                                    // dialog stays open.
                                    if (billViewModel.shouldDismissOnConfirm()) {
                                        billViewModel.setShowAdjustDialog(false)
                                        billViewModel.applyConfirm(confirmAmount)
                                    } else {
                                        billViewModel.submitConfirm(confirmAmount)
                                    }
                                }
                            }
                        }
                    }
                },
            )
        }
    }
}

/**
 * Draws a fixed 260 by 96 dp card. A label row at the top carries an optional round-down tag with
 * its text. Below it is a white amount box that gets a thick border when isSelected, and surcharge
 * name and "+amount" lines on the right when the surcharge is positive. Tapping the box calls
 * onConfirm without a ripple. reset switches the amount from light grey to the highlight color.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun BillPayableView(
    isSelected: Boolean,
    amount: String,
    subChargeAmount: Long = 0L,
    subChargeName: String = "",
    isRound: Boolean = false,
    text: String = "",
    reset: Boolean = false,
    onConfirm: () -> Unit,
) {
    Column(
        modifier = Modifier
            .width(260.dp)
            .height(96.dp)
            .semantics {
                testTagsAsResourceId = true
            }
            .testTag("bill_payable_input"),
        content = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.common_payable),
                    style = labelTextStyle,
                    color = Color.White
                )
                // The round-down icon and the rounding text appear together or not at all.
                if (isRound) {
                    Image(
                        painter = painterResource(R.drawable.ic_bill_round_down_tag),
                        contentDescription = null,
                        modifier = Modifier
                    )
                    Text(
                        modifier = Modifier
                            .semantics { testTagsAsResourceId = true }
                            .testTag("cash_rounding_display"),
                        text = text,
                        style = tagTextStyle,
                        color = tagTextColor,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height = 60.dp)
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .then(
                        if (isSelected) Modifier.border(
                            width = 4.dp,
                            color = selectedBorderColor,
                            shape = selectedBorderShape
                        ) else Modifier
                    )
                    .clickableNoIndication { onConfirm.invoke() }
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = amount,
                        color = if (reset) highlightColor else Color.LightGray,
                        style = amountTextStyle
                    )
                    if (subChargeAmount > 0) {
                        // Capped at 100 dp, and each line ellipsizes to one line, so a long
                        // surcharge name cannot squeeze the amount text.
                        Column(
                            modifier = Modifier.widthIn(
                                max = 100.dp
                            ),
                            horizontalAlignment = Alignment.End,
                            verticalArrangement = Arrangement.spacedBy(
                                4.dp
                            )
                        ) {
                            //手续费显示
                            Text(
                                modifier = Modifier.weight(1f),
                                text = "$subChargeName:",
                                style = captionTextStyle,
                                color = captionTextColor,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            Text(
                                modifier = Modifier.weight(1f),
                                text = "+" + MoneyFormatter.formatMoney(subChargeAmount),
                                style = captionTextStyle,
                                color = highlightColor,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
            )
        },
    )
}

/**
 * Draws a fixed 160 by 96 dp card showing only overpayment: it displays abs(min(changeAmount, 0)).
 * A change of -200 shows 200. A change of 200, where the entered amount is below the payable,
 * shows 0. reset colors the value the same way as the payable card.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun BillChangeView(
    changeAmount: Long,
    reset: Boolean = false
) {
    Column(
        modifier = Modifier
            .width(160.dp)
            .height(96.dp)
            .semantics {
                testTagsAsResourceId = true
            }
            .testTag("bill_change_display"),
        content = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            ) {
                Text(
                    text = stringResource(R.string.bill_change),
                    style = labelTextStyle,
                    color = Color.White
                )
            }
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height = 60.dp)
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    Text(
                        text = MoneyFormatter.formatMoney(abs(min(changeAmount, 0L))),
                        color = if (reset) highlightColor else Color.LightGray,
                        style = amountTextStyle
                    )
                },
            )
        })
}
