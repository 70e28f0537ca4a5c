package config

/** DebugFlags (app.debug) under the name some callers import from here. */
typealias DebugFlags = app.debug.DebugFlags
