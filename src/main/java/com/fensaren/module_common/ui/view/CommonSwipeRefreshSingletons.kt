/*
 * Keeps one swipe-refresh indicator lambda in an object. It draws SwipeRefreshIndicator for the
 * given state, uses the given size as the trigger distance and colors its content from AppColors2.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

object CommonSwipeRefreshSingletons {
    val swipeRefreshPreview: @Composable (SwipeRefreshState, Dp) -> Unit = { it, indicatorSize ->
        SwipeRefreshIndicator(
            state = it,
            refreshTriggerDistance = indicatorSize,
            contentColor = AppColors2.swipeRefreshBackground()
        )
    }
}
