/*
 * Suspend block that loads the payment setting from ConfigProvider.get() into the bill view model.
 * The given scope is not used.
 */
package com.fensaren.module_checkout.view_model

import kotlinx.coroutines.CoroutineScope
import util.ConfigProvider

internal class PaymentSettingCoroutine(
    private val billViewModel: BillViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        billViewModel.loadPaymentSetting(ConfigProvider.get())
    }
}
