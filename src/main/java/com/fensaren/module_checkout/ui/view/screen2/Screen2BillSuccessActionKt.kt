/*
 * Renders the second-screen checkout success page. It shows the paid total, an optional points
 * summary and a breakdown of how the bill was paid, with buttons to print, text, email or skip a
 * receipt. Every receipt button branches on the order's bill list. With no bills it acts on the
 * view model's bill model, and with one it acts on the remembered selected bill. With several it
 * stores an action code and opens a bill picker, whose callback runs the same action for the
 * chosen bill. The SMS and email follow-ups are a chain of dialogs whose visibility flags live in
 * BillViewModel, so each dialog's callbacks hide it and raise the next by setting those flags.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.model.BillCheckoutResultShowModel
import com.fensaren.data.checkout.model.pointShowModels
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.ui.view.dialog.orderSelectBillDialogView
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.OrderSendEmailReceiptModel
import com.fensaren.module_checkout.view_model.confirmEmailReceipt
import com.fensaren.module_checkout.view_model.confirmSmsReceipt
import com.fensaren.module_checkout.view_model.initModelToEmailReceipt
import com.fensaren.module_checkout.view_model.initModelToSmsReceipt
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_crm.CRMViewModel
import register.RegisterDialog
import register.RegisterSuccessDialog
import app.checkout.smsinput.Screen2PhoneInputDialog
import smsreceipt.ShowSmsReceiptAlreadyPhoneDialog
import smsreceipt.ShowSmsSendSuccessDialog
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import payment.formatPayChannel
import app.register.Screen2InputItem
import app.shift.ShopSettingsStore
import theme.BodyTextStyle
import theme.BorderColor
import theme.CardBackgroundColor
import theme.LightGreyColor
import theme.MaskColor
import theme.OutlineColor
import theme.PrimaryColor
import theme.TextPrimaryColor
import theme.TextSecondaryColor
import theme.TextTertiaryColor
import kotlinx.coroutines.launch
import com.fensaren.module_checkout.R

private val emailRegex =
    Regex(pattern = "^[A-Za-z0-9+_.%-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

/**
 * Reads its data from BillViewModel on every recomposition. Only the selected bill, the picker
 * flag and the pending action code are kept locally with remember. Every follow-up dialog flag is
 * read from the view model, so any code holding the view model can open or close those dialogs.
 */
