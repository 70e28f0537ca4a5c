package debug

/** The first commit imports DebugFlags from `debug`; it lives in app.debug. */
typealias DebugFlags = app.debug.DebugFlags
