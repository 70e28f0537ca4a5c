/*
 * Holds one shared lazy-list item lambda that draws newShopCartSeatEmptyView, so every list reuses
 * the same instance.
 */
package com.fensaren.module_order.common_order.view.shop_cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_order.common.view.newShopCartSeatEmptyView

/** 列表项：显示 newShopCartSeatEmptyView */
object CommonOrderShopCartSingletons {

    val itemComposable: @Composable LazyItemScope.() -> Unit = {
        newShopCartSeatEmptyView()
    }
}
