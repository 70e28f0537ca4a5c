/*
 * Collects a flow of untyped events and, for each one, refreshes and updates the home view model,
 * then starts the fragment's player when the view model allows it. invoke passes the flow to an
 * EventCollector bound to the fragment, so the caller suspends for as long as collection runs.
 * Each event first gets an optional debug trace. Failures inside the handling block are logged and
 * not rethrown.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.log.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectDineInOrderEvent(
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
            // The debug trace tags EventModel values by their event field (empty when null) and
            // everything else by toString, so a null value logs as "null".
            if (DebugFlags.isDebug()) {
                val eventTag = if (value is EventModel) {
                    value.event ?: ""
                } else value.toString()
                LogUtils.log("DEBUG.collected", "<-- collected $eventTag in ${LogUtils.buildCallStack()}", debug = true)
            }

            try {
                // A non-null value that is not a String throws ClassCastException here, skipping
                // the refresh and going to the catch block. Null and every String pass, whatever
                // their content.
                value as String?
                fragment.homeViewModel.refresh()
                fragment.homeViewModel.update()
                if (fragment.homeViewModel.shouldStartPlayer()) {
                    fragment.player.start()
                }
            } catch (ex: Exception) {
                // The logged map holds the exception class, its message ("null" when absent), the
                // value's class, its event tag and the call stack. Nothing is rethrown, so the
                // collector goes on receiving events.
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
