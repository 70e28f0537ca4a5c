/*
 * Reacts to account-state values by switching the home fragment's order-list filter through its
 * view model, and logs each value first when debug flags are on. Only the strings "valid" and
 * "invalid" act, and other strings are ignored. A non-string value throws at the cast, and the
 * catch block logs it instead of passing it on.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class VeltaLiaAccountStateEmitter(
    private val scope: CoroutineScope,
    private val fragment: HomeFragment,
) : FlowCollector<Any> {

    override suspend fun emit(d: Any) {
        if (DebugFlags.isEnabled()) {
            // The debug label shows an EventModel's event, or an empty string when that is null,
            // and any other value's toString.
            val event = if (d is EventModel) d.event ?: "" else d.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $event in ${LogUtils.buildCallStack()}",
                debug = true,
            )
        }

        try {
            // Casting to String makes a non-string value, such as an EventModel, throw here and
            // land in the catch.
            when (d as String) {
                "valid" -> {
                    val status = fragment.deliveryOrderListViewModelOf.checkPlatformLoginStatus()
                    // "valid" can only turn the filter off, and only when the login check returns
                    // true. Otherwise the filter is left as it was.
                    if (status) {
                        fragment.deliveryOrderListViewModelOf.setFilterEnabled(false)
                    }
                }
                "invalid" -> {
                    val status = fragment.deliveryOrderListViewModelOf.checkPlatformLoginStatus()
                    // The filter takes the opposite of the login status: a true status disables it
                    // and a false status enables it.
                    fragment.deliveryOrderListViewModelOf.setFilterEnabled(!status)
                }
            }
        } catch (e: Exception) {
            // The log also catches failures thrown by the view model calls, and records the
            // exception type, its message or "null", and the value's class and content.
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to d::class.java.simpleName,
                    "data2" to if (d is EventModel) d.event else d.toString(),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
