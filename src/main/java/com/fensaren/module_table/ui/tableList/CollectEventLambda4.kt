/*
 * Suspends while collecting the flow, passing each value to a ResultToastCollector that needs only
 * this scope.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectEventLambda4(flow: Flow<Any?>) {
    flow.collect(ResultToastCollector(this@collectEventLambda4))
}
