/*
 * Row content that labels one terminal brand entry with its brandName;
 * TerminalBannerSpinnerContent uses it for each item.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.fensaren.data.shop.model.TerminalBrandInfo

@Composable
internal fun RowScope.TerminalBannerItemText(
    info: TerminalBrandInfo
) {
    Text(
        text = info.brandName
    )
}
