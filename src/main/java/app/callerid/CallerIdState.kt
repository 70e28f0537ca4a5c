package app.callerid

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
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
    /** Set while a caller's customer lookup or order start is in progress. */
    val loading = MutableStateFlow(false)
    /** Whether the call history list is open. */
    val showHistoryDialog = mutableStateOf(false)
    /** Whether the caller search (look up a customer by phone) is open. */
    val showSearchDialog = mutableStateOf(false)
    val callerIds = mutableStateListOf<CallerIDEntity>()
    val historyCallerIds = mutableStateListOf<CallerIDEntity>()
    /**
     * With no replay, events emitted while nothing collects are dropped.
     */
    val eventFlow = MutableSharedFlow<EventModel>()
}
