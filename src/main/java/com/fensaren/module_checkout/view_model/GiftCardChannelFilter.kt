/*
 * Predicate that matches gift-card channels only while the current order detail is a gift-card
 * order. A missing order detail or flag counts as not a gift card.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.isGiftCardPay
import ext.orFalse

private class GiftCardChannelFilter(
    private val billViewModel: BillViewModel,
) : Function1<PayChannelListModel, Boolean> {
    override fun invoke(payChannel: PayChannelListModel): Boolean {
        val isGiftCard = billViewModel.currentOrderDetail()?.is_gift_card?.orFalse() ?: false
        return isGiftCard && payChannel.isGiftCardPay
    }
}
