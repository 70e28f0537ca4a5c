/*
 * Process-wide event stream with no replay, so late collectors miss earlier events.
 */
package app.event.broadcast

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventFlowBroadcaster {
    val events: MutableSharedFlow<EventModel> = MutableSharedFlow()
}
