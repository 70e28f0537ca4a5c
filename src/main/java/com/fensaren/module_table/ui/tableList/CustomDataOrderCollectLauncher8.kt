package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow completes, sending every value to one CustomDataOrderCollector.
 */
suspend fun CoroutineScope.collectCustomDataOrder8(flow: Flow<Any?>, activity: TableActivity) {
    flow.collect(CustomDataOrderCollector(this, activity))
}