@Composable
fun Screen2BillSuccessAction(
    billViewModel: BillViewModel,
    crmViewModel: CRMViewModel
) {


    // A null order detail counts as having no bills, which sends every receipt button down the
    // path that uses billModel.bill instead of an order bill.
    val orderBillList = billViewModel.orderDetail?.bill_list ?: emptyList()

    val billModel = billViewModel.billOrderModel

    // The paid headline shows no amount until at least one paid record exists; after that it
    // formats the bill model's payable value, the same figure used by the amount-due row.
    val formattedPrice = if (billViewModel.paidRecords
            .isNotEmpty()
    ) MoneyFormatter.formatMoney(billModel.payable.value) else ""

    // remember has no key, so this holds the first bill from the first composition; a pick in the
    // bill dialog overwrites it, and a changed bill list does not reset it. With exactly one bill
    // it is the bill that the print, SMS and email buttons act on.
    val selectedBill = remember {
        mutableStateOf(orderBillList.firstOrNull())
    }

    val showBillDialog = remember {
        mutableStateOf(false)
    }

    // Pending action for the bill picker: 1 print, 2 SMS, 3 email, set by the buttons below and
    // read when a bill is chosen; 0 means nothing has been requested yet.
    val actionType = remember {
        mutableStateOf(0)
    }

    // Gift card details collected as Compose state, so the payment rows recompose when the flow
    // emits; passed on to PaymentItemContent for the no-bill-list layout.
    val listState =
        billViewModel.giftCardDetails.collectAsState()

    val orderPoints: List<BillCheckoutResultShowModel>? =
        billViewModel.checkoutResult?.pointShowModels
    // Null and empty point lists both count as empty here. This swaps the two spacer heights
    // around the payment list: 40 above and 24 below without points, 24 above and 40 below with
    // them.
    val isOrderPointsEmpty = orderPoints.isNullOrEmpty()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(getScaleValue(600).dp)
                .fillMaxHeight()
                .background(Color.White),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(
                painter = painterResource(id = R.drawable.ic_pay_success),
                contentDescription = null,
                modifier = Modifier
                    .size(getScaleValue(120).dp)
                    .padding(top = getScaleValue(40).dp)
            )
            // formattedPrice can be empty, in which case the paid label is followed by a colon and
            // nothing else.
            Text(
                modifier = Modifier.padding(top = getScaleValue(24).dp),
                text = "${stringResource(id = R.string.order_status_paid)}: $formattedPrice",
                style = TextStyle(
                    color = Color.Black,
                    fontSize = getScaleValue(40).sp,
                    fontWeight = FontWeight.W600
                )
            )
            Spacer(modifier = Modifier.height(if (isOrderPointsEmpty) getScaleValue(40).dp else getScaleValue(24).dp))

            // Runs whenever the list is non-null; the point card splits its width evenly among the
            // entries.
            orderPoints?.let {
                Screen2PointView(it)

                Spacer(modifier = Modifier.height(getScaleValue(24).dp))
            }

            // weight(1f, false) caps this box at the height left over by the other children
            // without forcing it to fill that space. A short list therefore stays compact, and a
            // long one scrolls inside the LazyColumn instead of pushing the receipt buttons off
            // screen.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f,false),
                contentAlignment = Alignment.TopStart
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(getScaleValue(16).dp)
                ) {

                    // Round down details
                    val roundDownTotal = billModel.bill?.fare?.round_down_total
                    // The total and round-down rows appear only for a nonzero round-down; for
                    // example round_down_total 3 adds both rows plus an 8-unit gap, while null or
                    // 0 adds neither and the list starts at the amount due.
                    if (roundDownTotal != null && roundDownTotal != 0L) {
                        item {
                            TotalAmountItem(billModel).renderTotal(this)
                        }
                        item {
                            RoundDownItem(billModel).renderRoundDown(this)
                        }
                        item {
                            Spacer(modifier = Modifier.height(getScaleValue(8).dp))
                        }
                    }

                    // Amount due
                    item {
                        // Uses the same payable value as the headline, and is the first row
                        // whenever there is no rounding.
                        AmountDueItem(billModel.payable.value).renderAmountDue(this)
                    }

                    // Three layouts by bill count. No order bills: rows come from the bill model's
                    // payment info, plus a change row. One bill: its transactions are listed in
                    // full. Several bills: each bill collapses to a numbered row with its total.
                    if (orderBillList.isEmpty()) {
                        val paymentInfoList = billModel.paymentInfoList ?: emptyList()

                        // One row per payment info entry; a null list yields no rows, but the
                        // change row is still added after them.
                        items(paymentInfoList.size) { index ->
                           PaymentItemContent(paymentInfoList, listState, index)
                        }

                        item {
                            ChangeItem(billModel).renderChange(this)
                        }
                    } else if (orderBillList.size == 1) {
                        item {
                            showSingleBill(billViewModel, orderBillList.first())
                        }
                    } else {
                        // Bills are numbered from 1 for display, so index 0 is labelled bill 1.
                        items(orderBillList.size) { index ->
                            showMultipleBill(index + 1, orderBillList[index])
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(if (isOrderPointsEmpty) getScaleValue(24).dp else getScaleValue(40).dp))

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    modifier = Modifier.padding(bottom = getScaleValue(24).dp),
                    text = stringResource(id = R.string.cds_need_receipt),
                    fontSize = getScaleValue(24).sp,
                    fontWeight = FontWeight.W600
                )


                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                    // The print button follows the same split by bill count as the list: no bills
                    // prints from the bill model, several bills open the picker with action 1, and
                    // exactly one prints the selected bill.
                    Screen2SuccessButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(id = R.string.common_print),
                        res = R.drawable.ic_print_black,
                        onClick = {
                            if (orderBillList.size == 0) {
                                // When the bill model has no bill the tap does nothing. The task
                                // is launched in viewModelScope, so it is tied to the view model's
                                // lifetime rather than to this composable's.
                                billModel.bill?.let {
                                    billViewModel.viewModelScope.launch {
                                        LoadCheckoutRecordTask(
                                            billViewModel,
                                            it
                                        )
                                    }
                                }
                            } else if (orderBillList.size > 1) {
                                // The action code is stored in the same click that opens the
                                // picker, because the picker's callback reads it only after a bill
                                // is chosen.
                                actionType.value = 1
                                showBillDialog.value = true
                            } else {
                                // selectedBill starts as the only bill, so this normally prints
                                // that bill; a null value turns the tap into a no-op.
                                selectedBill.value?.let {
                                    billViewModel.viewModelScope.launch {
                                        OrderRecordLoadTask(
                                            billViewModel,
                                            it
                                        )
                                    }
                                }
                            }

                        }
                    )

                    // The SMS button and its leading spacer appear only once shop settings report
                    // as loaded; until then the row holds print and, if enabled, email.
                    if (ShopSettingsStore.isSettingsLoaded()) {

                        Spacer(modifier = Modifier.width(getScaleValue(16).dp))

                        Screen2SuccessButton(
                            modifier = Modifier.weight(1f),
                            text = "SMS",
                            res = R.drawable.ic_sms_black,
                            onClick = {

                                if (orderBillList.size == 0) {

                                    billModel.bill?.let {
                                        billViewModel.viewModelScope.launch {
                                            // With no order bills the SMS flow runs through this
                                            // task with the bill and the whole bill model, not
                                            // through initModelToSmsReceipt as in the one-bill and
                                            // several-bill paths.
                                            SubmitBillTask(
                                                billViewModel,
                                                it,
                                                billModel
                                            )
                                        }
                                    }
                                } else if (orderBillList.size > 1) {
                                    actionType.value = 2
                                    showBillDialog.value = true
                                } else {


                                    val currentBill = selectedBill.value

                                    if (currentBill != null) {
                                        // Seeds the SMS receipt model with the bill's checkout
                                        // record id (empty when null), the order id and the bill
                                        // customer's phone and name. orderDetail is asserted
                                        // non-null; this branch runs only when its bill list had
                                        // exactly one entry, so it was non-null when the screen
                                        // composed.
                                        billViewModel.initModelToSmsReceipt(
                                            currentBill.checkout_record_id.orEmpty(),
                                            billViewModel.orderDetail!!.order_id,
                                            currentBill.customer?.phone,
                                            currentBill.customer?.name
                                        )
                                    }
                                }

                            }
                        )

                    }

                    // The email button is shown only when ShopUtil reports email receipts enabled,
                    // and this does not depend on the SMS check above.
                    if (ShopUtil.isEmailReceiptEnabled()) {
                        Spacer(modifier = Modifier.width(getScaleValue(16).dp))

                        Screen2SuccessButton(
                            modifier = Modifier.weight(1f),
                            text = stringResource(id = R.string.cds_email_receipt),
                            res = R.drawable.ic_email_black,
                            onClick = {
                                if (orderBillList.size == 0) {

                                    billModel.bill?.let {
                                        // Uses the bill's own checkout record id and its CRM
                                        // user's name and email as the receipt's defaults.
                                        submitBillReceipt(
                                            billViewModel,
                                            it.checkout_record_id,
                                            billModel.bill?.order_id.toString(),
                                            it.crm_user?.name,
                                            it.crm_user?.email
                                        )
                                    }

                                } else if (orderBillList.size > 1) {
                                    actionType.value = 3
                                    showBillDialog.value = true
                                } else {

                                    // Passes the bill customer's email, not the phone, as the
                                    // contact argument.
                                    selectedBill.value?.let { currentBill ->
                                        submitBillReceipt(
                                            billViewModel,
                                            currentBill.checkout_record_id,
                                            billViewModel.orderDetail!!.order_id,
                                            currentBill.customer?.name,
                                            currentBill.customer?.email
                                        )
                                    }
                                }
                            }
                        )
                    }
                }

                Spacer(modifier = Modifier.height(getScaleValue(16).dp))

                // Skipping the receipt clears the receipt action and then closes checkout with
                // true, the same two calls the email flow makes once a receipt is confirmed.
                Screen2SuccessButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(id = R.string.cds_no_receipt),
                    res = R.drawable.ic_no_black,
                    onClick = {
                        billViewModel.updateReceiptAction(null)
                        billViewModel.closeCheckout(true)
                    }
                )

                Spacer(modifier = Modifier.height(getScaleValue(16).dp))
            }
        }
    }

    if (showBillDialog.value) {
        // The picker reports an index into orderBillList; getOrNull turns an out-of-range index
        // into a no-op that also leaves the dialog open.
        orderSelectBillDialogView(
            stringResource(id = R.string.bill_number_select_a_bill),
            orderBillList,
            { index ->
                orderBillList.getOrNull(index)?.let { currentBill ->
                    selectedBill.value = currentBill
                    // The picked bill becomes the selected bill, so it stays the target of later
                    // single-bill taps, and the picker closes before the action runs.
                    showBillDialog.value = false

                    if (actionType.value == 1) {
                        billViewModel.viewModelScope.launch {
                            // Printing from the picker uses this coroutine, while the single-bill
                            // print button uses OrderRecordLoadTask.
                            SendCheckoutRecordCoroutine(
                                billViewModel,
                                currentBill
                            )
                        }
                    } else if (actionType.value == 2) {
                        billViewModel.initModelToSmsReceipt(
                            currentBill.checkout_record_id.orEmpty(),
                            billViewModel.orderDetail!!.order_id,
                            currentBill.customer?.phone,
                            currentBill.customer?.name
                        )
                    } else if (actionType.value == 3) {
                        submitBillReceipt(
                            billViewModel,
                            currentBill.checkout_record_id,
                            billViewModel.orderDetail!!.order_id,
                            currentBill.customer?.name,
                            currentBill.customer?.email
                        )
                    }
                }
            },
            {
                // Dismissing only hides the picker; actionType keeps its last value until a button
                // sets it again.
                showBillDialog.value = false
            }
        )
    }

    // Each dialog from here on is shown while its view-model flag is true, and the dialogs' own
    // callbacks flip those flags, so this screen only mirrors them.
    if (billViewModel.showSmsAlreadyPhoneDialog.value) {
        ShowSmsReceiptAlreadyPhoneDialog(billViewModel)
    }

    if (billViewModel.showPhoneInputDialog.value) {

        // The phone text lives in smsReceiptModel.phone_number, so each keystroke writes back to
        // the view model and the dialog reads it again on recomposition.
        Screen2PhoneInputDialog(
            billViewModel.smsReceiptModel.phone_number.value,
            { newPhone ->
                billViewModel.smsReceiptModel.phone_number.value = newPhone
            },
            15,
            { phone ->
                billViewModel.showPhoneInputDialog.value = false
                // The input dialog closes before confirmSmsReceipt runs; the first callback raises
                // the SMS-sent dialog and the second raises the register dialog.
                confirmSmsReceipt(
                    billViewModel,
                    phone,
                    {
                        billViewModel.showSmsSendSuccessDialog.value = true
                    },
                    {
                        billViewModel.showRegisterDialog.value = true
                    }
                )
            },
            {
                // Cancelling replaces the SMS receipt model with a fresh one, dropping the typed
                // phone and the seeded bill data.
                billViewModel.showPhoneInputDialog.value = false
                billViewModel.updateSmsReceiptModel(OrderSendSmsReceiptModel())
            }
        )
    }

    if (billViewModel.showAlreadyEmailDialog.value) {
        // Trimmed once, so the address shown and the address confirmed are the same string.
        val checkEmail = billViewModel.receiptEmail.value.trim()
        // Yes confirms the stored address. No clears it and opens the input dialog for a new one.
        // A tap outside only closes this dialog.
        Screen2AlreadyEmailDialog(
            email = checkEmail,
            onYes = {
                billViewModel.showAlreadyEmailDialog.value = false
                confirmEmailReceipt(
                    billViewModel,
                    checkEmail,
                    {
                        // A confirmed receipt ends the flow the same way as choosing no receipt.
                        billViewModel.updateReceiptAction(null)
                        billViewModel.closeCheckout(true)
                    },
                    {
                        // The other outcome only clears the flag that was already cleared before
                        // the call, so no email dialog stays open.
                        billViewModel.showAlreadyEmailDialog.value = false
                    }
                )
            },
            onNo = {
                billViewModel.showAlreadyEmailDialog.value = false
                billViewModel.receiptEmail.value = ""
                billViewModel.showEmailInputDialog.value = true
            },
            onDismiss = {
                billViewModel.showAlreadyEmailDialog.value = false
            }
        )
    }

    if (billViewModel.showEmailInputDialog.value) {
        // The input dialog edits receiptEmail directly through onChange. On done it closes and
        // confirms the entered address. On dismiss it also resets the email receipt model and the
        // stored address, so the next open starts empty.
        Screen2EmailInputDialog(
            email = billViewModel.receiptEmail.value,
            emailSuffixList = ShopUtil.getQuicklyEnterEmailSuffix(),
            onChange = { newValue ->
                billViewModel.receiptEmail.value = newValue
            },
            onDoneClick = { newEmail ->
                billViewModel.showEmailInputDialog.value = false
                confirmEmailReceipt(
                    billViewModel,
                    newEmail,
                    {
                        billViewModel.updateReceiptAction(null)
                        billViewModel.closeCheckout(true)
                    },
                    {
                        // Unlike the confirm-dialog path, the second outcome here raises the
                        // register success dialog.
                        billViewModel.showRegisterSuccessDialog.value = true
                    }
                )
            },
            onDismiss = {
                billViewModel.showEmailInputDialog.value = false
                billViewModel.updateEmailReceiptModel(OrderSendEmailReceiptModel())
                billViewModel.receiptEmail.value = ""
            }
        )
    }

    if (billViewModel.showSmsSendSuccessDialog.value) {
        // The first two callbacks close the dialog and reset the SMS model; the third closes it
        // and opens the register dialog without resetting that model.
        ShowSmsSendSuccessDialog(
            {
                billViewModel.showSmsSendSuccessDialog.value = false
                billViewModel.updateSmsReceiptModel(OrderSendSmsReceiptModel())
            },
            {
                billViewModel.showSmsSendSuccessDialog.value = false
                billViewModel.updateSmsReceiptModel(OrderSendSmsReceiptModel())
            },
            {
                billViewModel.showSmsSendSuccessDialog.value = false
                billViewModel.showRegisterDialog.value = true
            }
        )
    }


    if (billViewModel.showRegisterDialog.value) {
        // The first callback cancels and resets the SMS model; the second receives the form data,
        // keeps its phone number for the success step and hands the form to the CRM view model.
        RegisterDialog(
            billViewModel.registerViewModel,
            {
                billViewModel.showRegisterDialog.value = false
                billViewModel.updateSmsReceiptModel(OrderSendSmsReceiptModel())
            },
            { formData, _ ->
                val phoneNumber = formData.phoneNumber
                // The failure callback changes no flags, so the register dialog stays open with
                // what was entered.
                crmViewModel.submitPayment(
                    formData,
                    {
                        billViewModel.showRegisterDialog.value = false
                        billViewModel.showSmsSendSuccessDialog.value = true
                        // On success the register dialog closes, the SMS success dialog is raised
                        // and the view model is told which phone was registered.
                        billViewModel.RegisterCustomerSuccess(phoneNumber)
                    },
                    {
                    }
                )
            }
        )
    }

    if (billViewModel.showRegisterSuccessDialog.value) {
        // Both actions close the dialog and reset the SMS receipt model.
        RegisterSuccessDialog(
            {
                billViewModel.showRegisterSuccessDialog.value = false
                billViewModel.updateSmsReceiptModel(OrderSendSmsReceiptModel())
            },
            {
                billViewModel.showRegisterSuccessDialog.value = false
                billViewModel.updateSmsReceiptModel(OrderSendSmsReceiptModel())
            }
        )
    }
}

