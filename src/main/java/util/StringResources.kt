package util

/** The first commit also imports StringResources from `util`; it lives in app.util. */
typealias StringResources = app.util.StringResources
