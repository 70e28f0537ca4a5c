/*
 * Suspends while collecting the flow, passing each value to a CollectEvent11Collector built from
 * this scope and the activity.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectEventLambda11(flow: Flow<Any?>, activity: TableActivity) {
    flow.collect(CollectEvent11Collector(this@collectEventLambda11, activity))
}
