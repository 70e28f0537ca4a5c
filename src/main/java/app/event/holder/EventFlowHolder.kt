/*
 * Singleton event stream; emit suspends until every current collector has received the event.
 */
package app.event.holder

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventFlowHolder {
    val events: MutableSharedFlow<EventModel> = MutableSharedFlow()
}
