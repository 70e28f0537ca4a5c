/*
 * Suspends collecting the given flow, handing every value to one new
 * PrinterPermissionEventCollector bound to the activity.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class CollectEventWithLifecycle2(
    private val flow: Flow<Any?>,
    private val activity: MainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(PrinterPermissionEventCollector(activity))
    }
}
