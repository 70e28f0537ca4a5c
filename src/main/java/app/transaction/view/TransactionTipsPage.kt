/*
 * Shows a transaction tips screen only once the view model's load state is Completed: a navigation
 * header, then a strip that holds either a search field or tab chips with content, then a lower
 * panel whose content depends on the selected tab. All screen state lives in
 * TransactionTipsViewModel, which holds the search text, the expanded flag, the selected tab index
 * and a second text that stores the id of the tapped transaction. Tapping a list item writes its
 * id into that second text, and a non-null value makes a detail drawer appear through teleport.
 * Dismissing the drawer sets the value back to null. TransactionTipsTabs draws the chips and
 * reports clicks by index.
 */
package app.transaction.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems

import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.teleport.TeleportKey
import com.fensaren.module_common.ui.teleport.view.teleport
import com.fensaren.module_common.ui.theme.AppColors
import com.fensaren.module_common.ui.theme.AppTypography
import com.fensaren.module_order.R
import com.fensaren.module_order.history.filtersearch.ui.SearchView
import com.fensaren.module_order.order.transaction.detail.TransactionDetailDrawer
import com.fensaren.module_order_list.transaction.TransactionListView
import com.fensaren.module_order_list.transaction.TransactionTipsEnterListView
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel
import app.ui.button.ChipSurface

/**
 * Page entry point; every piece of state it reads or writes goes through the view model, and the
 * page keeps no remembered state of its own.
 */
@Composable
fun TransactionTipsPage(
    activity: FragmentActivity
) {
    // viewModel() returns the instance scoped to the current LocalViewModelStoreOwner, so later
    // recompositions reuse the same object and its state.
    val viewModel = viewModel<TransactionTipsViewModel>()
    val loadState = viewModel.getLoadState()

    if (loadState == LoadState.Completed) {
        // collectAsLazyPagingItems is composable, so this runs again on every recomposition while
        // loading is Completed; getPagingFlow may return null, in which case null is handed to
        // setPagingItems.
        val p = viewModel.getPagingFlow()?.collectAsLazyPagingItems()
        viewModel.setPagingItems(p)
    }

    // Any state other than Completed leaves this composable empty, with no placeholder drawn.
    if (loadState != LoadState.Completed) {
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TransactionTipsNavigationView(viewModel.isPendingState())
        // This column and the Box below both use weight 1f, so they split the height left under
        // the navigation header equally.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .background(AppColors.surface),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // isExpanded swaps the 60dp strip between the search field and the tabs; the tabs
                // come back only after onSearch sets the flag to false.
                if(viewModel.isExpanded.value){
                    Row(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // onSearch clears the shown query, collapses back to tabs and pushes an
                        // empty string through updateSearchText, so a submit resets both the field
                        // and the view model's search text.
                        SearchView(
                            placeholder = stringResource(R.string.transaction_search_bill_no),
                            query =  viewModel.getSearchText(),
                            onQueryChange = { query -> viewModel.updateSearchText(query) },
                            onSearch = {
                                viewModel.getSearchText().value = ""
                                viewModel.isExpanded.value = false
                                viewModel.updateSearchText("")
                            },
                        )
                    }
                } else {
                    // A tab click stores the new index first and then calls onSearchChanged, so
                    // the view model sees the updated selection when it reacts.
                    TransactionTipsTabs(
                        titles =  viewModel.getTabTitles(),
                        selectedIndex =  viewModel.getSelectedTab().value,
                        onTabSelected = {
                            viewModel.getSelectedTab().value = it
                            viewModel.onSearchChanged()
                        },
                    )
                    TransactionTipsContent(
                        modifier = Modifier.weight(1f),
                        viewModel
                    )
                }
            }
        }
        // Accent-colored frame with 20dp padding around a surface-colored column, which shows a
        // 20dp accent border around the content.
        Box(
            modifier= Modifier.fillMaxWidth().weight(1f).background(AppColors.accent).padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column (
                modifier = Modifier.fillMaxSize().background(AppColors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 下方
                if (viewModel.getSelectedTab().value ==0) {
                    // Tab 0 shows the transaction list. A click stores the item's id, or an empty
                    // string when the item is null, in getSearchText2, and the list also receives
                    // that same value as searchText.
                    TransactionListView(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(top = 20.dp),
                        selectedTab = viewModel.getSelectedTab().value,
                        searchText = viewModel.getSearchText2().value,
                        onItemClick = {
                            viewModel.getSearchText2().value = it?.id ?: ""
                        },
                    )
                    // The drawer content is passed to teleport under the detail-drawer key,
                    // together with the query state, the current context and the current store
                    // owner.
                    teleport(
                        viewModel = viewModel.getQueryState().value,
                        teleportKey = TeleportKey.ORDER_TRANSACTION__DETAIL_DRAWER,
                        context = LocalContext.current,
                        owner = LocalViewModelStoreOwner.current
                    ) {
                        // The drawer is composed only while the stored id is non-null, so an empty
                        // string from a null item still opens it; onDismiss sets the value to
                        // null, which removes the drawer on the next recomposition.
                        viewModel.getSearchText2().value?.let {
                            it1 ->
                            TransactionDetailDrawer(bookingId =it1,
                                onDismiss = {
                                    viewModel.getSearchText2().value = null
                                },)}
                    }
                } else {
                    // Every tab index other than 0 shows the entry list instead.
                    TransactionTipsEnterListView()
                }
            }
        }

    }
}

/**
 * One chip per title, laid out in a full-height row with no gaps; selection is matched by position
 * in the list, not by title text.
 */
@Composable
private fun TransactionTipsTabs(
    titles: List<String>,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit,
) {
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.fillMaxHeight(),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        titles.forEachIndexed { index, title ->
            val isSelected = selectedIndex == index
            // The colors are the same for every tab, so only the inner row's background and the
            // text style show which tab is selected.
            val (bgColor, contentColor, borderColor) = Triple(AppColors.accent, AppColors.surface, AppColors.outline)
            
            // selected calls onTabSelected with this chip's index even when it is already
            // selected, so a repeat tap still triggers onSearchChanged.
            ChipSurface(
                checked = isSelected,
                backgroundColor = bgColor,
                labelColor = contentColor,
                borderColor = borderColor,
                labelContent = {
                    androidx.compose.foundation.layout.Row(
                        modifier = Modifier
                            .height(54.dp)
                            .widthIn(min = 120.dp)
                            .clip(
                                RoundedCornerShape(
                                    topStart = 12.dp,
                                    topEnd = 12.dp,
                                )
                            )
                            .background(if (isSelected) AppColors.accent else AppColors.surface),
                        horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The 16dp spacers on both sides pad the title; with the 120dp minimum
                        // width and centered arrangement, a short title sits in the middle of its
                        // tab.
                        Spacer(Modifier.size(16.dp))
                        Text(
                            text = title,
                            modifier = Modifier,
                            style = if (isSelected) AppTypography.subtitle.copy(color = AppColors.selectedText) else AppTypography.body.copy(color = AppColors.unselectedText),
                        )
                        Spacer(Modifier.size(16.dp))
                    }
                },
                selected = { onTabSelected(index) },
            )
        }
    }
}
