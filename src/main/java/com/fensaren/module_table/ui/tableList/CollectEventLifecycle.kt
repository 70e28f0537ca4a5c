/*
 * Suspends while collecting the flow, passing every emitted value to a CollectEventCollector built
 * for this scope and fragment.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectEventLifecycle(flow: Flow<Any?>, fragment: TableFragment) {
    flow.collect(
        CollectEventCollector(this, fragment)
    )
}
