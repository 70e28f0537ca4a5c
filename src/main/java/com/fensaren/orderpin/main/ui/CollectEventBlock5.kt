/*
 * Collects the flow until it completes, handing each value to a new EventCollector5 built from
 * scope and activity.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectEventBlock5(private val flow: Flow<Any>, private val activity: MainActivity) {
    suspend fun collect(scope: CoroutineScope) {
        flow.collect(
            EventCollector5(scope, activity),
        )
    }
}
