package app.callerid

import androidx.compose.runtime.mutableStateListOf
import com.fensaren.export_db.entity.CallerIDEntity
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Process-wide holder. The lists trigger recomposition in their readers, and the flows serve
 * collectors.
 */
object CallerIdState {
    val counter= MutableStateFlow(0)
    val isRefreshing= MutableStateFlow(false)
    val callerIds = mutableStateListOf<CallerIDEntity>()
    val historyCallerIds = mutableStateListOf<CallerIDEntity>()
    /**
     * With no replay, events emitted while nothing collects are dropped.
     */
    val eventFlow = MutableSharedFlow<EventModel>()
}
