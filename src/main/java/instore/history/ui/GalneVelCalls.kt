package instore.history.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.module_order_list.history.in_store.view_model.GalneVelViewModel

/*
 * The in-store history view model under the call forms of the tab and filter views.
 */

/** The filter row of the in-store history tab. */
@Composable
fun GalneVelFilter(viewModel: GalneVelViewModel) {
    GalneVelFilterView(viewModel)
}

/** Which filter list the options dialog shows ("order_type", "order_status", ...). */
internal fun GalneVelViewModel.setKeyword(value: String) {
    keyword = value
}

internal fun GalneVelViewModel.setStatusFilters(value: List<String>) {
    statusFilters = value
}

internal fun GalneVelViewModel.setTypeFilters(value: List<String>) {
    typeFilters = value
}

internal fun GalneVelViewModel.setPaymentFilters(value: List<String>) {
    paymentFilters = value
}

internal fun GalneVelViewModel.setSelectedIndexes(value: List<Int>) {
    selectedIndexes = value
}

internal fun GalneVelViewModel.setUserId(value: String?) {
    userId = value
}

/** True while the tab row shows the search field instead of the filters. */
internal fun GalneVelViewModel.getSearchMode(): MutableState<Boolean> = isExpanded

internal fun GalneVelViewModel.getSearchText(): MutableState<String> = searchText

internal fun GalneVelViewModel.searchOrders(text: String) = updateSearchText(text)
