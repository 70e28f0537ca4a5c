/*
 * App-wide shared flow of EventModel with default settings, so events emitted while nothing
 * collects are lost.
 */
package app.events2

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventModelFlow {
    val eventModelFlow = MutableSharedFlow<EventModel>()
}
