/*
 * Suspends while passing each value of the flow to an EventCollector built from this scope and
 * model.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectEvents(flow: Flow<Any?>, model: OrderDetailViewModel) {
	flow.collect(
		EventCollector(this, model)
	)
}
