package panel

/** The customer screen's page state (app.ui.state), under the package some screens import it from. */
typealias ScreenState = app.ui.state.ScreenState

/** The customer screen's left panel state (app.ui.state), under the package some screens import it from. */
typealias LeftPanelState = app.ui.state.LeftPanelState

/** The selection shown in the order detail's side panel, copied from the selection source. */
class SelectionPanelState {
    val selection: androidx.compose.runtime.MutableState<String?> = androidx.compose.runtime.mutableStateOf(null)

    /** Whether the panel shows a selection. */
    var hasSelection: Boolean = false
}
