/*
 * Wraps the given customer in an event and emits it on the shared secondary event flow. It does
 * nothing when no customer is given, and the view model's current filter tab picks the event name.
 */
package com.fensaren.module_crm

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import app.common.ui.SecondaryEventHolder

class ChooseCustomerEventTask(
    private val customerModel: CustomerModel?,
    private val viewModel: CRMViewModel,
) {

    suspend operator fun invoke() {
        val customer = customerModel ?: return
        // Tab index 1 selects the first name. Any other index, or a null filter state, selects the
        // second.
        val eventName = if (viewModel.filterState?.tabIndex == 1) {
            "crm_event_choose_customer"
        } else {
            "crm_event_choose_customer_2"
        }
        SecondaryEventHolder.eventFlow.emitWithDebugLog(EventModel(eventName, customer))
    }
}
