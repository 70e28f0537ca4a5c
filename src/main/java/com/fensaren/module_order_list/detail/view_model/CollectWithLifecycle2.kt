/*
 * Collects an EventModel flow, passing each value to CollectWithLifecycle2Collector; suspends
 * until the flow ends or is cancelled.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectWithLifecycle2(
    flow: Flow<EventModel>
) {
    flow.collect(CollectWithLifecycle2Collector(scope = this))
}
