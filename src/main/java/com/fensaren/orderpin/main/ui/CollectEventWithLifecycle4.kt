/*
 * Suspends collecting the given flow, passing each value to a new PrinterReloadCollector bound to
 * the activity.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class CollectEventWithLifecycle4(
    private val flow: Flow<Any?>,
    private val activity: MainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(PrinterReloadCollector(activity))
    }
}
