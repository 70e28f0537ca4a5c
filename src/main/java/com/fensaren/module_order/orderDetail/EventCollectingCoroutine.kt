/*
 * Called inside a coroutine, this feeds every event of the given flow into a new EventCollector
 * that is bound to the activity.
 */
package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

// ─────────────────────────────────────────────────────────────────────────────
// 事件收集协程
// ─────────────────────────────────────────────────────────────────────────────

/**
 * 事件收集协程：用 [EventCollector] 收集 [flow] 中的事件。
 */
class EventCollectingCoroutine(
    private val flow: Flow<Any?>,
    private val activity: OrderDetailActivity,
) {
    suspend fun invokeSuspend(scope: CoroutineScope) {
        // collect suspends this coroutine until the flow completes or the surrounding coroutine is
        // cancelled.
        flow.collect(EventCollector(activity = activity))
    }
}
