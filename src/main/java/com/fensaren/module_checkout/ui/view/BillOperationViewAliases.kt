package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.customer.state.CustomerScreenState
import app.navigation.bar.HomeNavigationHelper
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.SplitOrderPayableListItemModel
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.isPointsCoveringPayable
import com.fensaren.module_common.ext.clickableNoIndication
import app.customer.state.ready
import theme.AppColors
import theme.AppTypography
import kotlinx.coroutines.flow.MutableStateFlow

/*
 * Names the 3.0 bill operation screen calls, for the composables and model members they mean.
 */

@Composable
fun billTitleView() = BillCheckoutAreaTitleView()

@Composable
fun billToPayPriceView() = BillToPayPriceView()

@Composable
fun billPaidPageView() = BillPaidPageView()

@Composable
fun billCheckOutAreaView() = BillCheckOutAreaView()

@Composable
fun splitOrderEntryButton() = BillFeeOperationsView() // the footer's left part: the 422dp fee buttons beside the split/drawer column

/**
 * The bills of a split order: each row shows the bill, its amount and whether it is paid; a tap
 * on a bill opens its checkout (a paid bill's: its paid page).
 */
@Composable
fun BillListView() {
    val viewModel = viewModel<BillViewModel>()
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(top = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        itemsIndexed(viewModel.splitBills) { index, bill ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.surface(), RoundedCornerShape(8.dp))
                    .clickableNoIndication {
                        viewModel.selectBill(index)
                        viewModel.navigateTo(BillOperationPage.checkout)
                    }
                    .padding(horizontal = 24.dp, vertical = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.bill_list_item_title, index + 1),
                    color = Color.White,
                    style = AppTypography.title(),
                )
                Text(
                    text = if (bill.isPaid) stringResource(R.string.bill_list_item_paid) else MoneyFormatter.formatMoney(bill.amount),
                    color = if (bill.isPaid) AppColors.outline() else Color.White,
                    style = AppTypography.title(),
                )
            }
        }
    }
}

/** Whether the bill of the split entry is paid. */
fun SplitOrderPayableListItemModel.isPaid(): Boolean = isPaid

/** The bill's mix-payment (points plus another method) flag. */
fun BillOrderModel.isMixPayment(): MutableState<Boolean> = isMixPayment

fun isPointsCoveringPayable(viewModel: BillViewModel): Boolean = viewModel.isPointsCoveringPayable()

/** The tips of [bill] at card ([isUseCardPrice]) or cash price. */
fun getTipsAmount(bill: BillOrderModel, isUseCardPrice: Boolean): MutableState<Long> = bill.getTipsAmount(isUseCardPrice)

fun MoneyFormatter.format(amount: Long): String = formatMoney(amount)

/** Feature G of the home navigation: opening the cash drawer from the bill page. */
fun HomeNavigationHelper.getFeatureGFlow(): MutableStateFlow<Boolean> = featureGFlow

/** Whether the customer's reward points are used for the payment (app.customer.state.ready). */
fun CustomerScreenState.pointsSwitch(): MutableState<Boolean> = ready

fun CustomerScreenState.customerModel(): MutableState<CustomerModel> = customer

/** Whether the bill is paid. */
fun BillOrderModel.isPaid(): Boolean = isPaid

/** The payable with the pay (and pre-auth) buttons of the bill (BillToPayPricePaymentValueView). */
@Composable
fun billToPayPricePaymentValueView(
    billViewModel: BillViewModel,
    bill: BillOrderModel,
    onPaymentClick: () -> Unit,
    onClearClick: (() -> Unit)? = null,
) = BillToPayPricePaymentValueView(billViewModel, bill, onPaymentClick, onClearClick)

/** The keypad of the bill page (CalculatorView); inside a dialog ([isDialog]) it ends with "done" instead of check-out. */
@Composable
fun calculatorView(
    billViewModel: BillViewModel,
    calculatorViewModel: com.fensaren.module_checkout.view_model.CalculatorViewModel,
    isDialog: Boolean = false,
) = CalculatorView(billViewModel, calculatorViewModel, showOnlyOper = isDialog)

/** One option of the amount/percentage switch of the discount dialogs. */
@Composable
fun discountDialogTypeSwitcherItem(text: String, selected: Boolean, onClick: () -> Unit) =
    DiscountDialogTypeSwitcherItem(text, selected, onClick)

/** A paid line of the paid bill (BillPaidItemView). */
@Composable
fun callBillPaidItemView(orderPrice: Long, title: String, style: androidx.compose.ui.text.TextStyle) =
    BillPaidItemView(orderPrice, title, style)

/** A secondary paid line (fee, tip, balance) of the paid bill (BillPaidTipsItemView). */
@Composable
fun callBillPaidTipsItemView(orderPrice: Long, title: String) = BillPaidTipsItemView(orderPrice, title)


/** Whether the pay channel is switched on for the shop. */
fun com.fensaren.data.shop.model.PayChannelListModel.is_open(): Boolean = is_open

/** The order was urged by the customer. */
fun com.fensaren.data.order.model.detail_v2.OrderFlagModel.is_urge(): Boolean = is_urge == true

/**
 * The keypad of the discount dialog (CalculatorView3_0); [isDiscount] marks the discount keypad,
 * [onApply] gets the total text when a key is held (the calculator's long-click result).
 */
@Composable
fun calculatorKeyboardView(
    billViewModel: BillViewModel,
    calculatorViewModel: com.fensaren.module_checkout.view_model.CalculatorViewModel,
    isDiscount: Boolean = false,
    onApply: (String) -> Unit,
) = CalculatorView3_0(billViewModel, calculatorViewModel, longClickedCallback = onApply)

/** The amount/percentage switch of the discount dialog (DiscountDialogTypeSwitcher). */
@Composable
fun discountDialogTypeSwitcher() = DiscountDialogTypeSwitcher()

/** The discount reasons of the discount dialog (DiscountReasonView). */
@Composable
fun discountReasonView() = DiscountReasonView()

/** The record list page to show (the setter the pay method tile calls). */
fun com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel.setPageNumber(page: Int) {
    pageNumber = page
}

/** The gift cards of the paid bill (GiftCardView). */
@Composable
fun callGiftCardListView(giftCards: List<com.fensaren.data.table.model.GiftCardInfoModel>) = GiftCardView(giftCards)

/** The reason chosen for the bill discount. */
fun BillOrderModel.setDiscountReason(reason: com.fensaren.data.shop.model.DiscountReason?) {
    discountReason = reason
}
