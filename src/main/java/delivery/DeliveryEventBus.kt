package delivery

import app.event.holder.DualEventFlowHolder
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The delivery login prompts ("event_to_login" with the platforms that need a new login), which
 * MainViewModel and the delivery pages post on DualEventFlowHolder.primaryEvents; the main screen
 * collects them here and opens the delivery login.
 */
object DeliveryEventBus {
    val events: MutableSharedFlow<EventModel>
        get() = DualEventFlowHolder.primaryEvents
}
