/*
 * Sends trial guide dialog events to the view models: the integer payload selects the action. -1
 * returns home and closes the guide, 2 opens the upgrade screen and 5 opens the trial details.
 * Each value is traced when debug logging is on. Errors are logged without stopping collection.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.orderpin.main.ui.AnyEventModel as EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

class TrialGuideDialogCollector(
    val scope: CoroutineScope,
    val activity: MainActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(data1: Any?) {
        // Trace every collected event while debug logging is enabled
        if (DebugFlags.isEnabled()) {
            val data2 = if (data1 is EventModel<*>) (data1.event ?: "") else data1.toString()
            LogUtils.log("DEBUG.collected", "<-- collected ${data2} in ${LogUtils.buildCallStack()}", debug = true)
        }

        try {
            // A non-event value or null makes this cast throw, and the catch below handles it.
            val data2 = (data1 as EventModel<*>).event
            when (data2) {
                "trial_event_guide_dialog" -> {
                    // The match uses equality against Int constants, so a payload of another
                    // numeric type or any other number runs no branch.
                    when (data1.data) {
                        -1 -> {
                            // For -1, navigation to home runs before the trial guide is dismissed.
                            activity.mainViewModel.navigateTo("home")
                            activity.v2WorkBenchViewModel.dismissTrialGuide()
                        }

                        2 -> {
                            activity.v2WorkBenchViewModel.openTrialUpgrade()
                        }

                        5 -> {
                            activity.v2WorkBenchViewModel.openTrialDetail()
                        }
                    }
                }

                else -> Unit
            }
        } catch (e: Exception) {
            // The exception is logged and not rethrown, so later values are still collected.
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (data1?.let { it::class.java.simpleName } ?: "null"),
                    "data2" to (if (data1 is EventModel<*>) data1.event else data1.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
