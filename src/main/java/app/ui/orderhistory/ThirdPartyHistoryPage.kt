/*
 * Renders the third-party order history page, but only after the view model reports that loading
 * is complete. It then collects the view model's paging flow into lazy paging items and stores
 * them back on that view model. The layout is a padded column with the tab view on top and a row
 * beneath it. The row holds the history list on the left and a detail pane driven by the separate
 * order record view model.
 */
package app.ui.orderhistory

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
import com.fensaren.module_order_list.history.third_party.ui.list.ThirdPartyHistoryListView
import com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel
import com.fensaren.module_order_list.history.ui.OnlineHistoryDetailView
import theme.AppColors
import order_history.third_party.ui.TabView

@Composable
fun ThirdPartyHistoryPage(viewModel: ThirdPartyHistoryViewModel, orderRecordViewModel: OrderRecordViewModelV2) {
    // Any load state other than Completed returns before anything is emitted, so not even the
    // background is drawn.
    if (viewModel.loadState != LoadState.Completed) {
        return
    }
    // This assignment runs on every composition, before the child views below are composed, and a
    // null paging flow leaves pagingItems null.
    viewModel.pagingItems = viewModel.pagingDataFlow?.collectAsLazyPagingItems()
    // The column fills the full height but takes only as much width as its content needs.
    Column(
        modifier = Modifier
            .wrapContentWidth()
            .fillMaxHeight()
            .background(AppColors.background())
            .padding(20.dp)
            .clickableNoIndication {},
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TabView(viewModel)
        // The row fills the space left under the tabs, with the list placed before the detail
        // view.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            ThirdPartyHistoryListView(viewModel)
            OnlineHistoryDetailView(orderRecordViewModel)
        }
    }
}
