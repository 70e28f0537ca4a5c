/*
 * Emits a value into a shared flow, first logging the value and its caller's stack info when
 * debugging or the log filter asks for it.
 */
package com.fensaren.module_common.ext

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.flow.MutableSharedFlow

suspend inline fun <T> MutableSharedFlow<T>.emitWithDebugLog(value: T) {
    // The filter matches when its funcID is 2 and one of its tags is a substring of
    // "emitWithIndication".
    if (DebugFlags.isDebug() || LogUtils.logFilter.let { it.funcID == 2 && it.tags.any { tag -> "emitWithIndication".contains(tag) } }) {
        val content = when(value) {
            is EventModel -> value.event ?: ""
            else -> value.toString()
        }
        LogUtils.log("DEBUG.emit", "--> emit $content in ${LogUtils.getStackInfo(2)}", isDebug = true)
    }
    emit(value)
}
