/*
 * Turns one payment channel into the list of entries shown for it. Only DeJaVoo channels are
 * renamed or split; all others come back unchanged as a single entry.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.isDeJaVooPay

private class DebitCreditChannelMapper(
    private val billViewModel: BillViewModel,
) : Function1<PayChannelListModel, List<PayChannelListModel>> {
    override fun invoke(payChannel: PayChannelListModel): List<PayChannelListModel> {
        // With debit enabled, the channel becomes a credit copy and a surcharge-free debit copy.
        // Both have assignChannel true and the method_enum in their names. Bar-tab orders get only
        // the credit copy.
        return if (payChannel.isDeJaVooPay && payChannel.isDebitEnabled) {
            val creditCard = payChannel.copy(
                name = "Credit Card (${payChannel.method_enum})",
                assignChannel = true,
            )
            val debitCard = payChannel.copy(
                name = "Debit Card (${payChannel.method_enum})",
                surcharge = null,
                isDebit = true,
                assignChannel = true,
            )
            if (billViewModel.currentOrderDetail().isBarTabOrder()) {
                listOf(creditCard)
            } else {
                listOf(creditCard, debitCard)
            }
        } else if (payChannel.isDeJaVooPay && !payChannel.name.contains("(")) {
            listOf(payChannel.copy(
                name = "${payChannel.name}(${payChannel.method_enum})"
            ))
        } else {
            listOf(payChannel)
        }
    }
}
