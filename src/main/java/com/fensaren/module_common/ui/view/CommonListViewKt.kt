/*
 * Renders a table-style list in Compose: a header row of column titles, then one row per item
 * whose cells share widths by weight. CommonDataListView draws a plain list, and CommonListView
 * draws paging items inside swipe-to-refresh. Both pass each row to CommonItemContentView, which
 * makes one weighted Box per weights entry and calls itemContent for each. headerList and weights
 * are read with the same index, so weights must have at least as many entries as headerList. The
 * caller owns selection: it passes selectedIndex in and gets the clicked row index back through
 * listItemClick.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.module_common.ext.clickableNoIndication
import composables.MCommonViewSingleton
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import theme.AppColors2
import theme.AppTypography

/**
 * Shows a header plus a non-paged list. The modifier parameter is applied to every row, not to the
 * outer Column. A null or empty list shows emptyContent in place of the LazyColumn, under the
 * header.
 */
@Composable
fun <T : Any> CommonDataListView(
    modifier: Modifier = Modifier,
    headerList: Array<String>,
    headerHeight: Dp = 38.dp,
    weights: Array<Float>,
    dividerContent: @Composable () -> Unit = MCommonViewSingleton.dividerPreviewTwo,
    emptyContent: @Composable () -> Unit = MCommonViewSingleton.emptyPreviewTwo,
    list: List<T>? = null,
    itemContent: @Composable BoxScope.(col: Int, item: T) -> Unit,
    selectedIndex: Int = 0,
    selectedColor: Color = AppColors2.selectedRowColor(),
    normalColor: Color = Color.White,
    listItemClick: (selectedIndex: Int) -> Unit
) {
    // 使用 rememberLazyListState 来记住滚动状态
    val listState = rememberLazyListState()
    val isAtTop = remember { mutableStateOf(true) }

    // Keyed on listState, so the collector starts once per remembered state. distinctUntilChanged
    // means isAtTop is written only when the list moves between top and not-top, not on every
    // scroll pixel.
    LaunchedEffect(listState) {
        // 监听滚动事件来更新 isAtTop 状态
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .map { it.second == 0 && it.first == 0 }
            .distinctUntilChanged()
            .collect { atTop -> isAtTop.value = atTop }
    }

    Column(
        modifier = Modifier
            .background(Color.White)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CommonListHeaderView(headerList, weights, headerHeight)

        Box {
            // isNullOrEmpty smart-casts list to non-null, so the else branch can read list.size
            // and list[index].
            if (list.isNullOrEmpty()) {
                emptyContent()
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState // 绑定滚动状态
                ) {
                    // A divider follows every row, the last one included.
                    items(list.size) { index ->
                        CommonItemContentView(
                            modifier = modifier,
                            col = index,
                            item = list[index],
                            selected = index == selectedIndex,
                            selectedColor = selectedColor,
                            normalColor = normalColor,
                            weights = weights,
                            itemContent = itemContent,
                            listItemClick
                        )
                        dividerContent()
                    }
                }
            }
        }
    }
}

/**
 * Draws one row. In this function, col is the row index, and it is what itemClick receives. The
 * itemContent lambda is called once per weight with the cell index instead.
 */
@Composable
fun <T : Any> CommonItemContentView(
    modifier: Modifier,
    col: Int,
    item: T,
    selected: Boolean,
    selectedColor: Color = AppColors2.itemHighlightColor(),
    normalColor: Color = Color.White,
    weights: Array<Float>,
    itemContent: @Composable BoxScope.(col: Int, item: T) -> Unit,
    itemClick: (Int) -> Unit,
) {
    // The caller's modifier comes first. background is added before padding, so the row colour
    // also fills the 16dp start inset.
    var itemModifier = modifier
        .fillMaxWidth()
        .background(if (selected) selectedColor else normalColor)
        .padding(start = 16.dp)

    // Whatever index was passed as col is reported on click. Highlighting the row is left to the
    // caller, which updates selectedIndex.
    itemModifier = itemModifier.clickableNoIndication {
        itemClick(col)
    }

    Row(
        modifier = itemModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The number of cells comes from weights.size, not headerList.size. For example, weights
        // [2f, 1f] gives the first cell two thirds of the width left after padding and the second
        // cell one third.
        for (i in weights.indices) {
            Box(modifier = Modifier.weight(weights[i])) {
                itemContent(i, item)
            }
        }
    }
}

