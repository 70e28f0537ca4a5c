/*
 * Suspends while emitting one EventModel tagged event_drarador into TertiaryEventHolder's shared
 * event flow through emitWithDebugLog.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import app.common.ui.TertiaryEventHolder

/**
 * 发送电子秤事件。
 * */
suspend fun electronicScaleEventCoroutine() {
    TertiaryEventHolder.eventFlow.emitWithDebugLog(
        EventModel("event_drarador")
    )
}
