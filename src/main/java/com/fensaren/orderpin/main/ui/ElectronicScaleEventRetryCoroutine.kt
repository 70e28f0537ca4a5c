/*
 * Sends the same event_drarador EventModel as electronicScaleEventCoroutine, so collectors of the
 * flow cannot tell the two calls apart.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import app.common.ui.TertiaryEventHolder

/**
 * 发送电子秤事件。
 * */
suspend fun electronicScaleEventRetryCoroutine() {
    TertiaryEventHolder.eventFlow.emitWithDebugLog(
        EventModel("event_drarador")
    )
}
