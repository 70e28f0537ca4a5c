package c7

/** The customer screen's page state (app.ui.state), under the package some screens import it from. */
typealias ScreenState = app.ui.state.ScreenState

/** The customer screen's left panel state (app.ui.state), under the package some screens import it from. */
typealias LeftPanelState = app.ui.state.LeftPanelState
