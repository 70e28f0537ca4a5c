/*
 * Handles each CustomData value by resetting and then refreshing the home view model's custom
 * data. After that it starts the fragment's media player if shouldPlay() returns true. Any
 * exception from the cast or these calls is logged rather than thrown, so collection continues
 * with the next value.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.log.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class CustomDataCollector(private val fragment: HomeFragment,val scope: CoroutineScope): FlowCollector<Any>{
    override suspend fun emit(value: Any) {
        // In debug builds this logs the event name for an EventModel, or an empty string when that
        // name is null. For any other value it logs value.toString().
        if (DebugFlags.isDebug()) {
            LogUtils.log("DEBUG.collected",
                "<-- collected ${if (value is EventModel) value.event ?: "" else value.toString()} in ${LogUtils.buildCallStack()}",
                debugOnly = true)
        }
        try {
            // The cast is only a type check. A value that is not CustomData throws
            // ClassCastException here, so no reset, refresh or playback happens.
            val eventModel = value as CustomData
            fragment.homeViewModel.resetCustomData()
            fragment.homeViewModel.refreshCustomData()
            if (fragment.homeViewModel.shouldPlay()){
                fragment.mediaPlayer.start()
            }
        }catch (e: Exception){
            LogUtils.log("Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to e.message.toString(),
                    "data1" to value.javaClass.simpleName,
                    "data2" to if (value is EventModel) value.event else value.toString(),
                    "stackTrace" to LogUtils.buildCallStack()
                ))
        }
    }
}
