package app.common.ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Holder of a shared event flow.
 */
object TertiaryEventHolder {
    /**
     * Event flow.
     */
    val eventFlow = MutableSharedFlow<EventModel>()
}
