/*
 * Suspends until the flow completes, passing every value to one TableRefreshCollector6 instance.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectTableRefresh6(flow: Flow<Any?>, activity: TableActivity) {
    flow.collect(TableRefreshCollector6(this, activity))
}
