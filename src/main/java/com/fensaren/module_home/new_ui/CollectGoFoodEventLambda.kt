/*
 * Collects platform service status events and mirrors them into the delivery order list view model
 * and into GoFoodRepository2. A "normal" event clears the repository flag, but clears the view
 * model flag only when checkServiceStatus returns true. An "abnormal" event sets both flags. Other
 * strings and null change nothing. A non-String value fails the cast and is logged instead.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.data.delivery.go_food.GoFoodRepository2
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.log.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectGoFoodEventLambda(
    private val flow: Flow<Any?>,
    private val fragment: HomeFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(CollectGoFoodEventCollector(scope, fragment))
    }

    class CollectGoFoodEventCollector(
        private val scope: CoroutineScope,
        private val fragment: HomeFragment
    ) : FlowCollector<Any?> {

        override suspend fun emit(value: Any?) {
            // Debug-only trace: EventModel values are tagged by their event field (empty when
            // null), other values by toString.
            if (DebugFlags.isDebug()) {
                val eventTag = if (value is EventModel) {
                    value.event ?: ""
                } else value.toString()
                LogUtils.log("DEBUG.collected", "<-- collected $eventTag in ${LogUtils.buildCallStack()}", debug = true)
            }

            try {
                // The cast throws ClassCastException for non-String values, which the catch below
                // logs. Null and strings that match neither branch fall through the when with no
                // effect.
                when (value as String?) {
                    "event_platform_service_status_normal" -> {
                        // The abnormal flag is only cleared when the status check succeeds
                        if (fragment.deliveryOrderListViewModel.checkServiceStatus()) {
                            fragment.deliveryOrderListViewModel.setServiceAbnormal(false)
                        }
                        // This runs whether or not the check passed. After a failed check the
                        // stored flag is false while the view model still reports abnormal.
                        GoFoodRepository2.saveServiceAbnormal(false)
                    }
                    "event_platform_service_status_abnormal" -> {
                        // No check on this path. The view model flag is set first, then the stored
                        // flag.
                        fragment.deliveryOrderListViewModel.setServiceAbnormal(true)
                        GoFoodRepository2.saveServiceAbnormal(true)
                    }
                }
            } catch (ex: Exception) {
                // Logs the exception class, its message, the value's class, its event tag and the
                // call stack without rethrowing, so later status events are still handled.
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
