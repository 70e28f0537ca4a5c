/*
 * Draws the confirm-checkout pane of the screen2 layout, sizing every dimension through
 * getScaleValue. Screen2ConfirmCheckout reads BillViewModel state, works out the cash, card and
 * card-fee amounts, and then picks one of three views: the split-bill summary, the paid-bill view
 * with receipt actions, or the price tiles that start a cash or card payment. The dialogs sit on
 * top of that view, and each one shows while a boolean flag in the view model is true. The
 * callbacks pass control along by flipping those flags: phone input leads to SMS success, then
 * register, then register success, and the email dialogs lead from confirm to input. A picker
 * backed by local remembered state handles orders that hold more than one bill.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import app.calculator.ui.CalculatorController
import com.fensaren.data.checkout.model.getPointShowModels
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.canDualPrice
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.model.getRoundDownPrice
import com.fensaren.module_checkout.model.isThirdPartyPayment
import com.fensaren.module_checkout.ui.view.dialog.OrderSelectBillDialog
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.OrderSendEmailReceiptModel
import com.fensaren.module_checkout.view_model.buildCheckoutResult
import com.fensaren.module_checkout.view_model.calculateToPayAmount
import com.fensaren.module_checkout.view_model.isPointsCoveringPayable
import com.fensaren.module_checkout.view_model.openEmailReceipt
import com.fensaren.module_checkout.view_model.openSmsReceipt
import com.fensaren.module_checkout.view_model.sendEmailReceipt
import com.fensaren.module_checkout.view_model.sendSmsReceipt
import com.fensaren.module_checkout.view_model.startCardPayment
import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_crm.CRMViewModel
import app.shift.ShopSettingsStore
import app.register.RegisterFormData
import ext.orFalse
import app.util.FlavorUtil
import kotlinx.coroutines.launch
import registerdialog.RegisterDialog
import registerdialog.RegisterSuccessDialog
import smsdialog.PhoneInputDialog
import smsdialog.SmsReceiptDialog
import smsdialog.SmsSendSuccessDialog
import theme.CardPriceColor
import theme.CashPriceColor
import theme.DividerColor
import theme.TextPrimary
import theme.TextSecondary
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil

/**
 * Shows the amount due with one of two layouts: a single large amount when cardPrice is 0, or two
 * side-by-side tiles for cash and card otherwise. A null callback leaves its tile without a click
 * handler. Each callback receives the price shown on its own tile. cardFee only adds a breakdown
 * line under the card price.
 */
