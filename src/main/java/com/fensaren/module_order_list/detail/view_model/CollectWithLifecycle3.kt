/*
 * Collects an EventModel flow with CollectWithLifecycle3Collector, which can also update the given
 * OrderOperationViewModel; suspends until the flow ends.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectWithLifecycle3(
    flow: Flow<EventModel>,
    viewModel: OrderOperationViewModel
) {
    flow.collect(CollectWithLifecycle3Collector(scope = this, viewModel = viewModel))
}
