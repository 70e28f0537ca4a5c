/*
 * Renders one payment row of a bill's lazy list as a centered, full-width column with 8 dp
 * spacing. The paid amount, labelled by the formatted pay channel, always comes first; tip-style
 * lines may follow for a positive commission fee, positive tips and a gift card payment's balance.
 * Reading giftCardDetailModels.value inside render makes the row recompose when that State
 * changes.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.payment.PayChannelFormatter
import com.fensaren.data.checkout.model.PaymentInfoModel
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.module_checkout.R
import theme.AppTypography

class PaymentItemRenderer(
    private val items: List<PaymentInfoModel>,
    private val giftCardDetailModels: State<List<GiftCardDetailModel>>
) {
    /** The row of [item] at [index] of the list (see [render]). */
    @Composable
    fun RenderPaymentDetailItem(item: PaymentInfoModel, index: Int, scope: LazyItemScope) = render(scope, index)

    @Composable
    fun render(scope: LazyItemScope, index: Int) {
        // Rows come from items by index, so an out-of-range index throws.
        val item = items[index]
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // run only limits the scope of the main line's locals.
            run {
                val amount = item.amount
                val text = PayChannelFormatter.format(
                    item.payChannel,
                    item.paySubChannel,
                    item.paymentForm
                )
                val labelStyle = AppTypography.body.copy(color = Color.White)
                callBillPaidItemView(amount, text, labelStyle)
            }

            val commissionFee = item.commissionFeeAmount
            // A null fee, or one whose Long value is zero or less, adds no line; a null fee name
            // falls back to a fixed English label.
            if (commissionFee != null && commissionFee.toLong() > 0) {
                callBillPaidTipsItemView(
                    commissionFee.toLong(),
                    stringResource(
                        R.string.common_incl,
                        item.commissionFeeName ?: "Credit card fee"
                    )
                )
            }

            val tips = item.tipsAmount
            if (tips > 0) {
                callBillPaidTipsItemView(tips, stringResource(R.string.tips_xiaofei))
            }

            // The balance line uses the first detail whose card_number equals the payment number;
            // no match adds nothing.
            if ("gift_card" == item.payChannel) {
                val model = giftCardDetailModels.value.firstOrNull {
                    it.card_number == item.paymentNo
                }
                if (model != null) {
                    // A null balance shows as 0.
                    val balance = model.balance
                    callBillPaidTipsItemView(
                        balance ?: 0L,
                        stringResource(R.string.gift_card_balance)
                    )
                }
            }
        }
    }
}
