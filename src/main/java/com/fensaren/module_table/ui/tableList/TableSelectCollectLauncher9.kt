package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow completes, sending every value to one TableSelectCollector.
 */
suspend fun CoroutineScope.collectTableSelect9(flow: Flow<Any?>, activity: TableActivity) {
    flow.collect(TableSelectCollector(this, activity))
}
