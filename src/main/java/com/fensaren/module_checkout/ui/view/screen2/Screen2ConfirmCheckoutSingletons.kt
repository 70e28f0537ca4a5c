/*
 * Holds one reusable lazy-list item lambda that draws a full-width divider in the standard divider
 * color, separating rows on the confirm checkout list.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.ui.view.CommonDivider
import theme.AppColors

object Screen2ConfirmCheckoutSingletons {
    /**
     * Padding is getScaleValue(8) dp above and below, so the gap follows that scale helper instead
     * of a fixed size.
     */
    val lambda1: @Composable LazyItemScope.() -> Unit =
        {
            CommonDivider(
                modifier = Modifier.fillMaxWidth()
                    .padding(vertical = getScaleValue(8).dp),
                color = AppColors.dividerColor()
            )
        }
}
