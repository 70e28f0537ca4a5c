/*
 * Collects the flow with ShopChangeEventCollector; collectEvents is a CoroutineScope extension, so
 * it needs a scope receiver.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class ShopChangeEventJob(
    private val flow: Flow<Any>,
    private val activity: MainActivity
) {
    suspend fun CoroutineScope.collectEvents() {
        flow.collect(ShopChangeEventCollector(this@collectEvents, activity))
    }
}
