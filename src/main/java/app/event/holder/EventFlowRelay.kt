/*
 * Shared event stream; emitting while no collector is active drops the event immediately.
 */
package app.event.holder

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventFlowRelay {
    val events: MutableSharedFlow<EventModel> = MutableSharedFlow()
}
