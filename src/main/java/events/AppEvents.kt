package events

import app.common.ui.SecondaryEventHolder
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Posts an app event (EventModel) on SecondaryEventHolder, where the CRM and order screens read them. */
object AppEvents {
    private val scope = MainScope()

    fun send(event: String, data: Any? = null) {
        scope.launch { SecondaryEventHolder.eventFlow.emit(EventModel(event, data)) }
    }
}