@Composable
fun CommonListHeaderView(
    headerList: Array<String>,
    weights: Array<Float>,
    headerHeight: Dp
) {
    // With no titles, no header row is drawn, but the list below still renders.
    if (headerList.isEmpty()) { return }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(headerHeight)
            .background(AppColors2.headerBackgroundColor())
            .padding(start = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weights[i] throws if weights is shorter than headerList.
        for (i in headerList.indices) {
            val item = headerList[i]
            Text(
                text = item,
                modifier = Modifier.weight(weights[i]),
                color = AppColors2.headerTextColor(),
                textAlign = TextAlign.Start,
                style = AppTypography.headerTextStyle()
            )
        }
    }
}

/**
 * Paged version of the table. The same header and row rendering is wrapped in SwipeRefresh, and
 * the refresh itself is delegated to onRefresh.
 */
@Composable
fun <T : Any> CommonListView(
    modifier: Modifier = Modifier,
    refreshModifier: Modifier = Modifier,
    onRefresh: () -> Unit,
    headerList: Array<String>,
    headerHeight: Dp = 38.dp,
    weights: Array<Float>,
    dividerContent: @Composable () -> Unit = MCommonViewSingleton.dividerPreview,
    emptyContent: @Composable () -> Unit = MCommonViewSingleton.emptyPreview,
    pagingItems: LazyPagingItems<T>? = null,
    itemContent: @Composable BoxScope.(col: Int, item: T) -> Unit,
    selectedIndex: Int = 0,
    selectedColor: Color = AppColors2.selectedRowColor(),
    normalColor: Color = Color.White,
    listItemClick: (selectedIndex: Int) -> Unit
) {
    // 使用 rememberLazyListState 来记住滚动状态
    val listState = rememberLazyListState()
    val isAtTop = remember { mutableStateOf(true) }

    // The indicator shows only while a refresh is loading and items already exist. During the
    // first load itemCount is 0, so this is false and emptyContent shows without a spinner.
    val swipeRefreshState = rememberSwipeRefreshState(
        isRefreshing = pagingItems?.loadState?.refresh is LoadState.Loading
                && (pagingItems?.itemCount ?: 0) > 0
    )

    LaunchedEffect(listState) {
        // 监听滚动事件来更新 isAtTop 状态
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .map { it.second == 0 && it.first == 0 }
            .distinctUntilChanged()
            .collect { atTop -> isAtTop.value = atTop }
    }

    // animationEnabled follows isAtTop, so the pull animation is on only when the first item is at
    // offset 0.
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = { onRefresh() },
        modifier = refreshModifier
            .fillMaxSize()
            .background(Color.White),
        animationEnabled = isAtTop.value,
        indicator = MCommonViewSingleton.indicatorPreview
    ) {
        Column(
            modifier = Modifier
                .background(Color.White)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CommonListHeaderView(headerList, weights, headerHeight)
            Box {
                // A null pagingItems, or zero loaded items, shows emptyContent. This includes the
                // time before the first page arrives.
                if (pagingItems == null || pagingItems.itemCount == 0) {
                    emptyContent()
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState // 绑定滚动状态
                    ) {
                        // Indexing LazyPagingItems reports the access to paging, which can trigger
                        // loading further pages. A null entry, such as a placeholder, draws no
                        // row.
                        items(pagingItems.itemCount) { index ->
                            pagingItems[index]?.let { item ->
                                CommonItemContentView(
                                    modifier = modifier,
                                    col = index,
                                    item = item,
                                    selected = index == selectedIndex,
                                    selectedColor = selectedColor,
                                    normalColor = normalColor,
                                    weights = weights,
                                    itemContent = itemContent,
                                    listItemClick
                                )
                            }
                            // The divider is outside the let block, so it is drawn even when the
                            // item is null.
                            dividerContent()
                        }
                    }
                }
            }
        }
    }
}