@Composable
fun Screen2CheckoutPriceInfo(
    cashPrice: Long,
    cardPrice: Long,
    cardFee: Long,
    onCashClick: ((Long) -> Unit)? = null,
    onCardClick: ((Long) -> Unit)? = null,
) {
    Box(
        modifier = Modifier.fillMaxSize().background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        Column(modifier = Modifier.padding(horizontal = getScaleValue(40).dp)) {
            // The title also depends on cardPrice being non-zero: a non-zero value asks how to
            // pay, and zero shows the confirm-payment tip.
            Text(
                text = stringResource(if (cardPrice != 0L) R.string.cds_how_to_pay else R.string.cds_confirm_payment_tip),
                modifier = Modifier.fillMaxWidth(),
                color = TextPrimary,
                fontSize = getScaleValue(32).sp,
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(getScaleValue(40).dp))

            Text(
                text = stringResource(R.string.cds_amount_due),
                modifier = Modifier.fillMaxWidth(),
                color = TextSecondary,
                fontSize = getScaleValue(32).sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(getScaleValue(20).dp))

            // Example: cashPrice 1000, cardPrice 1030 and cardFee 30 give two tiles, and the card
            // tile adds a line with the formatted 1000 and 30. With cardPrice 0 the else branch
            // shows only the formatted cashPrice.
            if (cardPrice != 0L) {
                // Dual price: a cash card and a card card side by side
                Row {
                    // Both tiles use weight 1f, so they split the row width equally after the
                    // fixed spacer between them.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(getScaleValue(250).dp)
                            .border(getScaleValue(3).dp, CashPriceColor, RoundedCornerShape(getScaleValue(12).dp))
                            .then(
                                if (onCashClick != null) {
                                    // remember is keyed on the callback and the price, so the
                                    // wrapping lambda is rebuilt only when either one changes. The
                                    // tile passes its displayed cashPrice to onCashClick.
                                    Modifier.clickWithEffect(
                                        pressedColor = Color(0xFFF5FFF8),
                                        onClick = remember(onCashClick, cashPrice) { { onCashClick(cashPrice) } }
                                    )
                                } else {
                                    // The bare Modifier keeps the border and size without a press
                                    // effect, so the tile is display-only when no callback is
                                    // given.
                                    Modifier
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The image is declared before the Column and aligned BottomEnd, so the
                        // centred price text draws over it in the tile's corner.
                        Image(
                            painterResource(R.drawable.ic_cds_cash_price),
                            contentDescription = null,
                            modifier = Modifier
                                .width(getScaleValue(110).dp)
                                .height(getScaleValue(80).dp)
                                .align(Alignment.BottomEnd)
                        )
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = stringResource(R.string.cds_cash_price),
                                color = CashPriceColor,
                                fontSize = getScaleValue(28).sp
                            )
                            Spacer(modifier = Modifier.height(getScaleValue(12).dp))
                            Text(
                                text = MoneyFormatter.formatMoney(cashPrice),
                                color = CashPriceColor,
                                fontSize = getScaleValue(48).sp,
                                fontWeight = FontWeight.W600,
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    Spacer(modifier = Modifier.width(getScaleValue(20).dp))

                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(getScaleValue(250).dp)
                            .border(getScaleValue(3).dp, CardPriceColor, RoundedCornerShape(getScaleValue(12).dp))
                            .then(
                                if (onCardClick != null) {
                                    // Works the same way as the cash tile: onCardClick receives
                                    // cardPrice, and remember recreates the lambda only when the
                                    // callback or the price changes.
                                    Modifier.clickWithEffect(
                                        pressedColor = Color(0xFFF5FBFF),
                                        onClick = remember(onCardClick, cardPrice) { { onCardClick(cardPrice) } }
                                    )
                                } else {
                                    Modifier
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painterResource(R.drawable.ic_cds_card_price),
                            contentDescription = null,
                            modifier = Modifier
                                .width(getScaleValue(110).dp)
                                .height(getScaleValue(80).dp)
                                .align(Alignment.BottomEnd)
                        )
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = stringResource(R.string.cds_card_price),
                                color = CardPriceColor,
                                fontSize = getScaleValue(28).sp
                            )
                            Spacer(modifier = Modifier.height(getScaleValue(12).dp))
                            Text(
                                text = MoneyFormatter.formatMoney(cardPrice),
                                color = CardPriceColor,
                                fontSize = getScaleValue(48).sp,
                                fontWeight = FontWeight.W600,
                                textAlign = TextAlign.Center
                            )
                            // The caller gives a non-zero cardFee only in its single-price
                            // surcharge branch. In that branch cardPrice equals cashPrice plus
                            // cardFee, so this line shows how the card total is made up.
                            if (cardFee != 0L) {
                                // Breakdown of the card price: cash price plus surcharge
                                Spacer(modifier = Modifier.height(getScaleValue(12).dp))
                                // The bracketed sum is built by string concatenation from two
                                // formatted amounts, not from a string resource.
                                Text(
                                    text = "(" + MoneyFormatter.formatMoney(cashPrice) + " + " + MoneyFormatter.formatMoney(cardFee) + ")",
                                    color = CardPriceColor,
                                    fontSize = getScaleValue(24).sp
                                )
                            }
                        }
                    }
                }
            } else {
                // This is the single-amount layout, used when cardPrice is 0, for example for
                // mixed payments, for paid bills, or when no surcharge payment exists.
                Text(
                    text = MoneyFormatter.formatMoney(cashPrice),
                    modifier = Modifier.fillMaxWidth(),
                    color = TextPrimary,
                    fontSize = getScaleValue(60).sp,
                    fontWeight = FontWeight.W600,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Works out the cash, card and fee amounts from the bill model and the payment list. It then lays
 * out either the split-bill summary or the bill, a divider, and a right-hand pane. The right pane
 * holds the paid view or the price tiles. The dialogs are drawn on top of all of this.
 */
@Composable
fun Screen2ConfirmCheckout(
    billViewModel: BillViewModel,
    state: Screen2State,
    crmViewModel: CRMViewModel,
) {
    val billModel = billViewModel.billOrder
    val orderDetail = billViewModel.orderDetail
    // billList is empty when orderDetail is null. The receipt callbacks use its size to choose
    // between acting directly and opening the bill picker.
    val billList = orderDetail?.bill_list ?: emptyList()
    // The remember call has no key, so the initial bill comes from the first composition only, and
    // later changes to billList do not reset it. The value is overwritten whenever a bill is
    // picked in the dialog.
    val billListState = remember { mutableStateOf(billList.firstOrNull()) }
    // Records which receipt action the bill picker should run after a choice: 2 sends an SMS
    // receipt and 3 sends an email receipt. The starting value 0 matches neither, so picking a
    // bill then only closes the dialog.
    val billShowIndex = remember { mutableStateOf(0) }
    val showShowBillsDialog = remember { mutableStateOf(false) }

    // Dual pricing needs both the view model setting and the bill model's own canDualPrice check.
    val supportDual = billViewModel.isDualPriceEnabled && billModel.canDualPrice()
    val allPaymentList = billViewModel.paymentList
    // This is the first third-party payment that has a non-empty sub_charge, or null when there is
    // none. It drives the surcharge branch below.
    val surchargePayment = allPaymentList.firstOrNull { it.isThirdPartyPayment() && it.sub_charge.isNotEmpty() }

    // Each branch below assigns these three vals exactly once, which Kotlin's definite-assignment
    // rules require for vals declared without an initialiser.
    val cashPayable: Long
    val cardPayable: Long
    val cardFee: Long

    // The branches are checked in this order: mixed payment or points covering the payable, then
    // dual pricing, then single pricing with an optional surcharge. A mixed payment therefore
    // overrides dual pricing even when dual pricing is enabled.
    if (billModel.isMixPayment.value || billViewModel.isPointsCoveringPayable()) {
        // Mixed payment: the amount comes from the calculator input
        val selectedPayment = billViewModel.paymentSelect.value
        val output = selectedPayment?.calculatorOutputModel?.value
        // shouldProcess is false when no payment is selected, when the selection has no calculator
        // output, or when the calculator value is empty. In each of those cases cashPayable
        // becomes 0.
        val shouldProcess = output?.calculatorValue?.value?.isNotEmpty() == true

        cashPayable = if (shouldProcess) {
            // The !! cannot throw here because shouldProcess is true only when output is non-null.
            // The calculator's numeric value is added to the output's diffMoney.
            CalculatorController.computeNumericValue(output!!) + output.diffMoney
        } else 0L

        // A cardPayable of 0 makes the price info fall back to its single-amount layout.
        cardPayable = 0L
        cardFee = 0L
    } else if (supportDual) {
        // Example: payable 1000, tips 100 and a cash round-down of 5 give 1000 + 100 - 5 = 1095.
        cashPayable = billModel.payable.value + billModel.tipsAmount.value - billModel.getRoundDownPrice(false).value
        // The card amount uses the separate card payable, the card tips and the card round-down.
        // cardFee stays 0, so no breakdown line is shown even though the two tiles differ.
        cardPayable = billModel.payableCard.value + billModel.tipsAmountCard.value - billModel.getRoundDownPrice(true).value
        cardFee = 0L
    } else {
        cashPayable = billModel.payable.value + billModel.tipsAmount.value - billModel.getRoundDownPrice(false).value
        // The surcharge is worked out from payable alone, without tips. Example: payable 1000, a
        // calculateSurcharge result of 30, tips 100 and no round-down give cash 1100 and card 1000
        // + 30 + 100 = 1130.
        if (surchargePayment != null && surchargePayment.sub_charge.isNotEmpty().orFalse()) {
            cardFee = billViewModel.calculateSurcharge(surchargePayment.sub_charge, billModel.payable.value)
            cardPayable = billModel.payable.value + cardFee + billModel.tipsAmount.value - billModel.getRoundDownPrice(true).value
        } else {
            // With no surcharge payment, the card amount and the fee stay 0, so only the cash
            // amount is shown.
            cardPayable = 0L
            cardFee = 0L
        }
    }

    // The split summary replaces the whole layout only when more than one split order exists and
    // the operation page is the bill page.
    val notLastBill = billViewModel.splitBillOrders.size > 1 && billViewModel.operationPage == BillOperationPage.bill
    val currentSplit = billViewModel.currentSplitPayable
    // isPaidBill is false when there is no current split, so an order without splits always takes
    // the unpaid branch.
    val isPaidBill = currentSplit?.isPaid.orFalse()

    // A paid bill shows the amount actually paid and no card price, so screen2Bill gets a single
    // amount.
    val cashPrice = if (isPaidBill) billModel.paidAmount.value else cashPayable
    val cardPrice = if (isPaidBill) 0L else cardPayable

    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The two Boxes with weights 4f and 6f share the width left after the divider, whose width
        // is fixed.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (notLastBill) {
                // 还有分单，显示单分单
                Box(
                    modifier = Modifier.fillMaxHeight().weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    SpiltBillView(billViewModel)
                }
            } else {
                Box(
                    modifier = Modifier.fillMaxHeight().weight(4f),
                    contentAlignment = Alignment.Center
                ) {
                    // screen2Bill gets the amounts worked out above, not raw model values, so it
                    // shows the same figures as the price tiles.
                    screen2Bill(billViewModel, state, cashPrice, cardPrice)
                }

                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(getScaleValue(1).dp)
                        .background(DividerColor)
                )

                Box(
                    modifier = Modifier.fillMaxHeight().weight(6f),
                    contentAlignment = Alignment.TopStart
                ) {
                    if (isPaidBill) {
                        // The two receipt callbacks choose a bill on their own terms. The SMS
                        // callback checks only for more than one bill. The email callback also
                        // handles an empty list by using the paid order's own bill.
                        Screen2PaidBill(
                            billViewModel = billViewModel,
                            billOrder = billModel,
                            onSmsReceiptClick = { paidOrder ->
                                if (billList.size > 1) {
                                    billShowIndex.value = 2
                                    showShowBillsDialog.value = true
                                } else {
                                    billViewModel.openSmsReceipt(
                                        paidOrder.bill?.checkout_record_id ?: "",
                                        paidOrder.bill?.order_id ?: "",
                                        paidOrder.bill?.crm_user?.phone,
                                        paidOrder.bill?.crm_user?.name
                                    )
                                }
                            },
                            onEmailReceiptClick = { paidOrder ->
                                if (billList.size == 0) {
                                    paidOrder.bill?.let { bill ->
                                        billViewModel.submitCheckoutReceipt(
                                            bill.checkout_record_id,
                                            bill.order_id ?: "",
                                            bill.crm_user?.name,
                                            paidOrder.getBillEmail()
                                        )
                                    }
                                } else if (billList.size > 1) {
                                    // With more than one bill, the picker opens in email mode (3),
                                    // and the submit call waits for the user's choice.
                                    billShowIndex.value = 3
                                    showShowBillsDialog.value = true
                                } else {
                                    // With exactly one bill, that bill's customer is used,
                                    // together with the order ID from orderDetail instead of one
                                    // from the bill.
                                    billList.firstOrNull()?.let { orderBill ->
                                        billViewModel.submitCheckoutReceipt(
                                            orderBill.checkout_record_id,
                                            billViewModel.orderDetail?.order_id ?: "",
                                            orderBill.customer?.name,
                                            orderBill.getCustomerEmail()
                                        )
                                    }
                                }
                            }
                        )
                    } else {
                        // When the selected payment has assignChannel set, the callback is null
                        // and the cash tile cannot be tapped. The price passed in by the tile is
                        // ignored.
                        val paymentSelect = billViewModel.paymentSelect.value
                        val onCashClick: ((Long) -> Unit)? = if (paymentSelect?.assignChannel.orFalse()) null else { _: Long ->
                            billViewModel.isCashSelected = true
                            // The cash method is looked up by enum "cash". If it is not found,
                            // selectPaymentMethod receives null instead of -1. The extra is then
                            // cleared and the payType set before the navigator switches to the
                            // cash page.
                            val cashIndex = billViewModel.paymentList.indexOfFirst { it.enum == "cash" }
                            billViewModel.selectPaymentMethod(FlavorUtil.getCountryCode(), if (cashIndex == -1) null else cashIndex)
                            billViewModel.selectedPaymentExtra = null
                            billViewModel.payType = "cash"
                            billViewModel.screen2Navigator.currentPage.value = screen2CashPage()
                        }
                        val paymentSelectForCard = billViewModel.paymentSelect.value
                        // The same assignChannel rule turns off the card tile. The first
                        // third-party payment is selected, or null when none exists, and
                        // startCardPayment runs directly without changing the page.
                        val onCardClick: ((Long) -> Unit)? = if (paymentSelectForCard?.assignChannel.orFalse()) null else { _: Long ->
                            val cardIndex = billViewModel.paymentList.indexOfFirst { it.isThirdPartyPayment() }
                            billViewModel.selectPaymentMethod(FlavorUtil.getCountryCode(), if (cardIndex == -1) null else cardIndex)
                            billViewModel.payType = "card"
                            billViewModel.startCardPayment()
                        }
                        Screen2CheckoutPriceInfo(cashPrice, cardPrice, cardFee, onCashClick, onCardClick)
                    }
                }
            }
        }

        // The dialogs are drawn after the Row inside the same Box, so they appear above the
        // layout. Each one depends only on its own flag, so several can show at once if their
        // flags are all true.
        if (billViewModel.showSmsReceiptDialog.value) {
            SmsReceiptDialog(billViewModel)
        }

        if (billViewModel.showPhoneInputDialog.value) {
            PhoneInputDialog(
                billViewModel.smsReceiptModel.phone_number.value,
                { billViewModel.smsReceiptModel.phone_number.value = it },
                15,
                { phone ->
                    billViewModel.showPhoneInputDialog.value = false
                    billViewModel.sendSmsReceipt(
                        phone,
                        { billViewModel.showSmsSendSuccessDialog.value = true },
                        { billViewModel.showPhoneInputDialog.value = true }
                    )
                },
                {
                    // Cancelling replaces smsReceiptModel with a new instance, so the typed phone
                    // number is discarded.
                    billViewModel.showPhoneInputDialog.value = false
                    billViewModel.smsReceiptModel = OrderSendSmsReceiptModel()
                }
            )
        }

        // The first two callbacks close the dialog and reset the SMS model. The third moves on to
        // the register dialog and keeps smsReceiptModel as it is.
        if (billViewModel.showSmsSendSuccessDialog.value) {
            SmsSendSuccessDialog(
                {
                    billViewModel.showSmsSendSuccessDialog.value = false
                    billViewModel.smsReceiptModel = OrderSendSmsReceiptModel()
                },
                {
                    billViewModel.showSmsSendSuccessDialog.value = false
                    billViewModel.smsReceiptModel = OrderSendSmsReceiptModel()
                },
                {
                    billViewModel.showSmsSendSuccessDialog.value = false
                    billViewModel.showRegisterDialog.value = true
                }
            )
        }

        if (billViewModel.showRegisterDialog.value) {
            // Dismissing resets the SMS model. Submitting saves the customer through the CRM view
            // model, and the dialog's own second callback is ignored.
            RegisterDialog(
                billViewModel.registerInfo,
                {
                    billViewModel.showRegisterDialog.value = false
                    billViewModel.smsReceiptModel = OrderSendSmsReceiptModel()
                },
                { formData: RegisterFormData, _: () -> Unit ->
                    crmViewModel.saveCustomer(
                        formData,
                        {
                            // Only a successful save swaps the register dialog for the success
                            // dialog. The failure callback is empty, so on failure the register
                            // dialog stays open.
                            billViewModel.showRegisterDialog.value = false
                            billViewModel.showRegisterSuccessDialog.value = true
                        },
                        {}
                    )
                }
            )
        }

        if (billViewModel.showRegisterSuccessDialog.value) {
            // Both ways of closing the success dialog end the chain by resetting smsReceiptModel.
            RegisterSuccessDialog(
                {
                    billViewModel.showRegisterSuccessDialog.value = false
                    billViewModel.smsReceiptModel = OrderSendSmsReceiptModel()
                },
                {
                    billViewModel.showRegisterSuccessDialog.value = false
                    billViewModel.smsReceiptModel = OrderSendSmsReceiptModel()
                }
            )
        }

        if (showShowBillsDialog.value) {
            // An out-of-range index does nothing. A valid pick stores the bill, closes the picker,
            // and then runs the receipt action chosen by billShowIndex. The order ID comes from
            // orderDetail, not from the picked bill.
            OrderSelectBillDialog(
                stringResource(R.string.bill_number_select_a_bill),
                billList,
                { index ->
                    billList.getOrNull(index)?.let { bill ->
                        billListState.value = bill
                        showShowBillsDialog.value = false
                        when (billShowIndex.value) {
                            2 -> billViewModel.openSmsReceipt(
                                bill.checkout_record_id ?: "",
                                billViewModel.orderDetail?.order_id ?: "",
                                bill.customer?.phone,
                                bill.customer?.name
                            )
                            3 -> billViewModel.submitCheckoutReceipt(
                                bill.checkout_record_id,
                                billViewModel.orderDetail?.order_id ?: "",
                                bill.customer?.name,
                                bill.getCustomerEmail()
                            )
                        }
                    }
                },
                remember(showShowBillsDialog) { { showShowBillsDialog.value = false } }
            )
        }

        if (billViewModel.showEmailConfirmDialog.value) {
            // The email is trimmed once here, and the confirm callback sends this trimmed value.
            // successText is resolved during composition because stringResource cannot be called
            // inside the click callbacks.
            val email = billViewModel.receiptEmail.value.trim()
            val successText = stringResource(R.string.sms_receipt_sent)
            EmailReceiptConfirmDialog(
                email,
                {
                    billViewModel.showEmailConfirmDialog.value = false
                    // A failed send reopens the input dialog so the address can be corrected.
                    billViewModel.sendEmailReceipt(
                        email,
                        { billViewModel.showToast(successText) },
                        { billViewModel.showEmailInputDialog.value = true }
                    )
                },
                {
                    // Choosing to change the address clears the stored email before the input
                    // dialog opens, so the input starts empty.
                    billViewModel.showEmailConfirmDialog.value = false
                    billViewModel.receiptEmail.value = ""
                    billViewModel.showEmailInputDialog.value = true
                },
                {
                    billViewModel.showEmailConfirmDialog.value = false
                }
            )
        }

        // The input dialog shows receiptEmail, a hint from ShopUtil, and a setter that writes
        // every edit back into the view model. The send callback receives the entered value
        // without trimming it.
        if (billViewModel.showEmailInputDialog.value) {
            val successText = stringResource(R.string.sms_receipt_sent)
            EmailReceiptInputDialog(
                billViewModel.receiptEmail.value,
                ShopUtil.emailReceiptHint(),
                { billViewModel.receiptEmail.value = it },
                { email ->
                    billViewModel.showEmailInputDialog.value = false
                    billViewModel.sendEmailReceipt(
                        email,
                        { billViewModel.showToast(successText) },
                        { billViewModel.showEmailInputDialog.value = true }
                    )
                },
                {
                    // Cancelling resets both the email receipt model and the stored address.
                    billViewModel.showEmailInputDialog.value = false
                    billViewModel.emailReceiptModel = OrderSendEmailReceiptModel()
                    billViewModel.receiptEmail.value = ""
                }
            )
        }
    }
}

/**
 * The result is null when the bill, its CRM user, or the email is missing, or when the email is
 * blank after trimming. Callers therefore pass null instead of an empty string.
 */
private fun BillOrderModel.getBillEmail(): String? {
    return this.bill?.crm_user?.email?.trim()?.takeIf { it.isNotEmpty() }
}

/**
 * Applies the same trim-and-blank-to-null rule to a bill's customer email.
 */
private fun OrderDetailBillModel.getCustomerEmail(): String? {
    return this.customer?.email?.trim()?.takeIf { it.isNotEmpty() }
}

/**
 * Turns a null checkout record ID into an empty string and passes everything else to
 * openEmailReceipt unchanged.
 */
private fun BillViewModel.submitCheckoutReceipt(
    checkoutRecordId: String?,
    orderId: String,
    customerName: String?,
    email: String?
) {
    openEmailReceipt(checkoutRecordId ?: "", orderId, customerName, email)
}

/**
 * Shows a success icon and the paid amount, then a scrolling breakdown, then the receipt actions.
 * The breakdown lists point info, the total and round-down, the due amount, the payments and the
 * change. The SMS and email actions go to the caller's callbacks, so the caller decides how a bill
 * is chosen.
 */
@Composable
fun Screen2PaidBill(
    billViewModel: BillViewModel,
    billOrder: BillOrderModel,
    onSmsReceiptClick: (BillOrderModel) -> Unit,
    onEmailReceiptClick: (BillOrderModel) -> Unit,
) {
    // The gift card details are collected as state, so an update recomposes the payment rows that
    // receive them.
    val printingGiftCard = billViewModel.giftCardDetails.collectAsState()
    Box(
        modifier = Modifier.fillMaxSize().background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxHeight().width(getScaleValue(600).dp).background(Color.White),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painterResource(R.drawable.ic_pay_success),
                contentDescription = null,
                modifier = Modifier.size(getScaleValue(120).dp).padding(top = getScaleValue(40).dp)
            )
            Text(
                text = stringResource(R.string.order_status_paid) + ": " + MoneyFormatter.formatMoney(billOrder.paidAmount.value),
                modifier = Modifier.padding(top = getScaleValue(24).dp),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = getScaleValue(40).sp,
                    fontWeight = FontWeight.W600,
                )
            )

            Spacer(modifier = Modifier.height(getScaleValue(40).dp))

            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(getScaleValue(16).dp),
            ) {
                // Point models are built only when the order has a bill and buildCheckoutResult
                // returns non-null. Otherwise no point row is added.
                val pointShowModels = billOrder.bill?.let { models -> billViewModel.buildCheckoutResult(models)?.getPointShowModels() }
                if (pointShowModels != null) {
                    item {
                        PaidBillActionItem(pointShowModels)
                    }
                }

                // Only show the round-down section when the round-down amount is non-zero.
                val roundDownAmount = billOrder.bill?.fare?.round_down_total?.takeIf { it != 0L }
                if (roundDownAmount != null) {

                    // The total and round-down rows appear together and come before the due row.
                    // When the round-down is zero or missing, neither row appears.
                    item {
                        PaidBillTotalItem(billOrder)
                    }

                    item {
                        PaidBillRoundDownItem(billOrder)
                    }

                    item {
                    }
                }

                // The due row is always present, whatever the round-down and change values are.
                item {
                    PaidBillDueItem(billOrder)
                }

                // A null payment list is treated as empty, so no payment rows are added.
                val paymentInfoList = billOrder.paymentInfoList ?: emptyList()
                itemsIndexed(paymentInfoList) { _, item ->
                    PaidBillChangeItemRow(item, printingGiftCard.value)
                }

                // A missing fare counts as 0 change, and only a positive change adds the change
                // row.
                val changeAmount = billOrder.bill?.fare?.change_total ?: 0L
                if (changeAmount > 0L) {
                    item {
                        PaidBillChangeItem(billOrder)
                    }
                }
            }

            // The actions show when settings are loaded or email receipts are enabled, and the
            // customer has not chosen no receipt. Inside the block, print always appears, while
            // the SMS and email buttons each check their own condition.
            val showActions = (ShopSettingsStore.isSettingsLoaded() || ShopUtil.isEmailReceiptEnabled()) &&
                !billOrder.isNoReceipt.value

            if (showActions) {
                Spacer(modifier = Modifier.height(getScaleValue(40).dp))
                Text(
                    text = stringResource(R.string.cds_need_receipt),
                    modifier = Modifier.padding(bottom = getScaleValue(24).dp),
                    fontSize = getScaleValue(32).sp,
                    fontWeight = FontWeight.W600,
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    showSuccessButton(
                        Modifier.weight(1f),
                        stringResource(R.string.common_print),
                        R.drawable.ic_print_black,
                        {
                            // Printing is launched in viewModelScope instead of a composition
                            // scope, so leaving this screen does not cancel it.
                            billViewModel.viewModelScope.launch {
                                billViewModel.printBill(billOrder)
                            }
                        }
                    )
                    if (ShopSettingsStore.isSettingsLoaded()) {
                        Spacer(modifier = Modifier.width(getScaleValue(20).dp))
                        showSuccessButton(
                            Modifier.weight(1f),
                            stringResource(R.string.cds_sms_receipt),
                            R.drawable.ic_sms_black,
                            {
                                onSmsReceiptClick.invoke(billOrder)
                            }
                        )
                    }
                    if (ShopUtil.isEmailReceiptEnabled()) {
                        Spacer(modifier = Modifier.width(getScaleValue(20).dp))
                        showSuccessButton(
                            Modifier.weight(1f),
                            stringResource(R.string.cds_email_receipt),
                            R.drawable.ic_email_black,
                            {
                                onEmailReceiptClick.invoke(billOrder)
                            }
                        )
                    }
                }
                Spacer(modifier = Modifier.height(getScaleValue(20).dp))
                showSuccessButton(
                    Modifier.fillMaxWidth(),
                    stringResource(R.string.cds_no_receipt),
                    R.drawable.ic_no_black,
                    {
                        // Setting isNoReceipt makes showActions false on the next recomposition,
                        // which removes the whole receipt block, this button included.
                        billOrder.isNoReceipt.value = true
                    }
                )
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}

