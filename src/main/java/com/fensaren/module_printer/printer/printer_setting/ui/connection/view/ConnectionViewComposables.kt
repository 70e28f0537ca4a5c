/*
 * Supplies two composable lambdas for the connection screen: a swipe-refresh indicator and a grid
 * item that shows the add-printer view.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.connection.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

object ConnectionViewComposables {
    /**
     * Draws the indicator for the given refresh state. It triggers at the passed distance and is
     * tinted with the app's indicator color.
     */
    val printerStateContent: @Composable (SwipeRefreshState, Dp) -> Unit = { swipeState,threshold ->
        SwipeRefreshIndicator(
            state = swipeState,
            refreshTriggerDistance = threshold,
            contentColor = AppColors2.indicatorColor()
        )
    }

    val gridItemContent: @Composable LazyGridItemScope.() -> Unit = {
        AddPrinterItemView()
    }
}
