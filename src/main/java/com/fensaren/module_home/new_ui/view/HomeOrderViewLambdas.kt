/*
 * Holds one shared composable lambda that draws the pull-to-refresh indicator with the app's
 * themed color.
 */
package com.fensaren.module_home.new_ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

/**
 * Refresh indicator used by the swipe-to-refresh of the home order list.
 */
internal object HomeOrderViewLambdas {

    /**
     * Kept as a val, so callers reuse one lambda instance. It passes the state and trigger
     * distance through unchanged.
     */
    val swipeRefreshLambda: @Composable (SwipeRefreshState, Dp) -> Unit =
        { swipeRefreshState, refreshTrigger ->
            SwipeRefreshIndicator(
                state = swipeRefreshState,
                refreshTriggerDistance = refreshTrigger,
                contentColor = AppColors2.refreshIndicator()
            )
        }
}
