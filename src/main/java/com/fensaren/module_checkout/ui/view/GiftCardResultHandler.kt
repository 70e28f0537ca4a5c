/*
 * Singleton callback that forwards each gift card result model to its private onGiftCardResult
 * handler.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.data.table.model.GiftCardResultModel

object GiftCardResultHandler : (GiftCardResultModel) -> Unit {
    override fun invoke(model: GiftCardResultModel) {
        onGiftCardResult(model)
    }

    private fun onGiftCardResult(model: GiftCardResultModel) {}
}
