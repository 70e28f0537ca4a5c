/*
 * Collects the flow on this scope, passing each value to a new RestartTimerEmitterNoPin for the
 * fragment.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.collectRestartTimerNoPin(
    flow: kotlinx.coroutines.flow.Flow<Any>,
    fragment: HomeFragment
) {
    flow.collect(RestartTimerEmitterNoPin(this, fragment))
}
