/*
 * Does the same work as RestartTimerEmitter for each collected value: an optional debug log, then
 * a reload of the orders, a refresh of the current order and, if sound is enabled, a start of the
 * fragment's media player. Values are not inspected beyond the String cast.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects string events; reloads the orders and starts the media player when enabled.
 */
internal class RestartTimerEmitterAlt(
    private val scope: CoroutineScope,
    private val fragment: HomeFragment
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val eventStr = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $eventStr in ${LogUtils.buildCallStack()}",
                debugOnly = true
            )
        }
        try {
            // The cast accepts String and null; anything else throws and is logged by the catch
            // below.
            val position = value as String?
            HomeFragment.homeViewModelOf(fragment).reloadOrders()
            HomeFragment.homeViewModelOf(fragment).refreshCurrentOrder()
            if (HomeFragment.homeViewModelOf(fragment).isSoundEnabled()) {
                HomeFragment.mediaPlayerOf(fragment).start()
            }
        } catch (e: Exception) {
            // Catching here keeps emit from throwing, so the collector moves on to the next value
            // after a failure.
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
