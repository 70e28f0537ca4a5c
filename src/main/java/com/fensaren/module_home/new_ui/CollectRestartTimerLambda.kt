/*
 * Collects the flow with a RestartTimerEmitterAlt built from the scope and fragment, suspending
 * the caller while collection runs.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectRestartTimerLambda(
    private val flow: Flow<Any?>,
    private val fragment: HomeFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(RestartTimerEmitterAlt(scope, fragment))
    }
}
