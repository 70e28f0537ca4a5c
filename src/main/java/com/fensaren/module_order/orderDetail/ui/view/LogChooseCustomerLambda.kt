/*
 * A stateless callback that logs the choose-customer analytics event each time it runs.
 */
package com.fensaren.module_order.orderDetail.ui.view

import analytics.EventTracker

object LogChooseCustomerLambda : Function0<Unit> {
    override operator fun invoke()
    {
        EventTracker.logEvent("crm_event_choose_customer")
    }
}
