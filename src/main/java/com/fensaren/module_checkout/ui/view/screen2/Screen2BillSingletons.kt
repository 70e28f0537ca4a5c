/*
 * Holds one reusable lazy-list item lambda that draws a CommonDivider in the secondary divider
 * color, created once rather than on each composition.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_common.ui.view.CommonDivider
import theme.AppColors

object Screen2BillSingletons {
    val lambda1: @Composable LazyItemScope.() -> Unit =
        { CommonDivider(color = AppColors.secondaryDividerColor()) }
}
