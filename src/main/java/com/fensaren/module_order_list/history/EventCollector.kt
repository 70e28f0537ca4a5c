/*
 * Reacts to history-bus events by their name: one reruns the in-store list search, and the other
 * reloads the order detail and delivery detail panes for whichever list rows they currently point
 * at.
 */
package com.fensaren.module_order_list.history

import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.history.GalneVelFragment.Companion.deliveryViewModelOf
import com.fensaren.module_order_list.history.GalneVelFragment.Companion.inStoreViewModelOf
import com.fensaren.module_order_list.history.GalneVelFragment.Companion.orderDetailViewModelOf
import kotlinx.coroutines.flow.FlowCollector

internal class EventCollector(private val fragment: GalneVelFragment) : FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        // Null events are dropped before any name check.
        value ?: return
        if (value.event == "event_refresh_history_list_select_detail") {
            val pagingDatas = inStoreViewModelOf(fragment).pagingDatas
            pagingDatas?.let { pagingDatas ->
                orderDetailViewModelOf(fragment).apply {
                    // An index of -1 means no row is selected, as the fragment sets it when its
                    // view is ready, so only indices of 0 or more reload; e.g. index 2 reloads the
                    // order at pagingDatas[2] with its table flag and id.
                    orderDetailViewModelOf(fragment).let { detailViewModel ->
                        detailViewModel.detailIndexState.value.takeIf { it >= 0 }?.let { index ->
                            pagingDatas[index]?.apply {
                                orderDetailViewModelOf(fragment).initPage(is_table_order, order_id, true, true)
                            }
                        }

                        deliveryViewModelOf(fragment).apply {
                            // The delivery pane's index is looked up in the same in-store paging
                            // data, and only that row's order id is passed on.
                            deliveryViewModelOf(fragment).detailIndexState.value.takeIf { it >= 0 }?.let { index ->
                                pagingDatas[index]?.let { deliveryViewModelOf(fragment).loadOrder(it.order_id) }
                            }
                        }
                    }
                }
            }
        }

        if (value.event == "event_refresh_history_list") {
            inStoreViewModelOf(fragment).onSearchChanged()
        }
    }
}
