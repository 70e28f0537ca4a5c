/*
 * Handles each self-pickup event from a flow by refreshing and updating the home view model, and
 * starts the player if shouldStartPlayer returns true. invoke hands the flow to a nested
 * EventCollector that holds the fragment, and the caller suspends until collection ends. A debug
 * trace precedes handling, and any exception in handling is logged with details of the event.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.log.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectSelfPickupEvent(
    private val flow: Flow<Any?>,
    private val fragment: HomeFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(EventCollector(scope, fragment))
    }

    class EventCollector(
        private val scope: CoroutineScope,
        private val fragment: HomeFragment
    ) : FlowCollector<Any?> {

        override suspend fun emit(value: Any?) {
            // Only in debug builds. An EventModel is named by its event field, or an empty string
            // when that is null. Any other value is named by toString.
            if (DebugFlags.isDebug()) {
                val eventTag = if (value is EventModel) {
                    value.event ?: ""
                } else value.toString()
                LogUtils.log("DEBUG.collected", "<-- collected $eventTag in ${LogUtils.buildCallStack()}", debug = true)
            }

            try {
                // This cast only filters. Any non-null, non-String value throws here and skips all
                // three view model calls. Null and any String go on.
                value as String?
                fragment.homeViewModel.refresh()
                fragment.homeViewModel.update()
                if (fragment.homeViewModel.shouldStartPlayer()) {
                    fragment.player.start()
                }
            } catch (ex: Exception) {
                // Builds a log map of the exception class, its message (or "null"), the value's
                // class, its event tag and the call stack. The exception is swallowed so the flow
                // keeps being collected.
                LogUtils.log("Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to ex.javaClass.simpleName,
                    "msg" to (ex.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to if (value is EventModel) {
                        value.event
                    } else value.toString(),
                    "stackTrace" to LogUtils.buildCallStack()
                ))
            }
        }
    }

}
