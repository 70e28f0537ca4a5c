/*
 * Suspends collecting the flow, routing each value through a MainEventCollector tied to this scope
 * and fragment.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.mainEventLifecycle(flow: Flow<Any?>, fragment: TableFragment) {
    flow.collect(
        MainEventCollector(this, fragment)
    )
}
