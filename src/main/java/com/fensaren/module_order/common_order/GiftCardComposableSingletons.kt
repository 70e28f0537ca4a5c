/*
 * Holds one reusable lazy-list item lambda that draws a disabled, empty gift card chip labelled
 * with the gift_card string.
 */
package com.fensaren.module_order.common_order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.button.GiftCardChip
import com.fensaren.module_order.R

object GiftCardComposableSingletons {
    /**
     * Being a single val, the same lambda instance is reused everywhere; its click handler does
     * nothing.
     */
    val giftCardItem: @Composable LazyItemScope.() -> Unit = {
        GiftCardChip(
            stringResource(R.string.gift_card),
            true,
            canRedeem = true,
            enable = false,
            emptyChip = true,
            onClick = {}
        )
    }
}
