package eventbus

import app.common.ui.SecondaryEventHolder
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.Flow

/** CRM events of the customer screens and pickers ("crm_event_…"), as posted on SecondaryEventHolder. */
object CrmEventBus {
    fun events(): Flow<EventModel> = SecondaryEventHolder.eventFlow
}