/**
 * Outlined fixed-height row with an icon and a label; the whole row is the tap target with no
 * ripple, and its width comes from the caller's modifier, such as weight(1f) to share a row.
 */
@Composable
fun Screen2SuccessButton(
    modifier: Modifier,
    text: String,
    res: Int,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .height(getScaleValue(48).dp)
            .border(
                width = getScaleValue(1).dp,
                color = BorderColor,
                shape = RoundedCornerShape(getScaleValue(12).dp)
            )
            .clickableNoIndication {
                onClick()
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = res),
            contentDescription = null,
            modifier = Modifier.size(getScaleValue(24).dp)
        )
        Text(
            text = text,
            modifier = Modifier.padding(start = getScaleValue(8).dp),
            color = TextPrimaryColor,
            fontSize = getScaleValue(20).sp,
            fontWeight = FontWeight.W600
        )
    }
}

/**
 * index is the 1-based number shown after the bill label; a null total is shown as 0.
 */
@Composable
internal fun showMultipleBill(index: Int, orderBill: OrderDetailBillModel) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = BorderColor,
                shape = RoundedCornerShape(getScaleValue(8).dp)
            )
            .clip(RoundedCornerShape(getScaleValue(8).dp))
            .padding(horizontal = getScaleValue(16).dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(getScaleValue(56).dp),
            horizontalArrangement = Arrangement.spacedBy(getScaleValue(16).dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.bill_number_bill) + " $index",
                modifier = Modifier.weight(1f),
                style = BodyTextStyle.copy(color = TextPrimaryColor)
            )

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = MoneyFormatter.formatMoney(orderBill.total ?: 0L),
                    style = BodyTextStyle.copy(color = TextPrimaryColor)
                )
            }
        }
    }
}

