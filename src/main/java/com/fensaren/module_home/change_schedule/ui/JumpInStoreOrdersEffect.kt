/*
 * Emits one named event onto the shared event flow; being suspend, it must run inside a coroutine.
 */
package com.fensaren.module_home.change_schedule.ui

import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import app.event.holder.EventFlowHolder

private class JumpInStoreOrdersEffect {
    suspend operator fun invoke() {
        EventFlowHolder.events.emitWithDebugLog(EventModel("event_jump_in_store_orders"))
    }
}
