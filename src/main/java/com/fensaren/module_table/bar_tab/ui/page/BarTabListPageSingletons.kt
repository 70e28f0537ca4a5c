/*
 * Keeps one shared composable that draws the swipe-refresh indicator in the app's indicator colour
 * for the bar-tab list page.
 */
package com.fensaren.module_table.bar_tab.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator as SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors

internal object BarTabListPageSingletons {
    /**
     * Because this is a var, assigning a new lambda changes the indicator for every later reader.
     */
    var `contentLambda`: @Composable (SwipeRefreshState, Dp) -> Unit = { state: SwipeRefreshState, triggerDistance: Dp ->
        SwipeRefresh(state, triggerDistance, contentColor = AppColors.indicatorColor())
    }
}
