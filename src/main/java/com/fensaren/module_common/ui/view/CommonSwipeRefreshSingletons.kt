package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.swiperefresh.d
import app.swiperefresh.h_2
import theme.AppColors2

object CommonSwipeRefreshSingletons {
    /**
     * Same body as CommonListViewSingletons.indicatorPreview; the size argument becomes
     * refreshTriggerDistance.
     */
    val swipeRefreshPreview: @Composable (h_2, Dp) -> Unit = { it, indicatorSize ->
        d.a(
            state = it,
            refreshTriggerDistance = indicatorSize,
            contentColor = AppColors2.swipeRefreshBackground()
        )
    }
}
