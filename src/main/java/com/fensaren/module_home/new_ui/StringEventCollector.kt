/*
 * Passes each String value to fenveTixViewModel.handleEvent and starts the media player when
 * homeViewModel.shouldPlay() is true. It then fetches records. Debug builds log the value and call
 * stack first, and exceptions are logged, not rethrown.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.log.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

 class StringEventCollector(private val fragment: HomeFragment,val scope: CoroutineScope): FlowCollector<Any>{
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            LogUtils.log("DEBUG.collected",
                "<-- collected ${if (value is EventModel) value.event ?: "" else value.toString()} in ${LogUtils.buildCallStack()}",
                debugOnly = true)
        }
        try {
            // A value that is not a String throws here, before handleEvent, and the whole sequence
            // is skipped.
            val eventModel = value as String
            fragment.fenveTixViewModel.handleEvent(eventModel)
            if (fragment.homeViewModel.shouldPlay()){
                fragment.mediaPlayer.start()
            }
            // Records are fetched only after handling and the playback check succeed. An exception
            // in either earlier step skips this fetch.
            fragment.fenveTixViewModel.fetchRecords()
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
