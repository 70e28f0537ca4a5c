package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.module_order.common.view.newShopCartSeatEmptyView

/** List item shown by the ordering content when the seat cart is empty. */
internal object OrderingContentComposableSingletons {

    /**
     * A single stored instance, so every use of the empty-cart item shares one lambda.
     */
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        newShopCartSeatEmptyView()
    }
}
