/*
 * Wraps Accompanist SwipeRefresh so the pull gesture follows the scroll position. A coroutine tied
 * to the passed state watches the first visible item index and offset of a LazyListState or
 * LazyGridState and writes whether both are zero into local state. That state feeds swipeEnabled,
 * so SwipeRefresh recomposes each time the list reaches or leaves the very top.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.fensaren.module_common.ui.view.CommonSwipeRefreshSingletons
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * 仅当列表处于顶部（第一项且偏移为0）时允许下拉刷新
 */
@Composable
fun CommonSwipeRefresh(
    swipeState: SwipeRefreshState,
    scrollableState: ScrollableState,
    onRefresh: () -> Unit,
    content: @Composable () -> Unit
) {
    // Starts true, so swiping works before the effect runs and stays on for scrollable states that
    // are neither list nor grid.
    val isRefresh = remember { mutableStateOf(true) }

    // Keyed on scrollableState, so passing a different state object cancels the old watcher and
    // starts a new one.
    LaunchedEffect(scrollableState) {
        var scrollOffset = 0
        var itemIndex = 0

        val listState = scrollableState as? LazyListState
        listState?.let {
            scrollOffset = it.firstVisibleItemScrollOffset
            itemIndex = it.firstVisibleItemIndex
        }

        var gridState: LazyGridState? = null
        // A grid is checked only when the state is not a list.
        if (listState == null) {
            gridState = scrollableState as? LazyGridState
            gridState?.let {
                scrollOffset = it.firstVisibleItemScrollOffset
                itemIndex = it.firstVisibleItemIndex
            }
        }

        if (listState != null || gridState != null) {
            // snapshotFlow re-runs this block whenever the read index or offset changes.
            snapshotFlow {
                val offset = listState?.firstVisibleItemScrollOffset ?: gridState?.firstVisibleItemScrollOffset ?: scrollOffset
                val index = listState?.firstVisibleItemIndex ?: gridState?.firstVisibleItemIndex ?: itemIndex
                offset to index
            }
                .map { it.first == 0 && it.second == 0 }
                .distinctUntilChanged()
                .collect { isRefresh.value = it }
        }
    }

    SwipeRefresh(
        state = swipeState,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
        swipeEnabled = isRefresh.value,
        indicator = CommonSwipeRefreshSingletons.getSwipeRefreshPreview(),
        content = content
    )
}
