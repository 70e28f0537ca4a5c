package com.fensaren.module_common.ui.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

/** The pull indicator of CommonSwipeRefresh, read the way its caller reads it. */
fun CommonSwipeRefreshSingletons.getSwipeRefreshPreview(): @Composable (SwipeRefreshState, Dp) -> Unit =
    swipeRefreshPreview

/**
 * Pull-to-refresh whose pull is allowed only while animationEnabled is true (the list sits at its
 * top); accompanist's SwipeRefresh with animationEnabled as its swipeEnabled.
 */
@Composable
fun SwipeRefresh(
    state: SwipeRefreshState,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    animationEnabled: Boolean,
    indicator: @Composable (SwipeRefreshState, Dp) -> Unit,
    content: @Composable () -> Unit,
) {
    com.google.accompanist.swiperefresh.SwipeRefresh(
        state = state,
        onRefresh = onRefresh,
        modifier = modifier,
        swipeEnabled = animationEnabled,
        indicator = indicator,
        content = content,
    )
}

/**
 * CommonListView under the names some callers use: header / rates (column titles and widths),
 * height (header height), itemClickListener (the cell drawing), onEmptyView, bgColor (row colour),
 * onCurrentItem (row tapped); itemModifier and modifier (its height) go on each row.
 * loadingView is taken for a loading slot the list does not have: paging loads show in the pull
 * indicator.
 */
@Composable
fun <T : Any> CommonListView(
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier,
    onRefresh: () -> Unit,
    header: Array<String>,
    height: Dp = 38.dp,
    rates: Array<out Float?>,
    loadingView: (@Composable () -> Unit)? = null,
    onEmptyView: @Composable () -> Unit = CommonListViewSingletons.emptyPreview,
    pagingItems: LazyPagingItems<T>? = null,
    itemClickListener: @Composable BoxScope.(col: Int, item: T) -> Unit,
    selectedIndex: Int = 0,
    bgColor: Color = Color.White,
    selectedColor: Color = AppColors2.selectedRowColor(),
    onCurrentItem: (selectedIndex: Int) -> Unit,
) {
    CommonListView(
        modifier = itemModifier.then(modifier),
        onRefresh = onRefresh,
        headerList = header,
        headerHeight = height,
        weights = Array(rates.size) { rates[it] ?: 1f },
        emptyContent = onEmptyView,
        pagingItems = pagingItems,
        itemContent = itemClickListener,
        selectedIndex = selectedIndex,
        selectedColor = selectedColor,
        normalColor = bgColor,
        listItemClick = onCurrentItem,
    )
}
