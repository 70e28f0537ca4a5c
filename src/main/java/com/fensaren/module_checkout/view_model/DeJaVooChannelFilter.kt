/*
 * Predicate that decides whether a payment channel passes the DeJaVoo check. Without a terminal
 * config, every DeJaVoo channel passes, whatever allowDeJaVoo says.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.isDeJaVooPay

private class DeJaVooChannelFilter(
    private val terminalConfig: PaymentTerminalConfigModel?,
    private val allowDeJaVoo: Boolean,
    private val excludedMethod: String,
) : Function1<PayChannelListModel, Boolean> {
    /**
     * With a config, a channel passes only if DeJaVoo is allowed, it is DeJaVoo, and its
     * method_enum differs from excludedMethod.
     */
    override fun invoke(payChannel: PayChannelListModel): Boolean =
        if (terminalConfig == null) {
            payChannel.isDeJaVooPay
        } else {
            allowDeJaVoo && payChannel.isDeJaVooPay && excludedMethod != payChannel.method_enum
        }
}
