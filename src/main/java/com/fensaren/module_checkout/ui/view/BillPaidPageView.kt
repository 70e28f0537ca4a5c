/*
 * Renders the screen shown after a checkout succeeds. It shows a success header, then a scrollable
 * list of gift cards, payment rows and the change amount, then receipt buttons and a bottom row
 * that finishes the bill or moves to the next unpaid split order. The page reads all of its state
 * from the BillViewModel returned by viewModel() and passes plain values down to stateless row
 * composables. Button handlers send data back to the view model, launch a coroutine in its scope,
 * or start an activity through GiftCardResultContract.
 */
package com.fensaren.module_checkout.ui.view

import androidx.activity.compose.rememberLauncherForActivityResult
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.shift.ShopSettingsStore
import app.ui.button.CommonButton
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.util.PhoneFormatter
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.data.table.model.getSalePrice
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getGiftCardModels
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.hasSalesGiftCard
import com.fensaren.module_checkout.view_model.initModelToEmailReceipt
import com.fensaren.module_checkout.view_model.initModelToSmsReceipt
import com.fensaren.module_crm.gift_card.contract.GiftCardResultContract
import kotlinx.coroutines.launch

/**
 * Draws a row with a label on the left and a formatted amount on the right. The weighted Box takes
 * all the width the title leaves free, so CenterEnd pins the amount to the right edge whatever the
 * title's length. The caller's style is applied to both texts.
 */
@Composable
fun BillPaidItemView(orderPrice: Long, title: String, style: TextStyle) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(title, style = style)

        Box(
            contentAlignment = Alignment.CenterEnd,
            modifier = Modifier.weight(1f)
        ) {
            Text(text = MoneyFormatter.formatMoney(orderPrice), style = style)
        }
    }
}

/**
 * Uses the same layout as BillPaidItemView, but puts a 20dp arrow icon before the title and fixes
 * both texts to the label style in the secondary text colour, so callers cannot change the style.
 */
@Composable
fun BillPaidTipsItemView(orderPrice: Long, title: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painterResource(R.drawable.ic_payment_method_arrow),
                contentDescription = null,
                modifier = Modifier
                    .width(20.dp)
                    .height(20.dp)
            )
            Text(
                title,
                style = AppTypography.labelStyle().copy(color = AppColors.secondaryTextColor())
            )
        }

        Box(
            contentAlignment = Alignment.CenterEnd,
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = MoneyFormatter.formatMoney(orderPrice),
                style = AppTypography.labelStyle().copy(color = AppColors.secondaryTextColor())
            )
        }
    }
}

/**
 * Draws one gift card as three columns: the card number at a fixed 200dp, the sale price centred,
 * and the status aligned to the end. The two weighted Boxes split the width left after 200dp
 * equally between them.
 */
@Composable
fun GiftCardView(giftCardModel: GiftCardInfoModel) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.fillMaxWidth()
    ) {
        // The card number goes through PhoneFormatter.maskPhoneNumber, so it is masked the same
        // way a phone number would be.
        Text(
            "${stringResource(R.string.gift_card_card_number)}: ${PhoneFormatter.maskPhoneNumber(giftCardModel.card_number)}",
            modifier = Modifier.width(200.dp),
            style = AppTypography.cardStyle().copy(color = AppColors.textColor())
        )

        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = MoneyFormatter.formatMoney(getSalePrice(giftCardModel)),
                style = AppTypography.cardStyle().copy(color = AppColors.textColor())
            )
        }

        Box(
            contentAlignment = Alignment.CenterEnd,
            modifier = Modifier.weight(1f)
        ) {

            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Image(
                    painterResource(R.drawable.ic_success_tips),
                    null,
                    modifier = Modifier.size(20.dp)
                )

                // Compares operate_type with the exact string "sales" to show the activated label.
                // Any other value, including a different case such as "Sales", shows the generic
                // success text.
                Text(
                    text = stringResource(
                        if (giftCardModel.operate_type == "sales") R.string.gift_card_activated else R.string.common_success
                    ),
                    style = AppTypography.cardStyle().copy(color = AppColors.successColor())
                )
            }

        }
    }
}

/**
 * Stacks one card row per model with 20dp gaps inside a padded, rounded surface. An empty list
 * still draws the empty padded background, which is why the page checks isNotEmpty before calling
 * this.
 */