/**
 * Each entry gets an equal-weight column, with the title above the amount, inside a fixed-height
 * card. Dividers go only between entries, so three entries get two dividers and one entry gets
 * none.
 */
@Composable
fun Screen2PointView(items: List<BillCheckoutResultShowModel>) {

    Row(
        modifier = Modifier
            .height(getScaleValue(100).dp)
            .fillMaxWidth()
            .background(color = CardBackgroundColor, shape = RoundedCornerShape(getScaleValue(8).dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        items.forEachIndexed { index, item ->

            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = item.title, style = TextStyle(
                        color = TextPrimaryColor,
                        fontSize = getScaleValue(16).sp,
                        fontWeight = FontWeight.W500
                    )
                )

                Text(
                    modifier = Modifier
                        .padding(top = getScaleValue(12).dp)
                        .height(getScaleValue(28).dp),
                    text = item.amount, style = TextStyle(
                        color = TextPrimaryColor,
                        fontSize = getScaleValue(24).sp,
                        fontWeight = FontWeight.W600
                    )
                )
            }

            if (index != items.size - 1) {
                CommonVerticalDivider(
                    Modifier.height(getScaleValue(40).dp)
                )
            }

        }
    }
}


/**
 * Wraps the transaction list in a centred column; the trailing spacer and change row from
 * showTransactionItem are emitted into this same column.
 */
