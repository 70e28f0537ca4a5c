/*
 * Renders one payment of a paid bill as a lazy list row: the object is itself the composable item
 * function, called with the item scope and an index into items. In a centered column with scaled
 * spacing it stacks the channel title and amount, then an included-fee line, a tips line and a
 * gift card balance line, each shown only when its condition holds. The gift card details come in
 * through a Compose State, so reading its value here makes the row recompose when those details
 * load or change.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.data.checkout.model.PaymentInfoModel
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R

import payment.payChannelTitle
import theme.defaultTextStyle
import theme.textPrimaryColor

class PaidBillItemContent(private val items: List<PaymentInfoModel>, private val giftCardDetailModels: State<List<GiftCardDetailModel>>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or get throws.
        val model = items.get(index)
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.getScaleValue().dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val channelTitle = payChannelTitle(
                model.payChannel,
                model.paySubChannel,
                model.paymentForm
            )
            priceItemView(
                model.amount,
                channelTitle,
                defaultTextStyle().copy(
                    color = textPrimaryColor(),
                    fontSize = 20.getScaleValue().sp
                )
            )

            val commissionFeeAmount = model.commissionFeeAmount
            // The fee line appears only when the fee exists and its Long value is above zero, so a
            // zero fee adds nothing. Without a fee name the label falls back to a fixed English
            // text.
            if (commissionFeeAmount != null) {
                val commissionFee = commissionFeeAmount.toLong()
                if (commissionFee > 0) {
                    tipsItemView(
                        commissionFee,
                        stringResource(
                            R.string.common_incl,
                            model.commissionFeeName ?: "Credit card fee"
                        )
                    )
                }
            }

            // Tips of zero or less are left out.
            if (model.tipsAmount > 0) {
                tipsItemView(
                    model.tipsAmount,
                    stringResource(R.string.tips_xiaofei)
                )
            }

            // A balance is shown only for gift card payments whose payment number equals a card
            // number in the loaded details. The first match is used, no match shows nothing, and a
            // null balance shows as 0.
            if (model.payChannel == "gift_card") {
                giftCardDetailModels.value.firstOrNull {
                    it.card_number == model.paymentNo
                }?.let {
                    tipsItemView(
                        it.balance ?: 0L,
                        stringResource(id = R.string.gift_card_balance)
                    )
                }
            }
        }
    }

}
