/*
 * Suspends while collecting the flow, passing each value to a MainEventCollector built for the
 * activity rather than the fragment.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectEventLambda2(flow: Flow<Any?>, activity: TableActivity) {
    flow.collect(MainEventCollector(this@collectEventLambda2, activity))
}
