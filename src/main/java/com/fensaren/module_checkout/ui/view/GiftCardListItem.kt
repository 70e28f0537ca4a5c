/*
 * Renders the given gift cards inside a lazy list item by passing the whole list to
 * callGiftCardListView.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.table.model.GiftCardInfoModel

class GiftCardListItem(private val giftCards: List<GiftCardInfoModel>) {
    @Composable
    fun renderGiftCards(scope: LazyItemScope) {
        callGiftCardListView(giftCards)
    }
}
