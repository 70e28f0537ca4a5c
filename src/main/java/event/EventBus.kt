package event

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Events between the online pay page and its scan page. The last event is held until a collector
 * takes it (and clears it with null), so a result posted while the pay page is paused is not lost.
 */
object EventBus {
    val events = MutableStateFlow<EventModel?>(null)
}

/** Posts events to [EventBus] (the scan page's side). */
class AppEventBus private constructor() {
    fun post(event: EventModel) {
        EventBus.events.value = event
    }

    companion object {
        private val instance = AppEventBus()
        fun getInstance(): AppEventBus = instance
    }
}
