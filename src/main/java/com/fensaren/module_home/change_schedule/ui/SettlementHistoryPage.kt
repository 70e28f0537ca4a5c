/*
 * Shows settled card transactions from SettlementHistoryViewModel as a paged list under a fixed
 * header row. Each composition reads the view model's pagingFlow. While that flow is null, the
 * view model's loadingText is centred where the list would be. Once it is set, the flow is
 * collected as lazy paging items and each loaded row becomes one SettlementListItemView.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.module_home.change_schedule.ui.view.SettlementListHeaderView
import com.fensaren.module_home.change_schedule.ui.view.SettlementListItemView
import com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel
import theme.AppTypography

/** Settled card transactions: the header row, then the paged rows; the loading text while empty. */
@Composable
fun SettlementHistoryPage() {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner, so the paging flow
    // and loading text survive recomposition.
    val viewModel: SettlementHistoryViewModel = viewModel()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(12.dp),
    ) {
        SettlementListHeaderView()
        val flow = viewModel.pagingFlow
        // The header above is drawn in both branches, because return@Column leaves only the
        // Column's content lambda and not the page.
        if (flow == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = viewModel.loadingText.value, style = AppTypography.body())
            }
            return@Column
        }
        val items = flow.collectAsLazyPagingItems()
        LazyColumn(modifier = Modifier.fillMaxWidth().testTag("settlement_history_list")) {
            // items[index] also asks Paging to load around that index; it is null for a
            // placeholder not yet loaded, and such a row draws nothing.
            items(items.itemCount) { index ->
                items[index]?.let { SettlementListItemView(it) }
            }
        }
    }
}
