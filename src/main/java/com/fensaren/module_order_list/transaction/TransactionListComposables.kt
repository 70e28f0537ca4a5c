/*
 * Defines the transaction list's pull-to-refresh indicator as a composable lambda. Callers pass
 * the swipe state and trigger distance, and the indicator is drawn in the theme's refresh color.
 */
package com.fensaren.module_order_list.transaction

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.RefreshIndicatorColor

internal val TransactionListRefreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit =
    { state, refreshTrigger ->
        SwipeRefreshIndicator(
            state = state,
            refreshTriggerDistance = refreshTrigger,
            contentColor = RefreshIndicatorColor,
        )
    }
