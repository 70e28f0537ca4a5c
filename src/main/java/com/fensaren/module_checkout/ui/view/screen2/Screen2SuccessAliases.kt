package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.register.RegisterFormData
import com.fensaren.data.checkout.model.PaymentInfoModel
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.view_model.CheckoutReceiptSettings
import theme.BodyTextStyle
import theme.TextPrimaryColor
import theme.TextSecondaryColor
import utils.InputUtils

/** The bills of the order (detail v2 names them billList). */
val OrderDetailModel.bill_list: List<OrderDetailBillModel>? get() = billList

/** One payment line of the paid bill (PaidBillItemContent of the row at [index]). */
@Composable
fun LazyItemScope.PaymentItemContent(
    items: List<PaymentInfoModel>,
    giftCardDetails: State<List<GiftCardDetailModel>>,
    index: Int,
) = PaidBillItemContent(items, giftCardDetails).invoke(this, index)

/** A label with its amount, in [textStyle]. */
@Composable
fun priceItemView(amount: Long, label: String, textStyle: TextStyle) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, style = textStyle)
        Text(text = MoneyFormatter.formatMoney(amount), style = textStyle)
    }
}

/** A secondary line under a payment (fee, tip, gift card balance). */
@Composable
fun tipsItemView(amount: Long, label: String) {
    val style = BodyTextStyle.copy(color = TextSecondaryColor, fontSize = getScaleValue(16).sp)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, style = style)
        Text(text = MoneyFormatter.formatMoney(amount), style = style)
    }
}

/** Whether the shop sends email receipts. */
fun ShopUtil.isEmailReceiptEnabled(): Boolean = CheckoutReceiptSettings.emailReceiptEnabled

/** Mail domains offered for quick entry after "@". */
fun ShopUtil.getQuicklyEnterEmailSuffix(): List<String> = InputUtils.emailDomains

/** The phone number of the sign-up form. */
val RegisterFormData.phoneNumber: String get() = phone_number

/** A label with its amount, with an optional sign [prefix] ("-" / "+"). */
@Composable
fun priceItemView(price: Long, description: String, textStyle: TextStyle, prefix: String? = null) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = description, style = textStyle)
        Text(text = prefix.orEmpty() + MoneyFormatter.formatMoney(price), style = textStyle)
    }
}

/** The main line of a payment: its [amount] and channel [label]. */
@Composable
fun PaymentAmountLine(amount: Long, label: String, style: TextStyle) = priceItemView(amount, label, style)

/** A secondary line under a payment (fee, tip, gift card balance). */
@Composable
fun PaymentExtraLine(amount: Long, label: String) = tipsItemView(amount, label)

/** The display name of a pay channel (see PayChannelFormatter.formatPayChannel). */
fun formatPayChannelName(payChannel: String, paySubChannel: String?, paymentForm: String?): String =
    app.payment.PayChannelFormatter.formatPayChannel(payChannel, paySubChannel, paymentForm)

/** A dish line of the display's bill (CDSBillItemView) with the bill page's names. */
@Composable
fun cdsBillItemView(
    picUrl: String,
    name: String,
    quantity: String,
    price: String,
    desc: String,
    batch: String,
    discountLabel: String,
    discount: String,
) = CDSBillItemView(picUrl, name, quantity, price, desc, batch, discountLabel, discount)

/** One bill of a multi-bill order at position [index] (1-based). */
@Composable
fun OrderBillItem(index: Int, bill: OrderDetailBillModel) = showMultipleBill(index, bill)

/** The only bill of the order. */
@Composable
fun showSingleBillItem(viewModel: com.fensaren.module_checkout.view_model.BillViewModel, it: OrderDetailBillModel) =
    showSingleBill(viewModel, it)

/** The points earned/used on the bill. */
@Composable
fun showPointView(list: List<com.fensaren.data.checkout.model.BillCheckoutResultShowModel>) = Screen2PointView(list)

/** Selects the pay method at [index]; null (no such method) leaves the selection as it is. */
fun com.fensaren.module_checkout.view_model.BillViewModel.selectPaymentMethod(country: String?, index: Int?) {
    if (index != null) selectPaymentMethod(country, index)
}
