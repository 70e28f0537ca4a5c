/*
 * Suspends collecting the flow, handing each value to a WaiterUpdateCollector bound to this scope
 * and fragment.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.waiterUpdateLifecycle(flow: Flow<Any?>, fragment: TableFragment) {
    flow.collect(
        WaiterUpdateCollector(this, fragment)
    )
}
