/*
 * Drains the flow, handing each value to a CollectEventCollector built from the activity and
 * caller's scope.
 */
package com.fensaren.module_checkout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectEventBlock(
    private val flow: Flow<Any?>,
    private val activity: BillActivity
) {
    suspend fun invoke(scope: CoroutineScope) {
        flow.collect(CollectEventCollector(activity, scope))
    }
}
