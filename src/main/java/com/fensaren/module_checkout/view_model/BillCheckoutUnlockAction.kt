/*
 * Zero-argument action that, when invoked, emits a checkout-success event with an empty payload on
 * the shared order event stream.
 */
package com.fensaren.module_checkout.view_model

import androidx.lifecycle.viewModelScope
import app.events3.OrderEvents
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.launch

class BillCheckoutUnlockAction(
    private val viewModel: BillViewModel
) : Function0<Unit> {
    override fun invoke() {
        // The emission runs in the view model's scope, so it is cancelled if that scope ends
        // first.
        viewModel.viewModelScope.launch {
            OrderEvents.events.emitWithDebugLog(
                EventModel(
                    "event_current_order_checkout_success",
                    ""
                )
            )
        }
    }
}
