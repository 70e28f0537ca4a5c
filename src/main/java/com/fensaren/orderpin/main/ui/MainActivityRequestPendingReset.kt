/*
 * Collects a flow of untyped values and clears the activity's main view model request-pending flag
 * for each value that is null or a String. invoke suspends in collect until the flow ends. Another
 * type, such as an Int, makes the cast throw, so the setter is skipped and the catch records the
 * value's class and text instead.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.orderpin.main.ui.AnyEventModel as EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

/** Collector block of `MainActivity.collectEvent`. */
class MainActivityRequestPendingReset(
    private val flow: Flow<Any?>,
    private val activity: MainActivity,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(Collector(scope, activity))
    }

    /**
     * Each call builds a new anonymous collector. The flow calls emit one value at a time, so the
     * logging and the reset for one value finish before the next value arrives.
     */
    fun Collector(collectorScope: CoroutineScope, activity: MainActivity): FlowCollector<Any?> = object : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            if (DebugFlags.isEnabled()) {
                val event = if (value is EventModel<*>) value.event ?: "" else value.toString()
                LogUtils.log("DEBUG.collected", "<-- collected $event in " + LogUtils.stackTrace(), isStack = true)
            }
            try {
                // The cast checks the value's type; a mismatch ends up in the catch below.
                val it = value as String?
                activity.mainViewModel.setRequestPending(false)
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
