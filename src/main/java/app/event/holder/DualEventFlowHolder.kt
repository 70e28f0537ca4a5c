/*
 * Two separate process-wide event streams; with no buffer, emitting on one suspends until its own
 * collectors take the event.
 */
package app.event.holder

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object DualEventFlowHolder {
    val primaryEvents: MutableSharedFlow<EventModel> = MutableSharedFlow()
    val secondaryEvents: MutableSharedFlow<EventModel> = MutableSharedFlow()
}