@Composable
internal fun showSingleBill(billViewModel: BillViewModel, orderBill: OrderDetailBillModel) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        showTransactionItem(billViewModel, orderBill)
    }
}

/**
 * Lists one block per transaction, holding its amount and channel and then any fee, tip and
 * gift-card balance lines. A change row follows after a spacer. The default text style is built at
 * each call, so getScaleValue runs at composition time.
 */
@Composable
private fun showTransactionItem(
    billViewModel: BillViewModel,
    orderBill: OrderDetailBillModel,
    textStyle: TextStyle =
        BodyTextStyle.copy(color = TextPrimaryColor, fontSize = getScaleValue(20).sp)
) {

    // Collected here too, so gift-card balance lines update when the flow emits.
    val cards by billViewModel.giftCardDetails.collectAsState()

    // Index of the last cash transaction, or null when there is none or the list is null; only
    // that transaction absorbs the change amount.
    val lastCashIndex = orderBill.transaction_list
        ?.withIndex()
        ?.lastOrNull { it.value.pay_channel == "cash" }
        ?.index

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(getScaleValue(16).dp)
    ) {

        orderBill.transaction_list?.forEachIndexed { index, orderBillTransaction ->

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(getScaleValue(10).dp)
            ) {

                // The last cash payment is shown together with the change given back
                val amount =
                    if (orderBillTransaction.pay_channel == "cash" && lastCashIndex != null && index == lastCashIndex) {
                        // Example: with cash 400, card 1000, cash 300 and change 200, only index 2
                        // is the last cash entry and shows 500, while index 0 keeps 400.
                        orderBillTransaction.amount + (orderBill.change_amount ?: 0L)
                    } else {
                        orderBillTransaction.amount
                    }

                // A missing channel is formatted from an empty string together with the
                // sub-channel.
                val channelText = formatPayChannel(
                    orderBillTransaction.pay_channel.orEmpty(),
                    orderBillTransaction.pay_sub_channel
                )
                priceItemView(
                    amount,
                    channelText,
                    textStyle
                )


                // The fee is converted to Long and shown only when it is above zero; without a fee
                // name the label falls back to the fixed English text.
                orderBillTransaction.commission_fee_amount?.toLong()?.let {
                    if (it > 0) {
                        tipsItemView(
                            it,
                            stringResource(
                                id = R.string.common_incl,
                                orderBillTransaction.commission_fee_name
                                    ?: "Credit card fee"
                            )
                        )
                    }
                }

                // Tips follow the same rule and are shown only when the converted amount is above
                // zero.
                orderBillTransaction.tips_details?.amount?.toLong()?.let {
                    if (it > 0) {
                        tipsItemView(it, stringResource(id = R.string.tips_xiaofei))
                    }
                }

                // The card is found by matching payment_no against card_number in the collected
                // details; with no match there is no balance line, and a null balance on a match
                // shows 0.
                if (orderBillTransaction.pay_channel == "gift_card") {
                    val model =
                        cards.firstOrNull { it.card_number == orderBillTransaction.payment_no }

                    if (model != null) {
                        tipsItemView(
                            model.balance ?: 0L,
                            stringResource(id = R.string.gift_card_balance)
                        )
                    }
                }

            }
        }
    }

    Spacer(modifier = Modifier.height(getScaleValue(16).dp))

    // Drawn after all transactions only for a positive change; null or zero adds nothing.
    orderBill.change_amount?.let { change ->
        if (change > 0) {
            priceItemView(
                change,
                stringResource(id = R.string.print_change),
                textStyle
            )
        }
    }
}

