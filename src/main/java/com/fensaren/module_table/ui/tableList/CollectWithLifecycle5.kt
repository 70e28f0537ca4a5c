/*
 * Feeds each flow value to a RefreshOnceCollector, which refreshes the table list with showLoading
 * set to false.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.flow.Flow

internal class CollectWithLifecycle5(private val collectWithLifecycle: Flow<Any?>, private val fragment: TableFragment) {
    suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope){
        collectWithLifecycle.collect(RefreshOnceCollector(scope, fragment))
    }
}
