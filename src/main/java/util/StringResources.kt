package util

/** Callers also import StringResources from `util`; it lives in app.util. */
typealias StringResources = app.util.StringResources
