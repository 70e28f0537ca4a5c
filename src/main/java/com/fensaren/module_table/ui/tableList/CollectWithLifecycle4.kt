/*
 * Feeds each flow value to an EventToastCollector; invoke suspends while the flow runs.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.flow.Flow

internal class CollectWithLifecycle4(private val collectWithLifecycle: Flow<Any?>) {
    suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope){
        collectWithLifecycle.collect(EventToastCollector(scope))
    }
}
