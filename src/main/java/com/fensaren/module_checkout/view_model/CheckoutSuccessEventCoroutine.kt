/*
 * Emits the current-order checkout-success event on the shared order event stream with debug
 * logging; run builds the event from its name alone, while invoke also passes an empty second
 * argument.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ext.emitWithDebugLog
import app.events3.OrderEvents

/**
 * Broadcasts that the current order has been checked out successfully.
 */
internal class CheckoutSuccessEventCoroutine {
    suspend fun run() {
        OrderEvents.events
            .emitWithDebugLog(EventModel("event_current_order_checkout_success"))
    }

    suspend operator fun invoke() {
        OrderEvents.events.emitWithDebugLog(EventModel("event_current_order_checkout_success", ""))
    }
}
