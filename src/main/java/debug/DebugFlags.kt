package debug

/** Callers import DebugFlags from `debug`; it lives in app.debug. */
typealias DebugFlags = app.debug.DebugFlags
