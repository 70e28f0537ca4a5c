/*
 * Predicate that passes every channel except those whose enum is "pax_store" or "handpoint".
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.shop.model.PayChannelListModel

private object ExcludeTerminalFilter : Function1<PayChannelListModel, Boolean> {
    override fun invoke(payChannel: PayChannelListModel): Boolean =
        payChannel.enum != "pax_store" && payChannel.enum != "handpoint"
}
