/*
 * Holds one app-wide flow of order events; with no replay, any event emitted before a collector
 * subscribes is lost.
 */
package app.events3

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object OrderEvents {

    val events = MutableSharedFlow<EventModel>()

    @JvmName("eventsFlow")
    fun getEvents(): MutableSharedFlow<EventModel> {
        return events
    }

}
