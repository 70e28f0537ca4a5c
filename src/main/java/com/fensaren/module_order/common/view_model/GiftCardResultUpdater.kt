/*
 * Copies gift-card info from a result into the cart being edited, then recomputes the balance,
 * rebuilds the seat carts and launches a refresh.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.data.table.model.GiftCardResultModel

/**
 * Apply gift-card data to the editing cart and refresh the totals.
 */
internal class GiftCardResultUpdater(
    private val result: GiftCardResultModel?,
    private val model: OrderBaseViewModel,
) {
    fun update() {
        // A null result, null gift-card info or a missing editing snapshot skips the cart update,
        // but the totals below are still recalculated.
        result?.giftCardInfoModel?.let { giftCardInfoModel ->
            model.editingCartSnapshot?.apply {
                this.giftCardInfoModel.value = giftCardInfoModel
                // dishModel is rebuilt from the same info, so the cart line matches the stored
                // gift card.
                this.dishModel = model.toDishModelEntity(giftCardInfoModel)
            }
        }
        model.balanceState.value = model.getTotalPriceForMode()
        model.rebuildSeatCarts()
        model.launchRefresh()
    }
}
