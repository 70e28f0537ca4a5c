package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.ext.emitEvent
import com.fensaren.module_common.model.EventModel
import event.EventBus

/**
 * Broadcasts that the current order has been checked out successfully.
 */
internal class CheckoutSuccessEventCoroutine {
    /**
     * Carries only the event name. No order id is attached, so receivers get no order detail.
     */
    suspend fun run() {
        EventBus.eventFlow
            .emitEvent(EventModel("event_current_order_checkout_success"))
    }
}
