package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.common.util.ShopUtil
import com.fensaren.data.checkout.model.PaymentInfoModel
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.BillViewModel

import utils.InputUtils

/** The bill page of the customer display (Screen2Bill). */
@Composable
fun screen2Bill(billViewModel: BillViewModel, state: Screen2State, cashPrice: Long, cardPrice: Long) =
    Screen2Bill(billViewModel, state, cashPrice, cardPrice)

/** The display page while the cashier takes cash: the waiting page. */
fun screen2CashPage(): String = Screen2PageKeys.waitPay

/** The order id of the order (detail v2 field). */
val OrderDetailModel.order_id: String get() = orderId

/** One payment line of a paid split bill, with the gift card balances in [giftCards]. */
@Composable
fun LazyItemScope.PaidBillChangeItemRow(item: PaymentInfoModel, giftCards: List<GiftCardDetailModel>) {
    val state = object : State<List<GiftCardDetailModel>> {
        override val value: List<GiftCardDetailModel> = giftCards
    }
    PaidBillItemContent(listOf(item), state).invoke(this, 0)
}

/** A receipt action button of the success page (Screen2SuccessButton). */
@Composable
fun showSuccessButton(modifier: Modifier, text: String, res: Int, onClick: () -> Unit) =
    Screen2SuccessButton(modifier, text, res, onClick)

/** One split bill row of the display's split summary. */
@Composable
fun LazyItemScope.SplitBillRow(viewModel: BillViewModel, bill: BillOrderModel) {
    val list = viewModel.splitBillOrders
    val index = list.indexOf(bill)
    if (index >= 0) SplitBillItemContent(list, viewModel).invoke(this, index)
}

/** The payable of a split bill at cash price ([toPayAmount] is the page's remaining amount). */
fun BillOrderModel.getPayable(toPayAmount: Long): MutableState<Long> = getPayable(false)

/** The receipt email confirm dialog: send to [email], change it, or close. */
@Composable
fun EmailReceiptConfirmDialog(email: String, onConfirm: () -> Unit, onChange: () -> Unit, onDismiss: () -> Unit) =
    Screen2AlreadyEmailDialog(email = email, onYes = onConfirm, onNo = onChange, onDismiss = onDismiss)

/** The receipt email input with quick mail domains ([suffixes]). */
@Composable
fun EmailReceiptInputDialog(
    email: String,
    suffixes: List<String>,
    onChange: (String) -> Unit,
    onDone: (String) -> Unit,
    onDismiss: () -> Unit,
) = Screen2EmailInputDialog(email, suffixes, onChange, onDone, onDismiss)

/** Mail domains offered for quick entry in the receipt email input. */
fun ShopUtil.emailReceiptHint(): List<String> = InputUtils.emailDomains

/** One dish line of the display's bill (BillDishItemContent's content). */
@Composable
fun LazyItemScope.BillDishItemContent(
    billViewModel: BillViewModel,
    item: com.fensaren.module_checkout.model.UnpaidDishesModel,
    state: Screen2State,
) = BillDishItemContent(item, billViewModel, state).ItemContent(this)

/** The thin divider between the display's dish lines. */
@Composable
fun TestDividerComposable() = androidx.compose.material.Divider(color = androidx.compose.ui.graphics.Color(0xFFEEEEEE))

/** Whether the bill's dishes are priced with tax included (null: not known). */
fun BillOrderModel.isDishesInclusiveTax(): Boolean? = isDishesInclusiveTax
