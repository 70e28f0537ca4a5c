/*
 * Flow collector for quick-switch PIN login events: it refreshes the work bench on the success
 * event and hides it two seconds after the show event. Other events are ignored, and failures are
 * logged rather than thrown.
 */
package com.fensaren.orderpin.main.view_model

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class QuickSwitchCollector(
        private val scope: CoroutineScope,
        private val viewModel: V2WorkBenchViewModel
): FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        try {
            // Non-null cast: a null or non-EventModel value throws here and is logged by the catch
            // below.
            val event = value as EventModel
            when (event.event) {
                "quickly_switch_pin_login_event_success" -> {
                    viewModel.refresh()
                }

                "quickly_switch_pin_login_event_show" -> {
                    // Suspends this collector, so later values from the flow are not handled until
                    // the delay ends and the flag is cleared.
                    delay(2000)
                    viewModel.getWorkBenchVisible().value = false
                }
            }

        } catch (e: Exception) {
            LogUtils.log("Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to (if (value is EventModel) value.event else value.toString()),
                "stackTrace" to LogUtils.buildCallStack()
            ))
        }
    }
}
