/*
 * Composable content lambda that draws showSelectExtraOptionsTabsView for the view model given at
 * construction, the same view on every invocation.
 */
package com.fensaren.module_order.common.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

internal class DialogContent(
    private val viewModel: OrderBaseViewModel,
) : (Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        showSelectExtraOptionsTabsView(
            viewModel = viewModel,
        )
    }
}
