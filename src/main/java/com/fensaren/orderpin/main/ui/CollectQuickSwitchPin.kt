/*
 * Hands every value of the flow to a QuickSwitchPinCollector bound to this scope and activity.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectQuickSwitchPin(
    flow: Flow<Any?>,
    activity: MainActivity,
) {
    flow.collect(QuickSwitchPinCollector(this, activity))
}
