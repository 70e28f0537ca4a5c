package common

/** String resources (app.util.StringResources) under the name some callers use. */
typealias StringResolver = app.util.StringResources
