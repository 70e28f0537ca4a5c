/*
 * Collects a flow of untyped values and clears the activity's main view model update-pending flag
 * for each value that is null or a String. invoke suspends in collect until the flow ends. A value
 * of any other type makes the cast throw, so the reset is skipped and the catch logs the value's
 * class name and text.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.orderpin.main.ui.AnyEventModel as EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

/** Collector block of `MainActivity.collectEvent`. */
class MainActivityUpdatePendingReset(
    private val flow: Flow<Any?>,
    private val activity: MainActivity,
) {
    /**
     * Each call makes a new collector and runs a separate collection. The caller stays suspended
     * until the flow completes or its coroutine is cancelled.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(Collector(scope, activity))
    }

    fun Collector(collectorScope: CoroutineScope, activity: MainActivity): FlowCollector<Any?> = object : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            if (DebugFlags.isEnabled()) {
                val event = if (value is EventModel<*>) value.event ?: "" else value.toString()
                LogUtils.log("DEBUG.collected", "<-- collected $event in " + LogUtils.stackTrace(), isStack = true)
            }
            try {
                // The cast checks the value's type; a mismatch ends up in the catch below.
                val it = value as String?
                activity.mainViewModel.setUpdatePending(false)
            }
            catch (ex: Exception) {
                LogUtils.log(
                    "Exception",
                    mapOf(
                        "func" to "collectWithLifecycle",
                        "exception" to ex.javaClass.simpleName,
                        "msg" to (ex.message ?: "null"),
                        "data1" to (value?.javaClass?.simpleName ?: "null"),
                        "data2" to (if (value is EventModel<*>) value.event else value.toString()),
                        "stackTrace" to LogUtils.stackTrace(),
                    ),
                )
            }

        }
    }
}