// 邮箱输入弹窗（封装输入框 + 常用后缀）
@Composable
fun Screen2EmailInputDialog(
    email: String,
    emailSuffixList: List<String>,
    onChange: (String) -> Unit,
    onDoneClick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Validation uses the trimmed text, and the confirm button's colours and click handling are
    // recomputed from this value on each recomposition.
    val isValidEmail = emailRegex.matches(email.trim())

    fun endsWithSuffix(value: String, suffix: String): Boolean {
        val trimmed = value.trim()
        val atIndex = trimmed.indexOf('@')
        if (atIndex < 0) return false
        val domain = trimmed.substring(atIndex)
        return domain.endsWith(suffix, ignoreCase = true)
    }

    fun buildEmailWithSuffix(value: String, suffix: String): String {
        val trimmed = value.trim()
        if (trimmed.isEmpty()) return suffix
        val atIndex = trimmed.indexOf('@')
        return if (atIndex >= 0) {
            trimmed.substring(0, atIndex) + suffix
        } else {
            trimmed + suffix
        }
    }

    // 根据邮箱后缀列表大小决定一行显示多少个按钮
    val itemsPerRow = when (emailSuffixList.size) {
        // Sizes 2 and 4 split into even rows of two; every other size, including 0, uses three per
        // row, so five suffixes make a row of three and a row of two, and an empty list makes no
        // rows.
        1 -> 1
        2, 4 -> 2
        else -> 3
    }

    // The mask's empty click handler consumes taps on it, so tapping outside the card does not
    // close this dialog; only Cancel does.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaskColor)
            .clickableNoIndication { },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(getScaleValue(470).dp)
                .clip(RoundedCornerShape(getScaleValue(8).dp))
                .background(Color.White)
                .padding(
                    horizontal = getScaleValue(36).dp,
                    vertical = getScaleValue(36).dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.cds_email_receipt),
                color = TextPrimaryColor,
                fontSize = getScaleValue(24).sp,
                fontWeight = FontWeight.W600
            )

            Spacer(modifier = Modifier.height(getScaleValue(24).dp))

            // Every change is trimmed before it reaches onChange, so typed or pasted spaces never
            // reach the stored address.
            Screen2InputItem(
                value = email,
                onValueChange = { newValue ->
                    onChange(newValue.trim())
                },
                placeholder = stringResource(id = R.string.cds_email_input_hint),
                cursorColor = LightGreyColor,
                placeholderStyle = TextStyle(
                    color = TextTertiaryColor,
                    fontSize = getScaleValue(20).sp,
                    fontWeight = FontWeight.W500,
                    textAlign = TextAlign.Center
                ),
                style = TextStyle(
                    color = TextSecondaryColor,
                    fontSize = getScaleValue(18).sp,
                    fontWeight = FontWeight.W500
                ),
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Email,
                backgroundColor = Color.Transparent,
                height = getScaleValue(60).dp,
                paddingHorizontal = getScaleValue(20).dp,
                paddingVertical = getScaleValue(20).dp,
                borderWidth = getScaleValue(4).dp,
                borderColor = LightGreyColor,
            )

            Spacer(modifier = Modifier.height(getScaleValue(24).dp))

            // 快速填充邮箱后缀
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(getScaleValue(12).dp),
                horizontalAlignment = Alignment.Start
            ) {
                // chunked keeps the list order, and weight(1f) gives each button an equal share of
                // its row, so a shorter last row has wider buttons.
                emailSuffixList.chunked(itemsPerRow).forEach { rowItems ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(getScaleValue(40).dp),
                        horizontalArrangement = Arrangement.spacedBy(getScaleValue(12).dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // A button is highlighted when the current address already ends with its
                        // suffix; tapping it rewrites the domain with buildEmailWithSuffix.
                        rowItems.forEach { suffix ->
                            showSuffixButton(
                                modifier = Modifier.weight(1f),
                                text = suffix,
                                selected = endsWithSuffix(email, suffix),
                                onClick = {
                                    onChange(buildEmailWithSuffix(email, suffix))
                                }
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(getScaleValue(40).dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(getScaleValue(56).dp),
                horizontalArrangement = Arrangement.spacedBy(getScaleValue(16).dp),
                verticalAlignment = Alignment.Top
            ) {
                showDialogButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = com.fensaren.module_common.R.string.common_cancel),
                    backgroundColor = Color.White,
                    textColor = OutlineColor,
                    boolColor = OutlineColor,
                    onClick = onDismiss
                )

                // An invalid address greys the button and makes its click do nothing; a valid one
                // passes the current email, already trimmed by the input's onValueChange, to
                // onDoneClick.
                showDialogButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = com.fensaren.module_common.R.string.common_confirm),
                    backgroundColor = if (isValidEmail) PrimaryColor else LightGreyColor,
                    textColor = if (isValidEmail) Color.White else TextSecondaryColor,
                    boolColor = Color.Transparent,
                    onClick = {
                        if (isValidEmail) {
                            onDoneClick(email)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Fills the row height; selection changes only the colours, and a label longer than two lines is
 * cut with an ellipsis.
 */
@Composable
private fun showSuffixButton(
    modifier: Modifier,
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(getScaleValue(6).dp))
            .background(if (selected) PrimaryColor else LightGreyColor)
            .clickableNoIndication {
                onClick()
            }
            .padding(horizontal = getScaleValue(8).dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (selected) Color.White else TextPrimaryColor,
            fontSize = getScaleValue(14).sp,
            fontWeight = FontWeight.W500,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * Shared by both email dialogs. boolColor is the border colour, so Color.Transparent gives a
 * button with no visible border.
 */
@Composable
private fun showDialogButton(
    modifier: Modifier,
    text: String,
    backgroundColor: Color,
    textColor: Color,
    boolColor: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(getScaleValue(6).dp))
            .background(backgroundColor)
            .border(
                width = getScaleValue(1).dp,
                color = boolColor,
                shape = RoundedCornerShape(getScaleValue(6).dp)
            )
            .clickableNoIndication {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = getScaleValue(16).sp,
            fontWeight = FontWeight.W500
        )
    }
}

/**
 * onDismiss defaults to onNo, so a caller that passes only onNo gets the same behaviour for a tap
 * outside the card.
 */
@Composable
fun Screen2AlreadyEmailDialog(
    email: String,
    onYes: () -> Unit = {},
    onNo: () -> Unit = {},
    onDismiss: () -> Unit = onNo
) {
    // Tapping the mask outside the card calls onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaskColor)
            .clickableNoIndication {
                onDismiss()
            },
        contentAlignment = Alignment.Center
    ) {
        // The card's empty click handler consumes taps on the card, so they do not reach the mask
        // and dismiss the dialog.
        Column(
            modifier = Modifier
                .width(getScaleValue(470).dp)
                .clip(RoundedCornerShape(getScaleValue(8).dp))
                .background(Color.White)
                .clickableNoIndication { }
                .padding(
                    horizontal = getScaleValue(36).dp,
                    vertical = getScaleValue(36).dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = com.fensaren.project_common.R.string.email_tips_tishi),
                fontSize = getScaleValue(24).sp,
                color = TextPrimaryColor,
                fontWeight = FontWeight.W600,
            )

            Spacer(modifier = Modifier.height(getScaleValue(24).dp))

            Text(
                text = email,
                color = TextPrimaryColor,
                fontSize = getScaleValue(24).sp,
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(getScaleValue(16).dp))

            Text(
                color = TextSecondaryColor,
                text = stringResource(id = com.fensaren.project_common.R.string.email_use_this_address),
                fontSize = getScaleValue(18).sp,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(getScaleValue(40).dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(getScaleValue(56).dp),
                horizontalArrangement = Arrangement.spacedBy(getScaleValue(16).dp),
                verticalAlignment = Alignment.Top
            ) {

                showDialogButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = com.fensaren.module_common.R.string.common_no),
                    backgroundColor = Color.White,
                    textColor = OutlineColor,
                    boolColor = OutlineColor,
                    onClick = onNo
                )

                showDialogButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = com.fensaren.module_common.R.string.common_yes),
                    backgroundColor = PrimaryColor,
                    textColor = Color.White,
                    boolColor = Color.Transparent,
                    onClick = onYes
                )
            }
        }
    }
}

/**
 * Thin adapter over initModelToEmailReceipt that turns a null bill id into an empty string and
 * passes the order id, name and contact through unchanged; every email button path on this screen
 * goes through it.
 */
private fun submitBillReceipt(
    model: BillViewModel,
    billId: String?,
    orderId: String?,
    customerName: String?,
    customerEmailOrPhone: String?
) {
    model.initModelToEmailReceipt(
        billId.orEmpty(),
        orderId,
        customerName,
        customerEmailOrPhone
    )
}
