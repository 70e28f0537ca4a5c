/*
 * Collects the flow into a TableListRefreshCollector; invoke suspends until the flow completes or
 * its coroutine is cancelled.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.flow.Flow

class CollectWithLifecycle3(private val collectWithLifecycle: Flow<Any?>, private val fragment: TableFragment) {
    suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope){
        collectWithLifecycle.collect(TableListRefreshCollector(scope, fragment))
    }
}
