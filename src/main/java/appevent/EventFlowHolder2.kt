package appevent

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * App-wide events for the home page (e.g. "event_jump_shift_page", "event_jump_in_store_orders").
 * No replay: an event emitted while the home page's view is not collecting is lost.
 */
object EventFlowHolder2 {
    val events: MutableSharedFlow<EventModel> = MutableSharedFlow(extraBufferCapacity = 16)
}
