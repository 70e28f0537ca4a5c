/*
 * After a DeJaVoo card payment, turns its result into a new bar tab carrying the card and terminal
 * details, and an unsuccessful payment does nothing.
 */
package com.fensaren.module_table.bar_tab

import com.fensaren.data.pay.dejavoo.model.DeJaVooResultModel
import app.util.AmountFormatter

class InitDeJaVooSuspendLambda(
    private val success: Boolean,
    private val result: DeJaVooResultModel?,
    private val model: BarTabListViewModel,
) {
    suspend fun execute() {
        if (!success) return
        val deJaVooResult = result
        // A null result or a null totalAmount is treated as "0" before conversion through
        // AmountFormatter.toCents.
        val totalAmount = AmountFormatter.toCents((deJaVooResult?.totalAmount ?: "0"), 100.0)
        model.paymentSelectDialog.value = false
        // Missing result fields are passed as empty strings, and the rrn fills both the positional
        // slot and referenceNumber.
        model.createBarTab(
            model.tabName.value,
            deJaVooResult?.rrn ?: "",
            deJaVooResult?.transactionId ?: "",
            totalAmount,
            deJaVooResult?.last4Digits ?: "",
            deJaVooResult?.cardType ?: "",
            model.getDeJaVooManager()?.tpn ?: "",
            model.getShopRepository().getPaymentTerminalConfig()?.name ?: "",
            "credit",
            deJaVooResult?.authCode ?: "",
            deJaVooResult?.transactionMode ?: "",
            referenceNumber = deJaVooResult?.rrn ?: "",
            paymentSource = "deeplink",
        )
    }
}
