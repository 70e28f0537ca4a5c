/*
 * Collects app events and refreshes the bar tab list asynchronously only for the bar-tab order-pin
 * update event.
 */
package com.fensaren.module_table.bar_tab

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class OrderPinUpdateCollector(
    private val model: BarTabListViewModel,
) : FlowCollector<EventModel> {
    override suspend fun emit(value: EventModel) {
        if (value.event == "OrderPin:BarTab:Update") {
            model.refreshBarTabListAsync()
        }
    }
}
