/*
 * Draws one payment row of a lazy list. The row looks up its PaymentInfoModel by index and shows
 * the amount with the formatted channel name. Under that it can add lines for a commission fee,
 * tips and a gift card balance. Gift card details arrive through Compose State, so reading its
 * value here recomposes the row when that list changes.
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
import payment.formatPayChannelName
import theme.bodyTextStyle
import theme.primaryTextColor

internal class ItemsIndexedContent(
  private val items: List<PaymentInfoModel>,
  private val giftCardDetailModels: State<List<GiftCardDetailModel>>
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int
  ) {
    // The index must come from a list sized to items, or this lookup throws.
    val model = items[index]
    Column(
      modifier = Modifier.fillMaxWidth(),
      verticalArrangement = Arrangement.spacedBy(getScaleValue(8).dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      PaymentAmountLine(
        model.amount,
        formatPayChannelName(model.payChannel, model.paySubChannel, model.paymentForm),
        bodyTextStyle().copy(color = primaryTextColor(), fontSize = getScaleValue(20).sp)
      )
      val commissionFeeAmount = model.commissionFeeAmount
      // A null fee, or a fee that is zero or below after conversion, adds no line.
      if (commissionFeeAmount != null) {
        val fee = commissionFeeAmount.toLong()
        if (fee > 0L) {
          PaymentExtraLine(
            fee,
            stringResource(R.string.common_incl, model.commissionFeeName ?: "Credit card fee")
          )
        }
      }
      val tipsAmount = model.tipsAmount
      // A tip of zero gets no line.
      if (tipsAmount > 0L) {
        PaymentExtraLine(tipsAmount, stringResource(R.string.tips_xiaofei))
      }
      if (model.payChannel == "gift_card") {
        // The gift card used for this payment is matched by its card number
        val giftCard = giftCardDetailModels.value.firstOrNull { it.card_number == model.paymentNo }
        // If no card number matches, no balance line is shown, and a null balance is shown as 0.
        if (giftCard != null) {
          PaymentExtraLine(giftCard.balance ?: 0L, stringResource(R.string.gift_card_balance))
        }
      }
    }
  }
}