/**
 * Shows the combined amount due across all split orders and a row for each order below it.
 */
@Composable
fun SpiltBillView(
    viewModel: BillViewModel,
) {
    Box(
        modifier = Modifier.fillMaxSize().background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(getScaleValue(600).dp)
                .padding(vertical = getScaleValue(30).dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.bill_split_order),
                modifier = Modifier.fillMaxWidth(),
                color = TextPrimary,
                fontSize = getScaleValue(32).sp,
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(getScaleValue(40).dp))

            Text(
                text = stringResource(R.string.cds_amount_due),
                modifier = Modifier.fillMaxWidth(),
                color = TextSecondary,
                fontSize = getScaleValue(32).sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(getScaleValue(20).dp))

            // Each order's payable is read through getPayable, with calculateToPayAmount called
            // again for every order. Example: orders of 500 and 700 give 1200, and an empty list
            // gives 0.
            val billsTotal = viewModel.splitBillOrders.sumOf {
                it.getPayable(viewModel.calculateToPayAmount()).value
            }
            Text(
                text = MoneyFormatter.formatMoney(billsTotal),
                modifier = Modifier.fillMaxWidth(),
                color = TextPrimary,
                fontSize = getScaleValue(60).sp,
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(getScaleValue(40).dp))

            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(getScaleValue(20).dp),
            ) {
                // Rows are built from the split orders by position without keys, and each
                // SplitBillRow also receives the view model.
                items(viewModel.splitBillOrders) { bill ->
                    SplitBillRow(viewModel, bill)
                }
            }
        }
    }
}
