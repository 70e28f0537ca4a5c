/*
 * Holds a shared composable that draws the new-table list's swipe-refresh indicator in the app's
 * indicator colour.
 */
package com.fensaren.module_table.new_table.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator as SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors

internal object NewTableListViewSingletons {
    /**
     * The state and pull distance needed to trigger a refresh are passed straight to the indicator
     * unchanged.
     */
    var `contentLambda`: @Composable (SwipeRefreshState, Dp) -> Unit = { swipeRefreshState: SwipeRefreshState, triggerDistance: Dp ->
        SwipeRefresh(swipeRefreshState, triggerDistance, contentColor = AppColors.indicatorColor())
    }
}
