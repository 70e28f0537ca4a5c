/*
 * Predicate that matches Dime credit channels when the current bill order has no CRM user id,
 * either because it is null, the order or user is missing, or the id is empty.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.isDimeCredit
import ext.orFalse

private class DimeCreditNoUserFilter(
    private val billViewModel: BillViewModel,
) : Function1<PayChannelListModel, Boolean> {
    override fun invoke(payChannel: PayChannelListModel): Boolean {
        val userId = billViewModel.currentBillOrder()?.crm_user?.user_id
        return (userId == null || userId.length == 0).orFalse() && payChannel.isDimeCredit
    }
}
