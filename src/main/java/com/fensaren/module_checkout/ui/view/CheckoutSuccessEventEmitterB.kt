/*
 * Emits the same checkout-success EventModel as CheckoutSuccessEventEmitter onto
 * OrderEvents.events with debug logging, and must run inside a coroutine.
 */
package com.fensaren.module_checkout.ui.view

import app.events3.OrderEvents
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel

class CheckoutSuccessEventEmitterB {
    suspend fun run() {
        OrderEvents.events.emitWithDebugLog(
            EventModel(
                "event_current_order_checkout_success",
                ""
            )
        )
    }
}
