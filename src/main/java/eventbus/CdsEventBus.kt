package eventbus

import app.common.ui.MainEventHolder
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

/** Customer display changes (added, updated, deleted on the CDS pages), as posted on MainEventHolder. */
object CdsEventBus {
    fun events(): Flow<EventModel> = MainEventHolder.eventFlow.filter { it.event.startsWith("cds_event_") }
}
