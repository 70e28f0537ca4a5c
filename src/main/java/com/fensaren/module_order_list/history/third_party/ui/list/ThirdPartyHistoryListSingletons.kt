/*
 * Provides one shared swipe-refresh indicator lambda for the history list, tinted with the
 * palette's indicator color.
 */
package com.fensaren.module_order_list.history.third_party.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.Palette

object ThirdPartyHistoryListSingletons {
    /**
     * Kept as a single property so callers reuse the same lambda; the state and trigger distance
     * pass through unchanged.
     */
    val itemContentLambda: @Composable (SwipeRefreshState, Dp) -> Unit =
        { state, refreshTriggerDistance ->
            SwipeRefreshIndicator(
                state = state,
                refreshTriggerDistance = refreshTriggerDistance,
                contentColor = Palette.indicatorColor()
            )
        }
}
