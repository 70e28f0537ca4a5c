package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import app.events3.OrderEvents

private class CheckoutSuccessEventCoroutine {
    suspend operator fun invoke() {
        // The payload is empty, so listeners react to the event name alone.
        OrderEvents.instance.events.emitWithDebugLog(EventModel("event_current_order_checkout_success", ""))
    }
}
