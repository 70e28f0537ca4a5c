/*
 * Sends order-list refresh requests on one app-wide shared flow; sendRefresh wraps the reset flag
 * in an event that only current collectors receive.
 */
package app.events3

import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object OrderListEvents {

    val refreshEvents = MutableSharedFlow<EventModel>()

    @JvmName("refreshEventsFlow")
    fun getRefreshEvents(): MutableSharedFlow<EventModel> {
        return refreshEvents
    }

    suspend fun sendRefresh(isReset: Boolean) {
        refreshEvents.emitWithDebugLog(
            EventModel("event_quickly_order_list_refresh", isReset)
        )
    }

}
