package com.fensaren.module_common.model

import app.lifecycle.AppStateTracker

/**
 * target is filled in when the event is built, not when it is handled.
 */
class EventModel(val event: String = "", val data: Any? =null, val target: String = AppStateTracker.instance.getCurrentActivityName()) {

    /** An event with no data, under the parameter name some emitters use. */
    constructor(name: String) : this(event = name)

    companion object {
        const val event_success  = "event_success"
        const val event_fail = "event_fail"
        const val event_login_invalid = "event_login_invalid"
        const val event_order_start_shift = "order_start_shift"

    }
}
