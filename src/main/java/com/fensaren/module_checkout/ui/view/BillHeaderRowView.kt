package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Left part of the checkout page: the order's top bar and, below it, the bills of the order
 * (one page each). The operation area takes the rest of the row.
 */
@Composable
fun RowScope.BillHeaderRowView() {
    Column(
        modifier = Modifier.weight(1f).fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BillInfoTopView()
        BillInfoHorizontalPager()
    }
}
