package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Logs (in debug builds) each event the home page collects, as the page's other collectors do. */
class EventLogCollector(private val fragment: HomeFragment, val scope: CoroutineScope) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected ${if (value is EventModel) value.event ?: "" else value.toString()} in ${LogUtils.buildCallStack()}",
                debugOnly = true
            )
        }
    }
}
