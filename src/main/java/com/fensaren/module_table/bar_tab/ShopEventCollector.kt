/*
 * Reacts to each non-null event named shop_event_refresh by refreshing shop data and the bar tab
 * list; other values are ignored.
 */
package com.fensaren.module_table.bar_tab

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ShopEventCollector(
    private val scope: CoroutineScope,
    private val viewModel: BarTabListViewModel
) : FlowCollector<EventModel?> {

    override suspend fun emit(value: EventModel?) {
        if (value!=null&&value.event == "shop_event_refresh") {
            // Launched so emit does not wait for the shop refresh before the list refresh runs.
            scope.launch {
                viewModel.refreshShopData()
            }
            viewModel.refreshBarTabList()
        }
    }
}
