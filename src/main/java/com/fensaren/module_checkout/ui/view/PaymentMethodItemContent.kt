/*
 * Renders one payment method cell of a lazy grid, picked from items by index. It chooses the
 * cell's name, tag, secondary amount and icon from bill view model state, and attaches a
 * PaymentMethodClickAction as the click handler.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.common.util.MoneyFormatter
import com.fensaren.data.order.model.detail_v2.ext.barTabIsUsePreAuthNow
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.model.getPaymentTag
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel

class PaymentMethodItemContent(
    private val items: List<PaymentModel>,
    private val billViewModel: BillViewModel,
    private val payRecordViewModel: PayRecordViewModel,
    private val onSelectPaymentModel: Function2<PaymentModel, Boolean, Unit>,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val model = items[index]
        val orderDetail = billViewModel.orderDetailState.value
        // The bar tab's configured pre-auth method (except manual card) is shown as the pre-auth option
        val isPreAuthOption = barTabIsUsePreAuthNow(orderDetail)
                && !billViewModel.barTabSetting?.pre_auth_payment_method.isNullOrBlank()
                && model.enum == billViewModel.barTabSetting?.pre_auth_payment_method
                && model.method_enum != "manual_card"
        // Missing bar tab info or auth amount falls back to 0, which hides the amount line for the
        // pre-auth option.
        val barTabAuthAmount = billViewModel.orderDetail?.bar_tab_info?.auth_amount ?: 0L
        // A gift card counts as loaded only when the fetched card number has at least one
        // character.
        val giftCardDetailInfo = model.enum == "gift_card"
                && (billViewModel.giftCardDetailState.value?.card_number?.length ?: 0) > 0
        PaymentMethodItem(
            name = if (isPreAuthOption) {
                stringResource(R.string.bar_tab_pre_auth)
            } else {
                getPaymentName(model)
            },
            amount = billViewModel.paymentAmountAt(index),
            tag = if (isPreAuthOption) {
                null
            } else {
                getPaymentTag(model)
            },
            amountChange = if (isPreAuthOption && barTabAuthAmount > 0) {
                MoneyFormatter.formatMoney(barTabAuthAmount)
            } else if (giftCardDetailInfo) {
                MoneyFormatter.formatMoney(billViewModel.giftCardDetailState.value?.balance ?: 0L)
            } else null,
            resId = if (giftCardDetailInfo) {
                R.drawable.ic_bill_change
            } else null,
            onClick = PaymentMethodClickAction(
                model,
                payRecordViewModel,
                index,
                billViewModel,
                onSelectPaymentModel,
                billViewModel.selectedIndexState.value == index,
            ),
        )
    }

}