@Composable
fun GiftCardView(models: List<GiftCardInfoModel>) {

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.surfaceColor(), AppShapes.roundedShape())
            .padding(vertical = 20.dp, horizontal = 16.dp)
    ) {

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // forEach composes every row at once rather than lazily, and the whole block sits
            // inside a single LazyColumn item.
            models.forEach { model ->
                GiftCardView(model)
            }

        }
    }

}

/**
 * Builds the full paid page. The header and the button rows stay fixed while the middle LazyColumn
 * scrolls.
 */
@Composable
fun BillPaidPageView(modifier: Modifier = Modifier) {

    val viewModel: BillViewModel = viewModel()
    // billEntity may be null, so everything below reaches it through safe calls. A null bill gives
    // no gift-card block, no payment rows, and receipt buttons that do nothing.
    val billEntity = viewModel.currentBillOrder()
    val orderEntityList = viewModel.billOrderList()
    // all() returns true for an empty list, so a bill with no orders counts as fully paid. For
    // example, orders [paid, unpaid] give false, and the bottom button then reads "pay next
    // order".
    val isAllPaid = orderEntityList.all { it.isPaid() }
    // collectAsState subscribes to the flow, so new gift card details cause a recomposition. The
    // State object itself, not its current value, is handed to each payment renderer.
    val giftCardList = viewModel.giftCardDetails().collectAsState()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier.fillMaxWidth()
    ) {
        Image(painterResource(R.drawable.ic_success), null, Modifier.size(60.dp))
        Spacer(Modifier.height(20.dp))
        Text(
            stringResource(R.string.bill_checkout_success),
            color = AppColors.textColor(),
            style = AppTypography.titleStyle()
        )
        Spacer(Modifier.height(24.dp))
        // weight(1f) makes the list fill the height between the header and the buttons, which
        // keeps both button rows at the bottom of the Column.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Adds the gift-card block only when a bill exists and it has at least one gift card
            // model.
            billEntity?.getGiftCardModels()?.let {
                if (it.isNotEmpty()) {
                    item {
                        GiftCardView(it)
                    }
                }
            }
            // A missing bill falls back to an empty list, so no payment rows are emitted.
            val paymentInfoList = billEntity?.paymentInfoList ?: listOf()
            // Builds a new PaymentItemRenderer for each row and gives it the whole list, the row
            // index and the LazyItemScope, so it can render each item with knowledge of the
            // others.
            itemsIndexed(paymentInfoList) { index, paymentInfo ->
                PaymentItemRenderer(paymentInfoList, giftCardList).RenderPaymentDetailItem(
                    paymentInfo,
                    index,
                    this
                )
            }

            item {
                Spacer(Modifier.height(40.dp))
            }

            // The change row always comes last, after a 40dp gap, and is built from the possibly
            // null bill.
            item {
                ChangeAmountItem(billEntity).renderChangeRow(this)
            }

        }
        Spacer(Modifier.height(20.dp))
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Print Button
            CommonButton(
                AppColors.primaryColor(),
                modifier = Modifier.weight(1f)
                    .height(40.dp)
                    .clip(AppShapes.roundedShape()),
                leadingIcon = painterResource(R.drawable.ic_print_receipt),
                title = stringResource(R.string.print_receipt),
                titleStyle = AppTypography.buttonStyle().copy(color = Color.White)
            ) {
                // Runs the print query in viewModelScope, so it is not cancelled when this
                // composable leaves the screen. The action object is created and then called
                // through its invoke operator.
                viewModel.viewModelScope.launch {
                    CheckoutRecordQueryAction(billEntity, viewModel)()
                }
            }

            // SMS Receipt
            if (ShopSettingsStore.instance.isSettingsLoaded()) {
                CommonButton(
                    AppColors.primaryColor(),
                    modifier = Modifier.weight(1f)
                        .height(40.dp)
                        .clip(AppShapes.roundedShape()),
                    leadingIcon = painterResource(R.drawable.ic_sms_receipt),
                    title = stringResource(R.string.sms_sms_receipt),
                    titleStyle = AppTypography.buttonStyle().copy(color = Color.White)
                ) {
                    // Sends the receipt request only when a bill is present. A missing
                    // checkout_record_id becomes an empty string, and the phone number and name
                    // come from the bill's crm_user and may be null.
                    billEntity?.bill?.let {
                        viewModel.initModelToSmsReceipt(
                            it.checkout_record_id ?: "",
                            viewModel.currentOrderId(),
                            it.crm_user?.phone,
                            it.crm_user?.name
                        )
                    }
                }
            }
            // Email Receipt
            if (ShopUtil.isEmailReceiptEnabled()) {

                CommonButton(
                    AppColors.primaryColor(),
                    modifier = Modifier.weight(1f)
                        .height(40.dp)
                        .clip(AppShapes.roundedShape()),
                    leadingIcon = painterResource(R.drawable.ic_email_receipt),
                    title = stringResource(R.string.cds_email_receipt),
                    titleStyle = AppTypography.buttonStyle().copy(color = Color.White)
                ) {
                    billEntity?.bill?.let {
                        // Unlike the SMS path, the name and email come from the customer store's
                        // current customer, not from the bill's crm_user.
                        val email = (viewModel.customerStore().customer().value as CustomerModel).email
                        viewModel.initModelToEmailReceipt(
                            it.checkout_record_id ?: "",
                            viewModel.currentOrderId(),
                            (viewModel.customerStore().customer().value as CustomerModel).name,
                            email
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(20.dp))
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {

            // When a sales gift card is present, the next-order button switches to a transparent
            // background with border-coloured text, and a send-card-number button appears beside
            // it.
            val isHasSalesGiftCard = viewModel.hasSalesGiftCard()
            // Next Order Button
            CommonButton(
                if (isHasSalesGiftCard) Color.Transparent else AppColors.borderColor(),
                modifier = Modifier.weight(1f).height(60.dp)
                    .border(2.dp, AppColors.borderColor(), AppShapes.roundedShape())
                    .clip(AppShapes.roundedShape()),
                title = if (isAllPaid) {
                    stringResource(R.string.order_complete)
                } else {
                    stringResource(R.string.checkout_pay_next_order)
                },
                titleStyle = AppTypography.buttonTextStyle()
                    .copy(color = if (isHasSalesGiftCard) AppColors.borderColor() else AppColors.textColor())
            ) {
                // Fully paid bills are completed. Otherwise, the first unpaid entry in
                // splitOrderPayableList is selected; for example, [paid, unpaid, unpaid] selects
                // index 1. This list is separate from billOrderList, which decides isAllPaid. If
                // it has no unpaid entry, indexOfFirst returns -1, the selection stays as it was,
                // and the page still navigates to confirmPrice.
                when (isAllPaid) {
                    true -> {
                        viewModel.completeBill(true)
                    }
                    false -> {
                        val newIndex = viewModel.splitOrderPayableList()
                            .indexOfFirst { orderEntity -> !orderEntity.isPaid() }
                        if (newIndex > -1) {
                            viewModel.selectSplitOrder(newIndex)
                        }
                        viewModel.screen2Navigator().currentPage().value = Screen2PageKeys.confirmPrice
                    }
                }
            }

            if (isHasSalesGiftCard) {
                // The launcher must be registered during composition, so it sits inside the same
                // condition as its button. Its result callback is empty, so whatever the gift card
                // activity returns is ignored.
                val giftCardLauncher =
                    rememberLauncherForActivityResult(GiftCardResultContract()) { }
                CommonButton(
                    AppColors.borderColor(),
                    modifier = Modifier.weight(1f).height(60.dp)
                        .border(1.dp, AppColors.borderColor(), AppShapes.roundedShape())
                        .clip(AppShapes.roundedShape()),
                    title = stringResource(R.string.gift_card_send_card_number),
                    titleStyle = AppTypography.buttonTextStyle()
                        .copy(color = AppColors.textColor())
                ) {
                    // Launches the gift card activity with the send-card-number request type, the
                    // CRM user id, and the bill's gift card models built with
                    // getGiftCardModels(true). Nothing is launched when the bill is null.
                    billEntity?.let {
                        giftCardLauncher.launch(
                            GiftCardRequestModel(
                                GiftCardType = "GiftCardTypeSendCardNumber",
                                crm_user_id = viewModel.crmUserId(),
                                gift_card_list = it.getGiftCardModels(true)
                            )
                        )
                    }

                }
            }

        }
    }
}
