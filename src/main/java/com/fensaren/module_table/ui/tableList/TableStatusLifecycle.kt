/*
 * Suspends collecting the flow, feeding each value to a TableStatusCollector bound to this scope
 * and fragment.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.tableStatusLifecycle(flow: Flow<Any?>, fragment: TableFragment) {
    flow.collect(
        TableStatusCollector(this, fragment)
    )
}
