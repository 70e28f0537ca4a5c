/*
 * Shows the in-store history page, but only when the list view model reports LoadState.Completed
 * and an OrderRecordViewModelV2 is supplied; otherwise it draws nothing. Before any child view is
 * composed, the list model's paging flow is collected into lazy paging items and stored back on
 * that model. The page is a padded column with the tab view on top. Below it is a row holding the
 * list, the state-driven detail content and the online detail view.
 */
package app.galnevel.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.OrderRecordViewModelV2
import com.fensaren.module_order_list.history.in_store.ui.list.GalneVelListView
import com.fensaren.module_order_list.history.in_store.view_model.GalneVelViewModel
import com.fensaren.module_order_list.history.ui.OnlineHistoryDetailView
import com.fensaren.module_order_list.history.ui.galneVelDetailView
import theme.AppColors
import instore.history.ui.GalneVelTabView


@Composable
fun GalneVelPage(
    galneVelViewModel: GalneVelViewModel,
    viewModel: OrderRecordViewModelV2?
) {
    // Both checks must pass, because the child views below need loaded list data and a non-null
    // order view model.
    if (galneVelViewModel.loadState == LoadState.Completed && viewModel != null) {
        galneVelViewModel.apply {
            // This runs on every recomposition while loaded. A null pagingFlow sets
            // lazyPagingItems to null rather than keeping the previous items.
            lazyPagingItems = pagingFlow?.collectAsLazyPagingItems()
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .wrapContentWidth()
                .fillMaxHeight()
                .background(AppColors.backgroundColor())
                .padding(20.dp)
                .clickableNoIndication {}
        ) {
            GalneVelTabView(viewModel = galneVelViewModel)
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxSize()
            ) {
                GalneVelListView(viewModel = galneVelViewModel)
                // The detail content comes from an extension on the current state value, which is
                // read afresh on each composition.
                viewModel.state.value.galneVelDetailView()
                OnlineHistoryDetailView(viewModel = viewModel)
            }
        }
    }
}
