package app.lifecycle

import com.fensaren.module_common.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull

/** The app's foreground/background changes from the moment of collecting (AppStateTracker). */
object AppStateBus {
    val events: Flow<AppState>
        get() = AppStateTracker.appState.drop(1).filterNotNull()
}
