package com.fensaren.module_order.common.view

import androidx.compose.runtime.Composable
import com.fensaren.module_order.common.model.ShopCartModel

/**
 * Content lambda wrapper: renders the remark panel for the given [ShopCartModel]
 *
 * @property model [ShopCartModel] instance
 */
class ContentLambda(private val model: ShopCartModel) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Every invocation renders for the model given at construction.
        showRemarkView(model)
    }
}
