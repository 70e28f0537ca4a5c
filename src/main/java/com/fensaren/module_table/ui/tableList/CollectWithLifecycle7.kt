/*
 * Feeds each flow value to a StringRetryCollector, which refreshes the table list with showLoading
 * left at its default.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.flow.Flow

internal class CollectWithLifecycle7(private val collectWithLifecycle: Flow<Any?>, private val fragment: TableFragment) {
    suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope){
        collectWithLifecycle.collect(StringRetryCollector(scope, fragment))
    }
}
