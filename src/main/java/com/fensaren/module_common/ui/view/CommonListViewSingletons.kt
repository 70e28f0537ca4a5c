/*
 * Keeps composable lambdas as properties of an object, so each lambda is built once and the same
 * instance can be passed around. They provide a swipe-refresh indicator, two divider slots and two
 * empty slots.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

object CommonListViewSingletons {
    /**
     * indicatorSize is passed as the pull distance that triggers a refresh.
     */
    val indicatorPreview: @Composable (SwipeRefreshState, Dp) -> Unit = { it, indicatorSize ->
        SwipeRefreshIndicator(
            state = it,
            refreshTriggerDistance = indicatorSize,
            contentColor = AppColors2.swipeRefreshBackground()
        )
    }

    val dividerPreview: @Composable () -> Unit = {
        CommonDivider()
    }

    val emptyPreview: @Composable () -> Unit = { }

    val dividerPreviewTwo: @Composable () -> Unit = {
        CommonDivider()
    }

    val emptyPreviewTwo: @Composable () -> Unit = { }
}
