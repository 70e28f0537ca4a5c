/*
 * Suspends collecting the given flow, passing each value to one new DeliveryLoginEventCollector
 * per call.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class CollectEventWithLifecycle3(
    private val flow: Flow<Any?>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(DeliveryLoginEventCollector())
    }
}
