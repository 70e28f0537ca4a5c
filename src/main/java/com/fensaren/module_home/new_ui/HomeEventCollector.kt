/*
 * Routes home screen events to the fragment's view models. A resume event loads the processing
 * order count and then refreshes orders, a settlement error event raises the shift error flag, and
 * a page change event stores its String payload as the page source.
 */
package com.fensaren.module_home.new_ui

import androidx.compose.runtime.MutableState
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class HomeEventCollector(
    private val fragment: HomeFragment,
) : FlowCollector<EventModel> {
    override suspend fun emit(model: EventModel) {
        when (model.event) {
            "main_event_resume_data" -> {
                fragment.homeViewModel.loadOrderProcessingCount(
                )
                fragment.homeViewModel.refreshOrder(
                )
            }
            "main_event_auto_batch_settlement_error" -> {
                fragment.shiftViewModel.batchSettlementError.value = true
            }
            "main_event_change_home_current_page" -> {
                // A null payload, or one that is not a String, becomes null, so pageSource keeps
                // its current value.
                val source = model.data as? String
                if (source != null) {
                    (fragment.homeViewModel.pageSource as MutableState<String>).value = source
                }
            }
        }
    }
}
