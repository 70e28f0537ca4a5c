package debugmode

/** The debug switch (app.debug.DebugFlags) under the name the order page imports. */
typealias DebugMode = app.debug.DebugFlags
