package eventbus

import app.common.ui.ToastManager
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.Flow

/** The app's main events ("main_event_…"), as posted on ToastManager's event flow. */
object MainEventBus {
    fun mainEvents(): Flow<EventModel> = ToastManager.eventFlow
}
