/*
 * Supplies a shared composable lambda that draws the swipe-refresh indicator, tinted with the
 * app's refresh colour.
 */
package com.fensaren.module_order_list.history.in_store.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

object GalneVelListLambdas {
    /**
     * It has the shape of SwipeRefresh's indicator slot, so it can be passed straight in; state
     * and trigger distance go through unchanged.
     */
    val listItemLambda: @Composable (state: SwipeRefreshState, triggerDp: Dp) -> Unit = {
            state, triggerDp ->
        SwipeRefreshIndicator(
            state,
            triggerDp,
            contentColor = AppColors2.refreshIndicatorColor(),
        )
    }
}
